package cn.garmevio.cloudAlbum;

import android.view.View;

/** The top item: the service keeps no album order, so it closes the menu. */
class AlbumTopClickListener implements View.OnClickListener {
    final MoreFunctionWindow window;

    AlbumTopClickListener(MoreFunctionWindow window) {
        this.window = window;
    }

    public void onClick(View v) {
        this.window.dismiss();
        this.window.callback.onClose();
    }
}
