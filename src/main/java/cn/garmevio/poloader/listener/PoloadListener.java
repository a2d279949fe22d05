package cn.garmevio.poloader.listener;

/**
 * The events of a download task, by its id and url.
 */
public interface PoloadListener {

    void onStart(long id, boolean isResume, long contentLength, long offset);

    void onPause(long id, String url);

    void onProgress(long id, String url, double percent);

    void onDownloadFinish(long id, String url);

    void onRebuildStart(long id, String url);

    void onRebuildFinish(long id, String url);

    void onComplete(long id, String url, String filePath);

    void onError(long id, String url, int errorCode);
}
