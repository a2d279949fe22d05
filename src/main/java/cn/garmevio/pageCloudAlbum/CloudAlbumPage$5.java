package cn.garmevio.pageCloudAlbum;

import android.view.View;
import android.widget.EditText;

class CloudAlbumPage$5 implements View.OnClickListener {

    final CloudAlbumPage page;
    final EditText editText;

    public void onClick(View view) {
        // Setting empty text runs CloudAlbumPage$7.afterTextChanged, which hides this button and
        // prompts for a name.
        this.editText.setText("");
    }

    CloudAlbumPage$5(CloudAlbumPage cloudAlbumPage, EditText editText) {
        this.page = cloudAlbumPage;
        this.editText = editText;
    }
}
