package cn.garmevio.cloudAlbum;

import android.app.Dialog;
import android.view.View;

/** Cancel of the first delete question. */
class AlbumDeleteFirstCancelListener implements View.OnClickListener {
    final AlbumDeleteClickListener parent;
    final Dialog dialog;

    AlbumDeleteFirstCancelListener(AlbumDeleteClickListener parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        this.dialog.dismiss();
        this.parent.window.callback.onClose();
    }
}
