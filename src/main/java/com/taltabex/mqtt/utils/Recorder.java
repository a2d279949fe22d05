/*
 * Wraps an AudioRecordHandler so that each recording runs on its own thread with a 60-second
 * limit. startRecording blocks the calling thread until either the handler's TaskCallback or the
 * write listener's onFinish wakes it through lock and notified. stop and cancel only clear the
 * handler's recording flag. When a recording finishes with getDuration() below 1, the optional
 * FailCallBack is invoked.
 */
package com.taltabex.mqtt.utils;

import com.taltabex.mqtt.entity.MQTTChatMsg;
import com.yueus.audio.AudioRecordHandler;
import com.yueus.audio.TaskCallback;
import com.yueus.audio.WriteListener;

/**
 * @Description: 录音管理
 * 
 */
public class Recorder {

	private AudioRecordHandler recordHandler = null; // 录音
	private boolean cancelled = false; // 是否取消录音
	private boolean stopped = false; // 是否已停止
	private AudioRecordHandler.OnRecordListener recordListener; // 录音listener
	private MQTTChatMsg msg = null; // 对应的消息
	private FailCallBack failCallBack;

	/**
	 * Guards notified and is what startRecording waits on.
	 */
	private Object lock = new Object(); // 锁
	private boolean hasWritten = false;//是否有写入
	private boolean notified = false; // 是否已被唤醒

	/**
	 * 开始录音
	 * 
	 * @param path
	 */
	public void startRecording(String path) {
		// After stop(), the next call only clears stopped and starts nothing, so a new recording
		// begins on the call after that.
		if (stopped) {
			stopped = false;
		} else {
			/** 立即设置false，防止之前被cancel了，这里值还是true，会把刚创建的立即停止 */
			cancelled = false;
			// notified is reset under the lock before the thread starts, so a wake-up left over
			// from the previous recording cannot release the wait below early.
			synchronized (lock) {
				notified = false;
			}
			recordHandler = new AudioRecordHandler(path, new TaskCallback() {

				@Override
				public void onResult(Object result) {
					notifyWaiters();
				}

			});
			// The listener stored earlier is passed on now, because setOnRecordListener can only
			// forward it once a handler exists.
			recordHandler.setRecordListener(recordListener);
			recordHandler.setMaxDuration(60);  // 客户端最大录制  60 秒
			recordHandler.setWriteListener(new WriteListener() {
				@Override
				public void onWrite(byte[] data) {
					if (!hasWritten) {
						hasWritten = true;
					}
				}

				@Override
				public void onWriteRange(byte[] data, int offset, int length) {
					if (!hasWritten) {
						hasWritten = true;
					}
				}

				@Override
				public void onStart() {

				}

				@Override
				public void onFinish() {
					notifyWaiters();
					// The handler's duration is truncated to int, so any length that truncates to
					// 0 counts as a failure.
					if (failCallBack != null && getDuration() < 1) {
						failCallBack.onFail();
					}
				}
			});

			// The handler runs as a Runnable on a new thread, and the recording flag is raised
			// after that thread starts.
			new Thread(recordHandler).start();

			recordHandler.setRecording(true);

			// 等待AudioRecorder开始
			synchronized (lock) {
				try {
					// The loop re-checks notified after each wake-up. An interrupt ends the wait
					// silently, so startRecording can then return before any notification.
					while (!notified) {
						lock.wait();
					}
				} catch (InterruptedException ex) {
				}
			}
		}
	}

	/**
	 * 获取录音时长
	 * 
	 * @return
	 */
	public int getDuration() {
		// Returns 0 before the first recording, and otherwise the handler's duration truncated to
		// int.
		return this.recordHandler != null ? (int) this.recordHandler.getDuration() : 0;
	}

	/**
	 * 取消录音
	 */
	public void cancel() {
		// cancelled is set before stopping, so code that checks isCancelled after the recording
		// stops sees true.
		cancelled = true;
		stop();
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * 停止录音
	 */
	public void stop() {
		stopped = true;
		if (this.recordHandler != null) {
			this.recordHandler.setRecording(false);
		}
	}

	public MQTTChatMsg getMsg() {
		return msg;
	}

	public void setMsg(MQTTChatMsg msg) {
		this.msg = msg;
	}

	/**
	 * Description: 设置录音监听
	 * 
	 * @param recordListener
	 */
	public void setOnRecordListener(AudioRecordHandler.OnRecordListener recordListener) {
		this.recordListener = recordListener;
		if (this.recordHandler != null) {
			recordHandler.setRecordListener(this.recordListener);
		}
	}

	private void notifyWaiters() {
		// 唤醒等待录音的线程
		synchronized (lock) {
			notified = true;
			lock.notifyAll(); // 如果有多个wait，使用notifyAll()，否则会一直在wait
		}
	}

	public interface FailCallBack {
		void onFail();
	}

	public void setFailCallBack(FailCallBack failCallBack) {
		this.failCallBack = failCallBack;
	}
}
