package cn.garmevio.pageCloudAlbum;

import android.view.View;

import cn.garmevio.jane.MainActivity;

class AlbumSettingClickListener implements View.OnClickListener {

    final CloudAlbumPage page;

    public void onClick(View v) {
        // The settings page gets the same background as this page.
        CloudAlbumSettingPage cloudAlbumSettingPage = new CloudAlbumSettingPage(this.page.getContext());
        cloudAlbumSettingPage.applyBackground(this.page.background);
        MainActivity.instance.showOverlay(cloudAlbumSettingPage);
    }

    AlbumSettingClickListener(CloudAlbumPage cloudAlbumPage) {
        this.page = cloudAlbumPage;
    }
}
