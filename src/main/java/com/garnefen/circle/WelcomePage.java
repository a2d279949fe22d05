/*
 * Splash page that plays a bundled video on a SurfaceView centred in a white frame, with a logo
 * chosen by package id overlaid near the bottom. It fades out and asks CommunityLayout.instance to
 * close it once playback completes. The player is created and prepared asynchronously during
 * construction and starts itself when ready. The surface callback attaches the display; if a
 * surface was destroyed earlier, recreating it resumes playback and seeks forward by the time
 * spent paused, using the position and time onPause saved. onClose releases the player.
 */
package com.garnefen.circle;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.communitylib.R;

import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;

public class WelcomePage extends BasePage {
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	MediaPlayer mediaPlayer;
	/**
	 * Playback position in ms saved by onPause; together with pauseTime it gives the seek target
	 * when the surface comes back.
	 */
	int curPosition = 0; // 当前视频停止的位置
	/**
	 * Set on the first surface destruction and never cleared, so every later surfaceCreated
	 * resumes and seeks.
	 */
	boolean surfaceDestroyed = false;
	long pauseTime = 0;
	long resumeTime = 0;
	FrameLayout.LayoutParams layoutParams;
	Handler handler = new Handler();
	/**
	 * Lets closePage start the fade and removal only once.
	 */
	boolean closing = false;

	public WelcomePage(Context context) {
		super(context);
		loadPids(context);
	}

	public WelcomePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadPids(context);
	}

	public WelcomePage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadPids(context);
	}

	/**
	 * Builds a white full-size frame holding the video surface, then adds the logo layer last so
	 * it sits above the video.
	 */
	protected void loadPids(Context context) {
		FrameLayout layout = new FrameLayout(context);
		layout.setBackgroundColor(0xFFFFFFFF);
		addView(layout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		initSurface();
		// Width is the screen's short side; height keeps a 720:1280 ratio minus the status bar,
		// e.g. short side 720 and status bar 50 give 720 by 1230.
		layoutParams = new FrameLayout.LayoutParams(Utils.getShortSide(), (int)(Utils.getShortSide() * 1280f / 720f - Utils.getStatusBarHeight(getContext())));
		layoutParams.gravity = Gravity.CENTER;

		layout.addView(surfaceView, layoutParams);

		addLogo();

		Log.i("STATE", "WelcomePage-initialize");
	}

	private void initSurface() {
		initMediaPlayer();

		surfaceView = new SurfaceView(getContext());
		surfaceView.setBackgroundColor(0xFFFFFFFF);

		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(surfaceCallback);
	}

	private void initMediaPlayer() {
		mediaPlayer = new MediaPlayer();

		AssetFileDescriptor afd = null;
		try {
			afd = getContext().getAssets().openFd("welcome_video_720_1280.mp4");
			// The asset is a range within a larger file, so the offset and length select its
			// bytes. A failure to open it is only printed, and the descriptor is closed in
			// finally.
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (afd != null) {
				try {
					afd.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		mediaPlayer.prepareAsync();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				try {
					mp.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				// Any info event makes the surface's white background transparent so the video
				// frames show.
				surfaceView.setBackgroundColor(0x00FFFFFF);
				return false;
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Covers the finished video with white, then fades and closes the page.
				surfaceView.setBackgroundColor(0xFFFFFFFF);
				closePage();
				Log.i("close", "setOnCompletionListener-close2");
			}
		});
	}

	/**
	 * Fades the page to zero alpha over 100 ms; fillAfter keeps it invisible until the animation
	 * end asks CommunityLayout.instance to remove it. Calls after the first do nothing.
	 */
	public void closePage() {
		if (!closing) {
			closing = true;
			AlphaAnimation ani = new AlphaAnimation(1.0f,0.0f);
			ani.setDuration(100);
			ani.setFillAfter(true);

			this.startAnimation(ani);

			ani.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {
					CommunityLayout.instance.closePage(WelcomePage.this);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {}
			});
		}
	}

	public void setSurfaceBgk() {
		if (surfaceView != null) {
			surfaceView.setBackgroundColor(0xFFFFFFFF);
		}
	}

	private void addLogo() {
		// Keeps the default logo unless the package id is non-null and showChannelLogo is set; the
		// id is then matched case-insensitively, and an unmatched id keeps the default.
		String pkgId = ConfigIni.getPackageId();
		int resID = R.drawable.main_welcome_logo;
		if (pkgId != null && ConfigIni.showChannelLogo) {
			if (pkgId.equalsIgnoreCase("_r34")) {
				resID = R.drawable.main_welcome_logo_r34;
			} else if (pkgId.equalsIgnoreCase("_r33")) {
				resID = R.drawable.main_welcome_logo_r33;
			} else if (pkgId.equalsIgnoreCase("_r31")) {
				resID = R.drawable.main_welcome_logo_r31;
			} else if (pkgId.equalsIgnoreCase("_r20")) {
				resID = R.drawable.main_welcome_logo_r20;
			} else if (pkgId.equalsIgnoreCase("_r19")) {
				resID = R.drawable.main_welcome_logo_r19;
			} else if (pkgId.equalsIgnoreCase("_r18")) {
				resID = R.drawable.main_welcome_logo_r18;
			} else if (pkgId.equalsIgnoreCase("_r12")) {
				resID = R.drawable.main_welcome_logo_r12;
			} else if (pkgId.equalsIgnoreCase("_r10")) {
				resID = R.drawable.main_welcome_logo_r10;
			} else if (pkgId.equalsIgnoreCase("_r3")) {
				resID = R.drawable.main_welcome_logo_r3;
			} else if (pkgId.equalsIgnoreCase("_r35")) {
				resID = R.drawable.main_welcome_logo_r35;
			}else if(pkgId.equalsIgnoreCase("_r40")){
				resID = R.drawable.main_welcome_logo_r40;
			}else if (pkgId.equalsIgnoreCase("_r39")) {
				resID = R.drawable.main_welcome_logo_r39;
			}
		}

		RelativeLayout alignBottomLayout = new RelativeLayout(getContext());
		alignBottomLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		ImageView img = new ImageView(getContext());
		img.setImageResource(resID);
		RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Centres the logo horizontally, 80 dp (scaled by Utils.scaleDp) above the bottom edge.
		rLayoutParams.setMargins(0, 0, 0, Utils.scaleDp(80));
		alignBottomLayout.addView(img, rLayoutParams);
		addView(alignBottomLayout);
	}

	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.i("wwee", "surfaceCreated");
			try {
				// On the first creation only the display is attached; onPrepared starts playback.
				if (!surfaceDestroyed) {//surface曾经不显示
					mediaPlayer.setDisplay(holder);
				} else {//surface曾经显示
					mediaPlayer.setDisplay(holder);
					mediaPlayer.start();
					resumeTime = System.currentTimeMillis();
					// Seeks to where playback would be had it kept running: paused at 3000 ms and
					// back 2000 ms later gives 5000.
					mediaPlayer.seekTo(curPosition + (int)(resumeTime - pauseTime));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		//surface被销毁时
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.i("wwee", "surfaceDestroyed");
			surfaceDestroyed = true;
		}
	};

	@Override
	public void onPause() {
		super.onPause();

		try {
			curPosition = mediaPlayer.getCurrentPosition();
			pauseTime = System.currentTimeMillis();
			mediaPlayer.pause();
			Log.i("wwee", "onPause-mCurPosition:" + curPosition);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		Log.i("STATE", "WelcomePage-onResume");

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 100);


		super.onResume();
	}

	@Override
	public void onClose() {
		super.onClose();
		try {
			mediaPlayer.pause();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mediaPlayer.release();
		}

	}

	@Override
	public boolean onBack() {
		return true;
	}

	/**
	 * Draws its bitmap from the top-left, scaled to the screen's short-side width with the
	 * bitmap's aspect kept. For example, a 360x640 bitmap with short side 720 draws at 720x1280.
	 * Nothing is drawn while bitmap is null.
	 */
	private class TopAlignImageView extends View{
		private Bitmap bitmap;
		private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		private Rect dstRect = new Rect();
		private Rect srcRect = new Rect();

		public TopAlignImageView(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
		}

		public TopAlignImageView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public TopAlignImageView(Context context) {
			super(context);
		}

		public void setBitmap(Bitmap bitmap){
			this.bitmap = bitmap;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if(bitmap != null){
				canvas.setDrawFilter(drawFilter);
				int bgkWidth = bitmap.getWidth();
				int bgkHeight = bitmap.getHeight();
				int viewWidth = Utils.getShortSide();
				int viewHeight = viewWidth * bgkHeight / bgkWidth;

				dstRect.set(0, 0, viewWidth, viewHeight);
				srcRect.set(0,0,bgkWidth,bgkHeight);
				canvas.drawBitmap(bitmap, srcRect, dstRect, null);
			}
		}
	}
}
