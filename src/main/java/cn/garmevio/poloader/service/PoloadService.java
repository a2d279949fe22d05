/*
 * Runs download tasks in an Android service that is driven only by started-service Intents and
 * reports each task event back to the app as a broadcast. The static helpers build an explicit
 * Intent naming this service, attach an action and its extras, and call startService.
 * onStartCommand reads that action, checks the extras, and calls the matching PoloadManager
 * method. The manager is created in onCreate with a listener that turns each callback into a
 * broadcast, and it is released in onDestroy. All request handling and event broadcasting go
 * through that single manager field.
 */
package cn.garmevio.poloader.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.garmevio.poloader.PoloadManager;
import cn.garmevio.poloader.Task;
import cn.garmevio.poloader.cst.PoloadError;
import cn.garmevio.poloader.exception.QueuePoloaderInProgressException;
import cn.garmevio.poloader.listener.PoloadListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Clients can only send commands through startService and receive results through broadcasts,
 * because onBind returns null and no binding is offered.
 */
public class PoloadService extends Service {

    // <editor-fold desc="任务请求及事件广播用到的 Extra">

    public static final String EXTRA_TASK_ID = "cn.garmevio.poload.service.extra_task_id";

    /**
     * Task id is put as an int in requests and read as a long from broadcasts. The url is included
     * in every event broadcast except BROADCAST_START and the error sent when a resume fails.
     */
    public static final String EXTRA_TASK_URL = "cn.garmevio.poload.service.extra_task_url";

    /**
     * A boolean read by both delete actions. When the extra is absent, onStartCommand defaults it
     * to true, so the task's file is deleted.
     */
    public static final String EXTRA_IS_DELETE_TASK_FILE = "cn.garmevio.poload.service.extra_is_delete_task_file";

    /**
     * Carried only by BROADCAST_START, copied from the listener's isResume flag.
     */
    public static final String EXTRA_IS_RESUME = "cn.garmevio.poload.service.extra_is_resume";

    /**
     * A long carried only by BROADCAST_START, taken from the listener's contentLength argument.
     */
    public static final String EXTRA_CONTENT_LENGTH = "cn.garmevio.poload.service.extra_content_length";

    /**
     * A long carried only by BROADCAST_START, filled from the listener's offset argument rather
     * than from a running byte count.
     */
    public static final String EXTRA_BYTES_READ = "cn.garmevio.poload.service.extra_bytes_read";

    /**
     * A double carried only by BROADCAST_PROCESS, passed through unchanged from onProgress.
     */
    public static final String EXTRA_PERCENT = "cn.garmevio.poload.service.extra_percent";

    /**
     * Present only on BROADCAST_COMPLETE. The error sent when verification fails does not carry
     * the path.
     */
    public static final String EXTRA_FILE_PATH = "cn.garmevio.poload.service.extra_file_path";

    /**
     * An int on BROADCAST_ERROR. It is PoloadError.FILE_ERROR when the manager throws IOException
     * on start or resume, 6 when verifyFile rejects a completed file, and otherwise the listener's
     * own code.
     */
    public static final String EXTRA_ERROR_CODE = "cn.garmevio.poload.service.extra_error_code";

    /**
     * Sent with no extras when a priority-queue start is rejected because a queue download is
     * already in progress. Unlike the task-list actions, that request is not retried or merged.
     */
    public static final String BROADCAST_QUEUE_POLODER_RUNNING = "cn.garmevio.poload.service.broadcast_queue_poloder_running";

    // </editor-fold>

    // <editor-fold desc="暴露给外面 Service 开启任务的 Action">
    /**
     * 插入任务
     */
    public static final String ACTION_INSERT_NEW_TASK = "cn.garmevio.poload.service.action_insert_new_task";

    /**
     * 直接开启任务
     */
    public static final String ACTION_START = "cn.garmevio.poload.service.action_start";

    /**
     * 恢复任务
     */
    public static final String ACTION_RESUME = "cn.garmevio.poload.service.action_resume";

    /**
     * 暂停任务
     */
    public static final String ACTION_PAUSE = "cn.garmevio.poload.service.action_pause";

    /**
     * 删除任务
     */
    public static final String ACTION_DELETE = "cn.garmevio.poload.service.action_delte";

    /**
     * 开始队列下载（以任务的优先级为下载的优先级）
     */
    public static final String ACTION_START_QUEUE_FOR_DAO = "cn.garmevio.poload.service.action_start_queue_for_dao";

    /**
     * 以任务列表开始队列下载
     */
    public static final String ACTION_START_QUEUE = "cn.garmevio.poload.service.action_start_queue";

    /**
     * 暂停队列中正在下载的任务
     */
    public static final String ACTION_PAUSE_QUEUE = "cn.garmevio.poload.service.action_pause_queue";


    /**
     * 恢复队列中暂停的任务
     */
    public static final String ACTION_RESUME_QUEUE = "cn.garmevio.poload.service.action_resume_queue";


    /**
     * 添加新任务到队列
     */
    public static final String ACTION_ADD_TASK_TO_QUEUE = "cn.garmevio.poload.service.action_add_task_to_queue";

    /**
     * 以id的形式将任务添加到队列
     */
    public static final String ACTION_ADD_TASK_TO_QUEUE_BY_ID = "cn.garmevio.poload.service.action_add_task_to_queue_by_id";

    /**
     * 添加多个新任务到队列
     */
    public static final String ACTION_ADD_TASKS_TO_QUEUE = "cn.garmevio.poload.service.action_add_tasks_to_queue";

    /**
     * 暂停队列中的某个任务
     */
    public static final String ACTION_PAUSE_TASK_IN_QUEUE = "cn.garmevio.poload.service.action_pause_task_in_queue";

    /**
     * 删除任务队列中的某个任务
     */
    public static final String ACTION_DELETE_TASK_IN_QUEUE = "cn.garmevio.poload.service.action_delte_task_in_queue";

    /**
     * 清空任务队列
     */
    public static final String ACTION_CLEAR_TASK_QUEUE = "cn.garmevio.poload.service.action_clear_task_queue";

    // </editor-fold>

    // <editor-fold desc="服务任务的事件广播的 Action">

    /**
     * 任务开始
     */
    public static final String BROADCAST_START = "cn.garmevio.poload.service.broadcast_start";

    /**
     * 任务暂停
     */
    public static final String BROADCAST_PAUSE = "cn.garmevio.poload.service.broadcast_pause";

    /**
     * 任务下载过程
     */
    public static final String BROADCAST_PROCESS = "cn.garmevio.poload.service.broadcast_process";

    /**
     * 任务下载完成
     */
    public static final String BROADCAST_DOWNLOAD_FINISH = "cn.garmevio.poload.service.broadcast_download_finish";

    /**
     * 任务重建文件开始
     */
    public static final String BROADCAST_REBUILD_START = "cn.garmevio.poload.service.broadcast_rebuild_start";

    /**
     * 任务重建文件结束
     */
    public static final String BROADCAST_REBUILD_FINISH = "cn.garmevio.poload.service.broadcast_rebuild_finish";

    /**
     * 任务完成
     */
    public static final String BROADCAST_COMPLETE = "cn.garmevio.poload.service.broadcast_complete";

    /**
     * 任务错误
     */
    public static final String BROADCAST_ERROR = "cn.garmevio.poload.service.broadcast_error";

    // </editor-fold>

    // <editor-fold desc="开启新任务的Service的Intent需要的 Extra">

    public static final String EXTRA_TASK_BUILDER = "cn.garmevio.poload.service.extra_task_builder";

    /**
     * An int read only by ACTION_START_QUEUE_FOR_DAO. It defaults to 4 when missing.
     */
    public static final String EXTRA_PRIORITY = "cn.garmevio.poload.service.extra_priority";

    /**
     * Must be a parcelable ArrayList of Task. The service ignores the request if it cannot read
     * one.
     */
    public static final String EXTRA_TASK_BUILDERS = "cn.garmevio.poload.service.extra_task_builders";

    // </editor-fold>


    public static void insertTask(Context context, Task builder){
        // Like every helper below, this uses an explicit component, so only this service receives
        // it. The work happens later in onStartCommand on the main thread, not inside this call.
        Intent intent = new Intent(context, PoloadService.class);
        intent.setAction(ACTION_INSERT_NEW_TASK);
        intent.putExtra(EXTRA_TASK_BUILDER, builder);
        context.startService(intent);
    }

    public static void startTask(Context context, Task builder){
        Intent intent = new Intent(context, PoloadService.class);
        intent.setAction(ACTION_START);
        intent.putExtra(EXTRA_TASK_BUILDER, builder);
        context.startService(intent);
    }

    /**
     * The service ignores ids of 0 or below, because 0 is also the default it reads when the extra
     * is missing.
     */
    public static void resumeTask(Context context, int id){
        Intent intent = new Intent(context, PoloadService.class);
        intent.setAction(ACTION_RESUME);
        intent.putExtra(EXTRA_TASK_ID, id);
        context.startService(intent);
    }

    public static void pauseTask(Context context, int id){
        Intent intent = new Intent(context, PoloadService.class);
        intent.setAction(ACTION_PAUSE);
        intent.putExtra(EXTRA_TASK_ID, id);
        context.startService(intent);
    }

    public static void deleteTask(Context context, int id, boolean isDeleteTaskFile){
        Intent intent = new Intent(context, PoloadService.class);
        intent.setAction(ACTION_DELETE);
        intent.putExtra(EXTRA_TASK_ID, id);
        intent.putExtra(EXTRA_IS_DELETE_TASK_FILE, isDeleteTaskFile);
        context.startService(intent);
    }

    /**
     * The priority is passed through as given. The service then calls startQueueByPriority with a
     * fixed first argument of 2.
     */
    public static void startQueueWithPriority(Context context, int priority){
        Intent intent = new Intent(context, PoloadService.class);
        intent.setAction(ACTION_START_QUEUE_FOR_DAO);
        intent.putExtra(EXTRA_PRIORITY, priority);
        context.startService(intent);
    }

    public static void startQueueWithTasks(Context context, List<Task> builders){
        Intent intent = new Intent(context, PoloadService.class);
        intent.setAction(ACTION_START_QUEUE);
        // The cast means the caller must pass an actual ArrayList. Any other List implementation
        // throws ClassCastException here, in the caller's process, before any Intent is sent.
        intent.putParcelableArrayListExtra(EXTRA_TASK_BUILDERS, (ArrayList<? extends Parcelable>) builders);
        context.startService(intent);
    }

    public static void pauseQueue(Context context){
        Intent intent = new Intent(context, PoloadService.class);
        intent.setAction(ACTION_PAUSE_QUEUE);
        context.startService(intent);
    }

    public static void resumeQueue(Context context){
        Intent intent = new Intent(context, PoloadService.class);
        intent.setAction(ACTION_RESUME_QUEUE);
        context.startService(intent);
    }

    /**
     * 添加一个新任务到队列
     */
    public static void addTaskToQueue(Context context, Task builder){
        Intent intent = new Intent(context, PoloadService.class);
        intent.setAction(ACTION_ADD_TASK_TO_QUEUE);
        intent.putExtra(EXTRA_TASK_BUILDER, builder);
        context.startService(intent);
    }


    /**
     * 以id的形式将任务添加到下载队列
     */
    public static void addTaskToQueueById(Context context, int id){
        Intent intent = new Intent(context, PoloadService.class);
        intent.setAction(ACTION_ADD_TASK_TO_QUEUE_BY_ID);
        intent.putExtra(EXTRA_TASK_ID, id);
        context.startService(intent);
    }

    public static void addTasksToQueue(Context context, List<Task> builders){
        Intent intent = new Intent(context, PoloadService.class);
        intent.setAction(ACTION_ADD_TASKS_TO_QUEUE);
        // Same ArrayList requirement as startQueueWithTasks. The service also handles this action
        // the same way: it starts a queue if none is running, otherwise it appends the tasks.
        intent.putParcelableArrayListExtra(EXTRA_TASK_BUILDERS, (ArrayList<? extends Parcelable>) builders);
        context.startService(intent);
    }

    public static void pauseTaskInQueue(Context context, int id){
        Intent intent = new Intent(context, PoloadService.class);
        intent.setAction(ACTION_PAUSE_TASK_IN_QUEUE);
        intent.putExtra(EXTRA_TASK_ID, id);
        context.startService(intent);
    }

    public static void deleteTaskInQueue(Context context, int id, boolean isDeleteTaskFile){
        Intent intent = new Intent(context, PoloadService.class);
        intent.setAction(ACTION_DELETE_TASK_IN_QUEUE);
        intent.putExtra(EXTRA_TASK_ID, id);
        intent.putExtra(EXTRA_IS_DELETE_TASK_FILE, isDeleteTaskFile);
        context.startService(intent);
    }

    public static void clearTaskQueue(Context context){
        Intent intent = new Intent(context, PoloadService.class);
        intent.setAction(ACTION_CLEAR_TASK_QUEUE);
        context.startService(intent);
    }

    /**
     * Null until onCreate runs. The system calls onCreate before the first onStartCommand, so the
     * switch below can use this field without a null check.
     */
    private PoloadManager manager;

    /**
     * Returns null if called before onCreate. After onDestroy it returns the manager that has
     * already been released.
     */
    public PoloadManager getManager() {
        return manager;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts the service after killing it. In that
        // case nothing is dispatched and only the superclass result is returned.
        if(intent != null) {
            String action = intent.getAction();
            // A null or empty action falls through with no effect, as does any action not listed
            // in the switch.
            if(!TextUtils.isEmpty(action)){
                switch (action) {
                    case ACTION_INSERT_NEW_TASK:
                        // A missing or unreadable task is skipped silently, with no broadcast.
                        Task builder = intent.getParcelableExtra(EXTRA_TASK_BUILDER);
                        if(builder != null){
                            manager.insertTask(builder);
                        }
                        break;
                    case ACTION_START:
                        builder = intent.getParcelableExtra(EXTRA_TASK_BUILDER);
                        if(builder != null){
                            // An IOException from the manager is sent as BROADCAST_ERROR for the
                            // stored task, as for a failed resume.
                            try {
                                manager.startTask(builder);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Intent intentBC = new Intent(BROADCAST_ERROR);
                                // insertTask is called here only to get an id for the error
                                // report, so a failed start still stores the task. The int id is
                                // widened to long so receivers can read it the same way as
                                // listener broadcasts.
                                intentBC.putExtra(EXTRA_TASK_ID, (long) manager.insertTask(builder));
                                intentBC.putExtra(EXTRA_TASK_URL, builder.url);
                                intentBC.putExtra(EXTRA_ERROR_CODE, PoloadError.FILE_ERROR);
                                sendBroadcast(intentBC);
                            }
                        }
                        break;
                    case ACTION_RESUME:
                        // A missing extra yields 0, which the id > 0 guard rejects. This rule
                        // repeats for every id-based action below.
                        int id = intent.getIntExtra(EXTRA_TASK_ID, 0);
                        if(id > 0){
                            try {
                                manager.resumeTask(id);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Intent intentBC = new Intent(BROADCAST_ERROR);
                                intentBC.putExtra(EXTRA_TASK_ID, (long) id);
                                // No url is attached here because the request carried only the id.
                                intentBC.putExtra(EXTRA_ERROR_CODE, PoloadError.FILE_ERROR);
                                sendBroadcast(intentBC);
                            }
                        }
                        break;
                    case ACTION_PAUSE:
                        id = intent.getIntExtra(EXTRA_TASK_ID, 0);
                        if(id > 0){
                            manager.pauseTask(id);
                        }
                        break;
                    case ACTION_DELETE:
                        id = intent.getIntExtra(EXTRA_TASK_ID, 0);
                        // When the flag is absent the default is true, so a bare delete request
                        // also removes the task's file.
                        boolean isDeleteTask = intent.getBooleanExtra(EXTRA_IS_DELETE_TASK_FILE, true);
                        if(id > 0){
                            manager.deleteTask(id, isDeleteTask);
                        }
                        break;
                    case ACTION_START_QUEUE_FOR_DAO:
                        int priority = intent.getIntExtra(EXTRA_PRIORITY, 4);
                        try {
                            // If a queue is already running, the manager throws
                            // QueuePoloaderInProgressException. The service reports that with
                            // BROADCAST_QUEUE_POLODER_RUNNING instead of waiting or merging.
                            manager.startQueueByPriority(2, priority);
                        } catch (QueuePoloaderInProgressException e) {
                            Intent intentBC = new Intent(BROADCAST_QUEUE_POLODER_RUNNING);
                            this.sendBroadcast(intentBC);
                        }
                        break;
                    case ACTION_START_QUEUE:
                        ArrayList<Task> builders = intent.getParcelableArrayListExtra(EXTRA_TASK_BUILDERS);
                        if(builders != null) {
                            try {
                                // If a queue is already running, the exception falls through to
                                // addTasksToQueue, so the tasks are appended instead of lost. For
                                // example, a second list of three tasks sent mid-download joins
                                // the running queue.
                                manager.startQueueWithTasks(2, builders);
                            } catch (QueuePoloaderInProgressException e) {
                                manager.addTasksToQueue(builders);
                            }
                        }
                        break;
                    case ACTION_PAUSE_QUEUE:
                        // Applies to the queue as a whole. There is no id check, so the request is
                        // forwarded even if no queue exists.
                        manager.pauseQueue();
                        break;
                    case ACTION_RESUME_QUEUE:
                        manager.resumeQueue();
                        break;
                    case ACTION_ADD_TASK_TO_QUEUE:
                        builder = intent.getParcelableExtra(EXTRA_TASK_BUILDER);
                        if(builder != null) {
                            manager.addTaskToQueue(builder);
                        }
                        break;
                    case ACTION_ADD_TASK_TO_QUEUE_BY_ID:
                        id = intent.getIntExtra(EXTRA_TASK_ID, 0);
                        if(id > 0){
                            manager.addTaskToQueueById(id);
                        }
                        break;
                    case ACTION_ADD_TASKS_TO_QUEUE:
                        builders = intent.getParcelableArrayListExtra(EXTRA_TASK_BUILDERS);
                        if(builders != null) {
                            try {
                                // This action first tries to start a new queue with the list,
                                // exactly like ACTION_START_QUEUE. It only appends when a queue is
                                // already in progress.
                                manager.startQueueWithTasks(2, builders);
                            } catch (QueuePoloaderInProgressException e) {
                                manager.addTasksToQueue(builders);
                            }
                        }
                        break;
                    case ACTION_PAUSE_TASK_IN_QUEUE:
                        id = intent.getIntExtra(EXTRA_TASK_ID, 0);
                        if(id > 0) {
                            // Goes through the queue-specific manager method rather than
                            // pauseTask, so the queue is the one that handles this id.
                            manager.pauseTaskInQueue(id);
                        }
                        break;
                    case ACTION_DELETE_TASK_IN_QUEUE:
                        id = intent.getIntExtra(EXTRA_TASK_ID, 0);
                        isDeleteTask = intent.getBooleanExtra(EXTRA_IS_DELETE_TASK_FILE, true);
                        if(id > 0) {
                            // Both delete actions share the isDeleteTask local, and the file flag
                            // default is true here too.
                            manager.deleteTaskInQueue(id, isDeleteTask);
                        }
                        break;
                    case ACTION_CLEAR_TASK_QUEUE:
                        // Takes no extras and is forwarded without conditions.
                        manager.clearTaskQueue();
                        break;
                }
            }
        }
        // Returns the superclass start mode after dispatching. That mode is what determines the
        // null-intent restarts handled above.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The null check keeps the existing manager and listener if onCreate ever runs with the
        // field already set.
        if(manager == null){
            manager = new PoloadManager(this);
            manager.setListener(new PoloadListener() {
                @Override
                public void onStart(long id, boolean isResume, long contentLength, long offset) {
                    // Unlike the other events, the start broadcast carries no url. Receivers get
                    // the starting offset under EXTRA_BYTES_READ.
                    Intent intent = new Intent(BROADCAST_START);
                    intent.putExtra(EXTRA_TASK_ID, id);
                    intent.putExtra(EXTRA_IS_RESUME, isResume);
                    intent.putExtra(EXTRA_CONTENT_LENGTH, contentLength);
                    intent.putExtra(EXTRA_BYTES_READ, offset);
                    sendBroadcast(intent);
                }

                @Override
                public void onPause(long id, String url) {
                    // Pause, download-finish and both rebuild events all carry only the id and the
                    // url.
                    Intent intent = new Intent(BROADCAST_PAUSE);
                    intent.putExtra(EXTRA_TASK_ID, id);
                    intent.putExtra(EXTRA_TASK_URL, url);
                    sendBroadcast(intent);
                }

                @Override
                public void onProgress(long id, String url, double percent) {
                    // Progress events carry the percent plus id and url. They are sent for each
                    // manager callback, with no throttling in this class.
                    Intent intent = new Intent(BROADCAST_PROCESS);
                    intent.putExtra(EXTRA_TASK_ID, id);
                    intent.putExtra(EXTRA_PERCENT, percent);
                    intent.putExtra(EXTRA_TASK_URL, url);
                    sendBroadcast(intent);
                }

                @Override
                public void onDownloadFinish(long id, String url) {
                    Intent intent = new Intent(BROADCAST_DOWNLOAD_FINISH);
                    intent.putExtra(EXTRA_TASK_ID, id);
                    intent.putExtra(EXTRA_TASK_URL, url);
                    sendBroadcast(intent);
                }

                @Override
                public void onRebuildStart(long id, String url) {
                    // The rebuild start and finish broadcasts follow the download-finish event but
                    // are separate actions. Receivers that only listen for BROADCAST_COMPLETE will
                    // not see them.
                    Intent intent = new Intent(BROADCAST_REBUILD_START);
                    intent.putExtra(EXTRA_TASK_ID, id);
                    intent.putExtra(EXTRA_TASK_URL, url);
                    sendBroadcast(intent);
                }

                @Override
                public void onRebuildFinish(long id, String url) {
                    Intent intent = new Intent(BROADCAST_REBUILD_FINISH);
                    intent.putExtra(EXTRA_TASK_ID, id);
                    intent.putExtra(EXTRA_TASK_URL, url);
                    sendBroadcast(intent);
                }

                @Override
                public void onComplete(long id, String url, String filePath) {
                    // The completion intent is fully built before verification, but it is sent
                    // only if verifyFile accepts the path.
                    Intent intent = new Intent(BROADCAST_COMPLETE);
                    intent.putExtra(EXTRA_TASK_ID, id);
                    intent.putExtra(EXTRA_TASK_URL, url);
                    intent.putExtra(EXTRA_FILE_PATH, filePath);
                    // 验证文件
                    if(verifyFile(filePath)){
                        sendBroadcast(intent);
                    }else {
                        // 验证文件失败
                        intent = new Intent(BROADCAST_ERROR);
                        intent.putExtra(EXTRA_TASK_ID, id);
                        intent.putExtra(EXTRA_TASK_URL, url);
                        intent.putExtra(EXTRA_ERROR_CODE, 6);
                        sendBroadcast(intent);
                    }
                }

                @Override
                public void onError(long id, String url, int errorCode) {
                    Intent intent = new Intent(BROADCAST_ERROR);
                    intent.putExtra(EXTRA_TASK_ID, id);
                    intent.putExtra(EXTRA_TASK_URL, url);
                    intent.putExtra(EXTRA_ERROR_CODE, errorCode);
                    // Listener errors are forwarded with the manager's own error code, unchanged.
                    sendBroadcast(intent);
                }
            });
        }
    }

    /**
     * A hook for subclasses to check the finished file. This default accepts every path, so the
     * base service always sends BROADCAST_COMPLETE.
     */
    protected boolean verifyFile(String filePath) {
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding. Only startService requests reach this service.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Release comes after the superclass teardown. It relies on onCreate having set the field,
        // which the service lifecycle ensures.
        manager.release();
    }
}
