package cn.garmevio.cloudAlbum;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.garmevio.widget.AlertDialogV1;

/** Cancel of the rename dialog: closes it without a request. */
class AlbumRenameCancelListener2 implements View.OnClickListener
{
    final AlbumRenameClickListener2 parent;
    final EditText editText;
    final AlertDialogV1 dialog;

    AlbumRenameCancelListener2(AlbumRenameClickListener2 albumRenameClickListener, EditText edittext, AlertDialogV1 alertdialogv1)
    {
        parent = albumRenameClickListener;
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
