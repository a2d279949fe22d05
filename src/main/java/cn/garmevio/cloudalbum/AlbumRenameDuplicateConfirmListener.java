package cn.garmevio.cloudAlbum;

import cn.garmevio.jane.util.ToastUtils;
import android.view.View;

/**
 * Confirm handler used while the typed name equals another album's name. It only shows a hint and
 * sends no request.
 */
class AlbumRenameDuplicateConfirmListener implements View.OnClickListener {
    final AlbumRenameWatcher watcher;

    AlbumRenameDuplicateConfirmListener(AlbumRenameWatcher watcher) {
        this.watcher = watcher;
    }

    public void onClick(View v) {
        ToastUtils.showToast(this.watcher.parent.window.context, "该相册名已被你使用，要完成创建请修改你输入的相册名");
    }
}
