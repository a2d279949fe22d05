/*
 * Downloads one chunk of a task's URL on its own thread and appends it to that chunk's file,
 * reporting progress, completion and errors to the Poloader it was given. run opens the shared
 * connection, sends a Range header when the chunk has a nonzero end, then starts a
 * ConnectionWatchDog and copies the body in 1 KB blocks, resetting the watchdog after each one.
 * cancel is the Connection method handed to the watchdog, and it disconnects that same connection
 * from another thread.
 */
package cn.garmevio.poloader;

import cn.garmevio.poloader.cst.PoloadError;
import cn.garmevio.poloader.entity.ChunkInfo;
import cn.garmevio.poloader.entity.TaskInfo;
import cn.garmevio.poloader.utils.FileUtils;
import cn.garmevio.poloader.watcher.Connection;
import cn.garmevio.poloader.watcher.ConnectionWatchDog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 工作线程，负责下载一个分块
 */
public class Worker extends Thread implements Connection {
    // 断线或超时检测定时器
    private ConnectionWatchDog watchDog;
    // 是否尚未被取消，保证取消只生效一次
    private boolean running = true;
    // 下载信息
    private final TaskInfo task;
    // 下载块
    private final ChunkInfo chunk;
    // 下载主体，用于回调通知
    private final Poloader poloader;
    // 当前连接，cancel 断开它以结束阻塞中的读取
    private volatile HttpURLConnection connection;

    /**
     * Only stores references; the download begins when start() runs run() on the new thread.
     */
    public Worker(TaskInfo task, ChunkInfo chunk, Poloader poloader) {
        this.task = task;
        this.chunk = chunk;
        this.poloader = poloader;
    }

    /**
     * 开始分段下载文件
     * 线程任务开始
     */
    @Override
    public void run() {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            URL url = new URL(task.url);
            try {
                // Written to the volatile field so that cancel on another thread sees it and can
                // disconnect it.
                connection = (HttpURLConnection) url.openConnection();
                if (connection == null) {
                    setState(PoloadError.NULL_CONNECTION);
                    return;
                }
                // A timeout of 0 means no limit for connecting or reading, so a stalled transfer
                // is left to the watchdog, whose cancel disconnects and so ends the blocked read.
                connection.setConnectTimeout(0);
                connection.setReadTimeout(0);

                // 断点下载
                if (chunk.end != 0) {
                    // HTTP ranges are inclusive at both ends, so begin 0 and end 1023 ask for 1024
                    // bytes; an end of 0 sends no header and asks for the whole resource.
                    connection.setRequestProperty("Range", "bytes=" + chunk.begin + "-" + chunk.end);
                }
                connection.connect();

                long fileSize = connection.getContentLength();

                // 416：请求的范围无效，改读错误流
                if (connection.getResponseCode() == 416) {
                    in = connection.getErrorStream();
                } else {
                    in = connection.getInputStream();
                }
            } catch (IOException e) {
                // 建立连接阶段的任何 IO 错误（包括超时）
                setState(PoloadError.IO_FAILURE);
                return;
            }

            int n = 0;

            // 启动断线监听线程
            watchDog = new ConnectionWatchDog(100, 5000, this);
            // Started only once the stream is open, which is why cancel checks watchDog for null.
            watchDog.start();

            String filePath = FileUtils.getChunkPath(task.dirPath, String.valueOf(chunk.id));
            // Opened in append mode, so bytes kept from an earlier run of this chunk stay and new
            // bytes follow them.
            out = new FileOutputStream(filePath, true);

            byte[] buf = new byte[1024];
            // Ends when read returns -1 at end of stream, or when this thread is interrupted
            // before the next read.
            while (!isInterrupted() && (n = in.read(buf)) > 0) {
                watchDog.reset();
                out.write(buf, 0, n);
                // Progress is reported per block, in steps of at most 1024 bytes.
                addBytesRead(n);
            }
            out.flush();
            watchDog.interrupt();
            connection.disconnect();
            // 主线程退出不用汇报该线程的工作情况
            if (!isInterrupted()) {
                poloader.onChunkCompleted(chunk);
            }
        } catch (SocketTimeoutException e) {
            // A read timeout goes through cancel, so it is reported as CANCELLED rather than
            // SOCKET_TIMEOUT.
            cancel();
        } catch (MalformedURLException e) {
            // Caught before IOException because it is a subclass; it can only come from new URL,
            // which lies outside the inner try.
            setState(PoloadError.MALFORMED_URL);
        } catch (IOException e) {
            setState(PoloadError.IO_FAILURE);
        } finally {
            // Runs after success, failure or an early return; an error while closing is only
            // printed, never reported to poloader.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes a PoloadError code with this task's id to poloader.onError.
     */
    private void setState(int state) {
        poloader.onError(task.id, state);
    }

    /**
     * Passes the block size with this task's id to poloader.onBytesRead.
     */
    private void addBytesRead(int n) {
        poloader.onBytesRead(task.id, n);
    }

    @Override
    public void cancel() {
        // running makes repeated calls report CANCELLED only once. Before the stream is open there
        // is no watchdog yet.
        if (running) {
            if (watchDog != null) {
                watchDog.interrupt();
            }
            running = false;
            setState(PoloadError.CANCELLED);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
