package cn.garmevio.cloudAlbum;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Confirm handler used while the trimmed text equals the current name. Nothing changes, so it
 * closes the dialog and menu without sending a request.
 */
class MoreFunctionWindow$3$3$4 implements View.OnClickListener {
    final MoreFunctionWindow$3$3 parent;

    MoreFunctionWindow$3$3$4(MoreFunctionWindow$3$3 parent) {
        this.parent = parent;
    }

    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) this.parent.parent.window.context.getSystemService("input_method");
        imm.hideSoftInputFromWindow(this.parent.editText.getWindowToken(), 0);
        this.parent.dialog.dismiss();
        this.parent.parent.window.dismiss();
        this.parent.parent.window.callback.onClose();
    }
}
