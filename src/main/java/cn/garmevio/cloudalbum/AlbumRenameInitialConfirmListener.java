package cn.garmevio.cloudAlbum;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Confirm before the first edit: the field still holds the current name, so nothing changes and
 * the dialog closes without a request.
 */
class AlbumRenameInitialConfirmListener implements View.OnClickListener {
    final AlbumRenameClickListener parent;
    final EditText editText;
    final Dialog dialog;

    AlbumRenameInitialConfirmListener(AlbumRenameClickListener parent, EditText editText, Dialog dialog) {
        this.parent = parent;
        this.editText = editText;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) this.parent.window.context.getSystemService("input_method");
        imm.hideSoftInputFromWindow(this.editText.getWindowToken(), 0);
        this.dialog.dismiss();
        this.parent.window.callback.onClose();
    }
}
