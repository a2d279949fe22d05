package cn.garmevio.cloudAlbum;

public interface AlbumPhotoGridAdapter$GridAdpterCallback {
    /** A cell was drawn in edit mode. */
    void onEditModeShown();
}
