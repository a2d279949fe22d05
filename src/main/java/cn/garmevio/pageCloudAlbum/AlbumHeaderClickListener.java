package cn.garmevio.pageCloudAlbum;

import android.view.View;

import cn.garmevio.jane.MainActivity;

class AlbumHeaderClickListener implements View.OnClickListener {

    final CloudAlbumPage page;

    AlbumHeaderClickListener(CloudAlbumPage cloudAlbumPage) {
        this.page = cloudAlbumPage;
    }

    public void onClick(View v) {
        // Views are compared by identity. Clicks from any other view are ignored.
        if (v == this.page.leftButton) {
            MainActivity.instance.onBackPressed();
        } else if (v == this.page.headerImage) {
            MainActivity.instance.showCloudAlbumCreateFolder(this.page.background, null, null, null, 4096);
        }
    }
}
