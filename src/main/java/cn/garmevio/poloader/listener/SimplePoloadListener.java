package cn.garmevio.poloader.listener;

/**
 * A PoloadListener that ignores every event; override what you need.
 */
public class SimplePoloadListener implements PoloadListener {

    @Override
    public void onStart(long id, boolean isResume, long contentLength, long offset) {
    }

    @Override
    public void onPause(long id, String url) {
    }

    @Override
    public void onProgress(long id, String url, double percent) {
    }

    @Override
    public void onDownloadFinish(long id, String url) {
    }

    @Override
    public void onRebuildStart(long id, String url) {
    }

    @Override
    public void onRebuildFinish(long id, String url) {
    }

    @Override
    public void onComplete(long id, String url, String filePath) {
    }

    @Override
    public void onError(long id, String url, int errorCode) {
    }
}
