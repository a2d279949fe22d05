package cn.garmevio.cloudAlbum;

import cn.garmevio.api.jane.storage.entity.PhotoInfo;

import java.util.List;

/**
 * Lets AlbumPhotoListAdapter report photo taps, select-all changes and edit-mode changes to its
 * host.
 */
public interface AlbumPhotoListAdapter$ListAdapterCallback {
    void onFolderClick(String folderName, int index, List<PhotoInfo> photos);

    void onDataChanged();

    void onEditModeChanged();
}
