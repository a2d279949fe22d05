package cn.garmevio.pageCloudAlbum;

import android.view.View;

import cn.garmevio.jane.util.ToastUtils;

/**
 * Stands in as the confirm listener once the name is too long, so a click only warns and sends no
 * request.
 */
class CloudAlbumPage$7$1 implements View.OnClickListener {

    final CloudAlbumPage$7 watcher;

    public void onClick(View view) {
        ToastUtils.showToast(this.watcher.page.getContext(), "相册名字已超过8个字,请您重新命名");
    }

    CloudAlbumPage$7$1(CloudAlbumPage$7 watcher) {
        this.watcher = watcher;
    }
}
