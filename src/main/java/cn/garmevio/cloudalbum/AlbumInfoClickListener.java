package cn.garmevio.cloudAlbum;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Info action: shows the album's creation and update dates in a dialog with one button.
 */
class AlbumInfoClickListener implements View.OnClickListener {
    final MoreFunctionWindow window;

    AlbumInfoClickListener(MoreFunctionWindow window) {
        this.window = window;
    }

    public void onClick(View v) {
        this.window.callback.onMenuItemClick();
        this.window.dismiss();
        final Dialog dialog5 = new Dialog(this.window.context, CloudAlbumConfig.dialogStyle);
        dialog5.setContentView(CloudAlbumConfig.dialogLayout);
        // Recomputes the dates from the shared folderInfo each time, so the update time set by a
        // rename shows here.
        MoreFunctionWindow.formatDates();
        TextView title = (TextView) dialog5.findViewById(CloudAlbumConfig.dialogMessageId);
        // A failed parse leaves both values as an earlier call set them. If both are null, the
        // layout's default message text stays.
        if (MoreFunctionWindow.createDate != null && MoreFunctionWindow.updateDate != null) {
            title.setText("创建时间:" + MoreFunctionWindow.createDate + "\n更新时间:" + MoreFunctionWindow.updateDate);
        }

        EditText editText = (EditText) dialog5.findViewById(CloudAlbumConfig.dialogEditTextId);
        editText.setVisibility(View.GONE);
        ImageButton imageButton = (ImageButton) dialog5.findViewById(CloudAlbumConfig.dialogClearButtonId);
        imageButton.setVisibility(View.GONE);
        Window dw2 = dialog5.getWindow();
        WindowManager.LayoutParams lp2 = dw2.getAttributes();
        lp2.dimAmount = 0.0F;
        lp2.width = this.window.windowManager.getDefaultDisplay().getWidth() * 70 / 100;
        dw2.setAttributes(lp2);
        dialog5.setCancelable(false);
        TextView confirm = (TextView) dialog5.findViewById(CloudAlbumConfig.dialogConfirmId);
        TextView cancel = (TextView) dialog5.findViewById(CloudAlbumConfig.dialogCancelId);
        confirm.setText("好的");
        // Only the confirm button remains, so closing is the single choice.
        cancel.setVisibility(View.GONE);
        confirm.setOnClickListener(new AlbumInfoCloseListener(this, dialog5));
        dialog5.show();
    }
}
