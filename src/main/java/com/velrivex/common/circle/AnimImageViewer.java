/*
 * Shows one image from a list full screen and lets the user drag, fling, pinch, double-tap and
 * swipe between images. The list is filled through setImages, and setSel or startAt chooses the
 * current index. onSizeChanged runs setSel again once the view has a size. loadImage keeps a cache
 * of at most three CacheImage records around the current index and starts background threads:
 * loaderTask decodes local and already-cached URL images, and urlLoaderTask downloads the others
 * before decoding them. dispatchTouchEvent turns touches into a targetRect, and animateTo tweens
 * displayRect toward it on its own thread while onDraw paints the result. GIF sources are handed
 * to a GifDecoder whose frames a further thread writes into the current image's bitmap. The shared
 * released flag ends the loader loops and the GIF loop.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.velrivex.common.gifview.GifAction;
import com.velrivex.common.gifview.GifDecoder;
import com.velrivex.common.gifview.GifDecoderFrame;
import com.velrivex.common.photopicker.ImageStore;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnFile;
import com.velrivex.utils.dn.DnReq;
import com.velrivex.utils.transitions.TweenLite;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class AnimImageViewer extends View {

	public AnimImageViewer(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public AnimImageViewer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public AnimImageViewer(Context context) 
	{
		super(context);
		init(context);
	}

	/**
	 * All three constructors end here. The fling limits read from ViewConfiguration bound the
	 * release velocity in dispatchTouchEvent, and making the view clickable and focusable lets it
	 * receive the touch stream that dispatchTouchEvent consumes.
	 */
	private void init(Context context)
	{
		ViewConfiguration configuration = ViewConfiguration.get(context);
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		
		setClickable(true);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setDrawingCacheEnabled(false);
	}

	/** The browsers turn off a title bar; this viewer draws none, so it stays off. */
	public void setShowTitle(boolean show) {
	}

	/**
	 * When false, onDraw never paints the progress ring or the failure text for an image that is
	 * still loading or has failed.
	 */
	public void setIsDrawCircle(boolean newbiee){
		drawCircle = newbiee;
	}
	
	//外部添加的回调函数
	private OnLoadListener loadListener = null;
	private OnSwitchListener switchListener = null;	
	
	/**
	 * The two GIF callbacks are posted to the UI handler by startGif and GifParseListener, and in
	 * that code the image argument is passed as null.
	 */
	public interface OnLoadListener
	{
		void onProgress(int progress, int total);
		
		void onGifLoading(ImageStore.ImageInfo image);
		
		void onGifLoaded(ImageStore.ImageInfo image, boolean success);
	}
	
	/**
	 * Called by setSel, showNext and showPrevious after currentImage has moved to the new index,
	 * with the info of the new image and its position in images.
	 */
	public interface OnSwitchListener
	{
		void onSwitch(ImageStore.ImageInfo image, int index);
	}
	
	public void setLoadListener(OnLoadListener listener)
	{
		loadListener = listener;
	}
	
	public void setSwitchListener(OnSwitchListener listener)
	{
		switchListener = listener;
	}
	
	/**
	 * Ordered from least to most recently requested; loadImage moves hits to the end and evicts
	 * from the front, so it holds at most three entries. Loader threads iterate it, so every
	 * access locks on the list itself.
	 */
	private ArrayList<CacheImage> cacheImages = new ArrayList<CacheImage>(); 		//待缓存的图片	
	private int curIndex = 0; 							//当前图像索引
	/**
	 * Target length, in pixels, of the longer side of normally decoded bitmaps. It also decides
	 * when an image is large enough for a higher resolution decode and for the cloud-file deletion
	 * rule in decodeImage.
	 */
	private int maxDecodeSize = 640;					//解码的最大长度
	
	/**
	 * Holds only entries with a non-null path, because the loaders and GIF checks call startsWith
	 * and endsWith on info.path without a null check.
	 */
	private ArrayList<ImageStore.ImageInfo> images = new ArrayList<ImageStore.ImageInfo>();				//图片列表
	
	/**
	 * 设置立即加载的图片列表
	 * @param imageList
	 */
	public void setImages(ArrayList<ImageStore.ImageInfo> imageList)
	{
		// Entries are appended to whatever the list already holds rather than replacing it, and
		// entries without a path are dropped, so positions can differ from the positions in the
		// argument.
		int size = imageList.size();
		for(int i = 0; i < size; ++i)
		{
			ImageStore.ImageInfo info = imageList.get(i);
			if(info.path != null){
				images.add(info);
			}
		}
	}
	
	/**
	 * Same append-and-filter rule as the list overload: a null path is skipped and the remaining
	 * entries keep their relative order.
	 */
	public void setImages(ImageStore.ImageInfo[] imageList) 
	{
		int size = imageList.length;
		for(int i = 0; i < size; ++i)
		{
			ImageStore.ImageInfo info = imageList[i];
			if(info.path != null){
				images.add(info);
			}
		}
	}
	
	/**
	 * 设置立即加载的图片列表
	 */
	public void setImages(String[] imageList)
	{
		// Each non-null path is wrapped in a fresh ImageInfo with only path set, so isVideo and
		// isCloud keep whatever defaults ImageInfo gives them.
		int size = imageList.length;
		for(int i = 0; i < size; ++i)
		{
			String path = imageList[i];
			ImageStore.ImageInfo info = new ImageStore.ImageInfo();
			if(null != path){
				info.path = path;
				images.add(info);
			}
		}
	}
	
	private String cachePath;				//缓存路径
	
	/**
	 * Creates the downloader with a 50 * 1024 * 1024 = 52,428,800 byte cache limit. Until a
	 * downloader exists, isCachedUrl returns false for every URL, and decodeImage creates one
	 * lazily from whatever cachePath holds at that moment.
	 */
	public void setUrlImageCachePath(String path)
	{
		cachePath = path;
		downloader = new DnFile(cachePath, 50 * 1024 * 1024, 1);
	}
	
	private boolean showEndToast = true;				//显示已经到了边上提示
	
	public void setShowEndToast(boolean show)
	{
		showEndToast = show;
	}
	
	/**
	 * 回收内存
	 */
	public void recycle()
	{
		// Only drops the bitmap references, without calling recycle on them, and empties the
		// cache. Setting released makes both loader loops and the GIF loop exit, so startAt must
		// be called to clear the flag before images load again.
		synchronized(cacheImages)
		{
			for(int i = 0; i < cacheImages.size(); ++i)
			{
				CacheImage image = cacheImages.get(i);
				image.bitmap = null;
			}
			cacheImages.clear();
		}
		
		this.stopAnimations();
		released = true;
		
		stopGif();
	}	
	
	/**
	 * 启动加载
	 */
	public void startAt(int index)
	{
		// Clears released first, because the loader threads started by loadImage exit at once
		// while it is set.
		released = false;
		setSel(index);
	}
	
	/**
	 * 设置要显示的当前图片
	 * @param index
	 */
	public void setSel(int index)
	{
		// An out-of-range index is ignored, so curIndex and the shown image stay as they were.
		if(index < 0 || index >= images.size())
		{
			return;
		}

		// Any GIF playback belongs to the image being left, so its decoder is freed before the
		// index changes.
		stopGif();
		
		curIndex = index;
		// Only curIndex is stored while the view has no size; onSizeChanged calls setSel(curIndex)
		// again once the size is known.
		if(0 == viewWidth || 0 == viewHeight)
		{
			//画面未就绪
			return;
		}
		
		// Requesting the current image and both neighbours keeps the three-entry cache on the
		// window around curIndex; an out-of-range neighbour makes loadImage return null and
		// changes nothing.
		currentImage = loadImage(curIndex);
		
		loadImage(curIndex - 1);
		loadImage(curIndex + 1);
		
		// containerRect is the centred placeholder band computed in onSizeChanged, so a
		// still-loading image starts there before the loader fits it to its real size.
		currentImage.rect.set(containerRect);
		
		scale = 1.0f;
		
		if(currentImage.bitmap != null)
		{
			bitmapWidth = currentImage.bitmap.getWidth();
			bitmapHeight = currentImage.bitmap.getHeight();
			// scale is the on-screen width per bitmap pixel. For example, a 720 px wide
			// displayRect over a 640 px bitmap gives 1.125, and pinch and double tap multiply
			// bitmap sizes by it.
			scale = displayRect.width() / bitmapWidth;
			maxScale = this.computeFitScale(bitmapWidth, bitmapHeight);
			
			// Animation is tried only for a .gif source whose recorded size is at most 1000 in
			// both directions and whose local file path has been set by decodeImage; otherwise the
			// decoded still bitmap stays.
			if(currentImage.info.path.endsWith(".gif") || currentImage.info.path.endsWith(".GIF")){
				if(currentImage.width <= 1000 && currentImage.height <= 1000){
					if(null != currentImage.path){
						this.startGif(currentImage.path);
					}
				}
			}
		}
		
		if(this.switchListener != null){
			this.switchListener.onSwitch(currentImage.info, index);
		}
	}
	
	/**
	 * 更新当前图片
	 * @param bitmap
	 */
	public void setCurBitmap(Bitmap bitmap)
	{
		// Ignored when there is no bitmap or no current image. The old bitmap is recycled before
		// it is replaced, so callers must not keep using it.
		if(null == bitmap)
		{
			return;
		}
		
		if(null == currentImage)
		{
			return;
		}
		
		if(currentImage.bitmap != null)
		{
			currentImage.bitmap.recycle();
			currentImage.bitmap = null;
		}
		
		currentImage.bitmap = bitmap;
		bitmapWidth = currentImage.bitmap.getWidth();
		bitmapHeight = currentImage.bitmap.getHeight();
		
		// Measured against targetRect, which is where the image is heading, so the scale matches
		// the position the image will settle at.
		scale = targetRect.width() / bitmapWidth;
		maxScale = this.computeFitScale(bitmapWidth, bitmapHeight);
		
		{
			// Rebasing prevScale and prevSpan lets a pinch that is already running continue from
			// the new scale without a jump. postInvalidate allows the method to be called off the
			// UI thread.
			prevScale = scale;			
			prevSpan = currentSpan;
			postInvalidate();
		}		
	}
	
	public Bitmap getCurBitmap()
	{
		return (currentImage != null) ? currentImage.bitmap : null;
	}
	
	/**
	 * @return 返回当前图像
	 */
	public ImageStore.ImageInfo getCurImage()
	{
		return (currentImage != null) ? currentImage.info : null;
	}
	
	/**
	 * @return 返回图像列表
	 */
	public ArrayList<ImageStore.ImageInfo> getImages()
	{
		// Returns the live list, so changes made by the caller change what the viewer pages
		// through.
		return images;
	}
	
	/**
	 * @return 返回当前索引
	 */
	public int getCurSel()
	{
		return curIndex;
	}
	
	/**
	 * @return 返回当前图像数量
	 */
	public int getImageCount()
	{
		return images.size();
	}
	
	/**
	 * Assumes a current image exists. Clearing loaded and the bitmap makes loaderTask pick this
	 * entry again and run decodeImage, and setSel restarts the loader threads.
	 */
	public void reloadCurrent()
	{
		currentImage.loaded = false;
		if(currentImage.bitmap != null)
		{
			currentImage.bitmap.recycle();
			currentImage.bitmap = null;
		}
		setSel(curIndex);
	}
	
	
	/**
	 * These overrides store the listeners in the viewer's own fields instead of passing them to
	 * View, so clicks are reported only through clickRunnable and longPressRunnable driven by
	 * dispatchTouchEvent.
	 */
	private OnClickListener clickListener = null;
	private OnLongClickListener longClickListener = null;
	
	@Override
	public void setOnClickListener(OnClickListener listener)
	{
		clickListener = listener;
	}

	/**
	 * Invoked when a long press ends while zoomed past maxScale without a pinch, and by
	 * endScaleGesture, just before the image animates back to lastRect.
	 */
	private OnClickListener closeListener = null;
	public void setOnCloseClickListener(OnClickListener listener)
	{
		closeListener = listener;
	}
	
	@Override
	public void setOnLongClickListener(OnLongClickListener listener)
	{
		longClickListener = listener;
	}
	
	boolean drawCircle = true;
	
	/**
	 * 部分删除
	 */
	public void removeImage(int index)
	{
		// Out-of-range indices are ignored. Example: removing index 2 while entries 1 (current), 2
		// and 3 are cached drops entry 2 and renumbers entry 3 to 2.
		if(index < 0 || index >= images.size())
		{
			return;
		}		
		images.remove(index);		
		synchronized(cacheImages)
		{
			for(int i = 0; i < cacheImages.size(); ++i)
			{
				CacheImage cacheImage = cacheImages.get(i);
				// The current image is skipped here and removed after the loop, so setSel builds a
				// fresh record for whatever image then sits at curIndex.
				if(cacheImage != currentImage && cacheImage.index > index)
				{
					--cacheImage.index;
				}
				else if(cacheImage != currentImage && cacheImage.index == index)
				{
					// The loop index is stepped back because removal shifts the following entry
					// into slot i.
					cacheImages.remove(i);
					--i;
				}
			}
			
			if(currentImage != null)
			{
				cacheImages.remove(currentImage);
			}
		}
		
		// Keeps curIndex on the same image when an earlier one is removed; the clamp below covers
		// removal of the last image while it was current.
		if(index < curIndex)
		{
			--curIndex;
		}
		
		if(curIndex >= images.size())
		{
			curIndex = images.size() - 1;
		}
		
		// With an empty list currentImage becomes null, which makes onDraw draw nothing and
		// dispatchTouchEvent skip gesture handling.
		if(images.size() > 0)
		{
			setSel(curIndex);
		}
		else
		{
			currentImage = null;
			curIndex = 0;
			postInvalidate();
		}
	}
	
	public void showNext()
	{
		// An index past the end shows the end toast when enabled and leaves the viewer unchanged.
		int index = curIndex + 1;
		
		if(index < 0 || index >= images.size())
		{
			if(showEndToast)
			{
				showToast("\u5df2\u7ecf\u6ca1\u6709\u4e86");
			}
			return;
		}
		
		stopGif();
		
		// Neighbours are placed against the current displayRect before the index changes, so the
		// incoming image slides in from the side where it was drawn.
		layoutNeighbors();
		
		curIndex = index;
		if(0 == viewWidth || 0 == viewHeight)
		{
			//画面未就绪
			return;
		}
		
		//缩小当前图像以节省内存
		if(currentImage != null && currentImage.bitmap != null)
		{
			// The outgoing image may hold a high-resolution decode from a loader thread, so it is
			// shrunk to maxDecodeSize; the old bitmap is recycled only when scaling returned a
			// different object.
			if(currentImage.bitmap.getWidth() > maxDecodeSize || currentImage.bitmap.getHeight() > maxDecodeSize)
			{
				Bitmap bitmap = currentImage.bitmap;
				currentImage.bitmap = Utils.scaleBitmap(currentImage.bitmap, maxDecodeSize);
				if(bitmap != null && bitmap != currentImage.bitmap)
				{
					bitmap.recycle();
				}
			}
		}
		
		// Loading the old current image first and the new one second leaves the new one more
		// recent than the old, so a later eviction removes the far side of the window first.
		loadImage(index - 1);
		currentImage = loadImage(index);
		loadImage(index + 1);
		
		// A zero bitmap size marks an image that has not been decoded yet; the loader fills it in
		// when the decode finishes.
		bitmapWidth = 0;
		bitmapHeight = 0;
		
		scale = 1.0f;
		if(currentImage.bitmap != null)
		{
			bitmapWidth = currentImage.bitmap.getWidth();
			bitmapHeight = currentImage.bitmap.getHeight();
			
			// Uses the image's own rect because that rect, placed by layoutNeighbors or
			// preloadTask, is what is drawn at the moment of the switch.
			scale = currentImage.rect.width() / bitmapWidth;
			maxScale = this.computeFitScale(bitmapWidth, bitmapHeight);
		}
		
		// displayRect now refers to the same RectF object as currentImage.rect, so every later
		// change to displayRect also moves the cached record's rect.
		displayRect = currentImage.rect;
		targetRect.set(displayRect);
		// fitRect keeps the resting, fitted placement that release handling snaps back to when the
		// image has been shrunk below it.
		fitRect.set(targetRect);
		if(currentImage.bitmap != null)
		{
			fitRect(fitRect, currentImage.width, currentImage.height);
			if(currentImage.info.path.endsWith(".gif") || currentImage.info.path.endsWith(".GIF")){
				if(currentImage.width <= 1000 && currentImage.height <= 1000){
					if(null != currentImage.path){
						this.startGif(currentImage.path);
					}
				}
			}
		}
		
		// The clamps centre the target on any axis where the image is smaller than the view, so
		// the animation carries the incoming image from the side into the middle.
		clampVertical(targetRect);
		clampHorizontal(targetRect);
		
		{
			// The animation runs for animDuration (200 ms); preloadTask then refits the neighbour
			// rects so the next layoutNeighbors starts from fitted sizes.
			animateTo(targetRect, 2050, animDuration, preloadTask);
		}
		
		if(this.switchListener != null){
			this.switchListener.onSwitch(currentImage.info, index);
		}
	}	

	public void showPrevious()
	{
		// Mirror of showNext for the previous index: the same toast at the start of the list, the
		// same shrinking of the outgoing image, and the same animation into place.
		int index = curIndex - 1;
		
		if(index < 0 || index >= images.size())
		{
			if(showEndToast)
			{
				showToast("\u5df2\u7ecf\u6ca1\u6709\u4e86");
			}
			return;
		}
		
		stopGif();
		
		layoutNeighbors();
		
		curIndex = index;
		if(0 == viewWidth || 0 == viewHeight)
		{
			//画面未就绪
			return;
		}
		
		if(currentImage != null && currentImage.bitmap != null)
		{
			if(currentImage.bitmap.getWidth() > maxDecodeSize || currentImage.bitmap.getHeight() > maxDecodeSize)
			{
				Bitmap bitmap = currentImage.bitmap;
				currentImage.bitmap = Utils.scaleBitmap(currentImage.bitmap, maxDecodeSize);
				if(bitmap != null)
				{
					bitmap.recycle();
				}
			}
		}
		
		// The neighbour beyond the old current image is requested first, then the new current,
		// then the next previous one, so the new current again ends up more recent than the old.
		loadImage(index + 1);
		currentImage = loadImage(index);
		loadImage(index - 1);
				
		bitmapWidth = 0;
		bitmapHeight = 0;
		
		scale = 1.0f;
		if(currentImage.bitmap != null)
		{
			bitmapWidth = currentImage.bitmap.getWidth();
			bitmapHeight = currentImage.bitmap.getHeight();
			scale = currentImage.rect.width() / bitmapWidth;
			maxScale = this.computeFitScale(bitmapWidth, bitmapHeight);
		}
		
		displayRect = currentImage.rect;		
		targetRect.set(displayRect);
		fitRect.set(targetRect);		
		if(currentImage.bitmap != null)
		{
			fitRect(fitRect, currentImage.width, currentImage.height);
			if(currentImage.info.path.endsWith(".gif") || currentImage.info.path.endsWith(".GIF")){
				if(currentImage.width <= 1000 && currentImage.height <= 1000){
					if(null != currentImage.path){
						this.startGif(currentImage.path);
					}
				}
			}
		}
		
		clampVertical(targetRect);
		clampHorizontal(targetRect);

		{			
			animateTo(targetRect, 2050, animDuration, preloadTask);
		}
		
		if(this.switchListener != null){
			this.switchListener.onSwitch(currentImage.info, index);
		}
	}	
	
	/**
	 * 释放占用的内存资源
	 */
	public void release()
	{
		// Unlike recycle, this recycles every cached bitmap but keeps the cache entries, and it
		// also frees the velocity tracker. released stops the background loops.
		if(velocityTracker != null)
		{
			velocityTracker.recycle();
			velocityTracker = null;
		}
		
		synchronized(cacheImages)
		{
			for(int i = 0; i < cacheImages.size(); ++i)
			{
				CacheImage image = cacheImages.get(i);
				if(image.bitmap != null)
				{
					image.bitmap.recycle();
				}
				
				image.bitmap = null;
			}
		}
		
		this.stopAnimations();
		released = true;
	}	
	
	/**
	 * Starts at 3. When the bitmap tripled would still fit inside the view, the limit becomes 1.1
	 * times the smaller fill ratio. Example: a 200x100 bitmap on a 1080x1920 view gives min(5.94,
	 * 21.12) = 5.94.
	 */
	private float computeFitScale(int width, int height)
	{		
		float scale = 3.0f;
		int w = (int)(width * 3.0f);
		int h = (int)(height * 3.0f);
		if(w < getWidth() && h < getHeight())
		{
			float sx = ((float)getWidth() / width) * 1.10f;
			float sy = ((float)getHeight() / height) * 1.10f;
			scale = (sx < sy) ? sx : sy;
		}		
		return scale;
	}	
	
	/**
	 * 根据当前图像位置排列左右两张图像
	 */
	private void layoutNeighbors()
	{
		// Places each neighbour 10 px beyond the current image's edge, shifted by both images'
		// centring offsets. Example: view 1080, current 0..1080 and a 600 wide left neighbour give
		// a right edge of 0 - 0 - 10 - 240 = -250 and a left edge of -850.
		CacheImage leftImage = getLeftImage();
		if(leftImage != null)
		{
			float width = leftImage.rect.width();
			float left = (viewWidth - width) / 2;
			if(left < 0) left = 0;
			float dx = (viewWidth - displayRect.width()) / 2;
			if(dx < 0) dx = 0;
			leftImage.rect.right = displayRect.left - dx - 10 - left;
			leftImage.rect.left = leftImage.rect.right - width;
		}
		
		CacheImage rightImage = getRightImage();
		if(rightImage != null)
		{
			float width = rightImage.rect.width();
			float left = (viewWidth - width) / 2;
			if(left < 0) left = 0;
			float dx = (viewWidth - displayRect.width()) / 2;
			if(dx < 0) dx = 0;
			rightImage.rect.left = left + (dx + displayRect.right + 10);
			rightImage.rect.right = rightImage.rect.left + width;
		}
	}
	
	/**
	 * Linear search over at most three cached entries; returns null at the start of the list or
	 * when the neighbour has not been requested yet.
	 */
	private CacheImage getLeftImage()
	{
		int index = curIndex - 1;
		if(index >= 0 && index < images.size())
		{
			synchronized(cacheImages)
			{
				for(int i = 0; i < cacheImages.size(); ++i)
				{
					CacheImage image = cacheImages.get(i);
					if(image.index == index)
					{
						return image;
					}
				}
			}
		}
		return null;
	}
	
	private CacheImage getRightImage()
	{
		int index = curIndex + 1;
		if(index >= 0 && index < images.size())
		{
			synchronized(cacheImages)
			{
				for(int i = 0; i < cacheImages.size(); ++i)
				{
					CacheImage image = cacheImages.get(i);
					if(image.index == index)
					{
						return image;
					}
				}
			}
		}
		return null;
	}
	
	//////////////////////////////////////////////////////
	////////////////////缓存机制代码//////////////////////
	//////////////////////////////////////////////////////
	
	/**
	 * 正在缓存的图像
	 */
	private class CacheImage
	{
		public ImageStore.ImageInfo info;	//文件路径
		/**
		 * width and height record the source image size, swapped for 90 and 270 degree EXIF
		 * rotation, not the size of the possibly subsampled bitmap.
		 */
		public int width;
		public int height;
		public Bitmap bitmap;
		/**
		 * Local file the bitmap was decoded from, the downloaded copy for URLs. It stays null for
		 * videos and for failed downloads, which keeps GIF playback and higher-resolution decodes
		 * away from them.
		 */
		public String path;
		/**
		 * Position in images; removeImage renumbers it, and the loaders compare it with curIndex
		 * to decide whether the result is on screen.
		 */
		public int index;
		/**
		 * Set by a loader thread after each decode attempt whether or not it succeeded, so a
		 * failed image is not retried unless reloadCurrent clears it.
		 */
		public boolean loaded = false;	
		public RectF rect = new RectF();
		
		public ProgressDrawer progressDrawer = new ProgressDrawer();
	}
	
	private class ProgressDrawer
	{	
		/**
		 * Starting at 1 degree keeps a sliver of the progress arc visible before the first
		 * download progress arrives.
		 */
		private float sweepAngle = 1;
		private int backColor = 0xff444444;
		private int progressColor = 0xffffffff;
		private String text;
		private float strokeWidth = Utils.scaleWidthPx(10);
		private float radius = Utils.scaleWidthPx(45);
		private int textColor = 0xffffffff;
		private float textSize = Utils.scaleWidthPx(25);
		
		/**
		 * Once failure text has been set it replaces the ring for good, because nothing in the
		 * viewer clears the text again.
		 */
		public void draw(Canvas canvas, int centerX, int centerY)
		{
			if(text != null)
			{
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setColor(textColor);
				paint.setTextSize(textSize);
				// The text starts at the left edge of where the ring would be, 20 scaled pixels
				// below its bottom.
				canvas.drawText(text, centerX - radius, centerY + radius + Utils.scaleWidthPx(20), paint);
			}
			else
			{
				Paint paint = new Paint();			
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(strokeWidth);
				paint.setAntiAlias(true);
				paint.setColor(backColor);		
				canvas.drawCircle(centerX, centerY, radius, paint);	
				
				paint.setColor(progressColor);
				RectF rect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
				// The arc starts at 180 degrees, the left side of the ring, and grows clockwise
				// with the progress.
				canvas.drawArc(rect, 180, sweepAngle, false, paint);
			}
		}
		
		public void setProgress(float cur, float total)
		{
			// Example: 25 of 100 gives 90 degrees. With total 0 and cur above 0 the float quotient
			// is infinite and the int cast gives Integer.MAX_VALUE; with both 0 the NaN casts to
			// 0.
			sweepAngle = (int)(360 * cur / total);
		}
		
		public void setText(String text)
		{
			this.text = text;
		}
	}
	
	/**
	 * Posted to the UI handler by animateTo when a switch animation ends; it re-centres every
	 * decoded neighbour so its rect has the fitted size that layoutNeighbors measures.
	 */
	private Runnable preloadTask = new Runnable()
	{
		@Override
		public void run()
		{	
			synchronized(cacheImages)
			{
				for(int i = 0; i < cacheImages.size(); ++i)
				{
					CacheImage image = cacheImages.get(i);
					if(image == currentImage || image.bitmap == null)
					{
						continue;
					}
					
					fitRect(image.rect, image.width, image.height);
				}
			}
		}
	};
	
	/**
	 * Checked on every pass of the two loader loops and the GIF loop; recycle and release set it,
	 * and startAt clears it.
	 */
	private boolean released = false;	
	
	/**
	 * Set before the thread starts and cleared by the thread when its loop ends, so loadImage
	 * never runs two copies of loaderTask at once.
	 */
	private boolean loaderRunning = false;
	private Runnable loaderTask = new Runnable()
	{
		@Override
		public void run()
		{			
			while(!released)
			{
				//查找需要解码的任务
				CacheImage image = null;
				synchronized(cacheImages)
				{
					// Takes the first unloaded entry in least-recently-requested order; uncached
					// URLs are left for urlLoaderTask, which downloads them.
					for(CacheImage temp : cacheImages)
					{
						if(temp.loaded)
						{
							continue; 
						}
						
						//检查URL是否缓存
						if(temp.info.path.startsWith("http") && !isCachedUrl(temp.info.path))
						{
							continue;
						}
						
						image = temp;
						break;
					}
				}
				
				if(image == null)
				{
					//没有待解码任务时，按更高分辨率重新解码当前图片
					if(currentImage != null && currentImage.bitmap != null && (currentImage.width > maxDecodeSize || currentImage.height > maxDecodeSize))
					{
						String path = currentImage.path;
						if(path != null && !path.startsWith("http"))
						{
							boolean isGif = path.endsWith(".gif") || path.endsWith(".GIF");
							if(!isGif)
							{
								CacheImage curImage = currentImage;
								// decodeScaled budgets the decode to 40 percent of the maximum
								// heap; when it returns null the smaller bitmap is kept.
								Bitmap decoded = decodeScaled(path, 0.4f);
								curImage.bitmap = (decoded != null) ? decoded : curImage.bitmap;
								if(decoded != null)
								{
									// If the user switched images during the decode, the large
									// bitmap would sit in a neighbour slot, so it is scaled back
									// down to maxDecodeSize.
									if(currentImage == curImage)
									{
										bitmapWidth = currentImage.bitmap.getWidth();
										bitmapHeight = currentImage.bitmap.getHeight();
										scale = targetRect.width() / bitmapWidth;
										maxScale = computeFitScale(bitmapWidth, bitmapHeight);
										prevScale = scale;
										prevSpan = currentSpan;
										postInvalidate();
									}
									else
									{
										curImage.bitmap = Utils.scaleBitmapOptional(curImage.bitmap, maxDecodeSize, true);
									}
								}
								
								System.gc();
								
								//寻找是否有其他解码任务
								synchronized(cacheImages)
								{
									// This rescan does not skip uncached URLs, so a URL entry
									// found here is downloaded on this thread by decodeImage.
									for(CacheImage temp : cacheImages)
									{
										if(temp.loaded)
										{
											continue;
										}
										
										image = temp;
										break;
									}
								}
								
								// decodeImage kept the cloud image's file for this larger decode;
								// with the decode done the file is deleted.
								if(currentImage != null && currentImage.info != null && currentImage.info.isCloud)
								{
									new File(path).delete();
								}
							}
						}
					}
					
					// Ending the loop lets loaderRunning drop to false, so the next loadImage call
					// starts a fresh thread.
					if(image == null)
					{
						break;
					}
				}
				
				//解码当前任务
				if(image != null)
				{
					if(image.info != null)
					{
						if(image.bitmap == null)
						{
							// A bitmap already present, for example one supplied through
							// setCurBitmap, is kept instead of being decoded again.
							image.bitmap = decodeImage(image);
						}
						
						if(image.bitmap == null)
						{
							//显示失败提示
							if(image.info.path.startsWith("http"))
							{
								image.progressDrawer.setText("\u4e0b\u8f7d\u56fe\u7247\u5931\u8d25");
							}
							else
							{
								File file = new File(image.info.path);
								String extPath = Utils.getExternalStoragePath();
								if(image.info.path.startsWith(extPath) && !file.exists())
								{
									image.progressDrawer.setText("\u56fe\u7247\u5df2\u88ab\u5220\u9664");
								}
								else
								{
									image.progressDrawer.setText("\u52a0\u8f7d\u56fe\u7247\u5931\u8d25");
								}								
							}
							
						}
						
						if(image.bitmap != null)
						{
							// For the visible image, displayRect is resized around its current
							// left edge and targetRect is set to the centred fit, so the animation
							// grows the placeholder into place.
							if(image.index == curIndex)
							{
								bitmapWidth = image.bitmap.getWidth();
								bitmapHeight = image.bitmap.getHeight();
								fitRectRight(displayRect, image.width, image.height);
								
								fitRect(targetRect, image.width, image.height);
								scale = targetRect.width() / bitmapWidth;
								maxScale = computeFitScale(bitmapWidth, bitmapHeight);
															
								fitRect.set(targetRect);
								// animateTo is called here from the loader thread; the tweens then
								// move displayRect from where it is.
								animateTo(targetRect, 2050);	
								
								if(currentImage != null && currentImage.info != null){
									if(currentImage.info.path.endsWith(".gif") || currentImage.info.path.endsWith(".GIF")){
										// The GIF check reads the current image's path but the
										// decoded entry's size and file, which are the same entry
										// because image.index equals curIndex.
										if(image.width <= 1000 && image.height <= 1000){
											startGif(image.path);
										}
									}
								}
							}
							else
							{
								// Off-screen entries are only fitted; layoutNeighbors and onDraw
								// place them beside the current image later.
								fitRect(image.rect, image.width, image.height);
							}
						}
						
						System.gc();
					}
					
					image.loaded = true;
					// Redraw only for the visible image, which replaces its progress ring with the
					// bitmap or the failure text.
					if(image.index == curIndex)
					{
						postInvalidate();
					}
				}
			}
			
			loaderRunning = false;
		}
	};
	
	private boolean urlLoaderRunning = false;
	/**
	 * Counterpart of loaderTask for URLs that are not yet in the download cache; decodeImage
	 * downloads them on this thread, so slow downloads do not block local decodes.
	 */
	private Runnable urlLoaderTask = new Runnable()
	{
		@Override
		public void run()
		{			
			while(!released)
			{
				//查找需要解码的任务
				CacheImage image = null;
				synchronized(cacheImages)
				{
					for(CacheImage temp : cacheImages)
					{
						if(temp.loaded)
						{
							continue; 
						}
						
						//必须完全是URL
						if(!temp.info.path.startsWith("http"))
						{
							continue;
						}
						
						//检查URL是否缓存
						if(isCachedUrl(temp.info.path))
						{
							continue;
						}
						
						image = temp;
						break;
					}
				}
				
				if(image == null)
				{
					//没有待解码任务时，按更高分辨率重新解码当前图片
					if(currentImage != null && currentImage.bitmap != null && (currentImage.width > maxDecodeSize || currentImage.height > maxDecodeSize))
					{
						String path = currentImage.path;
						// The higher-resolution decode here is done only for URL sources, the
						// reverse of the loaderTask rule, so each image is redecoded by only one
						// of the two threads.
						if(path != null && currentImage.info.path.startsWith("http"))
						{
							boolean isGif = path.endsWith(".gif") || path.endsWith(".GIF");
							if(!isGif)
							{
								CacheImage curImage = currentImage;
								// path is the downloaded local file, so the larger decode reads
								// from disk and does not fetch the URL again.
								curImage.bitmap = decodeScaled(path, 0.4f);
								if(curImage.bitmap != null)
								{
									if(currentImage == curImage)
									{
										bitmapWidth = currentImage.bitmap.getWidth();
										bitmapHeight = currentImage.bitmap.getHeight();
										scale = targetRect.width() / bitmapWidth;
										maxScale = computeFitScale(bitmapWidth, bitmapHeight);											
										{
											prevScale = scale;												
											prevSpan = currentSpan;
											postInvalidate();
										}											
									}
									else
									{
										curImage.bitmap = Utils.scaleBitmapOptional(curImage.bitmap, maxDecodeSize, true);
									}
								}
								
								System.gc();
								
								//寻找是否有其他解码任务
								synchronized(cacheImages)
								{
									for(CacheImage temp : cacheImages)
									{
										if(temp.loaded)
										{
											continue;
										}
										
										image = temp;
										break;
									}
								}
								
								// Cloud downloads are deleted once the larger decode has used
								// them, as in loaderTask.
								if(currentImage.info.isCloud)
								{
									new File(path).delete();
								}
							}
						}
					}
					
					if(image == null)
					{
						break;
					}
				}
				
				//解码当前任务
				if(image != null)
				{
					if(image.info != null)
					{
						if(image.bitmap == null)
						{
							image.bitmap = decodeImage(image);
						}
						
						if(image.bitmap == null)
						{							
							//显示失败提示
							if(image.info.path.startsWith("http"))
							{
								image.progressDrawer.setText("\u4e0b\u8f7d\u56fe\u7247\u5931\u8d25");
							}
							else
							{
								image.progressDrawer.setText("\u52a0\u8f7d\u56fe\u7247\u5931\u8d25");
							}
						}
						
						if(image.bitmap != null)
						{
							if(image.index == curIndex)
							{
								bitmapWidth = image.bitmap.getWidth();
								bitmapHeight = image.bitmap.getHeight();
								// Same placement as in loaderTask: the left edge stays, and
								// targetRect becomes the centred fit the image animates to.
								fitRectRight(displayRect, image.width, image.height);
								
								fitRect(targetRect, image.width, image.height);
								scale = targetRect.width() / bitmapWidth;
								maxScale = computeFitScale(bitmapWidth, bitmapHeight);
															
								fitRect.set(targetRect);
								animateTo(targetRect, 2050);	
								
								if(currentImage != null && currentImage.info != null){
									if(currentImage.info.path != null){										
										if(currentImage.info.path.endsWith(".gif") || currentImage.info.path.endsWith(".GIF")){
											if(image.width <= 1000 && image.height <= 1000){
												startGif(image.path);
											}
										}
									}
								}
							}
							else
							{
								fitRect(image.rect, image.width, image.height);
							}
						}
						
						System.gc();
					}
					
					// Marked loaded even after a failed download, so the failure text stays until
					// reloadCurrent clears the flag.
					image.loaded = true;
					if(image.index == curIndex)
					{
						postInvalidate();
					}
				}
			}
			
			urlLoaderRunning = false;
		}
	};	
	
	/**
	 * 返回指定位置的图片
	 */
	private CacheImage loadImage(int index)
	{
		CacheImage curImage;
		
		// Out-of-range indices return null, which setSel, showNext and showPrevious rely on for
		// missing neighbours.
		if(index < 0 || index >= images.size())
		{
			return null;
		}
		
		synchronized(cacheImages)
		{
			ImageStore.ImageInfo info = images.get(index);		
			
			curImage = null;
			for(int i = 0; i < cacheImages.size(); ++i)
			{
				CacheImage temp = cacheImages.get(i);
				if(temp.index == index)
				{
					curImage = temp;
					break;
				}
			}
			
			// A cache hit moves the entry to the end of the list, making it the most recently
			// requested.
			if(curImage != null)
			{
				//刷新最近使用过的图片信息
				cacheImages.remove(curImage);
				cacheImages.add(curImage);				
			}
			else
			{
				//添加新图片信息
				if(cacheImages.size() >= 3)
				{
					CacheImage cacheImage = cacheImages.get(0);
					if(cacheImage.bitmap != null)
					{
						cacheImage.bitmap.recycle();
						cacheImage.bitmap = null;
					}
					cacheImages.remove(0);
				}
				
				curImage = new CacheImage();
				curImage.info = info;
				curImage.index = index;
				// A new entry starts in the centred placeholder band until its decode gives it a
				// real size.
				curImage.rect.set(containerRect);
				cacheImages.add(curImage);
			}
		}
		
		//启动解码任务
		startLoader();
		if(curImage != null && curImage.info.path.startsWith("http"))
		{
			startUrlLoader();
		}
		
		return curImage;
	}
	
	private DnFile downloader = null;
	
	private boolean isCachedUrl(String url)
	{
		// Without a downloader every URL counts as uncached, so loaderTask leaves URL entries to
		// urlLoaderTask.
		return (downloader != null) ? downloader.isCached(url) : false;
	}
	
	private void startLoader()
	{
		if(!loaderRunning)
		{
			loaderRunning = true;
			Thread thread = new Thread(loaderTask);
			thread.start();
		}
	}
	
	private void startUrlLoader()
	{
		// Unlike startLoader, the flag is set after start, so the new thread's first checks run
		// while the flag may still be false.
		if(!urlLoaderRunning)
		{
			Thread thread = new Thread(urlLoaderTask);
			thread.start();
			urlLoaderRunning = true;
		}
	}	
	
	/**
	 * 解码图片任务，仅由解码线程调用
	 * @param image
	 */
	private Bitmap decodeImage(final CacheImage image)
	{
		Bitmap bitmap = null;
		
		// Videos get a MINI_KIND thumbnail from ThumbnailUtils; no local path is recorded, so GIF
		// playback and the larger decode leave them alone.
		if(image.info.isVideo)
		{
			bitmap = ThumbnailUtils.createVideoThumbnail(image.info.path, MediaStore.Video.Thumbnails.MINI_KIND);
			if(bitmap != null)
			{
				image.width = bitmap.getWidth();
				image.height = bitmap.getHeight();
			}
			return bitmap;
		}		
		
		String path = image.info.path;
		// The download runs synchronously on the calling loader thread and returns the local file
		// path, or null on failure, which ends the decode.
		if(path.startsWith("http"))
		{
			if(downloader == null)
			{
				downloader = new DnFile(cachePath, 50 * 1024 * 1024, 1);
			}
			path = downloader.downloadSync(path, new DnReq.OnDnListener(){
				@Override
				public void onProgress(String url, int progress, int total)
				{					
					//下载可以在后台，但是只有前台才返回进度
					if(image.index == curIndex)
					{
						image.progressDrawer.setProgress(progress, total);						
						postInvalidate();
					}
				}
				
				@Override
				public void onFinished(String url, String localPath)
				{
				}
			});
		}
		
		if(path == null)
		{
			return null;			
		}
		
		image.path = path;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only pass fills outWidth, outHeight and outMimeType without allocating pixels,
		// and these become the entry's recorded size.
		options.inJustDecodeBounds = true;
		Utils.decodeImageFile(path, options, true);
		image.width = options.outWidth;
		image.height = options.outHeight;
		
		options.inJustDecodeBounds = false;		
		// Integer division of the longer side by maxDecodeSize. Example: 3000x2000 gives 3000 /
		// 640 = 4, about 750x500. Sources under 640 give 0, which BitmapFactory treats as 1.
		options.inSampleSize = (options.outHeight > options.outWidth ? options.outHeight : options.outWidth) / maxDecodeSize;
		bitmap = BitmapFactory.decodeFile(path, options);
		
		if(bitmap != null)
		{
			// A missing MIME type is treated as JPEG, so the EXIF rotation is still checked.
			boolean isJpeg = (options.outMimeType == null || options.outMimeType.equals("image/jpeg"));
			if(isJpeg)
			{
				int degrees = readExifRotation(path);		
				if(degrees != 0)
				{
					// For 90 or 270 degrees the recorded size is swapped, so a 4000x3000 source
					// rotated 90 degrees is fitted as 3000x4000.
					if(degrees % 180 != 0)
					{
						image.width = options.outHeight;
						image.height = options.outWidth;
					}
					
					Matrix matrix = new Matrix();
					matrix.setRotate(degrees);
					Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
					bitmap.recycle();				
					bitmap = b;
				}
			}
		}
		
		// For cloud images the local file, which is the downloaded file for URLs, is deleted after
		// decoding, unless a larger decode or GIF playback will still read it.
		boolean isGifSource = image.info.path.endsWith(".gif") || image.info.path.endsWith(".GIF");
		// Examples with maxDecodeSize 640: an 800x600 GIF keeps its file for playback, a 500x400
		// JPEG loses it, and a 2000x1500 JPEG keeps it for the larger decode.
		boolean fileNeeded = isGifSource ? (image.width <= 1000 && image.height <= 1000) : (image.width > maxDecodeSize || image.height > maxDecodeSize);
		if(image.info.isCloud && !fileNeeded)
		{
			new File(path).delete();
		}		
		
		if(bitmap != null)
		{
			// Final downscale to maxDecodeSize; the previous bitmap is recycled only when a new
			// object came back.
			Bitmap temp = Utils.scaleBitmapOptional(bitmap, maxDecodeSize, true);
			if(bitmap != null && bitmap != temp)
			{
				bitmap.recycle();
			}			
			
			bitmap = temp;
		}
		
		if(bitmap == null)
		{
			System.out.println("decode " + path + " fail");
		}
		
		return bitmap;		
	}
	
	/**
	 * 按可用内存的比例解码大图片
	 */
	public Bitmap decodeScaled(String path, float factor)
	{
		Bitmap bitmap = null;        
		
		// The heap share is divided by 4 bytes per pixel, its square root taken as a side length,
		// and the result halved. Example: a 256 MiB heap at 0.4 gives 26,843,545 pixels, sqrt
		// 5181, so 2590.
		int maxSize = (int)(Math.sqrt((int)(Runtime.getRuntime().maxMemory() * factor) / 4) / 2.0);
		int canvasSize;
		if(maxCanvasWidth < maxCanvasHeight)
		{
			canvasSize = maxCanvasWidth;
		}
		else
		{
			canvasSize = maxCanvasHeight;
		}
		
		// maxCanvas values come from the first onDraw and are 0 while unknown; in that case the
		// heap-based limit alone applies.
		if(canvasSize > 0 && maxSize > canvasSize)
		{
			maxSize = canvasSize;
		}
				
		System.out.println("maxSize:" + maxSize);
		
		BitmapFactory.Options options = new BitmapFactory.Options();	
		options.inJustDecodeBounds = true;
		// RGB_565 stays set for the real decode too, since the same options object is reused, and
		// it halves memory compared with ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		BitmapFactory.decodeFile(path, options);
				
		options.inJustDecodeBounds = false;		
		options.inSampleSize = (options.outWidth > options.outHeight ? options.outWidth : options.outHeight) / maxSize;
		// A source smaller than maxSize gives 0 from the division, so the sample size is raised to
		// 1.
		if(options.inSampleSize == 0)
		{
			options.inSampleSize = 1;
		}
		
		// Up to four attempts, each OutOfMemoryError raising the sample size by one; if all four
		// fail bitmap stays null and null is returned.
		for(int i = 0; i < 4; ++i)
		{
			try
			{
				bitmap = BitmapFactory.decodeFile(path, options);
			}
			catch(OutOfMemoryError e)
			{
				++options.inSampleSize;
				continue;
			}
			break;
		}
		
		if(bitmap != null)
		{
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			
			System.out.println("bitmap width:" + w);
			System.out.println("bitmap height:" + h);
			
			int size = (w > h ? w : h);
			// A second cap for when the subsampled bitmap still exceeds the canvas limit on its
			// longer side.
			if(canvasSize > 0 && size > canvasSize)
			{
				bitmap = Utils.scaleBitmap(bitmap, canvasSize);
			}
		}
				
		if(bitmap == null)
		{
			return null;
		}
		
		{		
			// The rotation is applied to the pixels only; the entry's width and height were
			// already swapped in decodeImage.
			boolean isJpeg = (options.outMimeType == null || options.outMimeType.equals("image/jpeg"));
			if(isJpeg)
			{
				int degrees = readExifRotation(path);		
				if(degrees != 0)
				{
					Matrix matrix = new Matrix();
					matrix.setRotate(degrees);
					
					Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
					bitmap.recycle();
				
					bitmap = b;
				}
			}
		}
		
		return bitmap;
	}
	
	
	/**
	 * 读取Exif中的旋转信息
	 * @param path
	 */
	public static int readExifRotation(String path)
	{
		// Any failure, such as a missing or unreadable file, gives 0, and orientations other than
		// the three plain rotations, mirrored ones included, also give 0.
		int degrees = 0;
		if(path != null)
		{
			try
			{
				ExifInterface exifInterface = new ExifInterface(path);
				int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				switch(orientation)
				{
				case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
				case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
				case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
				}
			}
			catch(Exception e)
			{				
			}
		}	
		return degrees;
	}
	
	
	//////////////////////////////////////////////////////
	////////////////////手势控制代码//////////////////////
	//////////////////////////////////////////////////////
	
	private RectF containerRect;
	private int viewWidth = 0;
	private int viewHeight = 0;
	private int bitmapWidth = 0;
	private int bitmapHeight = 0;
	private CacheImage currentImage = null;
	private Paint paint = new Paint();
	/**
	 * displayRect is what onDraw paints and the tweens move; targetRect is where gestures and
	 * animations want it to be; fitRect is the fitted resting placement.
	 */
	private RectF displayRect = new RectF();
	private RectF targetRect = new RectF();
	private RectF fitRect = new RectF();
	/**
	 * scale is on-screen width per bitmap pixel, and maxScale is the zoom limit from
	 * computeFitScale. pivotX and pivotY are fractions of displayRect kept under the fingers or
	 * the tap during a zoom.
	 */
	private float scale = 1.0f;
	private float maxScale = 3.0f;
	private float pivotX, pivotY;
	/**
	 * Maximum bitmap size the canvas can draw, read by reflection on the first draw; 0 means
	 * unknown, and decodeScaled then skips the canvas cap.
	 */
	private int maxCanvasWidth = 0;
	private int maxCanvasHeight = 0;
	private boolean drawn = false;
	/**
	 * Adds anti-aliasing and bitmap filtering to every draw on the canvas, so scaled bitmaps are
	 * smoothed.
	 */
	private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	
	@Override
	protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight)
	{
		super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
		
		// Zero sizes are ignored so the readiness checks keep blocking loading and drawing until
		// real dimensions arrive.
		if(newWidth > 0 && newHeight > 0)
		{
			this.stopAnimations();
			
			viewWidth = newWidth;
			viewHeight = newHeight;
			pivotX = 0.5f;
			pivotY = 0.5f;
			
			// The placeholder band is as wide as the view and 70 percent of the shorter side tall.
			// Example: 1080x1920 gives 756, top 582, band (0, 582, 1080, 1338).
			int width = (int)(newWidth * 0.7);
			if(width > newHeight * 0.7)
			{
				width = (int)(newHeight * 0.7);
			}
			int top = (newHeight - width) / 2;
			
			containerRect = new RectF(0, top, newWidth, top + width);
			// Repeats the switch that setSel skipped while the size was unknown, now with
			// containerRect in place.
			setSel(curIndex);
		}
	}
	
	private void queryMaxBitmapSize(Canvas canvas)
	{
		try
		{
			// Both getters are looked up by name, and any failure leaves both maxima at 0.
			Method getHeight = Canvas.class.getMethod("getMaximumBitmapHeight");
			Method getWidth = Canvas.class.getMethod("getMaximumBitmapWidth");
			Object h = (getHeight != null) ? getHeight.invoke(canvas) : null;
			Object w = (getWidth != null) ? getWidth.invoke(canvas) : null;
			maxCanvasHeight = (h != null) ? (int)h : 0;
			maxCanvasWidth = (w != null) ? (int)w : 0;
		}
		catch(Exception e)
		{
		}
	}
	
	//是否闲置中
	private boolean idle = true;
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		//首次绘制时查询画布支持的最大位图尺寸
		if(!drawn)
		{
			drawn = true;
			queryMaxBitmapSize(canvas);
		}
		
		// Nothing is drawn until the view has a size and there is a current image.
		if(0 == viewWidth || 0 == viewHeight || null == currentImage)
		{
			return;
		}
		
		paint.setAntiAlias(true);
		paint.setColor(0xff000000);
		canvas.setDrawFilter(drawFilter);
		
		if(currentImage.bitmap != null)
		{
			// A null source rect stretches the whole bitmap into displayRect, so scale and
			// position come only from that rect.
			canvas.drawBitmap(currentImage.bitmap, null, displayRect, paint);
		}		
		
		//左右有图像时，才绘制左右图像
		if(!idle)
		{
			// The left neighbour is drawn only when the current image's left edge has moved into
			// the view and left a gap.
			if(displayRect.left > 0)
			{
				CacheImage image = getLeftImage();
				if(image != null)
				{
					float width = image.rect.width();
					float left = (viewWidth - width) / 2;
					if(left < 0) left = 0;
					float dx = (viewWidth - displayRect.width()) / 2;
					if(dx < 0) dx = 0;
					// Same placement formula as layoutNeighbors, applied on every frame so the
					// neighbour follows the image being dragged.
					image.rect.right = displayRect.left - dx - 10 - left;
					image.rect.left = image.rect.right - width;
					if(image.bitmap != null)
					{
						canvas.drawBitmap(image.bitmap, null, image.rect, paint);
					}
				}
			}
			
			if(displayRect.right < viewWidth)
			{
				CacheImage image = getRightImage();
				if(image != null)
				{
					float width = image.rect.width();
					float left = (viewWidth - width) / 2;
					if(left < 0) left = 0;
					float dx = (viewWidth - displayRect.width()) / 2;
					if(dx < 0) dx = 0;
					image.rect.left = left + (dx + displayRect.right + 10);
					image.rect.right = image.rect.left + width;
					if(image.bitmap != null)
					{
						canvas.drawBitmap(image.bitmap, null, image.rect, paint);
					}
				}
			}
		}

		// Shows the progress ring, or the failure text, while the current entry is still unloaded
		// or has no bitmap.
		if(drawCircle && (!currentImage.loaded || currentImage.bitmap == null))
		{
			//当当前页数据未就绪时
			currentImage.progressDrawer.draw(canvas, (int)(currentImage.rect.left + currentImage.rect.width() / 2), (int)(currentImage.rect.top + currentImage.rect.height() / 2));
		}
	}
	
	//--------------------------------------以下为手势操作相关代码-----------------------------------
	
	private int minFlingVelocity;//拖动最小速度
	/**
	 * Velocities in pixels per second; the release handling caps the measured velocity at the
	 * maximum and ignores flings below the minimum.
	 */
	private int maxFlingVelocity;//拖动最大速度
	
	//用以识别双击的点击次数
	private long tapCount = 0;
	
	private boolean doubleClicked = false;
	/**
	 * longPressed is set by longPressRunnable after a second of holding; pinchUsed records that a
	 * second pointer went down or up, and the long-press release uses it to choose between closing
	 * and clamping.
	 */
	private boolean longPressed = false;
	private boolean pinchUsed = false;
	/**
	 * The rect last set by setDisplayRect or setRectWithVelocity; endScaleGesture and the
	 * long-press close path animate back to it.
	 */
	RectF lastRect = new RectF();
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{	
		//画面未初始化完成
		if(0 == viewWidth || 0 == viewHeight)
		{
			return super.dispatchTouchEvent(event);
		}
		
		if(null == currentImage)
		{
			return super.dispatchTouchEvent(event);
		}
		
		// One tracker collects the whole gesture and is recycled on release, so the fling velocity
		// covers only the current touch sequence.
		if(velocityTracker == null)
		{
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		
		// getAction is not masked, so second-pointer constants such as ACTION_POINTER_2_DOWN,
		// which carry the pointer index in their high bits, can be matched directly.
		final int action = event.getAction();
		int x = (int)event.getX();
		int y = (int)event.getY();
		
		if(action == MotionEvent.ACTION_POINTER_2_DOWN || action == MotionEvent.ACTION_POINTER_2_UP){
			this.pinchUsed = true;
		}
		
		// Any touch makes the view non-idle, which lets onDraw paint neighbours while the image is
		// dragged.
		idle = false;
		
		switch(action)
		{		
		case MotionEvent.ACTION_DOWN: 
			invalidate();
			pinching = false;
			dragging = false;
			clickPending = true;
			downX = x;
			downY = y;
			
			// A new press cancels a pending single click, which is how a second tap within 200 ms
			// turns into a double tap instead.
			handler.removeCallbacks(clickRunnable);
			// A new tap sequence starts when none is running or the previous one began 500 ms or
			// more ago; lastClickTime marks the start of the sequence.
			if(tapCount == 0 || System.currentTimeMillis() - lastClickTime >= 500)
			{
				tapCount = 0;
				lastClickTime = System.currentTimeMillis();
			}
			
			this.handler.removeCallbacks(longPressRunnable);
			this.longPressed = false;
			// Arms the long press for 1000 ms; a new press cancels any earlier one first.
			this.handler.postDelayed(longPressRunnable, 1000);
			
			break;
			
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_2_DOWN:
			invalidate();
			break;
			
		case MotionEvent.ACTION_MOVE:
			velocityTracker.addMovement(event);
			
			// Movement stops any running animation, so the drag continues from where displayRect
			// is now instead of fighting the tweens.
			this.stopAnimations();
			
			if(event.getPointerCount() == 1)
			{
				//拖动图像
				pinching = false;
				if(dragging)
				{
					float dx = x - downX;
					float dy = y - downY;
					
					// Moving more than touchSlop from the press point cancels the pending click
					// and the tap sequence, so a drag never counts as a tap.
					if(Math.abs(dx) > this.touchSlop || Math.abs(dy) > this.touchSlop){
						clickPending = false;
						tapCount = 0;
					}
					
					targetRect.left = startRect.left + dx;
					targetRect.right = startRect.right + dx;
					targetRect.top = startRect.top + dy;
					targetRect.bottom = startRect.bottom + dy;
					
					//仅当图像高度大于屏幕高度时限制拖动范围
					if(targetRect.height() > viewHeight)
					{
						if(targetRect.top >= viewHeight * 0.1f)
						{
							targetRect.top = viewHeight * 0.1f;
							targetRect.bottom = targetRect.top + displayRect.height();
						}
						if(targetRect.bottom <= viewHeight - viewHeight * 0.1f)
						{
							targetRect.bottom = viewHeight - viewHeight * 0.1f;
							targetRect.top = targetRect.bottom - displayRect.height();
						}
					}
					else
					{
						clampVertical(targetRect);
					}
					
					displayRect.set(targetRect);
				}
				
				// The first move only records the anchor and the start rect, so the image moves
				// from the second move onward, measured from this point.
				if(!dragging)
				{		
					float dx = x - downX;
					float dy = y - downY;
					
					if(Math.abs(dx) > this.touchSlop || Math.abs(dy) > this.touchSlop){
						clickPending = false;
						tapCount = 0;
					}
					
					downX = x;
					downY = y;
					dragging = true;
					startRect.set(displayRect);
					dragStartTime = System.currentTimeMillis();
				}			
			}
			else
			{
				//缩放图像
				clickPending = false;
				dragging = false;
				
				// Only the first two pointers count; further fingers do not change the zoom.
				final int x1 = (int)event.getX(0);
				final int y1 = (int)event.getY(0);
				final int x2 = (int)event.getX(1);
				final int y2 = (int)event.getY(1);				
				
				float w = Math.abs(x1 - x2);
				float h = Math.abs(y1 - y2);
				// The span is the larger of the horizontal and vertical finger distance, not the
				// straight-line distance.
				currentSpan = w > h ? w : h;
				
				if(pinching)
				{
					// Example: prevScale 1, prevSpan 300 and span 450 give 1.5, so a 640x480
					// bitmap becomes 960x720, placed so the pivot fraction of startRect stays
					// fixed.
					scale = prevScale * currentSpan / prevSpan;
					int width = (int)(scale * bitmapWidth);
					int height = (int)(scale * bitmapHeight);					
										
					targetRect.left = startRect.left + (int)((startRect.width() - width) * pivotX);
					targetRect.right = targetRect.left +  width;					
					targetRect.top = startRect.top + (int)((startRect.height() - height) * pivotY);
					targetRect.bottom = targetRect.top + height;						
					
					clampVertical(targetRect);	
										
					displayRect.set(targetRect);
				}						
				
				// The first two-finger move records the base span, scale and rect, and takes the
				// finger midpoint as pivot fractions of displayRect.
				if(!pinching)
				{
					pinching = true;
					prevSpan = currentSpan;
					prevScale = scale;
					
					startRect.set(displayRect);
										
					int xx = x1 < x2 ? x1 : x2;
					float centerX = xx + w / 2.0f - displayRect.left;
					int yy = y1 < y2 ? y1 : y2;
					float centerY = yy + h / 2.0f - displayRect.top;
					
					pivotX = centerX / displayRect.width();
					pivotY = centerY / displayRect.height();					
				}					
			}
			
			invalidate();
			break;
			
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_POINTER_2_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			final long nowTime = System.currentTimeMillis();
			int dir = 0;
			if(dragging)
			{
				// Fast swipes are under 200 ms and must cover more than 6 percent of the width
				// (64.8 px on a 1080 px view) to switch images.
				long time = nowTime - dragStartTime;
				dragStartTime = System.currentTimeMillis();
				float dx = x - downX;
				
				//图片被拖出屏幕时切换到下一张
				if(Math.abs(dx) > viewWidth * 0.06)
				{					
					//手势太快时切换到下一张或上一张
					if(time < 200)
					{
						//未放大或已经到边上时才切换
						if((displayRect.width() <= viewWidth && displayRect.height() <= viewHeight) ||
							(targetRect.right <= viewWidth && dx < 0) || (targetRect.left >= 0 && dx > 0))
						{
							// A positive dx means the finger moved right, which goes to the
							// previous image; dir records 1 or -1 so that no fling and no click
							// follow a switch.
							if(dx > 0)
							{
								if(curIndex > 0)
								{
									showPrevious();
									dir = 1;
								}
								else
								{
									if(showEndToast)
									{
										showToast("\u5df2\u7ecf\u6ca1\u6709\u4e86");
									}
								}								
							}
							else
							{
								if(curIndex < images.size() - 1)
								{
									showNext();
									dir = -1;
								}
								else
								{
									if(showEndToast)
									{
										showToast("\u5df2\u7ecf\u6ca1\u6709\u4e86");
									}
								}
							}
						}		
					}
					else
					{
						//已经有几分之一露出就直接切到下一张
						if(displayRect.right < viewWidth / 2)
						{
							// Slow drags switch by position: next when the image's right edge is
							// left of mid-view, previous when its left edge is at or past it; on a
							// 1080 px view that is 540.
							if(curIndex < images.size() - 1)
							{
								showNext();
								dir = -1;
							}
							else
							{
								if(showEndToast)
								{
									showToast("\u5df2\u7ecf\u6ca1\u6709\u4e86");
								}
							}							
						}
						else if(displayRect.left >= viewWidth / 2)
						{
							if(curIndex > 0)
							{
								showPrevious();
								dir = 1;
							}
							else
							{
								if(showEndToast)
								{
									showToast("\u5df2\u7ecf\u6ca1\u6709\u4e86");
								}
							}
						}
					}
				}
				
				if(dir == 0)
				{
					// Velocity is in pixels per second, capped at maxFlingVelocity; a quarter of
					// it becomes the offset. Example: 4000 px/s pushes the target 1000 px when
					// above the minimum.
					velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
					int velocityX = (int)velocityTracker.getXVelocity() / 4;
					int velocityY = (int)velocityTracker.getYVelocity() / 4;
					// Images shorter than the view get no vertical fling, since clampVertical
					// would centre them anyway.
					if(targetRect.height() < viewHeight)
					{
						velocityY = 0;
					}
					if(Math.max(Math.abs(velocityX), Math.abs(velocityY)) > minFlingVelocity)
					{
						targetRect.offset(velocityX, velocityY);
					}
					
				
					// This value goes to animateTo's type argument, not its duration; it becomes
					// 2050 only when the target covers the whole view.
					int duration = 18;
					if(targetRect.right >= viewWidth && targetRect.left <= 0 && targetRect.top <= 0 && targetRect.bottom >= viewHeight)
					{
						//全屏时纵向必须居中
						//并且另一侧必须顶着边缘
						duration = 2050;
					}
	
					// Clamping after the fling offset keeps the image either centred or with its
					// edges flush with the view.
					clampVertical(targetRect);
					clampHorizontal(targetRect);
					
					animateTo(targetRect, duration);
				}
				else
				{
					// A switch ends the tap sequence, so the release that switched images never
					// counts toward a double tap.
					tapCount = 0;
				}							
			}
			
			if(clickPending)
			{				
				++tapCount;
				if(tapCount >= 2)
				{
					tapCount = 0;
					if(System.currentTimeMillis() - lastClickTime < 500)
					{
						//双击
						doubleClicked = true;
						System.out.println("double click");
						handler.removeCallbacks(clickRunnable);

						float toScale = 1.0f;
						boolean fullScreen = false;
						// An image that fits in the view zooms to three times its displayed size,
						// capped at maxScale. Example: 1080 shown over 640 pixels gives 5.06,
						// capped at 3, so it becomes 1920 wide.
						if(displayRect.width() <= viewWidth && displayRect.height() <= viewHeight)
						{
							fullScreen = true;
							toScale = displayRect.width() * 3 / bitmapWidth;
							if(toScale > maxScale)
							{
								toScale = maxScale;
							}
						}
						
						if(fullScreen)
						{
							scale = toScale;
							// The tap point becomes the pivot, so the point under the finger stays
							// in place while the image grows.
							float centerX = x - displayRect.left;
							float centerY = y - displayRect.top;
							pivotX = centerX / displayRect.width();
							pivotY = centerY / displayRect.height();
							
							int width = (int)(scale * bitmapWidth);
							int height = (int)(scale * bitmapHeight);							
		
							targetRect.left = displayRect.left + (int)((displayRect.width() - width) * pivotX);
							targetRect.right = targetRect.left +  width;					
							targetRect.top = displayRect.top + (int)((displayRect.height() - height) * pivotY);
							targetRect.bottom = targetRect.top + height;	
														
							clampVertical(targetRect);	
							clampHorizontal(targetRect);
							animateTo(targetRect, 2050, animDuration, null);
						}
						else
						{
							// An image larger than the view returns to the fitted size, and scale
							// is recomputed from that width.
							fitRect(targetRect, bitmapWidth, bitmapHeight);
							scale = targetRect.width() / bitmapWidth;
							animateTo(targetRect, 2050, animDuration, null);
						}						
					}
				}
			
				else
				{
					if(System.currentTimeMillis() - lastClickTime < 500)
					{
						//双击第一次
						if(dir == 0)
						{
							// The single click is delayed 200 ms so that a second press, which
							// removes clickRunnable, can turn it into a double tap; no click fires
							// after a switch.
							handler.postDelayed(clickRunnable, 200);
						}
					}
				}
			}
			
			// Zoom limits are enforced only on a final up or cancel, so lifting one of two pinch
			// fingers keeps the zoom.
			if(action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)
			{
				if(this.longPressed)
				{
					//长按结束后恢复缩放
					this.longPressed = false;
					if(null != this.lastRect){

						// After a long press, a zoom past maxScale without a pinch closes the
						// viewer: the close listener runs and the image returns to lastRect.
						if(this.scale > this.maxScale&&!this.pinchUsed	)
						{
							this.scale = this.maxScale;
							this.idle = true;
							if(null != this.closeListener){
								this.closeListener.onClick(this);
							}
							this.animateTo(this.lastRect,2050);
						}
						else if(this.scale > this.maxScale)
						{
							// With a pinch in the gesture, the zoom is clamped to maxScale around
							// the last pivot instead, and the flag is cleared for the next
							// gesture.
							this.pinchUsed = false;//恢复缩放标记
							
							float scale = this.maxScale;
							
							this.scale = scale;
							int width = (int)(this.scale * bitmapWidth);
							int height = (int)(this.scale * bitmapHeight);
	
							this.targetRect.left = this.startRect.left + (int)((startRect.width() - width) * pivotX);
							this.targetRect.right = targetRect.left +  width;					
							this.targetRect.top = this.startRect.top + (int)((startRect.height() - height) * pivotY);
							this.targetRect.bottom = targetRect.top + height;	

							this.clampVertical(targetRect);  
							this.animateTo(this.targetRect,2050, this.animDuration,null);
						}
					}else if(targetRect.width() < fitRect.width() || targetRect.height() < fitRect.height())
					{
						targetRect.set(fitRect);
						scale = fitRect.width() / bitmapWidth;
						animateTo(targetRect, 2050);
					}
					else if(scale > maxScale)
					{
						float scale = this.maxScale;
						
						this.scale = scale;
						int width = (int)(this.scale * bitmapWidth);
						int height = (int)(this.scale * bitmapHeight);
						
						this.targetRect.left = this.startRect.left + (int)((startRect.width() - width) * pivotX);
						this.targetRect.right = targetRect.left +  width;					
						this.targetRect.top = this.startRect.top + (int)((startRect.height() - height) * pivotY);
						this.targetRect.bottom = targetRect.top + height;	
						
						clampVertical(targetRect);  

						this.animateTo(this.targetRect,2050, this.animDuration,null);
					}
				}
			}
			
			// Gesture state and the tracker are reset on every release path so the next touch
			// starts clean.
			pinching = false;			
			dragging = false;

			invalidate();			
			clickPending = false;
			
			if(velocityTracker != null)
			{
				velocityTracker.recycle();
				velocityTracker = null;
			}			
			
			break;
			
		default:
			break;
		}
		
		return super.dispatchTouchEvent(event);
	}
	
	/**
	 * Places the image directly without animation and records lastRect as the spot that
	 * endScaleGesture and the long-press close path later return to.
	 */
	public void setDisplayRect(float left, float top, float right, float bottom){
		targetRect.left = left;
		targetRect.top = top;
		targetRect.right = right;
		targetRect.bottom = bottom;
		displayRect.set(targetRect);
		this.lastRect.set(targetRect);
	}
	
	public void setRectWithVelocity(float left, float top, float right, float bottom){
		// Clearing the flag makes the next fitRectRight call from a loader leave displayRect where
		// this method put it.
		this.skipNextLayout = false;
		
		targetRect.left = left;
		targetRect.top = top;
		targetRect.right = right;
		targetRect.bottom = bottom;
		displayRect.set(targetRect);
		this.lastRect.set(targetRect);
		
		this.invalidate();
		
		if(velocityTracker == null)
		{
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
		
		// After the placement the same snap rules as a release apply: back to fitRect when smaller
		// than fitted, or down to maxScale when zoomed further.
		if(targetRect.width() < fitRect.width() || targetRect.height() < fitRect.height())
		{
			targetRect.set(fitRect);
			scale = fitRect.width() / bitmapWidth;
			animateTo(targetRect, 2050);
		}
		else if(scale > maxScale)
		{
			float scale = this.maxScale;
						
			this.scale = scale;
			int width = (int)(this.scale * bitmapWidth);
			int height = (int)(this.scale * bitmapHeight);

			this.targetRect.left = this.startRect.left + (int)((startRect.width() - width) * pivotX);
			this.targetRect.right = targetRect.left +  width;					
			this.targetRect.top = this.startRect.top + (int)((startRect.height() - height) * pivotY);
			this.targetRect.bottom = targetRect.top + height;	
			this.clampVertical(targetRect);  
			this.animateTo(this.targetRect,2050, this.animDuration,null);
		}
	}
	
	public void endScaleGesture(){
		// Sets idle so the neighbours disappear, notifies the close listener, and animates back to
		// lastRect before resetting gesture state like a release.
		if(null != this.lastRect)
		{
			this.idle = true;
			if(null != this.closeListener){
				this.closeListener.onClick(this);
			}
			this.animateTo(this.lastRect,2050);
		}
		pinching = false;			
		dragging = false;

		invalidate();			
		clickPending = false;
		
		if(velocityTracker != null)
		{
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
	
	private float downX = 0;
	private float downY = 0;
	/**
	 * prevSpan and prevScale are the pinch baseline, and startRect is displayRect when the drag or
	 * pinch began; all are reset on each new drag or pinch.
	 */
	private float prevSpan = 0;
	private float currentSpan = 0;
	private float prevScale = 0;
	private RectF startRect = new RectF();
	private boolean pinching = false;
	private boolean dragging = false;
	/**
	 * True from press until the finger moves past touchSlop, a second finger pinches, or the
	 * gesture ends; only then can a tap or long click be reported.
	 */
	private boolean clickPending = false;		//单击缓存
	private long dragStartTime = 0;
	private long lastClickTime = 0;
	
	private VelocityTracker velocityTracker = null;		//拖动速度检测
	
	/**
	 * Posted 200 ms after a first tap; a second press within that time removes it, so the click
	 * listener hears only single taps.
	 */
	private Runnable clickRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if(clickListener != null)
			{
				clickListener.onClick(AnimImageViewer.this);
			}
		}
	};
	
	/**
	 * Runs 1000 ms after a press. longPressed is set in every case, but the long-click listener is
	 * called only while the finger has not moved past touchSlop.
	 */
	private Runnable longPressRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			longPressed = true;
			
			if(longClickListener != null && clickPending)
			{
				longClickListener.onLongClick(AnimImageViewer.this);
			}			
		}
	};
	
	private int touchSlop = Utils.scaleWidthPx(10);		//最小识别移动距离
	
	/**
	 * A 240 px source spans the device's short side. Example: short side 1080, bitmap 480x360 on a
	 * 1080x1920 view gives 2160x1620, too big, so ratio 1.333 > 0.5625 gives 1080x810 at top 555.
	 */
	private void fitRect(RectF rect, int bitmapWidth, int bitmapHeight)
	{
		int width = getShortSide() * bitmapWidth / 240;
		int height = getShortSide() * bitmapHeight / 240;
		float bitmapRatio = (float)width / height;
		float containerRatio = (float)viewWidth / viewHeight;
		
		//若图像尺寸超过容器，则按容器比例重新调整图像尺寸
		if(width >= viewWidth || height >= viewHeight)
		{
			if(bitmapRatio > containerRatio)
			{
				width = viewWidth;
				height = (int)(viewWidth / bitmapRatio);
			}
			else
			{
				height = viewHeight;
				width = (int)(viewHeight * bitmapRatio);
			}
		}
		
		rect.left = (viewWidth - width) / 2;
		rect.right = rect.left + width;
		rect.top = (viewHeight - height) / 2;
		rect.bottom = rect.top + height;
	}
	
	private int getShortSide()
	{
		return Utils.getShortSide();
	}

	/**
	 * True means the next fitRectRight applies the layout; false, set by setRectWithVelocity,
	 * makes that call skip once and re-arm the flag.
	 */
	boolean skipNextLayout = true;
	//保持左边不变，只调整右、上、下边
	private void fitRectRight(RectF rect, int bitmapWidth, int bitmapHeight)
	{
		// Same size rule as fitRect, but the left edge is kept and only the right edge and the
		// vertical placement change.
		if(!this.skipNextLayout){
			this.skipNextLayout = true;
		}else{
			int width = getShortSide() * bitmapWidth / 240;
			int height = getShortSide() * bitmapHeight / 240;
			
			float bitmapRatio = (float)width / height;
			float containerRatio = (float)viewWidth / viewHeight;
			
			//若图像尺寸超过容器，则按容器比例重新调整图像尺寸
			if(width >= viewWidth || height >= viewHeight)
			{
				if(bitmapRatio > containerRatio)
				{
					width = viewWidth;
					height = (int)(viewWidth / bitmapRatio);
				}
				else
				{
					height = viewHeight;
					width = (int)(viewHeight * bitmapRatio);
				}
			}
			
			rect.right = rect.left + width;
			rect.top = (viewHeight - height) / 2;
			rect.bottom = rect.top + height;
		}
	}
	
	/**
	 * A shorter image is centred; a taller one is moved until neither edge leaves a gap. Example:
	 * view 1920, height 2400 with top 100 moves to top 0, bottom 2400.
	 */
	private void clampVertical(RectF rect)
	{
		float height = rect.height();
		
		if(rect.height() < viewHeight)
		{
			rect.top = (viewHeight - height) / 2;
			rect.bottom = rect.top + height;
		}
		else
		{
			if(rect.top > 0)
			{
				rect.top = 0;
				rect.bottom = rect.top + height;
			}
			if(rect.bottom < viewHeight)
			{
				rect.bottom = viewHeight;
				rect.top = rect.bottom - height;
			}
		}
	}
	
	/**
	 * Horizontal counterpart of clampVertical: narrower images are centred, and wider ones are
	 * pushed until no gap shows at the left or right edge.
	 */
	private void clampHorizontal(RectF rect)
	{
		float width = rect.width();
		
		if(rect.width() < viewWidth)
		{
			rect.left = (viewWidth - width) / 2;
			rect.right = rect.left + width;
		}
		else
		{
			if(rect.left > 0)
			{
				rect.left = 0;
				rect.right = rect.left + width;
			}
			if(rect.right < viewWidth)
			{
				rect.right = viewWidth;
				rect.left = rect.right - width;
			}
		}
	}	
	
	/**
	 * Each tween drives one edge of displayRect, so moves and size changes animate together.
	 */
	private TweenLite xAnim = new TweenLite();
	private TweenLite yAnim = new TweenLite();
	private TweenLite rightAnim = new TweenLite();
	private TweenLite bottomAnim = new TweenLite();
	/**
	 * Only one animation thread runs at a time; a call to animateTo while it runs just restarts
	 * the four tweens, which the running thread then follows.
	 */
	private boolean animating = false;
	private Runnable animEndAction = null;
	
	private Handler handler = new Handler();	
	
	private int animDuration = 200;				//动画持续时间
	
	private void animateTo(RectF thisRect, int type)
	{
		animateTo(thisRect, type, animDuration, null);
	}
	
	private void animateTo(RectF thisRect, int type, int duration, Runnable endAction)
	{
		// Any end action from an animation still running is replaced, so only the last caller's
		// action runs.
		this.animEndAction = endAction;
		
		xAnim.stop();
		yAnim.stop();
		rightAnim.stop();
		bottomAnim.stop();
		// Each tween starts from displayRect's current edge, so an interrupted animation continues
		// smoothly from where it stopped.
		xAnim.init(displayRect.left, thisRect.left, duration);
		yAnim.init(displayRect.top, thisRect.top, duration);
		rightAnim.init(displayRect.right, thisRect.right, duration);
		bottomAnim.init(displayRect.bottom, thisRect.bottom, duration);
		xAnim.setType(type);
		yAnim.setType(type);
		rightAnim.setType(type);
		bottomAnim.setType(type);
		
		if(!animating)
		{
			Thread thread = new Thread(animRunnable);
			thread.start();
			animating = true;
		}
	}
	
	private Runnable animRunnable = new Runnable()
	{
		@Override
		public void run()
		{			
			// The loop ends as soon as any one tween reports finished; each step writes
			// displayRect off the UI thread and requests a redraw about every 17 ms.
			while(!xAnim.isFinished() && !yAnim.isFinished() && !rightAnim.isFinished() && !bottomAnim.isFinished())
			{
				displayRect.left = xAnim.getValue();
				displayRect.top = yAnim.getValue();
				displayRect.right = rightAnim.getValue();
				displayRect.bottom = bottomAnim.getValue();
				postInvalidate();
				try
				{
					Thread.sleep(17);
				}
				catch (InterruptedException e)
				{
					break;
				}
			}
			animating = false;
			
			// The end action is posted to the UI handler, so preloadTask runs on the main thread.
			if(null != animEndAction)
			{
				handler.post(animEndAction);				
			}
		}
	};
	
	private void stopAnimations()
	{
		// Stopping the tweens affects the condition animRunnable loops on, and a drag or resize
		// relies on this to take over displayRect.
		xAnim.stop();
		yAnim.stop();
		rightAnim.stop();
		bottomAnim.stop();		
	}
	
	private void showToast(String text)
	{
		// Shown centred in the window.
		Toast toast = Toast.makeText(this.getContext(), text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	//////////////////////////////////////////////////////
	////////////////////GIF播放代码///////////////////////
	//////////////////////////////////////////////////////
	
	private GifDecoder gifDecoder = null;
	
	/**
	 * Each listener remembers its own decoder, so results from a decoder replaced by a later
	 * startGif or stopGif are ignored.
	 */
	private class GifParseListener implements GifAction
	{
		public GifDecoder decoder = null;
		
		@Override
		public void onParseResult(final boolean success, int index)
		{
			//解码已经失败或失效则忽略
			if(decoder != gifDecoder)
			{
				return;
			}
			
			//操作失败
			if(loadListener != null && index == -1)
			{
				// The loaded callback is forwarded only for results with index -1, and it is
				// posted to the UI thread.
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if(loadListener != null)
						{
							loadListener.onGifLoaded(null, success);
						}
					}
				});				
			}			
			
			// A successful parse starts the frame thread; a failure frees the decoder, which also
			// ends that thread's loop.
			if(success)
			{
				startGifLoader();
			}
			else
			{
				stopGif();
			}
		}
	}
	
	private void startGif(String path)
	{
		//通知解码中
		if(loadListener != null)
		{
			// The loading notice is posted to the UI handler because startGif is also called from
			// loader threads.
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if(loadListener != null)
					{
						//开始gif解码
						loadListener.onGifLoading(null);
					}
				}
			});
		}		
		
		// Any previous decoder is freed first, so only one GIF plays at a time.
		if(gifDecoder != null)
		{
			gifDecoder.free();
			gifDecoder = null;
		}		
		
		try
		{
			File file = new File(path);
			if(file == null || !file.exists())
			{
				return;
			}			
			
			// The whole file is read into memory in 10240-byte chunks, and the decoder works on
			// that byte array.
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024 * 10];
			int readSize;
			while(true)
			{
				readSize = fis.read(buffer, 0, buffer.length);
				if(readSize == -1)
				{
					break;
				}
				bout.write(buffer, 0, readSize);
			}
			fis.close();
			
			GifParseListener listener = new GifParseListener();
			gifDecoder = new GifDecoder(bout.toByteArray(), listener);
			gifDecoder.setMode(1);
			// The listener learns its decoder before start, so callbacks from the parse can
			// already be matched against gifDecoder.
			listener.decoder = gifDecoder;
			gifDecoder.start();
		}
		catch(Exception e)
		{			
		}
	}
	
	/**
	 * Clearing the field ends the gifRunnable loop and makes callbacks from the freed decoder
	 * stale.
	 */
	private void stopGif()
	{
		if(gifDecoder != null)
		{
			gifDecoder.free();
			gifDecoder = null;
		}
	}
	
	private boolean gifRunning = false;
	
	/**
	 * Guards against a second frame thread; the running thread clears the flag when its loop ends.
	 */
	private void startGifLoader()
	{
		if(!gifRunning)
		{
			Thread thread = new Thread(gifRunnable);
			thread.start();
			gifRunning = true;
		}
	}
	
	private Runnable gifRunnable = new Runnable()
	{
		@Override
		public void run()
		{		
			if(gifDecoder == null)
			{
				gifRunning = false;
				return;
			}
			
			GifDecoder decoder;
			// Runs until the viewer is released or gifDecoder is cleared, reading the field into a
			// local once per pass.
			while(!released && (decoder = gifDecoder) != null)
			{
				// While the decoder reports isAlive, frames are not pulled and the thread polls
				// every 10 ms.
				if(!decoder.isAlive())
				{
					GifDecoderFrame frame = decoder.getNextFrame();
					CacheImage image = currentImage;
					// A frame is shown only if its decoder is still current, so a switch in the
					// middle of a frame does not paint the old GIF into the new image.
					if(frame != null && decoder == gifDecoder && image != null)
					{
						image.bitmap = frame.getImage();
                        if(image.bitmap != null)
                        {
                        	postInvalidate();
                        }
						// Each frame stays up for its own delay in milliseconds before the next
						// one is pulled.
						SystemClock.sleep(frame.delay);
					}
					else
					{
						SystemClock.sleep(10);
					}
				}
				else
				{
					SystemClock.sleep(10);
				}
			}
			
			gifRunning = false;
		}
	};
}
