package cn.garmevio.resource;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One worker thread that downloads queued DownloadItems in turn (the urls their resource names,
 * each to its save path) and reports through a CallbackHandler on the handler's looper.
 */
public class DownloadTaskThread extends Thread {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    /** A new id for a download or a group of them. */
    public static int nextId() {
        return NEXT_ID.getAndIncrement();
    }

    /** One queued download. */
    public static class DownloadItem {
        public final int id = nextId();
        public IDownload res;
        public AbsDownloadMgr.Callback callback;
        public boolean cancelExist;
        public boolean bufferFile;
        public boolean packed;
        public String[] urls;
        public String[] savePaths;
    }

    /** Receives the results on its looper. */
    public abstract static class CallbackHandler extends Handler {
        private static final int FAILURE = 1;
        private static final int COMPLETE = 2;
        private static final int PROGRESS = 3;

        public CallbackHandler(Looper looper) {
            super(looper);
        }

        public abstract void onFailure(DownloadItem item);

        public abstract void onComplete(DownloadItem item, boolean createFlag);

        public abstract void onProgress(DownloadItem item, int progress);

        @Override
        public void handleMessage(Message msg) {
            DownloadItem item = (DownloadItem) msg.obj;
            if (msg.what == FAILURE) {
                onFailure(item);
            } else if (msg.what == COMPLETE) {
                onComplete(item, msg.arg1 != 0);
            } else {
                onProgress(item, msg.arg1);
            }
        }
    }

    private final LinkedList<DownloadItem> queue = new LinkedList<>();
    private final CallbackHandler handler;
    private volatile int currentId;
    private volatile boolean released;

    public DownloadTaskThread(Context context, String cacheIndex, int maxCacheCount, CallbackHandler handler) {
        super("DownloadTaskThread-" + cacheIndex);
        this.handler = handler;
        start();
    }

    public void addItem(DownloadItem item, boolean first) {
        synchronized (queue) {
            if (first) {
                queue.addFirst(item);
            } else {
                queue.add(item);
            }
            queue.notifyAll();
        }
    }

    /** Drops a queued item; the one being downloaded stops after its current file. */
    public void cancel(int id) {
        synchronized (queue) {
            for (int i = 0; i < queue.size(); i++) {
                if (queue.get(i).id == id) {
                    queue.remove(i);
                    return;
                }
            }
        }
        if (currentId == id) {
            currentId = 0;
        }
    }

    public void release() {
        released = true;
        synchronized (queue) {
            queue.clear();
            queue.notifyAll();
        }
    }

    @Override
    public void run() {
        while (!released) {
            DownloadItem item;
            synchronized (queue) {
                while (queue.isEmpty() && !released) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (released) {
                    return;
                }
                item = queue.removeFirst();
            }
            currentId = item.id;
            boolean done = download(item, this);
            Message msg = handler.obtainMessage(done ? CallbackHandler.COMPLETE : CallbackHandler.FAILURE, done ? 1 : 0, 0, item);
            handler.sendMessage(msg);
            currentId = 0;
        }
    }

    /** Downloads the item on the calling thread; true when every file is saved. */
    public static boolean syncDownload(DownloadItem item) {
        boolean done = download(item, null);
        if (done && item.res != null) {
            item.res.onDownloadStateChanged(item, true);
        }
        return done;
    }

    private static boolean download(DownloadItem item, DownloadTaskThread thread) {
        if (item.res == null) {
            return false;
        }
        item.res.fillDownloadItem(item);
        if (item.urls == null || item.savePaths == null) {
            return false;
        }
        for (int i = 0; i < item.urls.length; i++) {
            if (item.urls[i] == null || item.savePaths[i] == null) {
                return false;
            }
            if (thread != null && thread.currentId != item.id) {
                return false;
            }
            File target = new File(item.savePaths[i]);
            if (target.exists() && !item.cancelExist) {
                continue;
            }
            if (!fetch(item, i, target, thread)) {
                return false;
            }
        }
        return true;
    }

    private static boolean fetch(DownloadItem item, int index, File target, DownloadTaskThread thread) {
        HttpURLConnection conn = null;
        File tmp = new File(target.getPath() + ".tmp");
        try {
            target.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(item.urls[index]).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            long total = conn.getContentLength();
            long read = 0;
            int lastProgress = -1;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    read += n;
                    if (thread != null && total > 0) {
                        int progress = (int) ((index * 100 + read * 100 / total) / item.urls.length);
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            thread.handler.sendMessage(thread.handler.obtainMessage(CallbackHandler.PROGRESS, progress, 0, item));
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            target.delete();
            return tmp.renameTo(target);
        } catch (Exception e) {
            tmp.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
