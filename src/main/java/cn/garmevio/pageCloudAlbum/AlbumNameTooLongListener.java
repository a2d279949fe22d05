package cn.garmevio.pageCloudAlbum;

import android.view.View;

import cn.garmevio.jane.util.ToastUtils;

/**
 * Stands in as the confirm listener once the name is too long, so a click only warns and sends no
 * request.
 */
class AlbumNameTooLongListener implements View.OnClickListener {

    final AlbumRenameWatcher watcher;

    public void onClick(View view) {
        ToastUtils.showToast(this.watcher.page.getContext(), "相册名字已超过8个字,请您重新命名");
    }

    AlbumNameTooLongListener(AlbumRenameWatcher watcher) {
        this.watcher = watcher;
    }
}
