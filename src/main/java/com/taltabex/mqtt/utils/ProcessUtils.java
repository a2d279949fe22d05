/*
 * Asks the ActivityManager system service whether a service class or a named process is running,
 * and asks it to kill a package's background processes. Each call fetches a fresh snapshot, and
 * nothing is cached between calls.
 */
package com.taltabex.mqtt.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * @Description: 进程相关工具类
 * 
 */
public class ProcessUtils {

	/**
	 * 通过服务的完整的类名来判断该服务是否正在运行
	 * 
	 * @param context
	 * @param className
	 * @return
	 */
	public static boolean isServiceRunning(Context context, String className) {
		boolean isRunning = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 30 entries are inspected, so a service beyond that limit reports false.
		// From Android 8.0 on, getRunningServices returns only the caller's own services.
		List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(30);

		if (!(serviceList.size() > 0)) {
			return false;
		}

		for (int i = 0; i < serviceList.size(); i++) {
			// Compares the fully qualified class name exactly.
			if (serviceList.get(i).service.getClassName().equals(className)) {
				isRunning = true;
				break;
			}
		}

		return isRunning;
	}

	/**
	 * 通过进程包名来判断该进程是否正在运行
	 * 
	 * @param context
	 * @param processName
	 * @return
	 */
	public static boolean isProcessRunning(Context context, String processName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> RunningProcessList = am.getRunningAppProcesses();

		boolean isRunning = false;

		for (ActivityManager.RunningAppProcessInfo info : RunningProcessList) {
			// Compares the full process name exactly, including any ":suffix" of a secondary
			// process.
			if (info.processName.equals(processName)) {
				isRunning = true;
				break;
			}
		}

		return isRunning;
	}

	/**
	 * 杀死后台进程
	 * 
	 * @param context
	 * @param processName
	 */
	public static void killBackgroundProcess(Context context, String processName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// The argument is a package name, and the call needs the KILL_BACKGROUND_PROCESSES
		// permission.
		am.killBackgroundProcesses(processName);
	}

}
