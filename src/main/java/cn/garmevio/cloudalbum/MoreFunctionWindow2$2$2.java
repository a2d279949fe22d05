package cn.garmevio.cloudAlbum;

import android.view.View;
import android.widget.EditText;

/** The clear button of the rename dialog empties the field. */
class MoreFunctionWindow2$2$2 implements View.OnClickListener
{
    final MoreFunctionWindow2$2 parent;
    final EditText editText;

    MoreFunctionWindow2$2$2(MoreFunctionWindow2$2 moreFunctionwindow2$2, EditText edittext)
    {
        parent = moreFunctionwindow2$2;
        editText = edittext;
    }

    @Override
    public void onClick(View view)
    {
        editText.setText("");
    }
}
