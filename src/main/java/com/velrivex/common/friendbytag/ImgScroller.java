/*
 * Shows a carousel of images, one at a time, in mainImage, and switches images on a timed
 * main-thread Runnable or on horizontal drags. Each source is either a local file path or an
 * http(s) address. Bitmaps come from a three-entry JPEG cache. On a miss, the current and next
 * image are queued for a background load thread, while a second background thread resolves network
 * addresses to local files through DnFile and queues them once resolved. Decoded bitmaps return to
 * the main thread through a Handler and are shown only if their index is still current. release()
 * sets isReleased, which both worker loops and the auto-play Runnable check before continuing.
 */
package com.velrivex.common.friendbytag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.utils.ImageUtils;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnFile;

import java.util.ArrayList;

public class ImgScroller extends FrameLayout {

	/**
	 * Called after each next() or previous() with the list size and the new index; setImages and
	 * reset do not call it.
	 */
	public static interface OnImageSwitchListener
	{
		void onImageSwitch(int count, int index);
	}

	/**
	 * Holds the progress bar and mainImage, gets the touch listener and the slide-in animation;
	 * overlayImage is added to this view instead, so it draws above the container and stays out of
	 * the container's snapshot.
	 */
	private FrameLayout container;

	//主图（显示当前图片）
	public RoundedImageView mainImage;
	//副图（代替过渡）
	public RoundedImageView overlayImage;
	//进度条
	private ProgressBar progressBar;

	/**
	 * Passed to ImageUtils.decodeSampledByMaxSize as the size bound for every background decode.
	 */
	private int targetWidth = 640;
	private int currentIndex = 0;
	private OnImageSwitchListener switchListener;

	//想要加载的图片信息队列
	private ArrayList<ImageInfo> imageInfos;
	//是否循环
	private boolean loopEnabled = false;

	/**
	 * isRunning gates the switch animation and isAutoPlaying gates rescheduling of
	 * autoPlayRunnable; start3 sets both, stop clears both, reset clears only isAutoPlaying.
	 */
	public boolean isRunning = false;
	private boolean isAutoPlaying = false;
	/**
	 * Milliseconds between auto-play advances, also the delay before the first one; aniDuration is
	 * the length of each slide.
	 */
	private int interval = 4000;
	int aniDuration = 300;

	//自动轮播
	private Runnable autoPlayRunnable = new Runnable() {
		@Override
		public void run()
		{
			try
			{
				//先停100毫秒
				Thread.sleep(100);
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
			}
			Log.i("aaa","run");
			next();
			// Reposts itself only while auto-play is on and the view is not released, so clearing
			// the flag or removing the callback ends the cycle.
			if(isAutoPlaying && !isReleased)
			{
				handler.postDelayed(autoPlayRunnable, interval);
			}
		}
	};

	/**
	 * Created without a looper argument, so it binds to the looper of the thread that constructs
	 * the view; auto-play posting and removal all go through it.
	 */
	private Handler handler = new Handler();
	private boolean isDragging;
	private int touchStartX;

	public ImgScroller (Context context)
	{
		super(context);
		init3(context);
	}

	public ImgScroller (Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init3(context);
	}

	public ImgScroller (Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init3(context);
	}




	/**
	 * Builds the view tree once per constructor: the progress bar is added to the container before
	 * mainImage, so mainImage draws over it, and overlayImage is a sibling of the container rather
	 * than a child.
	 */
	private void init3(Context context)
	{
		imageInfos = new ArrayList<ImageInfo>();

		this.setBackgroundColor(0xfff0f0f0);

		//容器
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		container = new FrameLayout(context);
		addView(container, lp);
		container.setClickable(true);
		container.setOnTouchListener(touchListener);

		lp = new LayoutParams(Utils.toScreenPixels(30), Utils.toScreenPixels(30));
		lp.gravity = Gravity.CENTER;
		progressBar = new ProgressBar(context);
		container.addView(progressBar, lp);
		//主图（显示实际图片）
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mainImage = new RoundedImageView(context);
		mainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		container.addView(mainImage, lp);


		//覆盖图（显示切换前的画面，用以实现切换动画）
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		overlayImage = new RoundedImageView(context);
		this.addView(overlayImage, lp);

	}

	public void setScaleType(ImageView.ScaleType scaleType)
	{
		mainImage.setScaleType(scaleType);
	}

	public void setLoopEnabled(boolean loop)
	{
		this.loopEnabled = loop;
	}

	public void setOnImageSwitchListener(OnImageSwitchListener l)
	{
		switchListener = l;
	}

	private OnClickListener clickListener;

	/**
	 * Stores the listener instead of handing it to View, so clicks are reported only by the touch
	 * listener when a gesture ends as a tap.
	 */
	@Override
	public void setOnClickListener(OnClickListener l)
	{
		clickListener = l;

	}

	public void setCornerRadius(int radius)
	{
	}

	/**
	 * Appends one ImageInfo per non-null entry without checking for duplicates; http(s) strings go
	 * into localPath for later resolution, anything else into url as a directly decodable path.
	 */
	public void addImageUrls(String[] urls)
	{
		if(urls != null)
		{
			for(int i=0; i<urls.length; i++)
			{
				String item = urls[i];
				if(item != null)
				{
					ImageInfo imageInfo = new ImageInfo();
					if(isUrl(item))
					{
						imageInfo.localPath = item;
					}
					else
					{
						imageInfo.url = item;
					}
					imageInfos.add(imageInfo);
				}
			}

			mainImage.setImageBitmap(getImageBitmap());
		}
	}

	/**
	 * Rebuilds only when the list differs: an entry matches when it equals either field of the
	 * ImageInfo at the same position, so an address still matches after it was resolved to a file.
	 * E.g. two stored entries and the same two strings give sameNum 2, and nothing reloads. Null
	 * entries are skipped when rebuilding, so the list can end shorter than urls.
	 */
	public void setImages(String[] urls)
	{
		if(urls != null)
		{
			boolean isSameImages = true;

			//判断是否为不同列表
			if(imageInfos.size() <= 0 || imageInfos.size() != urls.length)
				isSameImages = false;
			else
			{
				int sameNum = 0;
				for(int i=0; i<urls.length; i++)
				{
					String url = urls[i];
					String iLocal = imageInfos.get(i).localPath;
					String iUrl = imageInfos.get(i).url;
					if(url != null && url.length()>0 && iLocal != null && iLocal.length()>0 && url.equals(iLocal))
						sameNum++;
					if(url != null && url.length()>0 && iUrl != null && iUrl.length()>0 && url.equals(iUrl))
						sameNum++;
				}
				if(sameNum == urls.length)
					isSameImages = true;
				else
					isSameImages = false;
			}

			//不同列表，加载图片
			if(!isSameImages)
			{
				// Locked because the cache thread walks imageInfos under the same monitor;
				// currentIndex is not reset, so getImageBitmap returns null if it now lies past
				// the end.
				synchronized(imageInfos)
				{
				imageInfos.clear();
				for(int i=0; i<urls.length; i++)
				{
					String item = urls[i];
					if(item != null)
					{
						ImageInfo imageInfo = new ImageInfo();
						if(isUrl(item))
						{
							imageInfo.localPath = item;
						}
						else
						{
							imageInfo.url = item;
						}
						imageInfos.add(imageInfo);
					}
				}
				}

				mainImage.setImageBitmap(getImageBitmap());
			}
		}
	}

	public void setInterval(int ms)
	{
		interval = ms;
	}

	public void setAniDuration(int ms)
	{
		aniDuration = ms;
	}

	/**
	 * 启动轮播
	 */
	public void start3()
	{
		// Ignored while already auto-playing, so repeated calls never post the Runnable twice; the
		// first advance comes one full interval later.
		if(!isAutoPlaying)
		{
			isRunning = true;
			isAutoPlaying = true;
			progressBar.setVisibility(VISIBLE);
			//延迟轮播
			handler.postDelayed(autoPlayRunnable, interval);
		}
	}

	/**
	 * 停止轮播
	 */
	public void stop()
	{
		// Removing the pending callback covers queued runs, and clearing isAutoPlaying covers a
		// run already executing, which checks the flag before reposting.
		handler.removeCallbacks(autoPlayRunnable);
		progressBar.setVisibility(GONE);
		isAutoPlaying = false;
		isRunning = false;
	}

	/**
	 * isReleased is never cleared, so after this the worker loops and auto-play stay stopped and
	 * both image views are detached for good.
	 */
	public void release()
	{
		handler.removeCallbacks(autoPlayRunnable);
		isReleased = true;
		container.removeView(mainImage);
		mainImage.setImageBitmap(null);
		removeView(overlayImage);
		overlayImage.setImageBitmap(null);
	}

	/**
	 * Wraps past the end: with 3 images, index 2 becomes 0. The animation starts before mainImage
	 * changes so its snapshot captures the old picture.
	 */
	public void next()
	{
		int imageCount = imageInfos.size();
		if(imageCount !=0)
		{
			currentIndex = (currentIndex + 1) % imageCount;
			startSwitchAnimation(true);
			mainImage.setImageBitmap(getImageBitmap());
			if(switchListener != null)
				switchListener.onImageSwitch(imageCount, currentIndex);
		}
	}

	/**
	 * Adding imageCount before the modulo keeps the index non-negative: with 3 images, index 0
	 * becomes (0+3-1)%3 = 2.
	 */
	public void previous()
	{
		int imageCount = imageInfos.size();
		if(imageCount !=0)
		{
			currentIndex = (currentIndex + imageCount - 1) % imageCount;
			startSwitchAnimation(false);
			mainImage.setImageBitmap(getImageBitmap());
			if(switchListener != null)
				switchListener.onImageSwitch(imageCount, currentIndex);
		}
	}

	/**
	 * Runs only after start3 and once the container has a size. It draws the container into a new
	 * bitmap, shows that frozen frame on overlayImage, slides it out by one width and slides the
	 * container in from the other side. For toRight the overlay leaves to the left and the
	 * container enters from the right; otherwise width is negated and both move the other way.
	 */
	private void startSwitchAnimation(boolean toRight)
	{
		if(isRunning)
		{
			int width = container.getWidth();
			int height = container.getHeight();
			if(width > 0 && height > 0)
			{
				final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				if(bitmap != null)
				{
					Canvas canvas = new Canvas(bitmap);
					container.draw(canvas);

					overlayImage.setImageBitmap(bitmap);
					overlayImage.setVisibility(VISIBLE);

					if(!toRight)
					{
						width = -width;
					}

					//动画1：overlayImage移动到屏幕外
					AnimationSet as = new AnimationSet(false);
					Animation a = new TranslateAnimation(0, -width, 0, 0);
					a.setDuration(aniDuration);
					// Neither fill flag is set, so both views end at their laid-out positions when
					// the slide finishes.
					a.setFillAfter(false);
					a.setFillBefore(false);
					a.setInterpolator(new AccelerateInterpolator(.5f));
					as.addAnimation(a);
					overlayImage.startAnimation(as);
					as.setAnimationListener(new Animation.AnimationListener()
					{
						@Override
						public void onAnimationStart(Animation animation)
						{
						}

						@Override
						public void onAnimationRepeat(Animation animation)
						{
						}

						@Override
						public void onAnimationEnd(Animation animation)
						{
							// Both end listeners hide the overlay and recycle the shared snapshot.
							overlayImage.setVisibility(GONE);
							overlayImage.setImageBitmap(null);
							if(bitmap != null)
								bitmap.recycle();
						}
					});

					//动画2：从屏幕外移动到正常位置
					as = new AnimationSet(false);
					a = new TranslateAnimation(width, 0, 0, 0);
					a.setDuration(aniDuration);
					a.setFillAfter(false);
					a.setFillBefore(false);
					a.setInterpolator(new AccelerateInterpolator(.5f));
					as.addAnimation(a);
					as.setAnimationListener(new Animation.AnimationListener()
					{
						@Override
						public void onAnimationStart(Animation animation)
						{

						}

						@Override
						public void onAnimationRepeat(Animation animation)
						{

						}

						@Override
						public void onAnimationEnd(Animation animation)
						{
							overlayImage.setVisibility(GONE);
							overlayImage.setImageBitmap(null);
							if(bitmap != null)
								bitmap.recycle();
						}
					});
					container.startAnimation(as);
				}
			}
		}
	}

	/**
	 * Returns a new decode of the cached JPEG for currentIndex, or null on a miss or out-of-range
	 * index. On a miss it queues the current and next image and makes sure the cache thread runs;
	 * the bitmap reaches mainImage later through onImageLoaded.
	 */
	private Bitmap getImageBitmap()
	{
		if(currentIndex >= 0 && currentIndex < imageInfos.size())
		{
			ImageInfo imageInfo = imageInfos.get(currentIndex);
			if(imageInfo != null)
			{
				Bitmap bitmap = this.getCachedBitmap(imageInfo);//先从缓存中取（缓存的是jpg压缩）
				if(bitmap == null)
				{
					enqueueLoad(imageInfo, currentIndex);//既然缓存中拿不到，加入加载队列
					preloadNext();
					startCacheThread();//取得网络图片对应的文件，当前或下一张取得后加入加载队列
				}
				return bitmap;
			}
		}
		return null;
	}

	//预加载下一页
	private void preloadNext()
	{
		// Called only after getImageBitmap's bounds check, so count is non-zero; with one image
		// the next index is the current one and enqueueLoad just moves that entry to the tail.
		int count = imageInfos.size();
		int index = (currentIndex + 1) % count;
		ImageInfo imageInfo = imageInfos.get(index);
		enqueueLoad(imageInfo, index);
	}

	//图片加载完成
	private void onImageLoaded(Bitmap bitmap, ImageInfo imageInfo, int index)
	{
		// Runs on the main thread; every result is cached, but mainImage changes only if that
		// image is still current, so a late load never replaces a newer one.
		addToCache(bitmap, imageInfo);
		if(index == currentIndex)
			mainImage.setImageBitmap(bitmap);
	}

	/**
	 * 图片加到缓存
	 */
	private void addToCache(Bitmap bitmap, ImageInfo imageInfo)
	{
		// Keeps at most three entries, dropping the oldest first; entries match by ImageInfo
		// identity and an existing one is kept, not replaced. Bytes are stored compressed at
		// quality 90, so each read decodes a new Bitmap.
		if(bitmap != null && imageInfo != null)
		{
			CacheImage ci = new CacheImage();
			ci.owner = imageInfo;
			ci.data = ImageUtils.compressToJpeg(bitmap, 90);
			if(ci.data != null)
			{
				synchronized(cache)
				{
					for(int i=0; i<cache.size(); i++)
					{
						if(cache.get(i).owner == ci.owner)
						{
							return;
						}
					}
					if(cache.size() >= 3)
					{
						cache.remove(0);
					}
					cache.add(ci);
				}
			}
		}
	}

	/**
	 * 从缓存获取图片
	 */
	private Bitmap getCachedBitmap(ImageInfo imageInfo)
	{
		// An OutOfMemoryError while decoding is logged and reported as a miss.
		if(imageInfo != null)
		{
			synchronized(cache)
			{
				for(int i=0; i<cache.size(); i++)
				{
					CacheImage ci = cache.get(i);
					if(ci.owner == imageInfo && ci.data != null)
					{
						try
						{
							return BitmapFactory.decodeByteArray(ci.data, 0, ci.data.length);
						}
						catch(OutOfMemoryError e)
						{
							e.printStackTrace();
						}
						return null;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Guarded by its own monitor; isCaching is set under the imageInfos lock in startCacheThread
	 * and cleared by the cache thread when it finishes.
	 */
	private ArrayList<CacheImage> cache = new ArrayList<CacheImage>();
	private boolean isCaching = false;
	//逐个取得imageInfos中网络图片对应的文件路径
	private Runnable cacheRunnable = new Runnable() {
		@Override
		public void run()
		{
			// Each pass claims the first unclaimed ImageInfo under the imageInfos lock, so each
			// entry is handled once per list. Entries that already have a url are claimed and
			// passed over. When none remain, isCaching is cleared inside that lock before
			// returning, so a later startCacheThread can start a new thread.
			while(imageInfos != null && imageInfos.size() != 0)
			{
				if(isReleased)
					break;

				ImageInfo ii = null;
				int iIndex = 0;
				int count;
				synchronized(imageInfos)
				{
					count = imageInfos.size();
					for(iIndex=0; iIndex < count; iIndex++)
					{
						ii = imageInfos.get(iIndex);
						if(!ii.isClaimed)
						{
							ii.isClaimed = true;
							break;
						}
					}
					if(iIndex == count)
					{
						iIndex = -1;
						ii = null;
						isCaching = false;
					}
				}

				if(ii == null)
					return;
				// getCachedFile may give a local file for the address, which then becomes the
				// decodable url; only the current or next image is queued at once, others load
				// later on a cache miss.
				if(ii.url == null && ii.localPath != null)//如果他的url为空但是localPath不为空
				{
					String path = downloader.getCachedFile(ii.localPath);
					if(path != null)
					{
						ii.url = path;
						if(iIndex == currentIndex || iIndex == (currentIndex + 1) % count)//加载当前图片或者下一张图片
							enqueueLoad(ii, iIndex);
					}
				}
			}
			isCaching = false;
		}
	};

	/**
	 * 启动线程，处理imageInfos中的网络图片
	 */
	private void startCacheThread()
	{
		// Checking and setting the flag under the lock the thread uses to clear it keeps a second
		// thread from starting while one is scanning.
		synchronized(imageInfos)
		{
			if(!isCaching)
			{
				isCaching = true;
				(new Thread(cacheRunnable)).start();
			}
		}
	}

	/**
	 * isLoading is true while a load thread exists; loadQueue holds at most three pending loads
	 * and is guarded by its own monitor.
	 */
	private boolean isReleased = false;
	private boolean isLoading = false;
	private ArrayList<LoadQueueInfo> loadQueue = new ArrayList<LoadQueueInfo>();

	/**
	 * 加入加载队列
	 */
	public void enqueueLoad(ImageInfo imageInfo, int index)
	{
		// Re-queuing an image moves it to the tail with the new index instead of duplicating it.
		// Past three entries the oldest is dropped, e.g. [A,B,C] plus D gives [B,C,D], so rapid
		// switching loads only the latest requests.
		if(imageInfo != null)
		{
			LoadQueueInfo lqi = new LoadQueueInfo();
			lqi.imageInfo = imageInfo;
			lqi.index = index;
			synchronized(loadQueue)
			{
				int i;
				for(i=0; i<loadQueue.size(); i++)
				{
					if(loadQueue.get(i).imageInfo == imageInfo)
					{
						loadQueue.remove(i);
						break;
					}
				}
				if(loadQueue.size() >= 3)
					loadQueue.remove(0);
				loadQueue.add(lqi);
				if(!isLoading)
				{
					isLoading = true;
					(new Thread(loadRunnable)).start();
				}
			}
		}
	}

	/**
	 * 清空加载队列
	 */
	public void clearLoadQueue()
	{
		// Drops pending loads only; a decode already running still posts its result.
		synchronized(loadQueue)
		{
			loadQueue.clear();
		}
	}

	/**
	 * 加载线程
	 * 按队列顺序解码图片，在主线程中显示
	 */
	private Runnable loadRunnable = new Runnable() {
		@Override
		public void run()
		{
			// Decodes entries one at a time off the main thread; an entry whose url is still
			// unresolved is dropped here and can be queued again by the cache thread or a later
			// cache miss.
			while(loadQueue.size() > 0)
			{
				LoadQueueInfo qi = null;
				synchronized(loadQueue)
				{
					qi = loadQueue.get(0);
					loadQueue.remove(0);
				}

				if(qi == null)
					continue;

				if(qi.imageInfo.url != null)
				{
					Bitmap bitmap = ImageUtils.decodeSampledByMaxSize(qi.imageInfo.url, targetWidth, false);
					// Posted to the main looper because onImageLoaded changes views and reads
					// currentIndex.
					final Handler handler = new Handler(Looper.getMainLooper());
					final ImageInfo imageInfo = qi.imageInfo;
					final int index = qi.index;//图片索引
					handler.post(new Runnable() {
						@Override
						public void run()
						{
							onImageLoaded(bitmap, imageInfo, index);
						}
					});
				}

				if(isReleased)
					break;
			}

			// Re-checking under the lock catches entries queued after the while test saw an empty
			// queue but before isLoading was cleared; without it they would wait for the next
			// enqueue.
			synchronized(loadQueue)
			{
				isLoading = false;
				if(loadQueue.size() > 0 && !isReleased)
				{
					isLoading = true;
					(new Thread(loadRunnable)).start();
				}
			}
		}
	};

	/**
	 * Case-sensitive prefix test; both callers skip null entries before calling it.
	 */
	private boolean isUrl(String url)
	{
		return url.startsWith("http://") || url.startsWith("https://");
	}

	/**
	 * Cache entry: JPEG bytes keyed by the ImageInfo object they were decoded for.
	 */
	private class CacheImage
	{
		public ImageInfo owner;
		public byte[] data;
	}

	private DnFile downloader = new DnFile();
	private class ImageInfo
	{
		public String url;//用于解码的图片文件路径（本地图片或网络图片对应的文件）
		public String localPath;//网络图片地址
		/**
		 * Set once by the cache thread and not cleared in this class; a rebuilt list uses new
		 * ImageInfo objects, which start unclaimed.
		 */
		public boolean isClaimed = false;
	}

	/**
	 * index is the list position at queue time, compared with currentIndex when the result
	 * arrives.
	 */
	private static class LoadQueueInfo
	{
		public ImageInfo imageInfo;
		public int index;
	}

	private boolean isTap;
	private OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			int action = event.getAction();
			int x = (int)event.getX();
			//按下
			if(action == MotionEvent.ACTION_DOWN)
			{
				// Any touch pauses auto-play; drags switch images only while auto-playing, and any
				// gesture can still end as a tap.
				handler.removeCallbacks(autoPlayRunnable);
				if(isRunning && isAutoPlaying)
				{
					isDragging = true;
					isTap = true;
					touchStartX = x;
				}
				else
				{
					Log.i("mIsCanScroll","mIsCanScroll");
					isDragging = false;
					isTap = true;
					touchStartX = x;
				}
			}
			//拖动
			else if(action == MotionEvent.ACTION_MOVE)
			{
				if(isDragging)
				{
					int dx = x - touchStartX;
					// One switch per gesture: beyond Utils.toPixels(20) from the start, a
					// rightward drag shows the previous image and a leftward one the next,
					// dragging ends, and the parent is asked not to intercept the rest.
					if(dx > Utils.toPixels(20))
					{
						previous();
						isDragging = false;

						getParent().requestDisallowInterceptTouchEvent(true);
					}
					else if(dx < -Utils.toPixels(20))
					{
						next();
						isDragging = false;

						getParent().requestDisallowInterceptTouchEvent(true);
					}
					// Moving more than Utils.toPixels(10) either way makes the gesture a drag, so
					// ACTION_UP will not report a click.
					if(Math.abs(dx) > Utils.toPixels(10))
					{
						isTap = false;
					}
				}
				else if(Math.abs(x - touchStartX) > Utils.toPixels(10))
				{
					isTap = false;
				}
			}
			//松手
			else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			{
				// Auto-play resumes one full interval after the finger lifts, if it is still on.
				if(isAutoPlaying && !isReleased)
					handler.postDelayed(autoPlayRunnable, interval);
				// A cancelled gesture resumes auto-play but never reports a click.
				if(action == MotionEvent.ACTION_UP && isTap)
				{
					if(clickListener != null)
					{
						clickListener.onClick(ImgScroller.this);
					}
				}
			}
			// Consuming every event keeps ACTION_MOVE and ACTION_UP coming to this listener.
			return true;
		}
	};

	/**
	 * Only logs the action before normal dispatch; routing is unchanged.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if(ev.getAction() == MotionEvent.ACTION_DOWN)//手指落下
		{
			Log.i("ACTION_DOWN","ACTION_DOWN-ImgScroller");
		}
		if(ev.getAction() == MotionEvent.ACTION_UP)//手指抬起
		{
			Log.i("ACTION_DOWN","ACTION_UP-ImgScroller");
		}
		if(ev.getAction() == MotionEvent.ACTION_MOVE)//ACTION_MOVE
		{
			Log.i("ACTION_DOWN","ACTION_MOVE-ImgScroller");
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns to the first image without animation or a switch event, and clears isAutoPlaying but
	 * not isRunning, so a later start3 posts auto-play again.
	 */
	public void reset()
	{
		handler.removeCallbacks(autoPlayRunnable);
		currentIndex = 0;
		isAutoPlaying = false;
		mainImage.setImageBitmap(null);
		mainImage.setImageBitmap(getImageBitmap());
	}
}
