/*
 * Schedules single downloads and grouped downloads from one process-wide instance. Single tasks
 * sit in downloadTasks and are de-duplicated by id in addTask. startNextTasks then moves queued
 * ones into activeTasks, keyed by a random uuid, up to five at a time, and it runs again after
 * every save, failure and pause so a freed slot is refilled. Groups sit in multiTasks;
 * startMultiTasks runs up to three at once, each through loadMultiTask and startSubTasks with its
 * own map of at most five running sub-downloads, reporting through the group's MultiHttpCallBack.
 * States are ints: 4 queued, 2 running, 6 saved, 5 failed, 3 paused, 12 waiting for a slot.
 */
package cn.garmevio.jane.common.download;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import cn.garmevio.apiManage.utils.log.PLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MutilDownloader {
	
	/**
	 * volatile so that the double-checked lazy creation in getInstance hands other threads a fully
	 * constructed object.
	 */
	private static volatile MutilDownloader instance;

	public static final int DEFAULT_FLAG=1;

	private List<DownLoadTask> downloadTasks=new ArrayList<DownLoadTask>();

	/**
	 * Running single downloads keyed by uuid. Its size is the concurrency count checked by
	 * startNextTasks, and pauseTask acts only on tasks found here.
	 */
	private Map<Long,DownLoadTask> activeTasks=new HashMap<Long,DownLoadTask>();

	/**
	 * Scanned only by findPendingTask, under this list's own monitor.
	 */
	private List<DownLoadTask> queuedTasks=new ArrayList<DownLoadTask>();

	private int maxConcurrent=5;

    private List<MutilDownLoadTask> multiTasks=new ArrayList<MutilDownLoadTask>();

    /**
     * Running groups keyed by uuid; startMultiTasks keeps its size below three before adding
     * another.
     */
    private Map<Long,MutilDownLoadTask> activeMultiTasks=new HashMap<Long,MutilDownLoadTask>();
    
    /**
     * Monitor for the finishedCount updates in resumeMultiTask and in the unzip branch of
     * startSubTasks.
     */
    private Object lock=new Object();

	public static MutilDownloader getInstance()
	{
		if(instance==null)
		{
			synchronized (MutilDownloader.class){
				// Second check inside the class lock stops two threads that both saw null from
				// each creating an instance.
				if(instance==null) {
					instance = new MutilDownloader();
				}
			}
		}
		return instance;
	}

	public int getMaxConcurrent() {
		return maxConcurrent;
	}

	public void setMaxConcurrent(int maxConcurrent) {
		this.maxConcurrent = maxConcurrent;
	}

	/**
	 * A negative index is ignored, but an index at or past the list size makes ArrayList.get throw
	 * IndexOutOfBoundsException. pauseTask with true stops the download and frees its slot before
	 * the entry leaves the list.
	 */
	public void deleteTaskAt(final int index){
		if(index>=0) {
			synchronized (downloadTasks) {
				DownLoadTask task = downloadTasks.get(index);
				if (task != null) {
					pauseTask(task, true);
					downloadTasks.remove(index);
				}
			}
		}
	}

	/**
	 * needResume false leaves the uuid in activeTasks, so the slot stays counted until something
	 * else removes the key, as stopAll does right after this call.
	 */
	public void cancelTaskAt(final int index,boolean needResume){
		if(index>=0) {
			synchronized (downloadTasks) {
				DownLoadTask task = downloadTasks.get(index);
				if (task != null) {
					pauseTask(task, needResume);
					downloadTasks.remove(index);
				}
			}
		}
	}

	/**
	 * List.remove(Object) drops the entry by equals. A task that never started only gets the
	 * pause-failed log from pauseTask before it is removed.
	 */
	public void cancelTask(DownLoadTask task,boolean needResume){
		synchronized (downloadTasks) {
			if (task != null) {
				pauseTask(task,needResume);
				downloadTasks.remove(task);
			}
		}
	}


	public void deleteTask(DownLoadTask task){
		synchronized (downloadTasks) {
			if (task != null) {
				pauseTask(task,true);
				downloadTasks.remove(task);
			}
		}
	}

	/**
	 * The outer while repeats because each cancel reaches startNextTasks through pauseTask, which
	 * can start queued tasks and add fresh keys to activeTasks during the pass. Those are
	 * cancelled on the next pass, and the list is cleared once no download is running.
	 */
	public void stopAll() {
		while(activeTasks!=null&&activeTasks.size()>0)
		{
			// Iterates a copy of the entries so that removing keys from activeTasks inside the
			// loop does not throw ConcurrentModificationException.
			for (Iterator<Map.Entry<Long, DownLoadTask>> it = new ArrayList<Map.Entry<Long, DownLoadTask>>(activeTasks.entrySet()).iterator(); it.hasNext();) {
				Map.Entry<Long, DownLoadTask> entry = it.next();
				Long key=entry.getKey();
				DownLoadTask task=activeTasks.get(key);
				// false keeps pauseTask from removing the map entry itself. It is removed here
				// instead, while iterating over a copy of the entries.
				cancelTask(task,false);
				activeTasks.remove(key);
			}
		}

		if(downloadTasks!=null&&downloadTasks.size()>0)
		{
			downloadTasks.clear();
		}
	}

	/**
	 * Returns the list position of the task that will run, or -1 when refused. The scan stops at
	 * the first deciding entry. Example: the list holds a (state 6) and b (state 3), and a task
	 * with b's id is added. a does not match, itemIndex becomes 1, b matches with state 3, so b is
	 * re-queued and 1 is returned.
	 */
	public int addTask(DownLoadTask task){
		if(task!=null) {
			synchronized (downloadTasks) {
				int count = downloadTasks.size();
				int itemIndex = 0;
				int flag=0;
				for (int i = 0; i < count;i++) {
					DownLoadTask item = downloadTasks.get(i);
					// flag 2 refuses the task. It is set on the first entry if the new task's id
					// is empty, or on an entry with the same id that is running (2) or saved (6).
					if (task.id.equals("")||(item.id.equals(task.id) && (item.getDownloadState() == 2||item.getDownloadState()==6))) {
						flag=2;
						break;
					}else if(item.id.equals(task.id)&&(item.getDownloadState()==3||item.getDownloadState()==5))
					{
						flag=1;
						break;
					}
					// Counts only the entries before the deciding one, so after a break it equals
					// that entry's position.
					itemIndex += 1;
				}
				if (flag==0) {
					task.setDownloadState(4);//设置排队状态
					PLog.debug("HTTPDOWN", "添加下载=>" + task.getId());
					downloadTasks.add(task);
					// A connection already attached to the incoming task is paused before
					// scheduling; startNextTasks gives the task a fresh HttpConnect when it
					// starts.
					HttpConnect connect = task.getDownHttp();
					if (connect != null) {
						connect.pause();
					}
					// If five downloads are already running, startNextTasks marks this task 12,
					// and a later pass picks it up.
					startNextTasks(task);
					return downloadTasks.size() - 1;

				}
			    else
				{
					if(flag==1) {
						// The stored entry is re-queued after its old connection is paused; the
						// caller's object is not added to the list.
						DownLoadTask itemTask=downloadTasks.get(itemIndex);
						if(itemTask!=null&&itemTask.getDownHttp()!=null)
						{
							itemTask.getDownHttp().pause();
						}
						PLog.debug("HTTPDOWN", "重新下载=>" + itemTask.getId());
						itemTask.setDownloadState(4);//设置排队状态
						startNextTasks(task);
						return itemIndex;
					}
					else {
						PLog.debug("HTTPDOWN", "不能下载");
					}
				}
			}
		}
		return -1;
	}


	/**
	 * Walks the whole list in order, so earlier queued entries take free slots first. Each entry
	 * in state 4 or 12 is started while fewer than five are active. If no slot is free and
	 * doneTask is not null, doneTask itself (not the scanned entry) is marked 12, which later
	 * passes treat like 4. It is called from addTask inside the list lock and from download
	 * callbacks and pause paths without it.
	 */
	public void startNextTasks(DownLoadTask doneTask){
		int count = downloadTasks.size();
		for (int i = 0; i <count; i++) {
			if(downloadTasks.get(i).getDownloadState()==4||downloadTasks.get(i).getDownloadState()==12) {
				if (activeTasks.size() < 5) {
					final DownLoadTask next = downloadTasks.get(i);
					next.setDownloadState(2);
					// A uuid is given once, on first start, and kept on restart so activeTasks and
					// pauseTask keep using the same key.
					if (next.getUuid() == null)
						next.setUuid(UUID.randomUUID().getLeastSignificantBits());
					if (next.getUuid() != null) {
						activeTasks.put(next.getUuid(), next);
					}
					// Unzip tasks go through downloadWithExtras with the unzip path and filter,
					// and others go through plain download. Both callback sets free the slot and
					// start the next task the same way.
					HttpConnect connect = new HttpConnect();
					if (next.isUnZip()) {
						connect.downloadWithExtras(next.getDownloadUrl(), next.getDownloadFilePath(), next.getUnZipPath(), next.isUnZip(), next.getUnZipFilter(), new HttpCallBack() {
							@Override
							public void onStart() {
								PLog.debug("HTTPDOWN", "onPreStart");
								PLog.debug("HTTPDOWN", "开始下载" + next.getId());
								super.onStart();
							}

							@Override
							public void onProgress(long count, long current) {
								PLog.debug("HTTPDOWN", next.getId() + "已经下载字节数" + current);
								PLog.debug("HTTPDOWN", next.getId() + "总共字节==>" + count);
								next.setProgressCount(count);
								next.setCurrentProgress(current);
								// Each progress event writes 2 again, overwriting any state set
								// since the previous event.
								next.setDownloadState(2);
								super.onProgress(count, current);
							}

							@Override
							public void onFileSaved(File saveFile) {
								PLog.debug("HTTPDOWN", "onSuccess");
								PLog.debug("HTTPDOWN", "下载成功" + saveFile.getAbsolutePath());
								next.setDownloadState(6);
								// The key is removed before startNextTasks(null) so the size check
								// sees the free slot. Passing null means nothing is marked 12 if
								// the pool is still full.
								activeTasks.remove(next.getUuid());
								PLog.debug("HTTPDOWN", "下载下一个资源");
								startNextTasks(null);
								super.onFileSaved(saveFile);
							}

							@Override
							public void onFailure(Throwable err, int errCode, String errMsg) {
								PLog.debug("HTTPDOWN", "onFailure");
								PLog.debug("HTTPDOWN", "下载失败，错误代码是：" + errMsg);
								next.setDownloadState(5);
								activeTasks.remove(next.getUuid());
								// Waits one second on whichever thread delivers the callback
								// before the next task is started.
								SystemClock.sleep(1000);
								PLog.debug("HTTPDOWN", "下载下一个资源");
								startNextTasks(null);
								super.onFailure(err, errCode, errMsg);
							}
						});
					} else {
						connect.download(next.getDownloadUrl(), next.getDownloadFilePath(), new HttpCallBack() {
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onProgress(long count, long current) {
								PLog.debug("HTTPDOWN", next.getId() + "总共字节==>" + count + "\n已经下载字节数" + current);
								next.setProgressCount(count);
								next.setCurrentProgress(current);
								next.setDownloadState(2);
								super.onProgress(count, current);
							}

							@Override
							public void onFileSaved(File saveFile) {
								next.setDownloadState(6);
								activeTasks.remove(next.getUuid());
								PLog.debug("HTTPDOWN", "下载下一个资源");
								startNextTasks(null);
								super.onFileSaved(saveFile);
							}

							@Override
							public void onFailure(Throwable err, int errCode, String errMsg) {
								PLog.debug("HTTPDOWN", "onFailure");
								PLog.debug("HTTPDOWN", "下载失败，错误代码是：" + errMsg);
								next.setDownloadState(5);
								activeTasks.remove(next.getUuid());
								SystemClock.sleep(1000);
								PLog.debug("HTTPDOWN", "下载下一个资源");
								startNextTasks(null);
								super.onFailure(err, errCode, errMsg);
							}
						});
					}
					// Kept on the task so pauseTask and addTask can stop or pause this connection
					// later.
					next.setDownHttp(connect);
				} else if (doneTask != null) {
					doneTask.setDownloadState(12);
				}
			}
		}
	}


	/**
	 * Only pauses; the task stays in downloadTasks, so a later addTask with the same id finds it
	 * in state 3 and re-queues it instead of adding a copy.
	 */
	public void cancelTaskById(String taskId,boolean needResume){
		final DownLoadTask downloadTask= findTaskById(taskId);
		if(downloadTask!=null)
		{
			pauseTask(downloadTask,needResume);
		}
	}

	/**
	 * Linear scan that returns the first entry with an equal id. It returns null for a null or
	 * empty id, or when nothing matches.
	 */
	public DownLoadTask findTaskById(String taskId){
		if(taskId!=null&&!taskId.equals("")) {
			int count = downloadTasks.size();
			for (int i = 0; i < count; i++) {
				DownLoadTask task = downloadTasks.get(i);
				if (task.id.equals(taskId)) {
					return task;
				}
			}
		}
		return null;
	}

	/**
	 * Looks the task up by uuid. A task that never started is absent from the map, so it is only
	 * logged and its state stays as it was. isNeeded true removes the key and frees the slot;
	 * startNextTasks runs in either case.
	 */
	private void pauseTask(DownLoadTask task,boolean isNeeded){
		DownLoadTask item=activeTasks.get(task.getUuid());
		if(item!=null)
		{
			PLog.debug("HTTPDOWN", "暂停下载：" + item.getId());
			item.setDownloadState(3);
			if (item.getDownHttp() != null) {
				item.getDownHttp().stop();
				item.getDownHttp().pause();
			}
			if(isNeeded)
			{
				activeTasks.remove(item.getUuid());
			}
			startNextTasks(null);
		}
		else
		{
			PLog.debug("HTTPDOWN","暂停失败,原因是未知的下载状态");
		}
	}


	/**
	 * Looks the task up by id and hands it to resumeTask, which re-queues it if it is paused.
	 */
	public void deleteTaskById(String taskId){
		resumeTask(findTaskById(taskId));
	}

	/**
	 * Only an entry with the same uuid and state 3 is set back to 4. It is passed to
	 * startNextTasks, so it is marked 12 if all slots are busy.
	 */
	private void resumeTask(DownLoadTask task){
		if(task==null)
		{
			return;
		}
		for (int i=0;i<downloadTasks.size();i++)
		{
			if(task.getUuid()==downloadTasks.get(i).getUuid()&&downloadTasks.get(i).getDownloadState()==3)
			{
				downloadTasks.get(i).setDownloadState(4);
				startNextTasks(downloadTasks.get(i));
			}
		}
	}

    /**
     * Same de-duplication as addTask, applied to multiTasks using the group state. A group with
     * the same id that is running or finished is refused with -1; a paused or failed one is
     * re-queued and its index returned.
     */
    public int addMultiTask(MutilDownLoadTask task){
        if(task!=null) {
            synchronized (multiTasks) {
                int count = multiTasks.size();
                int itemIndex = 0;
                int flag=0;
                for (int i = 0; i < count;i++) {
                    MutilDownLoadTask item = multiTasks.get(i);
                    if (task.id.equals("")||(item.id.equals(task.id) && (item.getState() == 2||item.getState()==6))) {
                        flag=2;
                        break;
                    }else if(task.id.equals(item.id)&&(item.getState()==3||item.getState()==5))
                    {
                        flag=1;
                        break;
                    }
                    itemIndex += 1;
                }
                if (flag==0) {
                    task.setState(4);//设置排队状态
                    multiTasks.add(task);
                    startMultiTasks(task);
                    return multiTasks.size() - 1;

                }
                else
                {
                    if(flag==1) {
                        MutilDownLoadTask itemTask=multiTasks.get(itemIndex);
                        itemTask.setState(4);//设置排队状态
                        startMultiTasks(task);
                        return itemIndex;
                    }
                    else {
                        return -1;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Starts groups that have at least one sub-task and are in state 4 or 12, while fewer than
     * three run. A group with an empty task list is never started. Unlike startNextTasks, a full
     * pool marks nothing 12 here.
     */
    public void startMultiTasks(MutilDownLoadTask task){
        int count = multiTasks.size();
        for (int i = 0; i <count; i++) {
            if(multiTasks.get(i).tasks.size()>0&&(multiTasks.get(i).getState()==4||multiTasks.get(i).getState()==12)) {
                if (activeMultiTasks.size() < 3) {
                    final MutilDownLoadTask next = multiTasks.get(i);
                    next.setState(2);
                    if (next.getUuid() == null)
                        next.setUuid(UUID.randomUUID().getLeastSignificantBits());
                    if (next.getUuid() != null) {
                        activeMultiTasks.put(next.getUuid(), next);
                    }
                    loadMultiTask(next, new MultiHttpCallBack(){
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onFileSaved(File file) {
                            // The group leaves activeMultiTasks, and other queued groups are tried
                            // when this callback's onFileSaved or onFailure runs.
                            activeMultiTasks.remove(next.getUuid());
                            startMultiTasks(null);
                            super.onFileSaved(file);
                        }

                        @Override
                        public void onProgress(long count, long current) {
                            super.onProgress(count,current);
                        }

                        @Override
                        public void onFailure(Throwable e, int errCode, String errMsg) {
                            activeMultiTasks.remove(next.getUuid());
                            startMultiTasks(null);
                            super.onFailure(e, errCode, errMsg);
                        }
                    });
                }
            }
        }
    }

    /**
     * Replaces the group's callback, then starts sub-downloads with a new empty map. The
     * five-at-a-time limit therefore counts only sub-tasks started by this call, separate from the
     * activeTasks field.
     */
    public void loadMultiTask(MutilDownLoadTask multiDownLoadTask, MultiHttpCallBack callback){
        List<DownLoadTask> items= multiDownLoadTask.tasks;
        multiDownLoadTask.callback=callback;
        if(items!=null)
        {
            startSubTasks(multiDownLoadTask,new HashMap<Long,DownLoadTask>());
        }
    }

    /**
     * Readies a group for another run. Example: 3 sub-tasks with finishedCount 3, and one saved
     * file has been deleted. That item goes back to 4, finishedCount drops to 2, 2 < 3, so
     * loadMultiTask restarts only that item, since startSubTasks starts only states 4 and 12.
     */
    public void resumeMultiTask(MutilDownLoadTask multiDownLoadTask, MultiHttpCallBack callback){
        if(multiDownLoadTask!=null&&multiDownLoadTask.tasks!=null)
        {
            List<DownLoadTask> items= multiDownLoadTask.tasks;
            for(int i=0;i<items.size();i++)
            {
                DownLoadTask task=items.get(i);
                if(task.getDownloadState()==3||task.getDownloadState()==5)
                {
                    PLog.debug("UUUUU","重新下载==>"+task.getId());
                    if(task.getDownloadState()==5)
                    {
                        PLog.debug("UUUUU","失败开始下载==>"+task.getId());
                    }
                    task.setDownloadState(4);
                }
                else
                {
                    if(task.getDownloadState()==6)
                    {
                        File file=new File(task.getDownloadFilePath());
                        // A saved item whose file is gone is downloaded again. finishedCount is
                        // lowered only while above zero, so it never goes negative here.
                        if(!file.exists())
                        {
                            task.setDownloadState(4);
                            if(multiDownLoadTask.finishedCount>0) {
                                synchronized (lock) {
                                    multiDownLoadTask.finishedCount--;
                                }
                            }
                        }
                    }
                }
            }
            // When every item is already counted as finished, no download runs to report it, so
            // onAllFinished is posted to the main looper directly. An empty task list with
            // finishedCount at zero also takes this path. With a null callback it goes to
            // loadMultiTask instead.
            if(callback!=null&&multiDownLoadTask.finishedCount>= multiDownLoadTask.tasks.size())
            {
                multiDownLoadTask.setState(6);
                multiDownLoadTask.callback = callback;
                final MultiHttpCallBack c=callback;
                final MutilDownLoadTask temp=multiDownLoadTask;
                Handler handler=new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PLog.debug("LOADING","自己回调");
                        c.onAllFinished(temp.getTag());
                    }
                });
            }
            else {
                loadMultiTask(multiDownLoadTask, callback);
            }

        }
    }

    /**
     * Sets running (2) and waiting (4, 12) sub-tasks to 3 and stops their connections; failed (5)
     * and saved (6) items are left alone. Clearing the callback makes the handlers in
     * startSubTasks skip every listener call, since each checks for null first. The group's own
     * state and its place in activeMultiTasks are not changed here.
     */
    public void pauseMultiTask(MutilDownLoadTask multiDownLoadTask){
        List<DownLoadTask> items=multiDownLoadTask.tasks;
        for (int i=0;i<items.size();i++)
        {
            DownLoadTask item=items.get(i);
            if(item.getDownloadState()==2)
            {
                PLog.debug("UUUUU","停止正在下载==>"+item.getId());
            item.setDownloadState(3);
            if (item.getDownHttp() != null) {
                item.getDownHttp().stop();
                item.getDownHttp().pause();
            }
        }
        else if(item.getDownloadState()==4||item.getDownloadState()==12)
            {
                PLog.debug("UUUUU","停止下载==>"+item.getId());
                item.setDownloadState(3);
                if (item.getDownHttp() != null) {
                    item.getDownHttp().stop();
                    item.getDownHttp().pause();
                }
            }
        }
        multiDownLoadTask.setCallback((MultiHttpCallBack)null);
    }

    /**
     * The activeTasks parameter shadows the field and holds only this group's running
     * sub-downloads. Every save and failure handler calls this method again with the same map to
     * fill the freed slot. Failed items (5) are not picked up again; they wait for resumeMultiTask
     * to reset them to 4.
     */
    public void startSubTasks(final MutilDownLoadTask multiDownLoadTask,final Map<Long,DownLoadTask> activeTasks){
        List<DownLoadTask> tasks=multiDownLoadTask.tasks;
        int count=tasks.size();
        for (int i=0;i<count;i++)
        {
            if(tasks.get(i).getDownloadState()==4||tasks.get(i).getDownloadState()==12) {
                if (activeTasks.size() < 5) {
                    final DownLoadTask next = tasks.get(i);
                    next.setDownloadState(2);
                    if (next.getUuid() == null)
                        next.setUuid(UUID.randomUUID().getLeastSignificantBits());
                    if (next.getUuid() != null) {
                        activeTasks.put(next.getUuid(), next);
                    }
                    HttpConnect connect = new HttpConnect();
                    if (next.isUnZip()) {
                        connect.downloadResumable(next.getDownloadUrl(), next.getDownloadFilePath(), next.getUnZipPath(), next.isUnZip(), new HttpCallBack() {
                            @Override
                            public void onStart() {
                                PLog.debug("HTTPDOWN", "开始下载" + next.getId());
                                super.onStart();
                            }

                            @Override
                            public void onProgress(long count, long current) {
                                next.setProgressCount(count);
                                next.setCurrentProgress(current);
                                next.setDownloadState(2);
                                MultiHttpCallBack back = multiDownLoadTask.getCallback();
                                multiDownLoadTask.setState(2);
                                if (back != null) {
                                    // The second argument counts items settled either way.
                                    // Example: 10 items with 6 saved and 1 failed reports
                                    // onItemProgress(10, 7).
                                    back.onItemProgress(multiDownLoadTask.tasks.size(), multiDownLoadTask.finishedCount + multiDownLoadTask.failedTasks.size());
                                }
                                super.onProgress(count, current);
                            }

                            @Override
                            public void onFileSaved(File saveFile) {
                                next.setDownloadState(6);
                                activeTasks.remove(next.getUuid());
                                // Drops an earlier failure record for this uuid so a retried item
                                // is not counted as both failed and finished.
                                multiDownLoadTask.failedTasks.remove(next.getUuid());
                                synchronized (MutilDownloader.this.lock) {
                                    multiDownLoadTask.finishedCount = multiDownLoadTask.finishedCount + 1;
                                }
                                MultiHttpCallBack back = multiDownLoadTask.getCallback();
                                // Uses >= so the group is still reported finished when
                                // finishedCount has reached or passed the item count.
                                if (multiDownLoadTask.finishedCount >= multiDownLoadTask.tasks.size()) {
                                    multiDownLoadTask.setState(6);
                                    if (back != null) {
                                        PLog.debug("LOADING", "监听器回调");
                                        back.onAllFinished(multiDownLoadTask.getTag());
                                    }
                                }
                                next.setDownHttp(null);
                                // Detaches the connection and the task's callbacks once the item
                                // has settled.
                                next.ClearUserAllHttpCallBack();
                                startSubTasks(multiDownLoadTask, activeTasks);
                                super.onFileSaved(saveFile);
                            }

                            @Override
                            public void onFailure(Throwable err, int errCode, String errMsg) {
                                PLog.debug("HTTPDOWN", "onFailure");
                                PLog.debug("HTTPDOWN", "下载失败，错误代码是：" + errMsg);
                                next.setDownloadState(5);
                                activeTasks.remove(next.getUuid());
                                SystemClock.sleep(1000);
                                PLog.debug("HTTPDOWN", "下载下一个资源");
                                // Keyed by uuid, so a repeated failure of the same item replaces
                                // its record instead of adding one.
                                multiDownLoadTask.failedTasks.put(next.getUuid(), next);
                                MultiHttpCallBack back = multiDownLoadTask.getCallback();
                                // Fires once every item is either saved or failed and at least one
                                // failed. Example: with 4 items, 3 saved and 1 failed gives 1 + 3
                                // == 4, so onPartFailed(tag, 3, 1) is called and the group is set
                                // to 5.
                                if (back != null && multiDownLoadTask.failedTasks.size() > 0 && multiDownLoadTask.failedTasks.size() + multiDownLoadTask.finishedCount == multiDownLoadTask.tasks.size()) {
                                    multiDownLoadTask.setState(5);
                                    back.onPartFailed(multiDownLoadTask.getTag(), multiDownLoadTask.finishedCount, multiDownLoadTask.failedTasks.size());
                                }
                                next.setDownHttp(null);
                                next.ClearUserAllHttpCallBack();
                                startSubTasks(multiDownLoadTask, activeTasks);
                                super.onFailure(err, errCode, errMsg);
                            }
                        });
                    } else {
                        connect.download(next.getDownloadUrl(), next.getDownloadFilePath(), new HttpCallBack() {
                            @Override
                            public void onStart() {
                                PLog.debug("HTTPDOWN", "开始下载" + next.getId());
                                super.onStart();
                            }

                            @Override
                            public void onProgress(long count, long current) {
                                next.setProgressCount(count);
                                next.setCurrentProgress(current);
                                next.setDownloadState(2);
                                MultiHttpCallBack back = multiDownLoadTask.getCallback();
                                if (back != null) {
                                    // In this branch the group is set to 2 only when a callback is
                                    // present.
                                    multiDownLoadTask.setState(2);
                                    back.onItemProgress(multiDownLoadTask.tasks.size(), multiDownLoadTask.finishedCount + multiDownLoadTask.failedTasks.size());
                                }
                                super.onProgress(count, current);
                            }

                            @Override
                            public void onFileSaved(File saveFile) {
                                PLog.debug("HTTPDOWN", "下载成功" + saveFile.getAbsolutePath());
                                next.setDownloadState(6);
                                activeTasks.remove(next.getUuid());
                                multiDownLoadTask.failedTasks.remove(next.getUuid());
                                multiDownLoadTask.finishedCount = multiDownLoadTask.finishedCount + 1;
                                PLog.debug("HTTPDOWN", "下载下一个资源");
                                MultiHttpCallBack back = multiDownLoadTask.getCallback();
                                // Requires a callback and an exact match between finishedCount and
                                // the item count before the group is set to 6 and onAllFinished is
                                // called.
                                if (back != null && multiDownLoadTask.finishedCount == multiDownLoadTask.tasks.size()) {
                                    multiDownLoadTask.setState(6);
                                    PLog.debug("LOADING", "下载成功回调");
                                    back.onAllFinished(multiDownLoadTask.getTag());
                                }
                                next.setDownHttp(null);
                                next.ClearUserAllHttpCallBack();
                                startSubTasks(multiDownLoadTask, activeTasks);
                                super.onFileSaved(saveFile);
                            }

                            @Override
                            public void onFailure(Throwable err, int errCode, String errMsg) {
                                PLog.debug("HTTPDOWN", "onFailure");
                                PLog.debug("HTTPDOWN", "下载失败，错误代码是：" + errMsg);
                                next.setDownloadState(5);
                                activeTasks.remove(next.getUuid());
                                SystemClock.sleep(1000);
                                PLog.debug("HTTPDOWN", "下载下一个资源");
                                multiDownLoadTask.failedTasks.put(next.getUuid(), next);
                                MultiHttpCallBack back = multiDownLoadTask.getCallback();
                                if (back != null && multiDownLoadTask.failedTasks.size() > 0 && multiDownLoadTask.failedTasks.size() + multiDownLoadTask.finishedCount == multiDownLoadTask.tasks.size()) {
                                    multiDownLoadTask.setState(5);
                                    back.onPartFailed(multiDownLoadTask.getTag(), multiDownLoadTask.finishedCount, multiDownLoadTask.failedTasks.size());
                                }
                                next.setDownHttp(null);
                                next.ClearUserAllHttpCallBack();
                                startSubTasks(multiDownLoadTask, activeTasks);
                                super.onFailure(err, errCode, errMsg);
                            }
                        });
                    }
                    // Stored so pauseMultiTask can stop and pause this connection later.
                    next.setDownHttp(connect);
                }
            }
        }
    }

    /**
     * Returns the first task in state 4 from queuedTasks, or null if there is none, reading the
     * list under its own monitor.
     */
    private DownLoadTask findPendingTask(){
        DownLoadTask downLoadTask=null;
        synchronized (queuedTasks) {
            int count=queuedTasks.size();
            for (int i = 0; i < count; i++) {
                DownLoadTask task = queuedTasks.get(i);
                if (task.getDownloadState() == 4) {
                    downLoadTask = task;
                    break;
                }
            }
        }
        return downLoadTask;
    }


}
