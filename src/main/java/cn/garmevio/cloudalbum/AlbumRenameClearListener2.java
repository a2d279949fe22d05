package cn.garmevio.cloudAlbum;

import android.view.View;
import android.widget.EditText;

/** The clear button of the rename dialog empties the field. */
class AlbumRenameClearListener2 implements View.OnClickListener
{
    final AlbumRenameClickListener2 parent;
    final EditText editText;

    AlbumRenameClearListener2(AlbumRenameClickListener2 albumRenameClickListener, EditText edittext)
    {
        parent = albumRenameClickListener;
        editText = edittext;
    }

    @Override
    public void onClick(View view)
    {
        editText.setText("");
    }
}
