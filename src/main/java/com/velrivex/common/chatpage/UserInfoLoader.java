/*
 * Runs user-info refreshes and avatar downloads for chat users on a fixed pool of three background
 * threads, then reports the results to registered listeners on the main thread. Each load method
 * submits one Runnable. The Runnable does the blocking work, then posts a callback through a
 * main-looper Handler that goes through the shared static listener list. Info and group loads call
 * onUserLoaded only when the UserDBTools refresh returned true, while an icon load always calls
 * onIconLoaded with the path the download returned.
 */
package com.velrivex.common.chatpage;

import android.os.Handler;
import android.os.Looper;

import com.velrivex.common.photopicker.DownloadHelper;
import com.velrivex.utils.Utils;
import com.taltabex.mqtt.entity.MQTTChatUser;
import com.garnefen.circle.Constant;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserInfoLoader {
	
	/**
	 * A listener is not added twice. The main-thread callbacks iterate directly over this list.
	 */
	private static ArrayList<NetAccessListener> listeners = new ArrayList<NetAccessListener>();
	/**
	 * At most three loads run at the same time; further submissions wait in the pool's queue.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(3);
	
	public static void addListener(NetAccessListener listener) {
		if (listeners != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	public static void removeListener(NetAccessListener listener) {
		if (listeners != null && listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}
	
	public static void loadUserInfo(MQTTChatUser user) {
		executor.submit(new InfoLoader(user));
	}
	
	public static void loadGroupInfo(MQTTChatUser user) {
		executor.submit(new GroupInfoLoader(user));
	}
	
	public static void loadIcon(MQTTChatUser user) {
		executor.submit(new IconLoader(user));
	}

	private static class IconLoader implements Runnable {

		MQTTChatUser user;
		
		public IconLoader(MQTTChatUser user) {
			this.user = user;
		}
		
		@Override
		public void run() {
			// The download blocks this pool thread. The path it returns is passed to listeners as
			// is, together with user.userId.
			final String iconPath = new DownloadHelper(Utils.getExternalStoragePath() + Constant.userIconDir).downloadImage(user.avatarUrl);
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable() {
				public void run() {
					if (listeners != null && listeners.size() > 0) {
						Iterator<NetAccessListener> iterator = listeners.iterator();
				        while (iterator.hasNext()) {
				        	NetAccessListener net = iterator.next();
				    		net.onIconLoaded(user.userId, iconPath);
				         }  
					}
				}
			});
		}
	}
	
	private static class GroupInfoLoader implements Runnable {

		MQTTChatUser user;
		
		public GroupInfoLoader(MQTTChatUser user) {
			this.user = user;
		}
		
		@Override
		public void run() {
			// The refresh blocks this pool thread, and its boolean result decides whether
			// listeners are notified.
			final boolean success = UserDBTools.refreshFromGroupChat(user);
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable() {
				public void run() {
					//主线程-发送通知
					if (listeners != null && listeners.size() > 0 && success) {
						Iterator<NetAccessListener> iterator = listeners.iterator();
				        while (iterator.hasNext()) {
				        	NetAccessListener net = iterator.next();
				    		net.onUserLoaded(user);
				         }  
					}
				}
			});
		}
	}

	private static class InfoLoader implements Runnable {

		MQTTChatUser user;
		
		public InfoLoader(MQTTChatUser user) {
			this.user = user;
		}
		
		@Override
		public void run() {
			// Same pattern as GroupInfoLoader, but the user is refreshed through
			// refreshFromMyInfo.
			final boolean success = UserDBTools.refreshFromMyInfo(user);
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable() {
				public void run() {
					//主线程-发送通知
					if (listeners != null && listeners.size() > 0 && success) {
						Iterator<NetAccessListener> iterator = listeners.iterator();
				        while (iterator.hasNext()) {
				        	NetAccessListener net = iterator.next();
				    		net.onUserLoaded(user);
				         }  
					}
				}
			});
		}
	}

	/**
	 * Both callbacks run on the main thread after a background load has finished.
	 */
	public interface NetAccessListener {
		public void onIconLoaded(String userid, String path);
		public void onUserLoaded(MQTTChatUser user);
	}
}
