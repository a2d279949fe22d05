package cn.garmevio.cloudAlbum;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Delete action: opens the first of two confirmation dialogs. The request is only sent from the
 * second.
 */
class AlbumDeleteClickListener implements View.OnClickListener {
    final MoreFunctionWindow window;

    AlbumDeleteClickListener(MoreFunctionWindow window) {
        this.window = window;
    }

    public void onClick(View v) {
        this.window.callback.onMenuItemClick();
        // The menu is dismissed before the dialog shows. From here on, the dialogs carry the flow
        // and end with onClose.
        this.window.dismiss();
        final Dialog dialog4 = new Dialog(this.window.context, CloudAlbumConfig.dialogStyle);
        dialog4.setContentView(CloudAlbumConfig.dialogLayout);
        TextView title = (TextView) dialog4.findViewById(CloudAlbumConfig.dialogMessageId);
        title.setText("确认删除该相册么?");
        EditText editText = (EditText) dialog4.findViewById(CloudAlbumConfig.dialogEditTextId);
        editText.setVisibility(View.GONE);
        ImageButton imageButton = (ImageButton) dialog4.findViewById(CloudAlbumConfig.dialogClearButtonId);
        imageButton.setVisibility(View.GONE);
        Window dw3 = dialog4.getWindow();
        WindowManager.LayoutParams lp3 = dw3.getAttributes();
        lp3.dimAmount = 0.0F;
        lp3.width = this.window.windowManager.getDefaultDisplay().getWidth() * 70 / 100;
        dw3.setAttributes(lp3);
        // Back and outside touches do not close it. Only cancel or confirm do.
        dialog4.setCancelable(false);
        TextView cancel = (TextView) dialog4.findViewById(CloudAlbumConfig.dialogCancelId);
        cancel.setOnClickListener(new AlbumDeleteFirstCancelListener(this, dialog4));
        TextView confirm = (TextView) dialog4.findViewById(CloudAlbumConfig.dialogConfirmId);
        confirm.setText("删除相册");
        // Half of the 70% dialog width, e.g. a 1080 px display gives 378 px.
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(this.window.windowManager.getDefaultDisplay().getWidth() * 70 / 200, LinearLayout.LayoutParams.MATCH_PARENT);
        confirm.setLayoutParams(lp2);
        // Confirm opens the second, stronger warning in AlbumDeleteFirstConfirmListener, not the
        // request.
        confirm.setOnClickListener(new AlbumDeleteFirstConfirmListener(this, dialog4));
        dialog4.show();
    }
}
