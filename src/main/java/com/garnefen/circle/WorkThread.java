/*
 * Runs queued Runnables on one background thread that polls a shared list roughly every
 * millisecond. Once-work runs on the next pass and is then removed. Repeating work runs whenever
 * its accumulated elapsed time reaches its interval. addWork starts the thread on demand, and the
 * thread exits when the list is empty; the running flag is read and written only under the
 * workList lock.
 */
package com.garnefen.circle;

import java.util.ArrayList;

public class WorkThread {

	public static final int TYPE_ONCE = 1;
	public static final int TYPE_REPEATING = 2;

	private static class WorkInfo {
		public int type;

		public int interval;
		/**
		 * Milliseconds accumulated since the last run; used only by repeating work.
		 */
		public int elapsed = 0;

		public Runnable task;
	}

	private static ArrayList<WorkInfo> workList = new ArrayList<WorkInfo>();

	private static boolean running = false;

	private static Runnable workerLoop = new Runnable() {

		@Override
		public void run() {
			ArrayList<WorkInfo> executeList = new ArrayList<WorkInfo>();
			while (true) {
				executeList.clear();
				long startTime = System.currentTimeMillis();
				synchronized (workList) {
					int count = workList.size();
					if (count == 0) {
						// Clearing running and exiting inside the lock means a concurrent addWork
						// either queued before this check or sees false and starts a new thread.
						running = false;
						break;
					}

					for (int i = 0; i < count; i++) {
						WorkInfo work = workList.get(i);
						switch (work.type) {
						case TYPE_ONCE:
							executeList.add(work);
							break;
						case TYPE_REPEATING:
							// Because elapsed starts at 0, interval 50 first runs after about 50
							// ms of passes and then resets; an interval of 0 or less runs on every
							// pass.
							if (work.elapsed >= work.interval) {
								work.elapsed = 0;
								executeList.add(work);
							}
							break;
						}
					}
				}

				// Tasks run outside the lock, so a task may post or remove work itself; a task
				// removed during this pass still runs.
				for (int i = 0; i < executeList.size(); i++) {
					WorkInfo work = executeList.get(i);
					if (work.task != null) {
						work.task.run();
					}
				}

				long elapsed = System.currentTimeMillis() - startTime;
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}
				// Adds the nominal 1 ms sleep to the time the tasks took.
				elapsed += 1;

				synchronized (workList) {
					for (int i = 0; i < workList.size(); i++) {
						WorkInfo work = workList.get(i);
						switch (work.type) {
						case TYPE_ONCE:
							// Only once-work that ran in this pass is dropped; entries added
							// meanwhile wait for the next pass.
							if (executeList.contains(work)) {
								workList.remove(work);
								i--;
							}
							break;
						case TYPE_REPEATING:
							work.elapsed += elapsed;
							break;
						}
					}
				}
			}
		}
	};

	public static void postRepeating(Runnable task, int ms) {
		WorkInfo info = new WorkInfo();
		info.interval = ms;
		info.task = task;
		info.type = TYPE_REPEATING;
		addWork(info);
	}

	public static void postOnce(Runnable task) {
		WorkInfo info = new WorkInfo();
		info.task = task;
		info.type = TYPE_ONCE;
		addWork(info);
	}

	public static void removeWork(Runnable task) {
		synchronized (workList) {
			int count = workList.size();
			for (int i = 0; i < count; i++) {
				WorkInfo work = workList.get(i);
				if (work.task == task) {
					workList.remove(i);
					i--;
					count--;
				}
			}
		}
	}

	public static void clearWorks() {
		synchronized (workList) {
			workList.clear();
		}
	}

	/**
	 * If the same Runnable instance is already queued, of either type, the new entry is ignored.
	 */
	private static void addWork(WorkInfo info) {
		synchronized (workList) {
			int count = workList.size();
			for (int i = 0; i < count; i++) {
				WorkInfo work = workList.get(i);
				if (work.task == info.task) {
					return;
				}
			}
			workList.add(info);

			if (running == false) {
				running = true;
				new Thread(workerLoop).start();
			}
		}
	}
}
