/*
 * A VideoView that plays one clip of a UserVideoInfo, starting at its clipStartPos, for
 * videoInfo.duration milliseconds. Once the clip has played for that long, it either seeks back to
 * the clip start (loop on) or pauses. start() swaps the timer task, and setVideoPath and
 * cancelPlayTask tear it down. A Timer thread measures the clip length and posts the seek or the
 * pause to the main thread. Until playback starts, the view's background shows a decoded frame
 * from the clip start, or black if there is none. setUserVideoInfo must come before start, seekTo
 * or setVisibility, because they all read videoInfo.
 */
package cn.garmevio.puzzleVideo.clipVideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.VideoView;

import cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.loader.VideoBitmapLoader;
import cn.garmevio.puzzleVideo.info.UserVideoInfo;
import cn.garmevio.video.NativeUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * VideoView，增加一些其他功能的方法
 */
public class PvwVideoView extends VideoView {
	private boolean debug = false;
	private UserVideoInfo videoInfo;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Runs the timer's seek or pause and the delayed background clear on the main thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	//循环播放
	private boolean loop = false;

	public PvwVideoView(Context context) {
		super(context);
		timer = new Timer();
	}

    /*循环定时播放*/

	/**
	 * 以此时间长度循环播放，到指定位置后停止
	 */
	private void startPlayTask() {
		if (timer == null) {
			timer = new Timer();
		}
		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					final TimerTask task = this;
					// Without loop, playback pauses once and the timer stops; the timer is
					// released on the main thread.
					if (!loop) {
						cancel();
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Drops a queued tick when cancelPlayTask or a newer task has replaced
							// this one after the tick was posted.
							if (timerTask != task) {
								return;
							}
							if (loop) {
								// Goes through the overridden seekTo, so clipStartPos is written
								// again with the same value.
								PvwVideoView.this.seekTo(videoInfo.clipStartPos);
							} else {
								PvwVideoView.this.pause();
								cancelPlayTask();
							}
						}
					});
				}
			};
		}
		if (timer != null && timerTask != null) {
			// The first tick comes after duration ms and then repeats every duration ms.
			// cancelPlayTask nulls both fields, so the next call builds a new Timer and task here.
			timer.schedule(timerTask, videoInfo.duration, videoInfo.duration);
		}
	}

	/**
	 * 取消播放循环定时播放任务
	 */
	public void cancelPlayTask() {
		if (isPlaying()) {
			if (debug) Log.d("PvwVideoView", "isPlaying cancelPlayTask");
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}


	/*更新背景图片*/

	public void updateBackground() {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(videoInfo.videoPath)) {
			synchronized (VideoBitmapLoader.decodeLock) {
				// clipStartPos is in milliseconds and is passed in whole seconds by integer
				// division, e.g. 2500 becomes 2. The lock is shared with VideoBitmapLoader, so the
				// native decode and its end call are not interleaved with that loader's decoding.
				bitmap = NativeUtils.decodeFrameBySeekTime(videoInfo.videoPath, videoInfo.clipStartPos / 1000, videoInfo.position);
				NativeUtils.endDecodeFrameBySeekTime();
			}
		}
		if (bitmap != null && !bitmap.isRecycled()) {
			if (videoInfo.rotation != 0) {
				Matrix m = new Matrix();
				m.postRotate(videoInfo.rotation);
				// Rotated copy; the unrotated frame is recycled at once and only the copy becomes
				// the background.
				Bitmap btmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				bitmap.recycle();
				bitmap = btmp;
			}
			//设置背景图片
			Drawable d = new BitmapDrawable(bitmap);
			setBackground(d);
		} else {
			//设置背景图片为黑色
			Drawable d = new ColorDrawable(Color.BLACK);
			setBackground(d);
		}
	}

	@Override
	public void setVisibility(int visibility) {
		// Refreshes the frame before visibility changes, so a newly shown view has a still picture
		// behind the video.
		updateBackground();
		super.setVisibility(visibility);
	}

	@Override
	public void start() {
		//调用之后，触发定时播放
		cancelPlayTask();
		super.start();
		//延缓清除背景图片
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setBackground(null);
			}
		}, 500);
		startPlayTask();
	}

	@Override
	public void seekTo(int msec) {
		super.seekTo(msec);
		// Records the position, so looping returns here and updateBackground decodes its frame
		// from here.
		videoInfo.clipStartPos = msec;
	}

	public void setUserVideoInfo(UserVideoInfo info) {
		videoInfo = info;
		setVideoPath(videoInfo.videoPath);
	}


	/*重写方法*/

	@Override
	public void setVideoPath(String videoPath) {
		// An empty path is ignored and leaves playback and the timer as they were.
		if (!TextUtils.isEmpty(videoPath)) {
			// Decodes from videoInfo.videoPath, not from the argument.
			updateBackground();
			cancelPlayTask();
			pause();
			suspend();
			setVideoURI(Uri.parse(videoPath));
			requestFocus();
		}
	}


}
