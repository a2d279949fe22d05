package cn.garmevio.cloudAlbum;

import android.app.Dialog;
import android.view.View;

/** The only button of the album info dialog closes it. */
class MoreFunctionWindow$5$1 implements View.OnClickListener {
    final MoreFunctionWindow$5 parent;
    final Dialog dialog;

    MoreFunctionWindow$5$1(MoreFunctionWindow$5 parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        this.dialog.dismiss();
        this.parent.window.callback.onClose();
    }
}
