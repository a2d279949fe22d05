package cn.garmevio.cloudAlbum;

import cn.garmevio.jane.util.ToastUtils;
import android.view.View;

/** Confirm handler while the name is longer than 8 characters: it only repeats the hint. */
class AlbumRenameTooLongConfirmListener2 implements View.OnClickListener
{
    final AlbumRenameWatcher2 parent;

    AlbumRenameTooLongConfirmListener2(AlbumRenameWatcher2 albumRenameWatcher)
    {
        parent = albumRenameWatcher;
    }

    @Override
    public void onClick(View view)
    {
        ToastUtils.showToast(parent.parent.window.context, "\u76f8\u518c\u540d\u5b57\u5df2\u8d85\u8fc7\u89c4\u5b9a\u5b57\u6570");
    }
}
