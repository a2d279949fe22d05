package cn.garmevio.cloudAlbum;

import android.view.View;

import cn.garmevio.jane.util.ToastUtils;

/** Confirm handler while the field is empty: it asks for a name. */
class AlbumRenameEmptyConfirmListener implements View.OnClickListener {
    final AlbumRenameWatcher watcher;

    AlbumRenameEmptyConfirmListener(AlbumRenameWatcher watcher) {
        this.watcher = watcher;
    }

    public void onClick(View v) {
        ToastUtils.showToast(this.watcher.parent.window.context, "请输入相册名称");
    }
}
