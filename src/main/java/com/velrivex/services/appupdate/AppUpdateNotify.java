/*
 * Posts the status-bar notifications for an app update download: a progress message, a completion
 * message whose tap opens the downloaded APK, and a failure message. All three use the same
 * notification id, so each replaces the one shown before, and cancelNotification removes whichever
 * is current. Every builder sets the same small and large icons and the current time.
 */
package com.velrivex.services.appupdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import cn.garmevio.communitylib.R;

import java.io.File;

public class AppUpdateNotify
{
	/**
	 * Shared by every method here so the progress entry is replaced in place rather than stacked.
	 * With separate ids, the non-clearable progress notification would stay after the result
	 * appears.
	 */
	private static final int notificationId = 1;
	
	
	/**
	 * Called repeatedly with a percentage. Each call rebuilds the notification and re-posts it
	 * under the same id, so the text updates in place; for example, progress 42 shows "已下载：42%".
	 */
	public static void showProgress(Context context, int progress)
	{
		NotificationCompat.Builder notification_builder = new NotificationCompat.Builder(context);
		
		notification_builder
		.setSmallIcon(R.drawable.notify_ic_statebar)
		.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
		.setTicker("开始下载更新")
		.setWhen(System.currentTimeMillis())
		.setContentTitle("正在下载更新")
		.setContentText("已下载：" + progress + "%");
		
		// The flags field is assigned below, not OR-ed, so only the no-clear flag remains on the
		// built notification.
		Notification notification = notification_builder.build();
		notification.flags = Notification.FLAG_NO_CLEAR; // 设定为通知栏常驻
		
		// 通过通知管理器来发起通知
		NotificationManager notification_manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification_manager.notify(notificationId, notification);
	}
	
	public static void showDownloadComplete(Context context, String apkFile)
	{
		// Wraps the APK path in a file Uri and an ACTION_VIEW intent with the package-archive MIME
		// type, so tapping the notification hands the file to the system installer.
		Uri uri = Uri.fromFile(new File(apkFile));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
		
		NotificationCompat.Builder notification_builder = new NotificationCompat.Builder(context);
		notification_builder
		.setSmallIcon(R.drawable.notify_ic_statebar)
		.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
		.setContentIntent(pi)
		.setTicker("更新下载完成")
		.setWhen(System.currentTimeMillis())
		.setContentTitle("更新下载完成")
		.setContentText("下载完成,点击安装。");
		
		Notification notification = notification_builder.build();
		notification.flags = Notification.FLAG_AUTO_CANCEL; // 自动消失
		
		// 通过通知管理器来发起通知
		NotificationManager notification_manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification_manager.notify(notificationId, notification);
	}
	
	/**
	 * Shows msg as the body under a fixed failure title, with the auto-cancel flag set as in the
	 * completion notice.
	 */
	public static void showDownloadFailed(Context context, String msg)
	{
		NotificationCompat.Builder notification_builder = new NotificationCompat.Builder(context);
		
		notification_builder
		.setSmallIcon(R.drawable.notify_ic_statebar)
		.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
		.setTicker("下载更新失败")
		.setWhen(System.currentTimeMillis())
		.setContentTitle("下载更新失败")
		.setContentText(msg);
		
		Notification notification = notification_builder.build();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		
		// 通过通知管理器来发起通知
		NotificationManager notification_manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification_manager.notify(notificationId, notification);
	}
	
	/**
	 * Also clears the progress notification, which the user cannot swipe away because of its
	 * no-clear flag.
	 */
	public static void cancelNotification(Context context)
	{
		NotificationManager notification_manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification_manager.cancel(notificationId);
	}
}
