package cn.garmevio.pageCloudAlbum;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class AlbumRenameCancelListener implements View.OnClickListener {

    final CloudAlbumPage page;
    final Dialog dialog;
    final EditText editText;

    public void onClick(View v) {
        ((InputMethodManager) this.page.getContext().getSystemService("input_method")).hideSoftInputFromWindow(this.editText.getWindowToken(), 0);
        // This undoes the hiding done in reloadFolders.
        this.page.myPhotosLayout.setVisibility(View.VISIBLE);
        this.dialog.dismiss();
    }

    AlbumRenameCancelListener(CloudAlbumPage cloudAlbumPage, EditText editText, Dialog dialog) {
        this.page = cloudAlbumPage;
        this.editText = editText;
        this.dialog = dialog;
    }
}
