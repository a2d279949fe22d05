package cn.garmevio.cloudAlbum;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.widget.AlertDialogV1;

class AlbumRenameClickListener2 implements View.OnClickListener
{
    final MoreFunctionWindow2 window;

    AlbumRenameClickListener2(MoreFunctionWindow2 moreFunctionwindow2)
    {
        window = moreFunctionwindow2;
    }

    @Override
    public void onClick(View view)
    {
        window.callback.onMenuItemClick();
        window.dismiss();
        // The rename dialog reuses the shared album dialog layout. The popup is closed and the
        // drawer disabled first, so only the dialog stays on screen.
        LinearLayout contentView = (LinearLayout)((LayoutInflater) window.context.getSystemService("layout_inflater")).inflate(CloudAlbumConfig.albumDialogLayout, null);
        final TextView titleTextView = (TextView)contentView.findViewById(CloudAlbumConfig.albumDialogCancel);
        final EditText editText = (EditText)contentView.findViewById(CloudAlbumConfig.albumDialogEditText);
        final ImageButton clearButton = (ImageButton)contentView.findViewById(CloudAlbumConfig.albumDialogClearButton);
        final AlertDialogV1 dialog = new AlertDialogV1(window.context);
        editText.setText(MoreFunctionWindow.folderInfo.mFolderName);
        // Puts the cursor after the current album name.
        editText.setSelection(editText.getText().length());
        dialog.addView(contentView);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(contentView.getLayoutParams());
        // The dialog is 75% of the screen width, e.g. 1080 px gives 810 px.
        layoutParams.width = window.windowManager.getDefaultDisplay().getWidth() * 75 / 100;
        contentView.setLayoutParams(layoutParams);
        dialog.show();
        titleTextView.setOnClickListener(new AlbumRenameCancelListener2(this, editText, dialog));
        clearButton.setOnClickListener(new AlbumRenameClearListener2(this, editText));
        TextView confirmTextView = (TextView)contentView.findViewById(CloudAlbumConfig.albumDialogConfirm);
        // At first, confirm only gets a listener when the text still equals the current name, so
        // tapping it before any edit shows the duplicate-name toast. The text watcher replaces
        // this listener on later edits.
        if (editText.getText().toString().trim().length() > 0 && editText.getText().toString().trim().equals(MoreFunctionWindow.folderInfo.mFolderName))
        {
            confirmTextView.setOnClickListener(new AlbumRenameInitialConfirmListener2(this, editText));
        }
        // Added after setText, so filling in the current name does not trigger the watcher.
        editText.addTextChangedListener(new AlbumRenameWatcher2(this, editText, clearButton, confirmTextView, dialog));
    }
}
