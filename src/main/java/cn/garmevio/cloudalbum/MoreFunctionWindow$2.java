package cn.garmevio.cloudAlbum;

import android.view.View;

/** The top item: the service keeps no album order, so it closes the menu. */
class MoreFunctionWindow$2 implements View.OnClickListener {
    final MoreFunctionWindow window;

    MoreFunctionWindow$2(MoreFunctionWindow window) {
        this.window = window;
    }

    public void onClick(View v) {
        this.window.dismiss();
        this.window.callback.onClose();
    }
}
