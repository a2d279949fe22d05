package cn.garmevio.pageCloudAlbum;

import android.view.View;

import cn.garmevio.widget.AlertDialogV1;

/**
 * The dialog field has no constructor. It must be assigned before the first click, or dismiss
 * throws a NullPointerException.
 */
class AlbumAlertDismissListener implements View.OnClickListener {
    AlertDialogV1 dialog;

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
