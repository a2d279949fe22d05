/*
 * Describes one downloadable file for the storage downloads. It saves under
 * AbsStorageService.SAVE_PATH, creating that directory on demand, and maps its url to one save
 * path named by AbsDownloadMgr.hashedName.
 */
package cn.garmevio.api.jane.storage.v1;

import cn.garmevio.resource.AbsDownloadMgr;
import cn.garmevio.resource.BaseRes;
import cn.garmevio.resource.DownloadTaskThread;

import java.io.File;

public class StorageRes extends BaseRes {
    public StorageRes() {
        super(0);
    }

    @Override
    public String getSavePath() {
        File path = new File(AbsStorageService.SAVE_PATH);
        if (!path.exists() || !path.isDirectory()) {
            path.mkdirs();
        }
        return AbsStorageService.SAVE_PATH;
    }

    @Override
    public void fillDownloadItem(DownloadTaskThread.DownloadItem item) {
        if (item != null) {
            if (item.packed) {
            }
            item.savePaths = new String[1];
            item.urls = new String[1];
            // If the hashed name is null or empty, both one-slot arrays keep a null entry;
            // otherwise the file is fetched from url and saved to SAVE_PATH plus separator plus
            // that name.
            String name = AbsDownloadMgr.hashedName(this.url);
            if (name != null && !name.equals("")) {
                String path = getSavePath();
                item.savePaths[0] = path + File.separator + name;
                item.urls[0] = url;
            }
        }
    }

    @Override
    public void onDownloadStateChanged(DownloadTaskThread.DownloadItem item, boolean completed) {
        if (item.packed) {
        }
    }
}
