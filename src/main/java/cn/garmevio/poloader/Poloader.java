package cn.garmevio.poloader;

import cn.garmevio.poloader.cst.PoloadError;
import cn.garmevio.poloader.dao.ChunkDao;
import cn.garmevio.poloader.dao.TaskDao;
import cn.garmevio.poloader.entity.ChunkInfo;
import cn.garmevio.poloader.entity.TaskInfo;
import cn.garmevio.poloader.listener.PoloadListener;
import cn.garmevio.poloader.utils.FileUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs one task: learns its length, splits it into the stored chunks (one Worker each, going on
 * from what a chunk file already holds), and when every chunk is in, joins them into the file.
 */
public class Poloader {

    /** Told when the task stops for good or for now. */
    public interface OnStopListener {
        void onStop(Poloader poloader);
    }

    private final TaskInfo task;
    private final TaskDao taskDao;
    private final ChunkDao chunkDao;
    private final PoloadListener listener;
    private final OnStopListener onStop;
    private final List<Worker> workers = new ArrayList<>();
    private List<ChunkInfo> chunks;
    private int remaining;
    private int lastPercent = -1;
    private volatile boolean paused;
    private boolean stopped;

    public Poloader(TaskInfo task, TaskDao taskDao, ChunkDao chunkDao, PoloadListener listener, OnStopListener onStop) {
        this.task = task;
        this.taskDao = taskDao;
        this.chunkDao = chunkDao;
        this.listener = listener;
        this.onStop = onStop;
    }

    public TaskInfo getTask() {
        return task;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                prepare();
            }
        }, "Poloader-" + task.id).start();
    }

    private synchronized void prepare() {
        boolean isResume = task.contentLength > 0;
        if (task.contentLength <= 0) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(task.url).openConnection();
                conn.setRequestMethod("HEAD");
                task.contentLength = Math.max(0, conn.getContentLength());
                task.isResumable = task.isResumable && "bytes".equals(conn.getHeaderField("Accept-Ranges"));
                conn.disconnect();
            } catch (Exception e) {
                task.contentLength = 0;
            }
            if (task.contentLength > 0 && task.isResumable) {
                chunkDao.insertChunks(task);
            }
        }
        chunks = task.contentLength > 0 && task.isResumable ? chunkDao.getChunks(task.id) : new ArrayList<ChunkInfo>();
        if (chunks.isEmpty()) {
            ChunkInfo whole = new ChunkInfo(task.id);
            whole.id = -task.id;
            new File(FileUtils.getChunkPath(task.dirPath, String.valueOf(whole.id))).delete();
            chunks.add(whole);
        }
        task.bytesRead = 0;
        List<ChunkInfo> pending = new ArrayList<>();
        for (ChunkInfo chunk : chunks) {
            long saved = FileUtils.length(FileUtils.getChunkPath(task.dirPath, String.valueOf(chunk.id)));
            task.bytesRead += saved;
            if (chunk.end == 0 || chunk.begin + saved <= chunk.end) {
                chunk.begin += saved;
                pending.add(chunk);
            }
        }
        task.state = TaskInfo.STATE_RUNNING;
        taskDao.update(task);
        listener.onStart(task.id, isResume, task.contentLength, task.bytesRead);
        remaining = pending.size();
        if (remaining == 0) {
            rebuild();
            return;
        }
        for (ChunkInfo chunk : pending) {
            Worker worker = new Worker(task, chunk, this);
            workers.add(worker);
            worker.start();
        }
    }

    public synchronized void pause() {
        if (!stopped) {
            paused = true;
            stopped = true;
            for (Worker worker : workers) {
                worker.interrupt();
            }
            task.state = TaskInfo.STATE_PAUSED;
            taskDao.update(task);
            listener.onPause(task.id, task.url);
            onStop.onStop(this);
        }
    }

    synchronized void onBytesRead(int taskId, int n) {
        task.bytesRead += n;
        if (task.contentLength > 0) {
            int percent = (int) (task.bytesRead * 100 / task.contentLength);
            if (percent != lastPercent) {
                lastPercent = percent;
                listener.onProgress(task.id, task.url, percent);
            }
        }
    }

    void onChunkCompleted(ChunkInfo chunk) {
        boolean done;
        synchronized (this) {
            done = !stopped && --remaining == 0;
            if (done) {
                stopped = true;
            }
        }
        if (done) {
            rebuild();
        }
    }

    void onError(int taskId, int code) {
        synchronized (this) {
            if (stopped) {
                return;
            }
            stopped = true;
            for (Worker worker : workers) {
                worker.interrupt();
            }
            task.state = TaskInfo.STATE_FAILED;
            taskDao.update(task);
            listener.onError(task.id, task.url, code);
        }
        onStop.onStop(this);
    }

    private void rebuild() {
        stopped = true;
        task.state = TaskInfo.STATE_DOWNLOADED;
        listener.onDownloadFinish(task.id, task.url);
        listener.onRebuildStart(task.id, task.url);
        String[] paths = new String[chunks.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = FileUtils.getChunkPath(task.dirPath, String.valueOf(chunks.get(i).id));
        }
        try {
            FileUtils.merge(paths, task.getFilePath());
        } catch (Exception e) {
            task.state = TaskInfo.STATE_FAILED;
            taskDao.update(task);
            listener.onError(task.id, task.url, PoloadError.FILE_ERROR);
            onStop.onStop(this);
            return;
        }
        for (ChunkInfo chunk : chunks) {
            if (chunk.id > 0) {
                chunkDao.deleteChunk(chunk.id);
            }
        }
        listener.onRebuildFinish(task.id, task.url);
        task.state = TaskInfo.STATE_COMPLETE;
        taskDao.update(task);
        listener.onComplete(task.id, task.url, task.getFilePath());
        onStop.onStop(this);
    }
}
