package cn.garmevio.resource;

/**
 * Something DownloadTaskThread can fetch: it names its urls and save paths, and hears when the
 * download ended.
 */
public interface IDownload {

    void fillDownloadItem(DownloadTaskThread.DownloadItem item);

    void onDownloadStateChanged(DownloadTaskThread.DownloadItem item, boolean completed);
}
