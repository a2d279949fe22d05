package cn.garmevio.cloudAlbum;

import android.app.Dialog;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Rename action: replaces the menu with a dialog prefilled with the current album name.
 */
class AlbumRenameClickListener implements View.OnClickListener {
    final MoreFunctionWindow window;

    AlbumRenameClickListener(MoreFunctionWindow window) {
        this.window = window;
    }

    public void onClick(View v) {
        this.window.callback.onMenuItemClick();
        this.window.dismiss();
        final Dialog dialog3 = new Dialog(this.window.context, CloudAlbumConfig.dialogStyle);
        dialog3.setContentView(CloudAlbumConfig.dialogLayout);
        TextView cancel4 = (TextView) dialog3.findViewById(CloudAlbumConfig.dialogCancelId);
        final EditText edit4 = (EditText) dialog3.findViewById(CloudAlbumConfig.dialogEditTextId);
        ImageButton delete4 = (ImageButton) dialog3.findViewById(CloudAlbumConfig.dialogClearButtonId);
        Window dw4 = dialog3.getWindow();
        WindowManager.LayoutParams lp4 = dw4.getAttributes();
        // No dimming behind the dialog.
        lp4.dimAmount = 0.0F;
        // The dialog is 70% of the display width, e.g. 1080 px gives 756 px.
        lp4.width = this.window.windowManager.getDefaultDisplay().getWidth() * 70 / 100;
        dw4.setAttributes(lp4);
        // Back and outside touches do not close it. Only its cancel and confirm buttons do.
        dialog3.setCancelable(false);
        edit4.setText(MoreFunctionWindow.folderInfo.mFolderName);
        // Input is capped at 8 chars. The filter is set after setText, so a longer existing name
        // stays until it is edited.
        edit4.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        // Puts the cursor at the end of the prefilled name.
        edit4.setSelection(edit4.getText().length());
        dialog3.show();
        cancel4.setOnClickListener(new AlbumRenameCancelListener(this, edit4, dialog3));
        delete4.setOnClickListener(new AlbumRenameClearListener(this, edit4));
        final TextView confirm4 = (TextView) dialog3.findViewById(CloudAlbumConfig.dialogConfirmId);
        // The watcher is added after setText, so prefilling does not fire it. Until the first
        // edit, confirm uses the handler set below.
        edit4.addTextChangedListener(new AlbumRenameWatcher(this, edit4, delete4, confirm4, dialog3));
        confirm4.setOnClickListener(new AlbumRenameInitialConfirmListener(this, edit4, dialog3));
    }
}
