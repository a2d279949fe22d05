package cn.garmevio.cloudAlbum;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.garmevio.widget.AlertDialogV1;

/** Cancel of the rename dialog: closes it without a request. */
class MoreFunctionWindow2$2$1 implements View.OnClickListener
{
    final MoreFunctionWindow2$2 parent;
    final EditText editText;
    final AlertDialogV1 dialog;

    MoreFunctionWindow2$2$1(MoreFunctionWindow2$2 moreFunctionwindow2$2, EditText edittext, AlertDialogV1 alertdialogv1)
    {
        parent = moreFunctionwindow2$2;
        editText = edittext;
        dialog = alertdialogv1;
    }

    @Override
    public void onClick(View view)
    {
        ((InputMethodManager)parent.window.context.getSystemService("input_method")).hideSoftInputFromWindow(editText.getWindowToken(), 0);
        dialog.dismiss();
        parent.window.callback.onClose();
    }
}
