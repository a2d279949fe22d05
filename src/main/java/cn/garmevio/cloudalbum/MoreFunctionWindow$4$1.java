package cn.garmevio.cloudAlbum;

import android.app.Dialog;
import android.view.View;

/** Cancel of the first delete question. */
class MoreFunctionWindow$4$1 implements View.OnClickListener {
    final MoreFunctionWindow$4 parent;
    final Dialog dialog;

    MoreFunctionWindow$4$1(MoreFunctionWindow$4 parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        this.dialog.dismiss();
        this.parent.window.callback.onClose();
    }
}
