package cn.garmevio.pageCloudAlbum;

/** Hears each change of the transfers, with the tip to show (null when none applies). */
public interface TransportImgs$Callback {
    void onStatusChanged(int statue, String message);
}
