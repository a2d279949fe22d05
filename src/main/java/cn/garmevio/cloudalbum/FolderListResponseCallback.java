package cn.garmevio.cloudAlbum;

import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.api.jane.storage.entity.FolderInfos;

/**
 * Receives the folder list requested in loadFolderInfos.
 */
class FolderListResponseCallback implements RequestCallback {
    final MoreFunctionWindow window;

    FolderListResponseCallback(MoreFunctionWindow window) {
        this.window = window;
    }

    public void callback(Object obj) {
        this.onFolderInfosLoaded((FolderInfos) obj);
    }

    public void onFolderInfosLoaded(FolderInfos container) {
        // A null or empty result keeps the empty container, so the rename duplicate check then
        // finds no match.
        if (container != null && container.mFolderInfos.size() > 0) {
            this.window.folderInfos = container;
        }
    }
}
