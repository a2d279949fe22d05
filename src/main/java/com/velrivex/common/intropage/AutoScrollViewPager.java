/*
 * Shows a banner of images in a RelativeLayout that holds a ScrollViewPager, a row of indicator
 * dots and, when Community.appType is 2, a gradient overlay that fades out once an image loads.
 * setImages stores the URLs, rebuilds the dots and refreshes the adapter, which loads each page's
 * image with Glide. In loop mode the adapter reports Integer.MAX_VALUE pages, and a raw page index
 * modulo imageCount gives the image shown. Auto scrolling posts scrollRunnable on the handler to
 * move one page every interval; the touch listener postpones it during a drag and shows, then
 * fades, the dots. A Scroller swapped in by reflection fixes how long each page change animates.
 */
package com.velrivex.common.intropage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.velrivex.ctrls.RectDrawable;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AutoScrollViewPager extends RelativeLayout
{

	/**
	 * setTransitionAnimation acts only on ZOOM_OUT and DEPTH; any other value, TRANSITION_OTHER
	 * included, leaves the transformer unchanged.
	 */
	public static final int TRANSITION_ZOOM_OUT = 0x00100001;
	public static final int TRANSITION_DEPTH = 0x00100002;
	public static final int TRANSITION_OTHER = 0x00100003;
	/**
	 * A Handler built with no arguments uses the looper of the thread that constructs the view.
	 */
	Handler handler = new Handler();
	ScrollViewPager viewPager;//滑动viewpager
	/**
	 * Read at each scheduling, so setInterval affects the next post.
	 */
	int interval = 4000;//自动滚动时间间隔
	/**
	 * Read by FixedSpeedScroller on every startScroll, so changes apply to the next page change.
	 */
	int scrollDuration = 1200;//滑动的速度
	private LinearLayout dotLayout;//存放底部小圆点控件的容器
	BannerPagerAdapter adapter;//自定义adapter
	private ArrayList<View> dotViews = new ArrayList<View>();//存放小圆点的集合
	/**
	 * Index of the checked dot, 0 to imageCount - 1.
	 */
	int currentDot = 0;
	/**
	 * Last selected raw pager index, which can be far above imageCount in loop mode.
	 */
	int position = 0;
	/**
	 * -1 until setImages; auto scrolling needs a value above 1.
	 */
	int imageCount = -1;
	/**
	 * updateView reads this to choose the starting page, so it has to be set before setImages to
	 * take effect there.
	 */
	boolean loop = false;//是否需要循环滑动
	OnPageChangeListener pageChangeListener;
	private OnPageClickListener pageClickListener = null;
	/**
	 * True between startAutoScroll and stopAutoScroll; the touch listener reposts scrollRunnable
	 * only while it is true.
	 */
	boolean scrolling = false;
	/**
	 * Set by release(); page selection and Glide callbacks check it and do nothing afterwards.
	 */
	boolean destroyed = false;
	boolean animating = false;
	boolean dotGroupVisible = false;
	List<String> imageList = new ArrayList<String>();
	/**
	 * Stops hideGradient from starting a second fade while one is running.
	 */
	boolean hiding = false;
	LayoutInflater inflater;
	/**
	 * Dot sizes and margins are passed through Utils.scaleWidthPx in createDots.
	 */
	int dotWidth = 10;
	int dotHeight = 10;
	int dotMarginBottom = 20;
	int dotSpacing = 14;
	int dotCheckedRes = cn.garmevio.communitylib.R.drawable.meet_banner_dot_check;
	int dotUncheckedRes = cn.garmevio.communitylib.R.drawable.meet_banner_dot_uncheck;
	RelativeLayout gradientLayout;
	WaitAnimView waitAnim;
	String[] urls;

	public void setOnPageClickListener(OnPageClickListener pageClickListener) {
		this.pageClickListener = pageClickListener;
	}

	public interface OnPageClickListener {
		void onPageClick(int position);
	}

	private Runnable scrollRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Moves one page with animation and reposts itself, so one post keeps it cycling until
			// removed; it stops posting when there are fewer than 2 images or after release has
			// nulled viewPager.
			if (imageCount > 1 && viewPager != null)
			{
				viewPager.setCurrentItem(position + 1, true);
				handler.postDelayed(scrollRunnable, interval);
			}
		}
	};

	public AutoScrollViewPager(Context context)
	{
		super(context);
		initView(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context)
	{
		inflater = LayoutInflater.from(context);
		setBackgroundColor(0xFFDDDDDD);
		viewPager = new ScrollViewPager(context);
		// The pager must exist before replaceScroller swaps its scroller.
		setupViewPager();
		replaceScroller();
		LayoutParams viewPagerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Children are drawn in the order they are added, so the dots sit above the pager and the
		// gradient overlay, added last, covers both.
		addView(viewPager, viewPagerParams);
		dotLayout = new LinearLayout(context);
		// The dots stay hidden until setDotGroupVisiable(true).
		dotLayout.setVisibility(INVISIBLE);
		dotLayout.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams dotParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dotParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		dotParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(dotLayout, dotParams);
		if (Community.appType == 2) setupGradientLayout();
	}

	private void setupViewPager()
	{
		viewPager.setOnTouchListener(touchListener);
		adapter = new BannerPagerAdapter();
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int arg0)
			{
				// Moves the checked drawable from the old dot to page % imageCount; with
				// imageCount 3, page 7 checks dot 1 and reports image 1. The destroyed check comes
				// first because release nulls dotViews.
				if(!destroyed) {
					if(imageCount > 0) {
						if(dotViews != null) {
							dotViews.get(currentDot).setBackgroundResource(dotUncheckedRes);
							dotViews.get(arg0 % imageCount).setBackgroundResource(dotCheckedRes);
						}
						currentDot = arg0 % imageCount;
						position = arg0;
						if (pageChangeListener != null) {
							pageChangeListener.onPageSelected3(arg0 % imageCount);
						}
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{

			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{

			}
		});
	}

	private void setupGradientLayout()
	{
		// Full-size overlay whose background setGradientColor sets; it holds an empty FrameLayout.
		gradientLayout = new RelativeLayout(getContext());
		LayoutParams gradientLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(gradientLayout, gradientLayoutParams);
		FrameLayout waitLayout = new FrameLayout(getContext());
		LayoutParams waitLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		gradientLayout.addView(waitLayout, waitLayoutParams);
	}

	public interface OnPageChangeListener
	{
		public void onPageSelected3(int arg0);
	}

	public void setOnPageChangeListener(OnPageChangeListener listener)
	{
		this.pageChangeListener = listener;
	}

	public void setDotGroupVisiable(boolean show)
	{
		dotGroupVisible = show;
		// INVISIBLE keeps the dot row's layout space.
		dotLayout.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 重置页面索引
	 * index 要显示的图片索引
	 */
	public void resetPosition(int index) {
		try {
			// Jumps to the start of the next block of imageCount pages plus index. With imageCount
			// 3, position 7 and index 1: 7 + (3 - 1) + 1 = 10, and 10 % 3 = 1. Nothing moves when
			// the current image is already index.
			if(imageCount > 0 && index < imageCount && position % imageCount != index) {
				viewPager.setCurrentItem(position + (imageCount - position % imageCount) + index, false);
			}
			// setScroll(false) is reversed after 1000 ms; the delayed runnable checks for null
			// because release may null the pager first. Exceptions are only printed.
			viewPager.setScroll(false);
			postDelayed(new Runnable() {
				@Override
				public void run() {
					if(viewPager != null) {
						viewPager.setScroll(true);
					}
				}
			}, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setGradientColor(int top, int bottom) {
		if(gradientLayout != null) {
			RectDrawable rd = new RectDrawable();
			// A zero argument falls back to a built-in color.
			rd.setGradientColors(top == 0 ? 0xFFFCDCD3 : top, bottom == 0 ? 0xFFEF7491 : bottom);
			gradientLayout.setBackgroundDrawable(null);
			gradientLayout.setBackgroundDrawable(rd);
		}
	}

	public void setLoopOrNot(boolean loop) {
		this.loop = loop;
	}

	public void setInterval(int interval)
	{
		this.interval = interval;
	}

	public void setScrollDuration(int scrollDuration)
	{
		this.scrollDuration = scrollDuration;
	}

	public void setTransitionAnimation(int type)
	{
		if(type == TRANSITION_ZOOM_OUT) {
			if(viewPager != null) {
				viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
			}
		} else if(type == TRANSITION_DEPTH) {
			if(viewPager != null) {
				viewPager.setPageTransformer(true, new DethPageTransformer());
			}
		}
	}

	/**
	 * 定义一个自定义的适配器
	 */
	class BannerPagerAdapter extends PagerAdapter
	{

		/**
		 * POSITION_NONE makes notifyDataSetChanged rebuild every page instead of reusing them.
		 */
		@Override
		public int getItemPosition(Object object)
		{
			return POSITION_NONE;
		}

		@Override
		public int getCount()
		{
			// With no images there is one empty page; in loop mode with more than 1 image the
			// count is Integer.MAX_VALUE; otherwise it is imageCount, for example 3 for 3 images.
			int tmp = imageList.size() > 0 ? imageCount : 1;
			if(loop && imageCount > 1) {
				return Integer.MAX_VALUE;
			} else {
				return tmp;
			}
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position)
		{
			// Each page is a FrameLayout wrapping a CENTER_CROP ImageView; the image loads only
			// when there are images and CommunityLayout.instance is set, otherwise the page stays
			// empty.
			FrameLayout frameLayout = new FrameLayout(getContext());
			final ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.BOTTOM;
			frameLayout.addView(imageView, params);
			final int curPosition = position;
			if(imageCount > 0) {
				if(CommunityLayout.instance != null) {
					try {
						Glide.with(getContext())
								.load(imageList.get(position % imageList.size())).asBitmap()
								.override(Utils.scaleDp(720), Utils.scaleDp(318))
								.diskCacheStrategy(DiskCacheStrategy.ALL)
								.into(new SimpleTarget() {
									@Override
									public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
										showBitmap((Bitmap) resource, glideAnimation);
									}

									public void showBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
										if (!destroyed) {
											FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
											params.gravity = Gravity.BOTTOM;
											// Height keeps the bitmap's aspect at width
											// Utils.shortSide: with shortSide 1080, a 720x318
											// bitmap gives 1080 * 318 / 720 = 477.
											params.height = (int) ((Utils.shortSide * bitmap.getHeight() * 1.0f) / bitmap.getWidth());
											imageView.setLayoutParams(params);
											imageView.setImageBitmap(bitmap);
											// The first image that finishes loading fades out the
											// overlay.
											hideGradient();
										}
									}
								});
						imageView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (pageClickListener != null ) {
									// curPosition % size turns the raw page index into the image
									// index given to the listener.
									pageClickListener.onPageClick(curPosition % imageList.size());
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			frameLayout.setTag(position);
			container.addView(frameLayout);
			return frameLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View)object);
		}
	}

	/**
	 * 设置要显示的轮播图数据
	 */
	public void setUrls(String[] urls) {
		// Only stored for isSameUrls; it does not load any images.
		this.urls = urls;
	}

	//判断传入的数据是否相同（内容、顺序、长度）
	public boolean isSameUrls(String[] urls) {
		boolean res = false;
		// True only when both arrays have the same length and equal entries in the same order;
		// with no stored array the result is false. A match also hides the overlay.
		if(this.urls != null && this.urls.length == urls.length) {
			int i;
			for(i = 0; i < this.urls.length; ++i) {
				if(!this.urls[i].equals(urls[i])) {
					break;
				}
			}
			// The loop ran to the end without a break, so every entry matched.
			if(i == this.urls.length) {
				res = true;
				if(gradientLayout != null) {
					gradientLayout.setVisibility(GONE);
				}
			}
		}
		return res;
	}

	public void setImages(String[] images)
	{
		if(images != null) {
			ArrayList<String> imageList = new ArrayList<String>();
			for (String url : images) {
				imageList.add(url);
			}
			setImages(imageList);
		}
	}

	public void setImages(List<String> images) {
		if(images != null) {
			// Keeps the caller's list itself, not a copy.
			imageList = images;
			imageCount = imageList.size();
			updateView();
		}
	}

	private void updateView()
	{
		if (viewPager != null)
		{
			// No images: hide the overlay, show the single empty page and stop auto scrolling.
			if (imageCount <= 0) {
				hideGradient();
				viewPager.getAdapter().notifyDataSetChanged();
				viewPager.setCurrentItem(0, false);
				stopAutoScroll();
			} else {
				showGradient();
				// createDots appends to dotViews, so a new list avoids keeping the old dots.
				dotViews = new ArrayList<View>();
				createDots();
				viewPager.getAdapter().notifyDataSetChanged();
				// Starting at page imageCount maps to image 0 in loop mode and leaves imageCount
				// pages to swipe back through. Without loop mode, page 0 is image 0.
				viewPager.setCurrentItem(loop ? imageCount : 0, false);
			}
		}
	}

	public void showGradient()
	{
		if(gradientLayout != null) {
			gradientLayout.setVisibility(VISIBLE);
		}
	}

	public void hideGradient()
	{
		// Acts only while the overlay is visible; fades it out over 100 ms, keeps the end state,
		// then sets it to GONE.
		if (!hiding && gradientLayout != null && gradientLayout.getVisibility() == VISIBLE) {
			hiding = true;
			AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
			alphaAnimation.setFillAfter(true);
			alphaAnimation.setDuration(100);
			gradientLayout.startAnimation(alphaAnimation);
			alphaAnimation.setAnimationListener(new AlphaAnimation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					hiding = false;
					if (gradientLayout != null) {
						gradientLayout.setVisibility(GONE);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		}
	}

	private void fadeIn()
	{
		// Fades the whole banner in over 500 ms; the animating flag stops a second fade starting
		// while one runs.
		if (!animating)
		{
			animating = true;
			AlphaAnimation alphaIn = new AlphaAnimation(0, 1);
			alphaIn.setDuration(500);
			this.startAnimation(alphaIn);
			alphaIn.setAnimationListener(new AlphaAnimation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{

				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					animating = false;
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}
			});
		}
	}

	/**
	 * 设置小圆点相关属性
	 *
	 * @param dotWidth      小圆点宽度
	 * @param dotMarginBtm  小圆点距离底部的高度
	 * @param dotSpacing    小圆点之间的间隔
	 */
	public void setDotProperty(int dotWidth, int dotMarginBtm, int dotSpacing)
	{
		setDotProperty(dotWidth, dotMarginBtm, dotSpacing, -1, -1);
	}

	/**
	 * 设置小圆点相关属性
	 *
	 * @param dotWidth      小圆点宽度
	 * @param dotMarginBtm  小圆点距离底部的高度
	 * @param dotSpacing    小圆点之间的间隔
	 * @param checkedRes    设置为非-1时生效选中状态小圆点图片
	 * @param uncheckedRes  设置为非-1时生效未选中状态小圆点图片
	 */
	public void setDotProperty(int dotWidth, int dotMarginBtm, int dotSpacing, int checkedRes, int uncheckedRes) {
		this.dotWidth = dotWidth;
		// Height follows width, so the dots are square.
		dotHeight = dotWidth;
		dotMarginBottom = dotMarginBtm;
		this.dotSpacing = dotSpacing;
		// -1 keeps the drawable already set.
		if(checkedRes != -1) {
			dotCheckedRes = checkedRes;
		}
		if(uncheckedRes != -1) {
			dotUncheckedRes = uncheckedRes;
		}
	}

	/**
	 * 创建底部的小圆点
	 */
	protected void createDots()
	{
		// Clears the old dots and resets to the first one checked; every dot but the first gets a
		// left margin for spacing, and with a single image the dot has no background, so none
		// shows.
		dotLayout.removeAllViews();
		currentDot = 0;
		for (int i = 0; i < imageCount; i++)
		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.scaleWidthPx(dotWidth), Utils.scaleWidthPx(dotHeight));
			if (i > 0)
			{
				params.leftMargin = Utils.scaleWidthPx(dotSpacing);
			}
			params.bottomMargin = Utils.scaleWidthPx(dotMarginBottom);
			View dotView = new View(getContext());
			if (i == 0)
			{
				dotView.setBackgroundDrawable(getResources().getDrawable(dotCheckedRes));
			}
			else
			{
				dotView.setBackgroundDrawable(getResources().getDrawable(dotUncheckedRes));
			}
			if (imageCount == 1)
			{
				dotView.setBackgroundDrawable(null);
			}
			dotLayout.addView(dotView, params);
			dotViews.add(dotView);
		}
	}

	public void startAutoScroll()
	{
		// The scrolling flag stops repeated calls from stacking posts; the first move happens one
		// interval after the call.
		if (!scrolling && imageCount > 1)
		{
			scrolling = true;
			handler.postDelayed(scrollRunnable, interval);
		}
	}

	public void stopAutoScroll()
	{
		scrolling = false;
		handler.removeCallbacks(scrollRunnable);
	}

	public void release()
	{
		// Set first so pending Glide callbacks and page changes do nothing. Then the dot
		// backgrounds are stripped, scheduled scrolls are removed, and the pager is detached and
		// nulled, which scrollRunnable and resetPosition's runnable check.
		destroyed = true;
		if (CommunityLayout.appContext != null) {
			Glide.get(CommunityLayout.appContext).clearMemory();
		}
		for (int i = 0; i < imageCount; i++)
		{
			View v = dotLayout.getChildAt(i);
			v.setBackgroundDrawable(null);
		}
		handler.removeCallbacks(scrollRunnable);
		if (viewPager != null)
		{
			viewPager.setAdapter(null);
			viewPager = null;
		}
		if (waitAnim != null)
		{
			waitAnim.release();
			waitAnim = null;
		}
		if (dotLayout != null) {
			dotLayout.removeCallbacks(scrollRunnable);
		}
		clearReferences();
	}

	void clearReferences() {
		dotViews = null;
		adapter = null;
	}

	/**
	 * Both overloads swap the requested duration for the current scrollDuration, so swipes and
	 * setCurrentItem calls animate for the same time.
	 */
	class FixedSpeedScroller extends Scroller
	{
		public FixedSpeedScroller(Context context)
		{
			super(context);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration)
		{
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, scrollDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy)
		{
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, scrollDuration);
		}
	}

	/**
	 * 替换mScroller控制viewPager换页的动画速度
	 */
	private void replaceScroller() {
		try
		{
			// Reaches ViewPager's private mScroller through reflection; any failure is ignored and
			// the default scroller stays.
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext());
			mScroller.set(viewPager, scroller);
		}
		catch (NoSuchFieldException e)
		{
		}
		catch (IllegalArgumentException e)
		{
		}
		catch (IllegalAccessException e)
		{
		}
	}

	private OnTouchListener touchListener = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Returns false so the pager still gets every event; this only manages timers and
			// dots.
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					if (dotGroupVisible)
					{
						// A new touch cancels a pending dot fade.
						dotLayout.removeCallbacks(hideDotsRunnable);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_OUTSIDE:
					// Lifting the finger restarts the auto-scroll timer from zero, so the next
					// move comes a full interval after the touch ends.
					handler.removeCallbacks(scrollRunnable);
					if (scrolling)
					{
						handler.postDelayed(scrollRunnable, interval);
					}
					if (dotGroupVisible)
					{
						scheduleDotHide();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// Dragging cancels the pending auto scroll so it cannot move the page
					// mid-gesture.
					handler.removeCallbacks(scrollRunnable);
					// Cancels the fade that hideDotsRunnable left applied, so the dots show again.
					dotLayout.clearAnimation();
					if (dotGroupVisible)
					{
						dotLayout.setVisibility(View.VISIBLE);
					}
					break;
			}
			return false;
		}
	};

	private void scheduleDotHide()
	{
		dotLayout.postDelayed(hideDotsRunnable, 1500);
	}

	private Runnable hideDotsRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// The fade keeps its end state, so the dots stay transparent while their visibility is
			// still VISIBLE.
			AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
			alphaAnimation.setDuration(1000);
			alphaAnimation.setFillAfter(true);
			dotLayout.startAnimation(alphaAnimation);
		}
	};

	float downX;
	float downY;
	float deltaX;
	float deltaY;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				deltaX = deltaY = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				float tmpX = ev.getX();
				float tmpY = ev.getY();
				deltaX = Math.abs(tmpX - downX);
				deltaY = Math.abs(tmpY - downY);
				// A mostly horizontal move, such as 30 px across and 10 px down, returns false so
				// the pager keeps the swipe; other moves use the RelativeLayout default.
				if (deltaX > deltaY) return false;
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 压缩前一页和滑入的下一页的动画效果
	 */
	public static class ZoomOutPageTransformer implements ViewPager.PageTransformer {
		private static final float MIN_SCALE = 0.85f;
		private static final float MIN_ALPHA = 0.5f;

		@SuppressLint("NewApi")
		@Override
		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();
			int pageHeight = view.getHeight();
			if (position < -1) { // [-Infinity,-1)  
				// This page is way off-screen to the left.
				view.setAlpha(MIN_ALPHA);
			} else if (position <= 1) { // [-1,1]  
				// Modify the default slide transition to shrink the page as well
				float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
				// At position 0.5 on a 1000x500 page the scale is 0.85, the horizontal margin 75
				// and the vertical 37.5, giving a translation of -75 + 18.75 = -56.25 and alpha
				// 0.5; at position 0.1 the scale is 0.9 and alpha about 0.67.
				float vertMargin = pageHeight * (1 - scaleFactor) / 2;
				float horzMargin = pageWidth * (1 - scaleFactor) / 2;
				if (position < 0) {
					// The translation pulls the shrunken page back toward the centre, on the side
					// it is leaving from.
					view.setTranslationX(horzMargin - vertMargin / 2);
				} else {
					view.setTranslationX(-horzMargin + vertMargin / 2);
				}

				// Scale the page down (between MIN_SCALE and 1)
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);

				// Fade the page relative to its size.
				view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
			} else { // (1,+Infinity]
				// This page is way off-screen to the right.
				view.setAlpha(MIN_ALPHA);
			}
		}
	}

	/**
	 * 描述: 自动抽帘
	 */
	public static class DethPageTransformer implements ViewPager.PageTransformer
	{
		private static final float MIN_SCALE = 0.75f;

		@Override
		public void transformPage(View view, float position)
		{
			int pageWidth = view.getWidth();
			if (position < -1)
			{ // [-Infinity,-1)
				// This page is way off-screen to the left.
				view.setAlpha(0);
			}
			else if (position <= 0)
			{ // [-1,0]
				// Use the default slide transition when moving to the left page
				view.setAlpha(1);
				// Resets every property, because a page moving back into this range would
				// otherwise keep the values set for (0,1].
				view.setTranslationX(0);
				view.setScaleX(1);
				view.setScaleY(1);
			}
			else if (position <= 1)
			{ // (0,1]
				// Fade the page out.
				view.setAlpha(1 - position);

				// Counteract the default slide transition
				view.setTranslationX(pageWidth * -position);

				// Scale the page down (between MIN_SCALE and 1)
				float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
				// The incoming page on the right is held in place and grows: at position 0.4 it
				// has alpha 0.6, scale 0.75 + 0.25 * 0.6 = 0.9 and translation -0.4 times the page
				// width.
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);
			}
			else
			{ // (1,+Infinity]
				// This page is way off-screen to the right.
				view.setAlpha(0);
			}
		}
	}

}
