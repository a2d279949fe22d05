package cn.garmevio.cloudAlbum;

import android.app.Dialog;
import android.view.View;

/** The only button of the album info dialog closes it. */
class AlbumInfoCloseListener implements View.OnClickListener {
    final AlbumInfoClickListener parent;
    final Dialog dialog;

    AlbumInfoCloseListener(AlbumInfoClickListener parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        this.dialog.dismiss();
        this.parent.window.callback.onClose();
    }
}
