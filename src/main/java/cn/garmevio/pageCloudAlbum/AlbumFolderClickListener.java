package cn.garmevio.pageCloudAlbum;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;

import android.text.TextUtils;
import cn.garmevio.jane.MainActivity;

class AlbumFolderClickListener implements AdapterView.OnItemClickListener {

    final CloudAlbumPage page;

    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Positions outside the current folder list are ignored, and so is a null list.
        if (this.page.folders != null && i < this.page.folders.size()) {
            // An entry with both an empty name and an empty photo count is the new-album entry
            // that CloudAlbumLayout puts first.
            if (TextUtils.isEmpty(this.page.folders.get(i).mFolderName) && TextUtils.isEmpty(this.page.folders.get(i).mPhotoCount)) {
                MainActivity.instance.showCloudAlbumCreateFolder(this.page.background, null, null, null, 4096);
            } else {
                // Snapshot of the current page, handed to the folder page.
                Bitmap screen = Bitmap.createBitmap(this.page.pageView.getWidth(), this.page.pageView.getHeight(), Bitmap.Config.ARGB_8888);
                this.page.pageView.draw(new Canvas(screen));
                MainActivity.instance.showCloudAlbumInner(this.page.background, this.page.folders.get(i), null, new BitmapDrawable(screen));
            }
            // This runs for either branch, after the new page is opened, and overwrites slot 1 of
            // the params for page 22 with folderInfos.
            Object[] obj = MainActivity.instance.getPageArgs(22);
            obj[1] = this.page.folderInfos;
            MainActivity.instance.putPageArgs(22, obj);
        }
    }

    AlbumFolderClickListener(CloudAlbumPage cloudAlbumPage) {
        this.page = cloudAlbumPage;
    }
}
