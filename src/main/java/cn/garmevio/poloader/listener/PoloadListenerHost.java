package cn.garmevio.poloader.listener;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands the events to its listener on the main thread.
 */
public class PoloadListenerHost {

    private final PoloadListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PoloadListenerHost(PoloadListener listener) {
        this.listener = listener;
    }

    private void post(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public void onStart(final long id, final boolean isResume, final long contentLength, final long offset) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(id, isResume, contentLength, offset);
            }
        });
    }

    public void onPause(final long id, final String url) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPause(id, url);
            }
        });
    }

    public void onProcess(final long id, final String url, final double percent) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(id, url, percent);
            }
        });
    }

    public void onDownloadFinish(final long id, final String url) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadFinish(id, url);
            }
        });
    }

    public void onRebuildStart(final long id, final String url) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRebuildStart(id, url);
            }
        });
    }

    public void onRebuildFinish(final long id, final String url) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRebuildFinish(id, url);
            }
        });
    }

    public void onComplete(final long id, final String url, final String filePath) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(id, url, filePath);
            }
        });
    }

    public void onError(final long id, final String url, final int errorCode) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onError(id, url, errorCode);
            }
        });
    }
}
