/*
 * Shows a full-screen boot ad: a scaled 720x1048 image area, a bottom bar with a logo, and a small
 * ad tag. Style 4132 adds a countdown "next" control; styles 4134 and 4136 add swipe handling and,
 * except for type 1, a back button. show() reports the impression and then either cycles the
 * picture list on the main-thread handler (types 2 and 3) or opens a BootAdVideoDialog (type 1).
 * The countdown, the next and back controls, swipes and the dialog callbacks lead to
 * listener.onStatus(adStyle), while ad taps report the click and open the click URL. The
 * slideshowRunning flag and the handler are shared by these paths; pending slideshow steps are
 * stopped by clearing the flag or emptying the handler's queue.
 */
package cn.garmevio.adsense.bootad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.adsense.entity.BootAdInformation;
import cn.garmevio.adsense.utils.ProtocolJumpAssist;
import cn.garmevio.adsense.utils.StatisticsMonitor;
import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.util.BitmapFactoryUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageSplashScreen.FanProgressBar;
import cn.garmevio.tianutils.ShareData;

import com.blankj.utilcode.util.SPUtils;

import java.util.List;

public class BootAdView extends RelativeLayout
{
	/**开屏广告监听*/
	public static interface BootAdListener
	{
		void onStatus(int status);
	}

	//region PARAM
	private int adStyle;
	private BootAdInformation adInfo;
	private BootAdListener listener;

	private ImageView adImage;
	private ImageView backButton;
	private TextureView textureView;

	private RelativeLayout bottomLayout;
	private FanProgressBar progressBar;
	private LinearLayout nextLayout;

	private BootAdVideoDialog dialog;
	//endregion

	Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * touchDownX is the x of the last ACTION_DOWN and swipeDeltaX the latest horizontal drag from
	 * it; a negative delta means a leftward swipe.
	 */
	private float touchDownX = 0, swipeDeltaX = 0;
	/**
	 * Checked both before and when each delayed slideshow step runs, so setting it false stops the
	 * cycle even after a step is queued.
	 */
	private boolean slideshowRunning = false;

	private BootAdView(Context context)
	{
		super(context);
	}

	/**
	 * setupViews must run before bindClickListeners, because the image, next and back views it
	 * creates are what the listeners attach to.
	 */
	public BootAdView(Context context, BootAdInformation adInfo, int adStyle, BootAdListener listener)
	{
		this(context);
		this.adInfo = adInfo;
		this.adStyle = adStyle;
		this.listener = listener;
		setupViews();
		bindClickListeners();
	}

	/**显示广告*/
	public void show()
	{
		//广告显示统计
		StatisticsMonitor.reportShow(adInfo.getShowMonitor());
		// Types other than 1, 2 and 3 only get the impression report and show no content.
		int type = adInfo.getAdType();
		if (type == 2 || type == 3)
		{
			startSlideshow(true);
		}
		else if(type == 1)
		{
			showDialog();
		}
	}
	//region 广告视图
	private void setupViews()
	{
		// With no ad info no child views exist, so later calls that touch adImage or bottomLayout
		// depend on adInfo being present.
		if (this.adInfo == null)return;
		this.setBackgroundColor(0xfffbbfd1);

		//底部区域
		addBottomBar();
		//广告标签
		addAdIcon();
		//广告图片
		addAdImage();
		//跳过按钮
		if (4134 == adStyle || 4136 == adStyle)
		{
			if (adInfo.getAdType() != 1)
			{
				addBackButton();
			}
			// For styles 4134 and 4136 both the image and the bottom bar take the swipe listener.
			adImage.setOnTouchListener(touchListener);
			bottomLayout.setOnTouchListener(touchListener);
		}
	}

	private void bindClickListeners()
	{
		if (adImage != null)
		{
			adImage.setOnClickListener(clickListener);
		}
		if (nextLayout != null)
		{
			nextLayout.setOnClickListener(clickListener);
		}
		if (backButton != null)
		{
			backButton.setOnClickListener(clickListener);
		}
	}

	private void addBottomBar()
	{
		bottomLayout = new RelativeLayout(this.getContext());
		// The bar fills whatever height the image area leaves, pinned to the bottom.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, getBottomHeight());
		layoutParams.addRule(ALIGN_PARENT_BOTTOM);
		this.addView(bottomLayout, layoutParams);

		ImageView logo = new ImageView(this.getContext());
		logo.setImageResource(R.drawable.jane_logo);
		LayoutParams logoParams = new LayoutParams(Utils.scaleSize(397), Utils.scaleSize(143));
		logoParams.addRule(CENTER_IN_PARENT);
		bottomLayout.addView(logo, logoParams);

		if (4132 == adStyle)
		{
			addNextButton();
		}
	}

	//从SP读取保存的小白条高度
	private int getVirtualBarHeighBySp() {
		// A missing key counts as a bar height of 0.
		return SPUtils.getInstance("virtual_bar_height").getInt("virtualBarHeight", 0);
	}

	//底部区域高度
	private int getBottomHeight() {
		// Example: a 2000 px screen, a scaled image height of 1500 and a 100 px navigation bar
		// give a 400 px bar. The bar height is measured from the live MainActivity when one
		// exists, otherwise read from SharedPreferences, where a missing value counts as 0.
		int bottom = ShareData.screenHeight-Utils.scaleSize(1048);
		if(null!=MainActivity.instance){
			return bottom-Utils.getVirtualBarHeight(MainActivity.instance);
		}else{
			return bottom-getVirtualBarHeighBySp();
		}

	}

	private void addAdIcon()
	{
		ImageView tag = new ImageView(this.getContext());
		tag.setImageResource(R.drawable.advert_icon);
		LayoutParams tagParams = new LayoutParams(Utils.scaleSize(32), Utils.scaleSize(18));
		tagParams.addRule(ALIGN_PARENT_TOP);
		tagParams.addRule(ALIGN_PARENT_RIGHT);
		tagParams.topMargin = Utils.scaleSize(6);
		tagParams.rightMargin = Utils.scaleSize(6);
		this.addView(tag, tagParams);
	}

	private void addAdImage()
	{
		adImage = new ImageView(this.getContext());
		LayoutParams imageLayoutParams = new LayoutParams(Utils.scaleSize(720), Utils.scaleSize(1048));
		imageLayoutParams.addRule(ALIGN_PARENT_TOP);
		this.addView(adImage, imageLayoutParams);
	}

	private void addNextButton()
	{
		nextLayout = new LinearLayout(this.getContext());
		nextLayout.setOrientation(LinearLayout.HORIZONTAL);

		LayoutParams nextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nextParams.addRule(ALIGN_PARENT_RIGHT);
		nextParams.addRule(CENTER_VERTICAL);
		nextParams.rightMargin = Utils.scaleSize(24);
		bottomLayout.addView(nextLayout, nextParams);

		progressBar = new FanProgressBar(this.getContext());
		LinearLayout.LayoutParams fanParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fanParams.rightMargin = Utils.scaleSize(12);
		fanParams.gravity = Gravity.CENTER_VERTICAL;
		nextLayout.addView(progressBar, fanParams);
		// The countdown starts as soon as the view is built, not when show() is called, and runs
		// for the ad's show time.
		progressBar.setMaxTime(adInfo.getShowTime());
		progressBar.startProgress(progressCallback);

		TextView nextTextView = new TextView(this.getContext());
		nextTextView.setText(ChangeLanguageHelper.getString(R.string.next));
		nextTextView.setTextColor(0xffffffff);
		nextTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Utils.scaleSize(8));
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.rightMargin = Utils.scaleSize(10);
		nextLayout.addView(nextTextView, textParams);

		ImageView nextImage = new ImageView(this.getContext());
		nextImage.setImageResource(R.drawable.video_next_icon);
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageParams.gravity = Gravity.CENTER_VERTICAL;
		nextLayout.addView(nextImage, imageParams);
	}


	private void addBackButton()
	{
		this.setBackgroundColor(0xfffbbfd1);
		backButton = new ImageView(this.getContext());
		backButton.setImageResource(R.drawable.ad_back_icon);
		LayoutParams backParams = new LayoutParams(Utils.scaleSize(66), Utils.scaleSize(66));
		backParams.addRule(ALIGN_PARENT_TOP);
		backParams.addRule(ALIGN_PARENT_LEFT);
		backParams.leftMargin = Utils.scaleSize(30);
		backParams.topMargin = Utils.scaleSize(30);
		this.addView(backButton, backParams);
	}
	//endregion

	//region CONTENT
	private void startSlideshow(boolean start)
	{
		// startSlideshow(false) still shows the first picture, but no further steps are scheduled;
		// the back button uses this to rewind.
		this.slideshowRunning = start;
		List<String> images = adInfo.getPicturePathList();
		if(images == null || images.isEmpty())
		{
			return;
		}
		// Each picture gets an equal share of the show time, e.g. a show time of 3000 with three
		// pictures gives 1000 per picture.
		Long time = Long.valueOf(adInfo.getShowTime() / images.size());
		showPictureSequence(0, time);
	}

	private void showDialog()
	{
		// The first picture is loaded into adImage half a second later as a backdrop, and the
		// slideshow flag is cleared.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				slideshowRunning = false;
				String url = adInfo.getPicturePathList().get(0);
				loadImage(url);
			}
		}, 500);
		// The dialog gets skipDialogCallback for style 4132 and ctaDialogCallback for styles 4134
		// and 4136.
		if (adStyle == 4132)
		{
			dialog = new BootAdVideoDialog(this.getContext(), adInfo, adStyle, skipDialogCallback);
		}
		else if(adStyle == 4134  || adStyle == 4136)
		{
			dialog = new BootAdVideoDialog(this.getContext(), adInfo, adStyle, ctaDialogCallback);
		}
		dialog.show();
	}

	private void showPictureSequence(final int index, final Long time)
	{
		List<String> images = adInfo.getPicturePathList();
		// Past the last index the chain simply ends and the last picture stays on screen.
		if (images == null || images.isEmpty() || index >= images.size())
			return;
		String url = images.get(index);
		loadImage(url);
		if (slideshowRunning)
		{
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (slideshowRunning)
					{
						showPictureSequence(index + 1, time);
					}
				}
			}, time);
		}
	}

	private void loadImage(String path)
	{
		// After the swap and max, width holds the longer screen side, which is used as the decode
		// target.
		int width = Utils.getScreenHeight();
		int height = Utils.getScreenWidth();
		width = width > height ? width : height;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first decode only reads the image bounds into opts, so no pixels are allocated.
		opts.inJustDecodeBounds = true;
		BitmapFactoryUtils.decodeFile(path, opts, false);
		opts.inJustDecodeBounds = false;
		Bitmap dummy = null;
		if (opts.outHeight > 0 && opts.outWidth > 0)
		{
			int big = opts.outWidth > opts.outHeight ? opts.outWidth : opts.outHeight;
			// Example: a 2160 px image on a 1080 px screen side gives a sample size of 2. An image
			// smaller than the screen gives 0, which BitmapFactory treats as 1, i.e. full size.
			opts.inSampleSize = big / width;
			dummy = BitmapFactoryUtils.decodeFile(path, opts, true);
		}
		// Unreadable files leave outWidth or outHeight non-positive, so the current picture stays
		// unchanged.
		if (dummy != null && !dummy.isRecycled())
		{
			adImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			adImage.setImageBitmap(dummy);
		}
	}
	//endregion

	//region EVENT

	public void autoClick()
	{
		// Style 4132 does nothing here. For types 2 and 3 the back-button path runs, rewinding the
		// slideshow and notifying the listener. Type 1 notifies the listener directly.
		if (adStyle == 4134 || adStyle == 4136)
		{
			int adType = adInfo.getAdType();
			if (adType == 2 || adType == 3)
			{
				if (backButton != null)
				{
					backButton.callOnClick();
				}
			}
			else if(adType == 1)
			{
				if (adStyle == 4136 || adStyle == 4134)
				{
					if (listener != null) listener.onStatus(adStyle);
				}
			}
		}
	}

	public void slideOutLeft(Animation.AnimationListener listener)
	{
		TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f
				, TranslateAnimation.RELATIVE_TO_SELF, -1.0f
				, TranslateAnimation.RELATIVE_TO_SELF, 0.0f
				, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(500);
		animation.setFillAfter(true);
		animation.setAnimationListener(listener);
		this.startAnimation(animation);
	}

	public void slideOutHalf(Animation.AnimationListener listener, float delta)
	{
		// Half the drag distance is turned into a fraction of the screen width, matching the
		// half-distance drag applied in touchListener; e.g. a drag of 200 on a 1080 px screen
		// gives about -0.093.
		float offset = -(delta / 2) / Utils.getScreenWidth();
		TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f
				, TranslateAnimation.RELATIVE_TO_SELF, offset
				, TranslateAnimation.RELATIVE_TO_SELF, 0.0f
				, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(500);
		animation.setFillAfter(true);
		animation.setAnimationListener(listener);
		this.startAnimation(animation);
	}

	public void slideInRight(Animation.AnimationListener listener, float delta)
	{
		int srceenWidth = Utils.getScreenWidth();
		// Example: a screen width of 1080 and a delta of 200 give (1080 - 100) / 1080, about 0.907
		// of the view's width.
		float offset = (srceenWidth - delta / 2) / srceenWidth;
		TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f
				, TranslateAnimation.RELATIVE_TO_SELF, offset
				, TranslateAnimation.RELATIVE_TO_SELF, 0.0f
				, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(500);
		animation.setFillAfter(true);
		animation.setAnimationListener(listener);
		this.startAnimation(animation);
	}

	private void stopProgress()
	{
		if(progressBar != null)
		{
			progressBar.stopProgress();
		}
	}

	private void dismissDialog()
	{
		if(dialog != null)
		{
			dialog.dismiss();
		}
	}
	//endregion

	//region CALLBACKS

	public void clickNext()
	{
		if (adStyle == 4132)
		{
			if (nextLayout != null)
			{
				nextLayout.callOnClick();
			}
		}
		else if (adStyle == 4134 || adStyle == 4136)
		{
			if (backButton != null)
			{
				backButton.callOnClick();
			}
		}
	}

	private void onAdClick()
	{
		// clickNext runs first, so the ad closes through the next or back path before the click is
		// reported and the URL opened.
		clickNext();
		//跳转统计
		StatisticsMonitor.reportClick(adInfo.getClickMonitor());
		//跳转页面
		ProtocolJumpAssist.handleProtocolUrl(adInfo.getClickUrl());
	}

	FanProgressBar.FanProgressCallBack progressCallback = new FanProgressBar.FanProgressCallBack()
	{
		@Override
		public void onFinished(final int status)
		{
			// Only this status from FanProgressBar ends the ad; it goes through the same path as
			// tapping next.
			if(status == 16746068)
			{
				if(nextLayout != null)
				{
					nextLayout.callOnClick();
				}
			}
		}
	};

	BootAdVideoDialog.DialogClickCallBack ctaDialogCallback = new BootAdVideoDialog.DialogClickCallBack()
	{
		@Override
		public void onDialogClick(int status)
		{
			if(status == 8738 || status == 17476)
			{
				if (adStyle == 4134 || adStyle == 4136)
				{
					// Statuses 8738 and 17476 close the dialog. 17476 also notifies the listener
					// and clears the image half a second later, after the exit has begun.
					if (dialog != null) dialog.dismiss();
					if(status == 17476)
					{
						if (listener != null) listener.onStatus(adStyle);

						new Handler().postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								adImage.setImageBitmap(null);
							}
						}, 500);

					}
				}
			}
			// 13107 is handled the same way for every style and goes through onAdClick.
			if(status == 13107)
			{
				onAdClick();
			}
		}
	};

	BootAdVideoDialog.DialogClickCallBack skipDialogCallback = new BootAdVideoDialog.DialogClickCallBack()
	{
		@Override
		public void onDialogClick(int status)
		{
			if (status == 17476)
			{
				// 17476 reuses clickNext, while 8738 closes the ad directly: for style 4132
				// through the next control, and for styles 4134 and 4136 by dismissing the dialog
				// and notifying the listener.
				clickNext();
			}
			if(status == 8738)
			{
				if (adStyle == 4132 && nextLayout != null)
				{
					nextLayout.callOnClick();
				}
				if (adStyle == 4134 || adStyle == 4136)
				{
					dismissDialog();
					if (listener != null) listener.onStatus(adStyle);
				}
			}
			if(status == 13107)
			{
				onAdClick();
			}
		}
	};

	private NoDoubleClickListener clickListener = new NoDoubleClickListener()
	{
		@Override
		public void onDebouncedClick(View v)
		{
			// Views are matched by identity, so a view this class did not create is ignored.
			if (v == adImage)
			{
				onAdClick();
			}
			else if (v == nextLayout)
			{
				stopProgress();
				dismissDialog();

				slideshowRunning = false;
				// Clearing every pending message cancels queued slideshow steps and the delayed
				// first-picture loads before the listener is told the ad is done.
				handler.removeCallbacksAndMessages(null);

				if (adStyle == 4132)
				{
					if (listener != null)
						listener.onStatus(adStyle);
				}
			}
			else if (v == backButton)
			{
				int type = adInfo.getAdType();
				/*停止轮播并回到第一张*/
				if (type == 3 || type == 2)
				{
					startSlideshow(false);
				}
				if(type == 1)
				{
					dismissDialog();
					handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							String url = adInfo.getPicturePathList().get(0);
							loadImage(url);
						}
					}, 500);
				}
				// Every ad type notifies the listener here after its own reset, so the back button
				// is the exit path for styles 4134 and 4136.
				if (adStyle == 4136 || adStyle == 4134)
				{
					if (listener != null) listener.onStatus(adStyle);
				}
			}
		}
	};
	private OnTouchListener touchListener = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if (adStyle == 4132 && adInfo.getAdType() == 1)
			{
				return false;
			}
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					touchDownX = event.getX();
					break;
				case MotionEvent.ACTION_MOVE:
					swipeDeltaX = event.getX() - touchDownX;
					// Only leftward drags are tracked. The dialog and the slideshow stop at once,
					// and the view follows the finger at half speed after a 10 px dead zone.
					if (swipeDeltaX < 0)
					{
						dismissDialog();
						startSlideshow(false);
						if (Math.abs(swipeDeltaX) > 10)
							BootAdView.this.setTranslationX(swipeDeltaX / 2);
					}
					break;
				case MotionEvent.ACTION_UP:
					// A leftward swipe past 10 px closes the ad, through the back button when it
					// exists or the listener otherwise. Any other release snaps the view back and
					// counts as an ad tap.
					if (swipeDeltaX < 0 && Math.abs(swipeDeltaX) > 10)
					{
						if(backButton != null)
						{
							backButton.callOnClick();
						}
						else if (listener != null)
						{
							listener.onStatus(adStyle);
						}
					}
					else
					{
						BootAdView.this.setTranslationX(0);
						onAdClick();
					}
					break;
			}
			// Consuming the whole gesture means taps on these views reach onAdClick through
			// ACTION_UP here rather than through clickListener.
			return true;
		}
	};

	//endregion
}
