/*
 * Keeps a static, lock-guarded list of WeChat response callbacks and delivers a response code to
 * each of them on the main thread. Callers register with addListener, which skips a listener
 * already present, and leave through removeListener or clearListeners. The WeChat entry activity
 * calls notifyListeners when a response arrives.
 */
package com.garnefen.circle.wxapi;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class SendWXAPI {
	public interface WXCallListener {
		void onResult(int respCode);
	}

	private static ArrayList<WXCallListener> listeners = new ArrayList<WXCallListener>();

	/**
	 * 通知所有的 微信带有回调标志的监听者（在主线程回调）
	 * @param respCode 微信返回的错误码
	 */
	public static void notifyListeners(final int respCode) {
		synchronized (listeners) {
			
			if (listeners.size() > 0) {
				// Posting to the main looper lets notifyListeners run on any thread; the callbacks
				// run later, after the lock is released.
				Handler handler = new Handler(Looper.getMainLooper());
				for (final WXCallListener listener : listeners) {
					if (listener != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onResult(respCode);
							}
						});
					}
				}
			}
		}
	}
	
	public static void addListener(WXCallListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public static void clearListeners() {
		synchronized (listeners) {
			listeners.clear();
		}
	}

	public static void removeListener(WXCallListener listener) {
        synchronized (listeners) {
            if (listeners.size() > 0) {
                for (int i = 0; i < listeners.size(); i++) {
                    if (listener == listeners.get(i)) {
                        listeners.remove(i);
                        i--;
                    }
                }
            }
        }
    }
}
