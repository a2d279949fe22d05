/*
 * Shows a horizontally scrolling strip of images drawn with OpenGL ES 2.0, with the centre item at
 * full size and its neighbours shrunk and faded by their distance from it. Touch events on the UI
 * thread record drag distances and choose a new current index, then start a TweenLite animation
 * toward that index. On the renderer thread, each frame reads either the tween value or the
 * pending drag distance, moves and draws up to five items around the current one, and loads more
 * textures as the index advances. A repeating SimpleTimer steps the index back and forth, and a
 * Handler reports index changes to a listener. mPendingScrollDelta is shared by the two threads
 * under a lock on the view.
 */
package cn.garmevio.galleryglview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import cn.garmevio.jane.common.util.SimpleTimer;
import cn.garmevio.pageMain.MainPageImageData;
import com.velrivex.utils.transitions.TweenLite;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GalleryView extends GLSurfaceView{

	public static final String TAG="GalleryView";
	/**
	 * Receives the current index and the screen rectangle (left, top, width, height) of the centre
	 * image when a tap lands on it.
	 */
	public interface GalleryViewItemClickListsener{
		
		public void onItemClicked(int index,float x,float y,float w,float h);
	}
	/**
	 * Called on the Handler's thread with the new index, and only when it differs from the last
	 * index reported.
	 */
	public interface GalleryViewItemChangeListsener{
		
		public void onItemChanged(int index);
	}
	
    private List<GalleryBean> mBeans;
    private MyGLUtils mGLUtils;
    
    private float mItemW;//当前GLView的宽度
    private float mItemH;//当前GLView的高度
    
    private float mTapX;
    private float mTapY;
    
    private float mCenterX;//中间位置的X坐标
    private float mCenterY;//中间位置的Y坐标
    
    private TweenLite mTween;
    
    private GalleryBean mCurrentBean;//记录整体的偏移
    
    private int mCurrentIndex = 0;//当前索引
    /**
     * Drag factor used when dragging past the first or last item, so a 50 px finger move shifts
     * the strip by only 15 px.
     */
    private static float mZoomedScale = 0.3f;
    private float mDragFactor = 1.0f;
    /**
     * About 0.62, so a 1000 px wide view gets a 620 px centre image before onMeasure adjusts this.
     */
    private float mScaleW = (float)434 / 700;//中间大图宽度比例
    private boolean mMove = false;
    /**
     * Set when an animation starts; onDrawFrame clears it once the tween has finished.
     */
    private boolean mNeedsDraw = false;
    /**
     * Count of items whose textures are loaded, starting at 4 plus the start index and growing in
     * loadNearbyPics.
     */
    private int mCurrentInitPic = 4;
    /**
     * Set on every touch down so that onDrawFrame calls loadNearbyPics on the following frames.
     */
    private boolean mNeedsLoad = false;
    /**
     * When false, frames are cleared and nothing is drawn, and auto-scroll ticks do not move the
     * index.
     */
    private boolean mIsDrawView = true;
    /**
     * Auto-scroll step of +1 or -1; a flick also sets it to follow the flick's direction.
     */
    private int dir = 1;
    /**
     * Pixel threshold: an up event that moved less than this is a tap, and a short gesture that
     * moved more is a flick.
     */
    private int mTouchSlop = 3;
    
    private static int mDuration = 500;
    private HashMap<Integer, MainPageImageData> mImgDatas;
    private int mStartIndex = 0;
    /**
     * Fraction of an item width by which neighbours overlap, so items sit (1 - 0.385) = 0.615 item
     * widths apart.
     */
    private static float mRate = 0.385f;
    /**
     * Item count of this instance, set in init.
     */
    private int mPicCount = 0;
    private Resources mRes;
    
    private SimpleTimer mTimer;
	/**
	 * Smallest scale a side item is drawn at; any item one GL unit or more from offset 0 stays at
	 * this size.
	 */
	private static float mMinScale = 0.8f;
    
	float mOffset;
	private float mTargetOffset;
	private float mDifOffset;
	private float mScrollDelta;
	/**
	 * Written on the UI thread by ACTION_MOVE and drained on the GL thread in onDrawFrame, always
	 * under the view's monitor.
	 */
	private float mPendingScrollDelta;
	private float mLastX;
	private float mScaleFactor;
	private float mPressDuration;
	private long mDownTime;
	private Context mC;
	private GalleryViewItemClickListsener mItemClickListsener;
	private GalleryViewItemChangeListsener mItemChangeListsener;
	private MyRenderer renderer;
	 boolean enabled=true;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view, so
     * requestRedraw calls made on the GL thread still reach the listener on that thread.
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
    	
    	// Starts at -1 so that the first message always reports the index.
    	private int lastPageIndex = -1;
    	      
    	public void handleMessage(Message msg) 
    	{                
	    	if(msg.what == 0)
	    	{
	    		if(mItemChangeListsener != null && lastPageIndex != mCurrentIndex)
	    		{
	    			mItemChangeListsener.onItemChanged(mCurrentIndex);
	    			lastPageIndex = mCurrentIndex;
	    		}
	    	}
    	}
    };
	/**
	 * imgDatas must hold at least one entry and map every index from 0 to size - 1, because init
	 * reads mBeans.get(0) and mImgDatas.get(i) for each i. w and h are the view size in pixels
	 * used for all layout.
	 */
	public GalleryView(Context context,HashMap<Integer, MainPageImageData> imgDatas,int startIndex,float w,float h)
	{
		super(context);
		
		
		mC = context;
		mImgDatas = imgDatas;
		mStartIndex = startIndex;
		// Makes the start item and up to three items after it load at surface creation; for
		// example, start index 2 loads items 0 to 5.
		mCurrentInitPic += startIndex;
		if( mImgDatas==null)
		{
			throw new NullPointerException("imgs is null");
		}
		
		init(w,h);
	}
	
	private void init(float w,float h)
	{
        setDebugFlags(DEBUG_CHECK_GL_ERROR);
        
        //使用OpenGL ES 2.0
        setEGLContextClientVersion(2);

        //透明背景用的
        setEGLConfigChooser(8,8,8,8,16,0);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mRes = mC.getResources();
        mPicCount = mImgDatas.size();
        
        //设置渲染器
        renderer = new MyRenderer();
        setRenderer(renderer);
	     //设置渲染模式为按需渲染
	     setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	     mItemW = w - 0.0f;
	     mItemH = h - 0.0f;
	     mCenterPicW = mItemW * mScaleW;
	     
	     mBeans = new ArrayList<GalleryBean>();
	     mGLUtils = new MyGLUtils(0.0f,w,0.0f,h);
	     mCenterX = mGLUtils.glToScreenX(0.0f);
	     mCenterY = mGLUtils.glToScreenY(0.0f);
	     
	     
	     for(int i = 0;i < mPicCount;i++)
	     {
	    	 mBeans.add(i,new GalleryBean());
	     }
	     for(int i = 0;i < mPicCount;i++)
	     {
	    	 // Item i rests at screen X (i + 0.5) * W - i * mRate * W; with W = 1000, item 1 sits
	    	 // at 1500 - 385 = 1115, one 615 px step to the right of item 0 at 500.
	    	 mBeans.get(i).mChangedOffsetTarget = mBeans.get(i).mOffsetTarget = mGLUtils.screenToGLX((i+0.5f) * mItemW - i*mRate*mItemW);
	     }
	     // mCurrentBean holds the strip's offset, which follows item 0's offset, and it starts
	     // where item 0 rests.
	     mCurrentBean = new GalleryBean();
	     mCurrentBean.mOffsetTarget = mBeans.get(0).mOffsetTarget;
	     mCurrentBean.mChangedOffsetTarget = mBeans.get(0).mChangedOffsetTarget;
	     mTween = new TweenLite();
	     // mCurrentIndex starts at 0, so a start index of 0 starts no tween here, while any other
	     // start index tweens from item 0 to the start item.
	     setCurrentIndex(mStartIndex);
	     resetAutoScroll();
	}
	
	/**
	 * Calls ViewConfiguration.hasPermanentMenuKey through reflection on API 14 and above; any
	 * reflection failure, and any older API, gives false.
	 */
	private boolean HasPermanentMenu()
	{
		if (Build.VERSION.SDK_INT >= 14)//Build.VERSION_CODES.ICE_CREAM_SANDWICH
		{
			ViewConfiguration cfg = ViewConfiguration.get(mC);
			try
			{
				java.lang.reflect.Method meth = ViewConfiguration.get(mC).getClass().getMethod("hasPermanentMenuKey");
				try
				{
					return (Boolean)meth.invoke(cfg);
				} catch (IllegalArgumentException e)
				{
				} catch (IllegalAccessException e)
				{
				} catch (InvocationTargetException e)
				{
				}
			} catch (NoSuchMethodException e)
			{
			}
			return false;
		}
		return false;
	}
	private boolean mInit = false;
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Runs only on the first measure. Factors multiply, e.g. 0.62 * 0.9 * 0.9 ≈ 0.50.
		// mCenterPicW follows the new mScaleW; only textures loaded afterwards use the new mScaleW.
		if(!mInit)
		{
			mInit = true;
			float screenH = MeasureSpec.getSize(heightMeasureSpec);
			float screenW = MeasureSpec.getSize(widthMeasureSpec);
			if(!HasPermanentMenu())
			{
				mScaleW *= 0.9f;
			}
			if(screenH == 800 && screenW == 480)
			{
				mScaleW *= 0.9f;
			}
			else if(screenH == 1280 && screenW == 800)
			{
				mScaleW *= 0.9f;
			}
			else if(screenH == 1800 && screenW == 1080)
			{
				mScaleW *= 0.9f;
			}
			else if(screenH == 1920 && screenW == 1152)
			{
				mScaleW *= 0.9f;
			}
			else if(screenH == 2048 && screenW == 1536)
			{
				mScaleW *= 0.8f;
			}
			else if(screenH == 2560 && screenW == 1536)
			{
				mScaleW *= 0.9f;
			}
			mCenterPicW = mItemW * mScaleW;
			Log.i(TAG, "screenH=" + screenH + ",screenW=" + screenW + ",mScaleWidth=" + mScaleW);
		}
	}
	private float   downX;
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean ret = true;
		
		float x = event.getX();
		float y = event.getY();
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// Touches in the top or bottom sixth are refused, for example above 100 or below 500
			// for a height of 600. Returning false on ACTION_DOWN means the rest of that gesture
			// is not delivered to this view.
			if(y > (mItemH / 6) * 5)
            {
				return false;
			}
			else if(y < mItemH / 6)
			{
				return false;
			}
            // Auto scroll stays off while a finger is down; the end of this method restarts it
            // after every handled event.
            stopAutoScroll();
            downX=x;

			synchronized(this)
			{
				mPendingScrollDelta = 0;
			}
			mMove = true;
			mTween.stop();
			
			mDownTime = System.currentTimeMillis();

			// Remembers the strip offset at touch down, so that a short gesture can measure how
			// far the strip actually moved.
			mCurrentBean.mDownOffset = mCurrentBean.mChangedOffsetTarget;
			mNeedsLoad = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// Deltas add up until onDrawFrame applies them while mMove is true.
			synchronized(this)
			{
				mPendingScrollDelta += x - mLastX;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			// On ACTION_UP, a move of less than 3 px counts as a tap; a cancel never counts as a
			// tap.
			if(Math.abs(dx) < mTouchSlop && event.getAction() == MotionEvent.ACTION_UP)
			{
				handleTap(event);
			}
			mMove = false;
			mPressDuration = System.currentTimeMillis() - mDownTime;
			// For a press over 300 ms, the finger distance chooses the step. With W = 1000, a
			// leftward drag of 600 px (between 250 and 750) advances one item, and 800 px advances
			// two, or one if only one item is left. Rightward drags work the same way backwards
			// and never go below index 0.
			if(mPressDuration > 300)
			{
				moveDelta = x - downX;
				if(moveDelta < 0)
				{
					if(-moveDelta > mItemW / 4 && -moveDelta < mItemW * 3 / 4)
					{
						if(mCurrentIndex != mPicCount - 1)
						{
							mCurrentIndex += 1;
						}
					}
					else if(-moveDelta > mItemW * 3 / 4)
					{
						if(mCurrentIndex != mPicCount - 1)
						{
							if(mCurrentIndex == mPicCount - 2)
							{
								mCurrentIndex += 1;
							}
							else
							{
								mCurrentIndex += 2;
							}
						}
					}
				}
				else if(moveDelta > 0)
				{
					if(mCurrentIndex > 0)
					{
						if(moveDelta > mItemW / 4 && moveDelta < mItemW * 3 / 4)
						{
							mCurrentIndex -= 1;
						}
						else if(moveDelta > mItemW * 3 / 4)
						{
							if(mCurrentIndex == 1)
							{
								mCurrentIndex -= 1;
							}
							else
							{
								mCurrentIndex -= 2;
							}
						}
					}
				}
			}
			else
			{
				// A quick flick past the slop moves exactly one item, whatever its length. A strip
				// that moved left (a negative change) picks the next item and one that moved right
				// picks the previous item, and auto scroll then continues in the flick's
				// direction.
				mDifOffset = mCurrentBean.mChangedOffsetTarget - mCurrentBean.mDownOffset;
				if(Math.abs(dx)>mTouchSlop) {
					if(mDifOffset < 0) {
						if(Math.abs(mDifOffset) > 0) {
							if(mCurrentIndex < mPicCount - 1)
							{
								mCurrentIndex += 1;
							}
						}
					}
					if(mDifOffset > 0)
					{
						if(mCurrentIndex > 0)
						{
							mCurrentIndex -= 1;
						}
					}
					if(dx > 0)
					{
						dir = -1;
					}
					else
					{
						dir = 1;
					}
				}
			}
			// Screen X that puts the current item where item 0 rests, W / 2 - i * (1 - mRate) * W;
			// for example, W = 1000 and index 2 give 500 - 1230 = -730.
			mTargetOffset = mCurrentIndex*-mItemW + mItemW / 2 + mCurrentIndex * mRate * mItemW;
			mOffset = mCurrentBean.mChangedOffsetTarget;
			if(mOffset<mGLUtils.screenToGLX(mItemW / 2) || mOffset> mGLUtils.screenToGLX(mItemW / 2)){
				// Past either end, the tween targets the end position instead of the chosen index.
				// An offset above 0 returns to item 0's rest at W / 2, and one below -(n - 1)(1 -
				// mRate) goes to the last item's rest.
				if(mOffset > 0)
				{
					mTween.init(mGLUtils.glToScreenX(mOffset), mItemW / 2, mDuration);
				}
				else if(mOffset < -(mPicCount - 1) * (1 - mRate))
				{
					mTween.init(mGLUtils.glToScreenX(mOffset), mItemW / 2 - (mPicCount - 1) * (1 - mRate) * mItemW, mDuration);
				}
				else
				{
					mTween.init(mGLUtils.glToScreenX(mOffset), mTargetOffset, mDuration);
				}
				mTween.setType(516);
				
				mNeedsDraw = true;
			}
			break;
		}
		// Saved after every handled event, so that the next ACTION_MOVE adds only the new
		// distance.
		mLastX = x;
		requestRedraw();
		// Restarts the auto-scroll timer after every handled touch event, including each move.
		resetAutoScroll();
		return ret;
	}
	
	/**
	 * A tap counts only inside the centre image's box, which is mCenterPicW wide and as tall as
	 * the current item, both centred on mCenterX and mCenterY.
	 */
	private void handleTap(MotionEvent event)
	{
		mTapX = event.getX();
		mTapY = event.getY();
		if((mTapX >= mCenterX - mCenterPicW / 2) && (mTapX <= mCenterX + mCenterPicW / 2))
		{
			if((mTapY >= mCenterY - mBeans.get(mCurrentIndex).mH / 2) && (mTapY <= mCenterY + mBeans.get(mCurrentIndex).mH / 2))
			{
				if(mItemClickListsener != null)
				{
					mItemClickListsener.onItemClicked(mCurrentIndex,mCenterX - mCenterPicW / 2,mCenterY - mBeans.get(mCurrentIndex).mH / 2,mCenterPicW,mBeans.get(mCurrentIndex).mH);
				}
			}
		}
	}
	/**
	 * Index seen by the previous loadNearbyPics call.
	 */
	private int keepIndex=0;
	/**
	 * Loads the next one or two unloaded textures when the index has advanced by one or two since
	 * the last call; for example, moving from 3 to 5 loads items mCurrentInitPic and
	 * mCurrentInitPic + 1. Any other change, including moving back, loads nothing but still
	 * updates keepIndex.
	 */
	private void loadNearbyPics()
	{
			 if(mCurrentIndex - keepIndex == 1)
			 {
				if(mCurrentInitPic < mPicCount)
				{
					loadBeanTexture(mBeans.get(mCurrentInitPic),mRes,mImgDatas.get(mCurrentInitPic).getImage());
					mCurrentInitPic ++;
					Log.i(TAG, "mCurrentIndex:" + mCurrentIndex + "     mCurrentInitPic:" + mCurrentInitPic);
				}
			 }
			 else if(mCurrentIndex - keepIndex == 2)
			 {
				if(mCurrentInitPic < mPicCount)
				{
					loadBeanTexture(mBeans.get(mCurrentInitPic),mRes,mImgDatas.get(mCurrentInitPic).getImage());
					mCurrentInitPic ++;
					if(mCurrentInitPic < mPicCount)
					{
						loadBeanTexture(mBeans.get(mCurrentInitPic),mRes,mImgDatas.get(mCurrentInitPic).getImage());
						mCurrentInitPic ++;
					}
					Log.i(TAG, "mCurrentIndex:" + mCurrentIndex + "     mCurrentInitPic:" + mCurrentInitPic);
				}
			 }
			 keepIndex = mCurrentIndex;
	}
	
	/**
	 * Queues a frame and message 0; the handler turns the message into onItemChanged when the
	 * index differs from the last one reported.
	 */
	private void requestRedraw()
	{
		requestRender();
		handler.sendEmptyMessage(0);
	}

	/**
	 * Must run on the GL thread because it creates a texture. The bean's width is mItemW * mScaleW
	 * at load time and its height follows the bitmap's aspect ratio: W = 1000, mScaleW 0.62 and an
	 * 800 by 600 bitmap give 620 by 465. A null bean or a source that fails to decode leaves the
	 * bean unchanged.
	 */
	public void loadBeanTexture(GalleryBean bean, Resources res, Object r)
	{
		if(bean != null)
		{
			Bitmap bmp = decodeBitmap(res, r);
			if(bmp != null)
			{
				bean.mTexture = createTexture(bmp,true);
				bean.mW = mItemW * mScaleW;
				bean.mRatio = bmp.getHeight() / (float)bmp.getWidth();
				bean.mH = bean.mW * bean.mRatio;
			}
		}
	}
	
	/**
	 * Returns the new texture name with the bitmap uploaded, or -1 when bmp is null. With isRecyle
	 * true, the bitmap is recycled after upload and its pixels must not be used afterwards.
	 */
	public int createTexture(Bitmap bmp,boolean isRecyle) {
        int[] texture = new int[1];
        
        GLES20.glGenTextures(1, texture, 0);
        int textureId = texture[0];
        
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        //设置缩小过滤为使用纹理中坐标最接近的一个像素的颜色作为加点的颜色
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        //设置放大过滤为使用纹理中坐标最接近的若干个颜色，通过加权平均算法得到需要绘制的像素颜色
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        //设置环绕方向S，截取纹理坐标到[1/2n,1-1/2n]。将导致永远不会与border融合
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, 
                GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        //设置环绕方向T，截取纹理坐标到[1/2n,1-1/2n]。将导致永远不会与border融合
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, 
                GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        if (bmp != null) {
            //根据以上指定的参数，生成一个2D纹理
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
	        if(isRecyle)
	        {
	        	bmp.recycle();
	        }
        } else {
            textureId = -1;
        }
        
        return textureId;
    }
	
	/**
	 * Needs at least two items. Each start replaces any running timer, so repeated calls never
	 * stack timers. Each tick turns dir around at either end and steps one item, so with three
	 * items the index runs 0, 1, 2, 1, 0.
	 */
	private void startAutoScroll()
	{
		if(mPicCount >= 2)
		{
			stopAutoScroll();
			mTimer = new SimpleTimer(8000, new SimpleTimer.TimerEventListener() {
				
				@Override
				public void onTimerTick(int timeId) {
					if(mCurrentIndex <= 0)
					{
						dir = 1;
					}
					else if(mCurrentIndex >= mPicCount - 1)
					{
						dir = -1;
					}
					if(mIsDrawView)
					{
						setCurrentIndex(mCurrentIndex + dir);
					}
				}
			});
			mTimer.start();
		}
	}
	
	public void resetAutoScroll()
	{
		startAutoScroll();
	}
	
	public void stopAutoScroll()
	{
		// Leaves mTimer null so that a later start creates a fresh timer.
		if(mTimer != null)
		{
			if(!mTimer.isCancelled())
			{
				mTimer.stop();
			}
			mTimer = null;
		}
	}
	
	/**
	 * Always marks a redraw, but only an index below mPicCount that differs from the current one
	 * starts a tween of mDuration from the strip's current screen X to the target position.
	 */
	public void setCurrentIndex(int index)
	{
		mNeedsDraw = true;
		if(index != mCurrentIndex && index < mPicCount)
		{
			Log.i(TAG, "--setCurrentIndex:" + index);
			mCurrentIndex = index;
			mTargetOffset = mCurrentIndex*-mItemW + mItemW / 2 + mCurrentIndex * mRate * mItemW;
			mOffset = mCurrentBean.mChangedOffsetTarget;
			mTween.init(mGLUtils.glToScreenX(mOffset), mTargetOffset, mDuration);
			mTween.setType(516);
			requestRedraw();
		}
	}
	
	public int getCurrentIndex()
	{
		return mCurrentIndex;
	}
	
	/**
	 * Returns the item's scaled height, or 0 for an index at or past the item count.
	 */
	public float getHeight(int index)
	{
		if(mBeans.size() > index)
		{
			return mBeans.get(index).mH;
		}
		else
		{
			return 0;
		}
	}
	
	public float getCenterPicWidth()
	{
		return mCenterPicW;
	}
	
	public float getScaleWidth()
	{
		return mScaleW;
	}
	
	/**
	 * Showing the view restarts auto scroll and hiding it stops auto scroll; either way a frame is
	 * requested so that onDrawFrame clears or draws.
	 */
	public void setIsDrawView(boolean isDraw)
	{
		mIsDrawView = isDraw;
		if(mIsDrawView)
		{
			resetAutoScroll();
		}
		else
		{
			stopAutoScroll();
		}
		requestRender();
	}
	
	/**
	 * Auto scroll restarts when the view resumes, and onPause stops it.
	 */
	@Override
	public void onResume()
	{
		resetAutoScroll();
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		stopAutoScroll();
		super.onPause();
	}
	
	public void setItemClickListener(GalleryViewItemClickListsener listener)
	{
		mItemClickListsener = listener;
	}
	
	public void setItemChangeListener(GalleryViewItemChangeListsener listener)
	{
		mItemChangeListsener = listener;
	}

	/**
	 * Integer data is read as a resource id, a String starting with "/" as a file path, and any
	 * other non-empty String as an asset path. Null, empty strings and other types give null.
	 */
	public Bitmap decodeBitmap(Resources r, Object data) {
		Bitmap bmp = null;
		if (data != null) {
			Bitmap bmpTmp = null;
			if ((data instanceof Integer)) {
				bmpTmp = decodeResourceBitmap(r, ((Integer) data).intValue());
			} else if ((data instanceof String)) {
				String path = data.toString();
				if (!path.equals("")) {
					if (path.startsWith("/")) {
						bmpTmp = decodeFileBitmap((String) data);
					} else {
						bmpTmp = decodeAssetBitmap(r, (String) data);
					}
				}
			}
			if (bmpTmp != null) {
				bmp = bmpTmp;
			}
		}
		return bmp;
	}

	/**
	 * Closes the stream in every case; an IOException is printed and gives null.
	 */
	private Bitmap decodeAssetBitmap(Resources r, String path) {
		Bitmap out = null;
		InputStream is = null;
		try {
			is = r.getAssets().open(path);
			if (is != null) {
				out = BitmapFactory.decodeStream(is);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return out;
	}

	private Bitmap decodeResourceBitmap(Resources r, int res) {
		return BitmapFactory.decodeResource(r, res);
	}
	private Bitmap decodeFileBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}


	/**
	 * 
	 * @descrip 定义自己的Renderer
	 */
	private class MyRenderer implements GLSurfaceView.Renderer{

		//矩形结构
        private TextureRect mTextureRect;
        
        //绘制范围的起止索引
        private int startPosition;
        /**
         * The draw window runs from two items before the current one up to two after it, clamped
         * to the list: index 0 covers items 0 to 2, and index 5 of 10 items covers 3 to 7.
         */
        private int endPosition;
        
        //缩到最小时的透明度
        private float mMinAlpha = 0.5f;
		/**
		 * Runs again whenever the surface and its GL context are recreated. By then
		 * mCurrentInitPic has grown, so every texture loaded so far is loaded again.
		 */
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			//透明的清屏颜色
	         GLES20.glClearColor(0.0f,0.0f,0.0f,0.0f);
	         //背面剪裁
	         GLES20.glEnable(GLES20.GL_CULL_FACE);
	         
	        //初始化矩阵
	         MatrixState.setInitStack();
	        
	         mTextureRect = new TextureRect(GalleryView.this,1.0f);
	         
	         Log.i(TAG, "--initTexture");
	        //加载纹理
	         if(mCurrentInitPic >= mPicCount)
	         {
	        	 // Clamped so that a start index near the end does not read past the last item.
	        	 mCurrentInitPic = mPicCount;
	         }
	         for(int i = 0;i < mCurrentInitPic; i++)
	         {
	        	 loadBeanTexture(mBeans.get(i),mRes, mImgDatas.get(i).getImage());
	         }
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			//设置视口
	         GLES20.glViewport(0,0,width,height);
	         
	         //调用此方法计算产生观察矩阵
	         MatrixState.setCamera(0, 0, 1, 0, 0, 0, 0, 1, 0);
	         
	         //调用此方法计算产生投影矩阵（不透视）
	         MatrixState.setProjectOrtho(- 0.5f, 0.5f, - 0.5f, 0.5f,1,100);
	         
		}

		@Override
		public void onDrawFrame(GL10 gl) {
	         GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT| GLES20.GL_COLOR_BUFFER_BIT);
	         
	         if(!mIsDrawView)
	         {
	        	return;
	         }
	         // Lazy loading runs after a touch down or, while items remain unloaded, whenever no
	         // finger is down and no animation runs.
	         if(mNeedsLoad == true || (mCurrentInitPic < mPicCount && mMove== false && mTween.isFinished()))
	         {
	        	 loadNearbyPics();
	         }
	         
	         // While the tween runs and no finger is down, the strip position comes from the tween
	         // and another frame is queued, which keeps the animation going in dirty render mode.
	         if(mTween.isFinished() == false && !mMove)
	         {
	        	 mOffset = mCurrentBean.mChangedOffsetTarget % 1.0f;
	        	 mRenderOffset = mGLUtils.screenToGLX(mTween.getValue());
	        	 requestRedraw();
	         }
	         else
	         {
	        	 mNeedsDraw = false;
	         }
	         // In the tween branch, each item in the window is placed from the tween value at
	         // mRenderOffset + i * (1 - mRate), not from its previous offset.
	         if(mNeedsDraw == true && mMove== false)
	         {
	        	 startPosition = mCurrentIndex - 2 < 0 ? 0 : mCurrentIndex - 2;
	        	 endPosition = mCurrentIndex + 3 > mPicCount ? mPicCount : mCurrentIndex + 3;
	        	 
	        	 for(int i = startPosition;i < endPosition;i++)
	        	 {
	        		//保存“场景”矩阵
	        		 MatrixState.pushMatrix();
	        		//平移 
	        		 MatrixState.translate(mRenderOffset + i - i * mRate, 0.0f, 0.0f);
	        		 mBeans.get(i).mChangedOffsetTarget = mRenderOffset + i - i * mRate;
	        		 mBeans.get(i).mOffsetTarget = mBeans.get(i).mChangedOffsetTarget;
	        		 // Scale shrinks by 0.2 per GL unit of offset and stops at 0.8: an offset of
	        		 // 0.615 gives 0.877, and 1.23 gives 0.754, which is clamped to 0.8.
	        		 mScaleFactor = (1.0f - Math.abs(mBeans.get(i).mChangedOffsetTarget)*0.2f) < mMinScale ? mMinScale : 1.0f - Math.abs(mBeans.get(i).mChangedOffsetTarget)*0.2f;
	        		 float sw = mBeans.get(i).mW / mItemW;
	        		 //渲染前面缩放
	        		 MatrixState.scale(mScaleFactor*sw, mBeans.get(i).mH/mItemH*mScaleFactor, 0);
	        		 
	        		 // Alpha falls linearly from 1 at full size to mMinAlpha at mMinScale: scale
	        		 // 0.877 gives 1 - 0.123 * 2.5 ≈ 0.69, and scale 0.8 gives 0.5.
	        		 float rate = (1.0f - mScaleFactor)*((1.0f - mMinAlpha)/(1.0f - mMinScale));
	        		 float alpha = 1.0f - rate;
	        		 mTextureRect.draw(mBeans.get(i).mTexture,alpha,false);
	        		 
	        		//回复场景
	        		 MatrixState.popMatrix();
	        	 }
	        	 // Stores the tween position as the strip offset, so that a drag or the next tween
	        	 // starts from it.
	        	 mCurrentBean.mOffsetTarget = mCurrentBean.mChangedOffsetTarget = mRenderOffset;
	         }
	         else
	         {
	        	 // Takes and clears the accumulated drag distance in one locked step, so moves
	        	 // that arrive during this frame are kept for the next one.
	        	 synchronized(GalleryView.this)
	        	 {
	        		 mScrollDelta = mPendingScrollDelta;
	        		 mPendingScrollDelta = 0;
	        	 }
	        	 // With no finger down the delta is dropped, and items are redrawn where they
	        	 // already are.
	        	 if(!mMove)
	        	 {
	        		 mScrollDelta = 0;
	        	 }
	        	 // Resistance at the ends: dragging right while item 0's offset is 0 or more, or
	        	 // left while the last item's offset is 0 or less, moves the strip only
	        	 // mZoomedScale as far.
	        	 if((mCurrentBean.mChangedOffsetTarget >= 0 && mScrollDelta > 0) ||  	//第一张
	        			 (mBeans.get(mPicCount - 1).mChangedOffsetTarget <= 0 && mScrollDelta<0) 	//最后一张
	        			 )
	        	 {
		        	mDragFactor = mZoomedScale;
	        	 }
	        	 else
	        	 {
	        		 mDragFactor = 1.0f;
	        	 }
	        	 
	        	 startPosition = mCurrentIndex - 2 < 0 ? 0 : mCurrentIndex - 2;
	        	 endPosition = mCurrentIndex + 3 > mPicCount ? mPicCount : mCurrentIndex + 3;
	        	 
	        	 
	        	
	        	 // The drag branch moves each item in the window by the same converted delta;
	        	 // items outside the window keep their last offsets.
	        	 for(int i = startPosition;i < endPosition;i++)
	        	 {
	        		//保存“场景”矩阵
	        		 MatrixState.pushMatrix();
	        		//平移 
	        		 	MatrixState.translate(mBeans.get(i).mOffsetTarget + mGLUtils.screenToGLDistX(mScrollDelta * mDragFactor), 0.0f, 0.0f);
	        		 	mBeans.get(i).mChangedOffsetTarget = mBeans.get(i).mOffsetTarget + mGLUtils.screenToGLDistX(mScrollDelta * mDragFactor);
			        	mBeans.get(i).mOffsetTarget = mBeans.get(i).mChangedOffsetTarget;
			        	//scale
		        		 mScaleFactor = (1.0f - Math.abs(mBeans.get(i).mChangedOffsetTarget)*0.2f) < mMinScale ? mMinScale : 1.0f - Math.abs(mBeans.get(i).mChangedOffsetTarget)*0.2f;
		        		 float sw = mBeans.get(i).mW / mItemW;
		        		 //渲染前面缩放
		        		 MatrixState.scale(mScaleFactor*sw, mBeans.get(i).mH/mItemH*mScaleFactor, 0);
		        		 
		        		 float rate = (1.0f - mScaleFactor)*((1.0f - mMinAlpha)/(1.0f - mMinScale));
		        		 float alpha = 1.0f - rate;
		        		 mTextureRect.draw(mBeans.get(i).mTexture,alpha,false);
	        		//回复场景    
	        		 
	        		 MatrixState.popMatrix();
	        		 
	        	 }
	        	 // Moves the strip offset by the same amount as the items, so a later tween starts
	        	 // from the dragged position.
	        	 mCurrentBean.mChangedOffsetTarget = mGLUtils.screenToGLDistX(mScrollDelta * mDragFactor) + mCurrentBean.mOffsetTarget;
	        	 
	        	 mCurrentBean.mOffsetTarget = mCurrentBean.mChangedOffsetTarget;
	         }
		}
	}
	private float moveDelta = 0;
	/**
	 * Centre image width in pixels, mItemW * mScaleW, recomputed when onMeasure changes mScaleW;
	 * handleTap and getCenterPicWidth use it.
	 */
	private float mCenterPicW;
	/**
	 * Strip offset in GL units taken from the tween value; the tween branch of onDrawFrame places
	 * items from it.
	 */
	float mRenderOffset;
}
