package cn.garmevio.poloader;

import android.content.Context;

import cn.garmevio.poloader.dao.ChunkDao;
import cn.garmevio.poloader.dao.DBHelper;
import cn.garmevio.poloader.dao.TaskDao;
import cn.garmevio.poloader.dao.impl.ChunkDaoImpl;
import cn.garmevio.poloader.dao.impl.TaskDaoImpl;
import cn.garmevio.poloader.entity.ChunkInfo;
import cn.garmevio.poloader.entity.TaskInfo;
import cn.garmevio.poloader.exception.QueuePoloaderInProgressException;
import cn.garmevio.poloader.listener.PoloadListener;
import cn.garmevio.poloader.listener.SimplePoloadListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the download tasks in the poload database and runs them, alone or from a queue that
 * runs a few at a time. A task is known by url and folder: starting the same pair again goes on
 * with the stored task.
 */
public class PoloadManager implements Poloader.OnStopListener {

    private final DBHelper dbHelper;
    private final TaskDao taskDao = new TaskDaoImpl();
    private final ChunkDao chunkDao = new ChunkDaoImpl();
    private final Map<Integer, Poloader> running = new HashMap<>();
    private final LinkedList<Integer> queue = new LinkedList<>();
    private final List<Integer> queueRunning = new ArrayList<>();
    private int queueParallel = 1;
    private boolean queueActive;
    private PoloadListener listener = new SimplePoloadListener();

    public PoloadManager(Context context) {
        dbHelper = new DBHelper(context);
        taskDao.attach(dbHelper);
        chunkDao.open(dbHelper);
    }

    public void setListener(PoloadListener listener) {
        this.listener = listener;
    }

    /** Stores the task (or finds it stored) and gives its id. */
    public synchronized int insertTask(Task builder) {
        String dir = builder.savePath;
        String name = builder.fileName;
        if (name == null || name.isEmpty()) {
            name = builder.url.substring(builder.url.lastIndexOf('/') + 1);
            int query = name.indexOf('?');
            if (query >= 0) {
                name = name.substring(0, query);
            }
        }
        for (TaskInfo stored : taskDao.queryByFileName(builder.url)) {
            if (dir.equals(stored.dirPath) && name.equals(stored.fileName)) {
                return stored.id;
            }
        }
        TaskInfo task = new TaskInfo();
        task.url = builder.url;
        task.dirPath = dir;
        task.fileName = name;
        int dot = name.lastIndexOf('.');
        task.suffix = dot >= 0 ? name.substring(dot + 1) : "";
        task.chunkCount = builder.chunks;
        task.isResumable = builder.resumable;
        task.isPriority = builder.priority;
        task.id = (int) taskDao.insert(task);
        return task.id;
    }

    public synchronized void startTask(Task builder) throws IOException {
        resumeTask(insertTask(builder));
    }

    public synchronized void resumeTask(int id) throws IOException {
        if (running.containsKey(id)) {
            return;
        }
        TaskInfo task = taskDao.queryById(id);
        if (task.id != id) {
            return;
        }
        File dir = new File(task.dirPath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("can not create " + dir);
        }
        Poloader poloader = new Poloader(task, taskDao, chunkDao, listener, this);
        running.put(id, poloader);
        poloader.start();
    }

    public synchronized void pauseTask(int id) {
        Poloader poloader = running.get(id);
        if (poloader != null) {
            poloader.pause();
        }
    }

    public synchronized void deleteTask(int id, boolean isDeleteTaskFile) {
        pauseTask(id);
        queue.remove(Integer.valueOf(id));
        TaskInfo task = taskDao.queryById(id);
        for (ChunkInfo chunk : chunkDao.getChunks(id)) {
            chunkDao.deleteChunk(chunk.id);
        }
        taskDao.deleteTask(id);
        if (isDeleteTaskFile && task.dirPath != null) {
            new File(task.getFilePath()).delete();
        }
    }

    /** Queues every unfinished stored task, in the given order (TaskDao.queryByChunkCount). */
    public synchronized void startQueueByPriority(int parallel, int order) throws QueuePoloaderInProgressException {
        if (queueActive) {
            throw new QueuePoloaderInProgressException();
        }
        for (TaskInfo task : taskDao.queryByChunkCount(order)) {
            queue.add(task.id);
        }
        startQueue(parallel);
    }

    public synchronized void startQueueWithTasks(int parallel, List<Task> builders) throws QueuePoloaderInProgressException {
        if (queueActive) {
            throw new QueuePoloaderInProgressException();
        }
        for (Task builder : builders) {
            queue.add(insertTask(builder));
        }
        startQueue(parallel);
    }

    private void startQueue(int parallel) {
        queueParallel = Math.max(1, parallel);
        queueActive = true;
        runQueue();
    }

    private void runQueue() {
        while (queueActive && queueRunning.size() < queueParallel && !queue.isEmpty()) {
            int id = queue.removeFirst();
            queueRunning.add(id);
            try {
                resumeTask(id);
            } catch (IOException e) {
                queueRunning.remove(Integer.valueOf(id));
                listener.onError(id, null, cn.garmevio.poloader.cst.PoloadError.FILE_ERROR);
            }
        }
        if (queueRunning.isEmpty() && queue.isEmpty()) {
            queueActive = false;
        }
    }

    public synchronized void pauseQueue() {
        queueActive = false;
        for (Integer id : new ArrayList<>(queueRunning)) {
            queue.addFirst(id);
            pauseTask(id);
        }
        queueRunning.clear();
    }

    public synchronized void resumeQueue() {
        if (!queue.isEmpty()) {
            startQueue(queueParallel);
        }
    }

    public synchronized void addTaskToQueue(Task builder) {
        addTaskToQueueById(insertTask(builder));
    }

    public synchronized void addTaskToQueueById(int id) {
        if (!queue.contains(id) && !queueRunning.contains(id)) {
            queue.add(id);
        }
        if (!queueActive) {
            startQueue(queueParallel);
        } else {
            runQueue();
        }
    }

    public synchronized void addTasksToQueue(List<Task> builders) {
        for (Task builder : builders) {
            addTaskToQueue(builder);
        }
    }

    public synchronized void pauseTaskInQueue(int id) {
        if (queueRunning.remove(Integer.valueOf(id))) {
            pauseTask(id);
        }
        queue.remove(Integer.valueOf(id));
        runQueue();
    }

    public synchronized void deleteTaskInQueue(int id, boolean isDeleteTaskFile) {
        queueRunning.remove(Integer.valueOf(id));
        deleteTask(id, isDeleteTaskFile);
        runQueue();
    }

    public synchronized void clearTaskQueue() {
        queue.clear();
    }

    @Override
    public synchronized void onStop(Poloader poloader) {
        int id = poloader.getTask().id;
        running.remove(id);
        if (queueRunning.remove(Integer.valueOf(id))) {
            runQueue();
        }
    }

    public synchronized void release() {
        for (Poloader poloader : new ArrayList<>(running.values())) {
            poloader.pause();
        }
        taskDao.release();
        chunkDao.close();
    }
}
