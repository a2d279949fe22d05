package cn.garmevio.cloudAlbum;

import android.view.View;
import android.widget.EditText;

/** The clear button of the rename dialog empties the field. */
class AlbumRenameClearListener implements View.OnClickListener {
    final AlbumRenameClickListener parent;
    final EditText editText;

    AlbumRenameClearListener(AlbumRenameClickListener parent, EditText editText) {
        this.parent = parent;
        this.editText = editText;
    }

    public void onClick(View v) {
        this.editText.setText("");
    }
}
