package cn.garmevio.pageCloudAlbum;

import android.view.View;
import android.widget.EditText;

class AlbumRenameClearListener implements View.OnClickListener {

    final CloudAlbumPage page;
    final EditText editText;

    public void onClick(View view) {
        // Setting empty text runs AlbumRenameWatcher.afterTextChanged, which hides this button and
        // prompts for a name.
        this.editText.setText("");
    }

    AlbumRenameClearListener(CloudAlbumPage cloudAlbumPage, EditText editText) {
        this.page = cloudAlbumPage;
        this.editText = editText;
    }
}
