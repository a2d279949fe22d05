package cn.garmevio.cloudAlbum;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Confirm handler used while the trimmed text equals the current name. Nothing changes, so it
 * closes the dialog and menu without sending a request.
 */
class AlbumRenameUnchangedConfirmListener implements View.OnClickListener {
    final AlbumRenameWatcher parent;

    AlbumRenameUnchangedConfirmListener(AlbumRenameWatcher parent) {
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
