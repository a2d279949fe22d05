/*
 * Plays one local video file full-frame for a boot ad. It reports the outcome through
 * OnVideoListener. initView adds a SurfaceView sized to the scaled 720x1048 area. When that
 * surface is created, a fresh MediaPlayer is built, pointed at videoPath and prepared
 * asynchronously, and preparedListener then starts playback. Completion and some player errors are
 * forwarded as status codes. Destroying the surface releases the player, so the player lives only
 * as long as the surface.
 */
package cn.garmevio.adsense.bootad;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import cn.garmevio.jane.util.Utils;

import java.io.IOException;

public class BootAdVideoSurface extends FrameLayout
{
	public static interface OnVideoListener
	{
		void onStatus(int status);
	}

	public static final int STATUS_START = 0x6522;
	public static final int STATUS_COMPLETE = 0x6523;
	public static final int STATUS_ERROR = 0x6524;
	private final String tag = "VideoSurface";
	private OnVideoListener listener;
	private String videoPath;
	private MediaPlayer mediaPlayer;

	public BootAdVideoSurface(@NonNull Context context)
	{
		super(context);
	}

	/**
	 * Only this constructor builds the video layer; the single-argument constructor leaves an
	 * empty frame with no surface and no player.
	 */
	public BootAdVideoSurface(Context context, OnVideoListener listener, String videoPath)
	{
		this(context);
		this.listener = listener;
		this.videoPath = videoPath;
		initView();
	}

	/**
	 * Pause and stop share one try block and release has its own, so an IllegalStateException from
	 * a player in a bad state still lets the native player be released.
	 */
	public void release()
	{
		if(this.mediaPlayer != null)
		{
			try
			{
				this.mediaPlayer.pause();
				this.mediaPlayer.stop();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				this.mediaPlayer.release();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private void initView()
	{
		this.setBackgroundColor(0xfffbbfd1);

		//视频层
		SurfaceView surfaceView = new SurfaceView(this.getContext());
		// The same scaled 720x1048 box is used for the ad image in BootAdView, so video and
		// picture fill the same area above the bottom bar.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Utils.scaleSize(720), Utils.scaleSize(1048));
		this.addView(surfaceView, layoutParams);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(surfaceCallback);
	}

	//region MEDIA PLAYER
	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback()
	{
		@Override
		public void surfaceCreated(SurfaceHolder surfaceHolder)
		{
			// An empty or null path reports STATUS_ERROR and no player is created.
			if(TextUtils.isEmpty(videoPath))
			{
				listener.onStatus(STATUS_ERROR);
			}
			else
			{
				createPlayer();
				try
				{
					// The display is attached before prepareAsync so decoded frames have a target;
					// prepareAsync returns at once and start happens later in preparedListener.
					mediaPlayer.setDisplay(surfaceHolder);
					mediaPlayer.setDataSource(videoPath);
					mediaPlayer.prepareAsync();
				}
				catch(IOException e)
				{
					e.printStackTrace();
					listener.onStatus(STATUS_ERROR);
				}
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2)
		{
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder surfaceHolder)
		{
			// The player is tied to the surface, so a detached or hidden view stops and frees it.
			release();
		}
	};

	/**
	 * Every player gets all four listeners before setDataSource, so callbacks from preparation
	 * onward reach this view.
	 */
	private void createPlayer()
	{
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnInfoListener(infoListener);
		mediaPlayer.setOnErrorListener(errorListener);
		mediaPlayer.setOnPreparedListener(preparedListener);
		mediaPlayer.setOnCompletionListener(completionListener);
	}

	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener()
	{
		@Override
		public void onCompletion(MediaPlayer mp)
		{
			if (listener != null)
			{
				listener.onStatus(STATUS_COMPLETE);
			}
		}
	};

	private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener()
	{
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra)
		{
			switch (what)
			{
				case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
				{
					break;
				}
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
				{
					break;
				}
			}
			return false;
		}
	};

	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener()
	{
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra)
		{
			switch (what)
			{
				case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
				{
					break;
				}
				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				{
					if(listener != null)
					{
						listener.onStatus(STATUS_ERROR);
					}
					break;
				}
				case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
				{
					break;
				}
				case MediaPlayer.MEDIA_ERROR_UNKNOWN:
				{
					if(listener != null)
					{
						listener.onStatus(STATUS_ERROR);
					}
					break;
				}
				case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
				{
					break;
				}
			}
			// Returning false makes MediaPlayer call the completion listener afterwards.
			// Server-died and unknown errors therefore reach the owner as STATUS_ERROR then
			// STATUS_COMPLETE, and the other codes only as STATUS_COMPLETE.
			return false;
		}
	};

	private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener()
	{
		@Override
		public void onPrepared(MediaPlayer mp)
		{
			mediaPlayer.start();
		}
	};
	//endregion
}
