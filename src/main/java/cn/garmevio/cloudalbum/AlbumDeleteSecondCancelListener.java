package cn.garmevio.cloudAlbum;

import android.app.Dialog;
import android.view.View;

/** Cancel of the second delete question. */
class AlbumDeleteSecondCancelListener implements View.OnClickListener {
    final AlbumDeleteFirstConfirmListener parent;
    final Dialog dialog;

    AlbumDeleteSecondCancelListener(AlbumDeleteFirstConfirmListener parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        this.dialog.dismiss();
        this.parent.parent.window.callback.onClose();
    }
}
