/*
 * Download manager built on AbsDownloadMgr with AbsStorageService.DOWNLOAD_CONFIG; its init hook
 * does nothing.
 */
package cn.garmevio.api.jane.storage.v1;

import android.content.Context;

import cn.garmevio.resource.AbsDownloadMgr;

public class StorageDownloadMgr extends AbsDownloadMgr {

    public StorageDownloadMgr(Context context) {
        super(context, AbsStorageService.DOWNLOAD_CONFIG);
    }

    @Override
    protected void init(Context context) {
    }
}
