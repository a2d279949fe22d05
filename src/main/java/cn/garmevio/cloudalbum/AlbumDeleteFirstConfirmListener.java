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
 * Second step of deleting: after the first confirm, asks again with a warning that the album's
 * pictures are deleted too.
 */
class AlbumDeleteFirstConfirmListener implements View.OnClickListener {
    final AlbumDeleteClickListener parent;
    final Dialog dialog;

    AlbumDeleteFirstConfirmListener(AlbumDeleteClickListener parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        // Closes the first confirmation before building the second. Both use the same dialog
        // layout.
        this.dialog.dismiss();
        // onAction receives a fixed label for this step.
        this.parent.window.callback.onAction("相册删除/确认删除（提示框）");
        final Dialog dialog4 = new Dialog(this.parent.window.context, CloudAlbumConfig.dialogStyle);
        dialog4.setContentView(CloudAlbumConfig.dialogLayout);
        TextView title = (TextView) dialog4.findViewById(CloudAlbumConfig.dialogMessageId);
        title.setText("该相册内的图片也会被删除\n确定要删除该相册么?");
        // The shared layout's text field and clear button are hidden because this dialog only asks
        // yes or no.
        EditText editText = (EditText) dialog4.findViewById(CloudAlbumConfig.dialogEditTextId);
        editText.setVisibility(View.GONE);
        ImageButton imageButton = (ImageButton) dialog4.findViewById(CloudAlbumConfig.dialogClearButtonId);
        imageButton.setVisibility(View.GONE);
        Window dw3 = dialog4.getWindow();
        WindowManager.LayoutParams lp3 = dw3.getAttributes();
        lp3.dimAmount = 0.0F;
        // 70% of the display width, e.g. 1080 px gives 756 px.
        lp3.width = this.parent.window.windowManager.getDefaultDisplay().getWidth() * 70 / 100;
        dw3.setAttributes(lp3);
        dialog4.setCancelable(false);
        TextView cancel = (TextView) dialog4.findViewById(CloudAlbumConfig.dialogCancelId);
        cancel.setOnClickListener(new AlbumDeleteSecondCancelListener(this, dialog4));
        TextView confirm = (TextView) dialog4.findViewById(CloudAlbumConfig.dialogConfirmId);
        confirm.setText("删除相册");
        // The confirm button gets half the dialog width: width*70/200, e.g. 1080 px gives 378 px.
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(this.parent.window.windowManager.getDefaultDisplay().getWidth() * 70 / 200, LinearLayout.LayoutParams.MATCH_PARENT);
        confirm.setLayoutParams(lp2);
        confirm.setOnClickListener(new AlbumDeleteSecondConfirmListener(this, dialog4));
        dialog4.show();
    }
}
