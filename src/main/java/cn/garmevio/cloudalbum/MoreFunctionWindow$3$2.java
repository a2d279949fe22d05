package cn.garmevio.cloudAlbum;

import android.view.View;
import android.widget.EditText;

/** The clear button of the rename dialog empties the field. */
class MoreFunctionWindow$3$2 implements View.OnClickListener {
    final MoreFunctionWindow$3 parent;
    final EditText editText;

    MoreFunctionWindow$3$2(MoreFunctionWindow$3 parent, EditText editText) {
        this.parent = parent;
        this.editText = editText;
    }

    public void onClick(View v) {
        this.editText.setText("");
    }
}
