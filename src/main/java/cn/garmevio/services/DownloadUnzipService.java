/*
 * Puts a static helper for each download command in front of the inherited PoloadService. Every
 * helper builds an explicit Intent for this service, sets an action string and the needed extras
 * (a Task, a list of Tasks, a task id, a priority or a delete flag), and passes it to
 * startService. verifyFile is overridden for a downloaded file. It takes the file's parent
 * directory name as a template id, looks up that template, and installs its style only when the
 * template's font and music are both ready. Each helper returns at once, and the service does the
 * work later.
 */
package cn.garmevio.services;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.wrapper.TemplateManager;
import cn.garmevio.jane.download.StyleResDownLoad;
import cn.garmevio.poloader.Task;
import cn.garmevio.poloader.service.PoloadService;

import java.util.ArrayList;
import java.util.List;

/**
 * PoloadService的封装
 */
public class DownloadUnzipService extends PoloadService{
	
	/**
	 * 添加一个新的task下载
	 * @param context 上下文
	 * @param builder 下载构建的任务
	 */
	public static void insertTask2(Context context, Task builder){
		// The explicit component makes the intent reach this subclass, so verifyFile below is the
		// version used; startService also creates the service if it is not yet running.
		Intent intent = new Intent(context,DownloadUnzipService.class);
		intent.setAction("cn.garmevio.poload.service.action_insert_new_task");
		// Single-task helpers carry the Task under this builder key; id-based helpers use the
		// task-id key instead.
		intent.putExtra("cn.garmevio.poload.service.extra_task_builder", builder);
		context.startService(intent);
	}
	/**
	 * 通过一个新的task开启下载
	 * @param context 上下文
	 * @param builder 下载构建的任务
	 */
	public static void startTask2(Context context, Task builder){
		Intent intent = new Intent(context,DownloadUnzipService.class);
		intent.setAction("cn.garmevio.poload.service.action_start");
		intent.putExtra("cn.garmevio.poload.service.extra_task_builder", builder);
		context.startService(intent);
	}
	/**
	 * 通过PoloadService中task的id编号继续加载
	 * @param context 上下文
	 * @param taskID task的id编号
	 */
	public static void resumeTask2(Context context, int taskID){
		Intent intent = new Intent(context,DownloadUnzipService.class);
		intent.setAction("cn.garmevio.poload.service.action_resume");
		intent.putExtra("cn.garmevio.poload.service.extra_task_id", taskID);
		context.startService(intent);
	}
	/**
	 * 通过PoloadService中task的id编号暂停加载
	 * @param context 上下文
	 * @param taskID task的id编号
	 */
	public static void pauseTask2(Context context, int taskID){
		Intent intent = new Intent(context,DownloadUnzipService.class);
		intent.setAction("cn.garmevio.poload.service.action_pause");
		intent.putExtra("cn.garmevio.poload.service.extra_task_id", taskID);
		context.startService(intent);
	}
	/**
	 *通过PoloadService中task的id编号删除加载操作
	 * @param context 上下文
	 * @param taskID task的id编号
	 * @param isDeleteFile 是否真正删除文件
	 */
	public static void deleteTask2(Context context, int taskID,boolean isDeleteFile){
		Intent intent = new Intent(context,DownloadUnzipService.class);
		intent.setAction("cn.garmevio.poload.service.action_delte");
		intent.putExtra("cn.garmevio.poload.service.extra_task_id", taskID);
		// The flag goes with the id, so one intent carries both which task to delete and whether
		// its file on disk goes too.
		intent.putExtra("cn.garmevio.poload.service.extra_is_delete_task_file", isDeleteFile);
		context.startService(intent);
	}
	
	/**
	 * 通过指定优先级开始任务队列
	 * @param context 上下文
	 * @param priority 优先级
	 */
	public static void startQueueWithPriority2(Context context, int priority){
		Intent intent = new Intent(context, DownloadUnzipService.class);
		// This action is the same as the one in startQueueTasks; the two intents differ only in
		// whether they carry a priority or a task list.
		intent.setAction("cn.garmevio.poload.service.action_start_queue");
		intent.putExtra("cn.garmevio.poload.service.extra_priority", priority);
		context.startService(intent);
	}
	/**
	 * 开始一组新的下载任务
	 * @param context 上下文
	 * @param tasks 任务组
	 */
	public static void startQueueTasks(Context context, List<Task> tasks){
		Intent intent = new Intent(context,DownloadUnzipService.class);
		intent.setAction("cn.garmevio.poload.service.action_start_queue");
		// This cast works only if the caller passes an ArrayList; any other List implementation
		// throws ClassCastException here, before an intent is sent.
		intent.putParcelableArrayListExtra("cn.garmevio.poload.service.extra_task_builders", (ArrayList<? extends Parcelable>) tasks);
		context.startService(intent);
	}
	/**
	 * 暂停任务队列
	 * @param context 上下文
	 */
	public static void pauseQueue2(Context context){
		Intent intent = new Intent(context,DownloadUnzipService.class);
		intent.setAction("cn.garmevio.poload.service.action_pause_queue");
		context.startService(intent);
	}
	/**
	 * 恢复已暂停的任务队列
	 * @param context 上下文
	 */
	public static void resumeQueue2(Context context){
		Intent intent = new Intent(context,DownloadUnzipService.class);
		intent.setAction("cn.garmevio.poload.service.action_resume_queue");
		context.startService(intent);
	}
	/**
	 * 添加一个task到任务队列
	 * @param context 上下文
	 * @param builder 下载构建的任务
	 */
	public static void addTaskToQueue2(Context context, Task builder){
		Intent intent = new Intent(context,DownloadUnzipService.class);
		intent.setAction("cn.garmevio.poload.service.action_add_task_to_queue");
		intent.putExtra("cn.garmevio.poload.service.extra_task_builder", builder);
		context.startService(intent);
	}
	/**
	 * 通过PoloadService中task的id编号把对应的task加入到任务队列
	 * @param context 上下文
	 * @param taskID task的id编号
	 */
	public static void addTaskToQueueById2(Context context, int taskID){
		Intent intent = new Intent(context, DownloadUnzipService.class);
		intent.setAction("cn.garmevio.poload.service.action_add_task_to_queue_by_id");
		intent.putExtra("cn.garmevio.poload.service.extra_task_id", taskID);
		context.startService(intent);
	}
	
	/**
	 * 一次性添加一组task进入到任务队列
	 * @param context 上下文
	 * @param tasks 任务组
	 */
	public static void addTasksToQueue2(Context context, List<Task> tasks){
		Intent intent = new Intent(context,DownloadUnzipService.class);
		intent.setAction("cn.garmevio.poload.service.action_add_tasks_to_queue");
		// Same rule as startQueueTasks: the list must be an ArrayList, or the cast throws.
		intent.putParcelableArrayListExtra("cn.garmevio.poload.service.extra_task_builders", (ArrayList<? extends Parcelable>) tasks);
		context.startService(intent);
	}
	/**
	 * 暂停指定的task在任务队列中的下载
	 * @param context 上下文
	 * @param taskID task的id编号
	 */
	public static void pauseTaskInQueue2(Context context, int taskID){
		Intent intent = new Intent(context,DownloadUnzipService.class);
		intent.setAction("cn.garmevio.poload.service.action_pause_task_in_queue");
		intent.putExtra("cn.garmevio.poload.service.extra_task_id", taskID);
		context.startService(intent);
	}
	/**
	 *通过PoloadService中task的id编号删除任务队列中的加载操作
	 * @param context 上下文
	 * @param taskID task的id编号
	 * @param isDeleteFile 是否真正删除该id编号下的文件
	 */
	public static void deleteTaskInQueue2(Context context, int taskID,boolean isDeleteFile){
		Intent intent = new Intent(context,DownloadUnzipService.class);
		intent.setAction("cn.garmevio.poload.service.action_delte_task_in_queue");
		intent.putExtra("cn.garmevio.poload.service.extra_task_id", taskID);
		intent.putExtra("cn.garmevio.poload.service.extra_is_delete_task_file", isDeleteFile);
		context.startService(intent);
	}
	/**
	 * 清空整个下载任务队列
	 * @param context 上下文
	 */
	public static void clearTaskQueue2(Context context){
		Intent intent = new Intent(context,DownloadUnzipService.class);
		intent.setAction("cn.garmevio.poload.service.action_clear_task_queue");
		context.startService(intent);
	}


	@Override
	protected boolean verifyFile(String fileregister) {
		
		// Removes the file name. Example: "x/tpl/123/style.zip" becomes "x/tpl/123". A path with
		// no "/" makes substring throw, because lastIndexOf returns -1.
		String filePath = fileregister.substring(0,fileregister.lastIndexOf("/"));
		
		// Takes the last directory name as the template id; for "x/tpl/123" that is "123".
		String templateID = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
		
		TemplatePreview preview = TemplateManager.getTemplateOrRelated(templateID);
		
		// A missing template returns false before the readiness checks run; the font and the music
		// must both be ready, or nothing is installed and the file fails verification.
		if(preview != null && StyleResDownLoad.isFontReady(preview) && StyleResDownLoad.isMusicReady(preview))
		{
			// The install result becomes the verification result, so a failed install reports the
			// file as not verified.
			return StyleResDownLoad.installStyle(this, preview, fileregister);
		}
		
		return false;
	}
}
