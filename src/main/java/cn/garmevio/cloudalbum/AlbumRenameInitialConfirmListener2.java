package cn.garmevio.cloudAlbum;

import cn.garmevio.jane.util.ToastUtils;
import android.view.View;
import android.widget.EditText;

/**
 * Confirm handler used while the field still holds the album's current name. It only shows a toast
 * with the trimmed text and sends no request.
 */
class AlbumRenameInitialConfirmListener2 implements View.OnClickListener
{
    final AlbumRenameClickListener2 parent;
    final EditText editText;

    AlbumRenameInitialConfirmListener2(AlbumRenameClickListener2 albumRenameClickListener, EditText edittext)
    {
        parent = albumRenameClickListener;
        editText = edittext;
    }

    @Override
    public void onClick(View view)
    {
        ToastUtils.showToast(parent.window.context, (new StringBuilder(String.valueOf(editText.getText().toString().trim()))).append("\u4e0d\u53ef\u91cd\u590d\u547d\u540d").toString());
    }
}
