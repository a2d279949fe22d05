/*
 * Wraps an ImgScroller in a frame and stacks overlay layers on it. The scroller fills the frame, a
 * full-size cover image sits above it, a bottom strip can take a shadow background, and a row of
 * dot indicators sits centered near the bottom. Most public setters pass straight through to the
 * scroller. setImages and addImage hand the paths to the scroller and rebuild the dots. The
 * scroller's switch callback redraws the dots for the new index and then passes that index on to
 * an optional ImageSwitchListener.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.Utils;

import java.util.ArrayList;

public class ImgScrollerHolder extends FrameLayout
{
	private ImgScroller scroller;
	private ImageView roundCover;
	private LinearLayout dots;
	/**
	 * Filled only by addImage. setImages does not touch it, so calling addImage after setImages
	 * sends the scroller only the paths added through addImage.
	 */
	private ArrayList<String> imagePaths = new ArrayList<String>();
	private ImageSwitchListener imageSwitchListener;
	private OnClickListener clickListener;
	private View bunShadowLayer;
	/**
	 * The dot drawables are read only when updateDots builds the row, so setSwitchDotImage takes
	 * effect at the next image switch or image update.
	 */
	private int dotNormal = R.drawable.framework_dot_gray2;
	private int dotHighLight = R.drawable.framework_dot_light2;

	public ImgScrollerHolder(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public ImgScrollerHolder(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	public ImgScrollerHolder(Context context)
	{
		super(context);
		initView(context);
	}

	private void initView(Context context)
	{
		// Children are drawn in the order they are added, so the scroller is at the bottom, then
		// the cover, then the shadow strip, with the dots on top.
		LayoutParams params = new LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		scroller = new ImgScroller(context);
		scroller.setScaleType(ImageView.ScaleType.CENTER_CROP);
		this.addView(scroller, params);

		params = new LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		roundCover = new ImageView(context);
		roundCover.setBackgroundResource(R.drawable.framework_cancel2_btn_over);
		this.addView(roundCover, params);

		// The strip is empty and transparent until setBottomShadow gives it a background.
		params = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Utils.scaleWidthPx(100));
		params.gravity = Gravity.BOTTOM;
		bunShadowLayer = new View(context);
		this.addView(bunShadowLayer, params);

		params = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		params.bottomMargin = Utils.scaleDp(125);
		dots = new LinearLayout(context);
		dots.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(dots, params);

		// The dots are redrawn before the external listener runs, so the listener already sees the
		// updated indicator.
		scroller.setOnImageSwitchListener(new ImgScroller.OnImageSwitchListener()
		{
			@Override
			public void onImageSwitched(int count, int number)
			{
				updateDots(count, number);
				if(imageSwitchListener != null)
				{
					imageSwitchListener.onImageSwitch(number);
				}
			}
		});
	}

	/**
	 * Changes the margin on the dots' existing layout params object in place. setDotsLocation does
	 * the same and also reassigns the params.
	 */
	public void setDotsBottomMargin(int value)
	{
		if(dots != null)
		{
			LayoutParams params = ((LayoutParams)dots.getLayoutParams());
			params.bottomMargin = Utils.scaleDp(value);
		}
	}

	public void setImgSize(int percent)
	{
		if(scroller != null)
		{
			scroller.setImgSize(percent);
		}
	}

	public void setIsScoll(boolean bScroll)
	{
		scroller.setIsScoll(bScroll);
	}

	public void setBottomShadow()
	{
		bunShadowLayer.setBackgroundResource(R.drawable.shadow);
	}

	public static interface ImageSwitchListener
	{
		public void onImageSwitch(int number);
	}

	public void setAutoPlay(boolean disableAutoPlay)
	{
		scroller.setDisallowIntercept(disableAutoPlay);
	}

	public void setInterval(int interval)
	{
		scroller.setInterval(interval);
	}

	public void setAniDuration(int duration)
	{
		scroller.setAniDuration(duration);
	}

	/**
	 * 设置轮播小圆点图片
	 *
	 * @param focus 高亮图片
	 * @param nor   普通状态下的图片
	 */
	public void setSwitchDotImage(int focus, int nor)
	{
		dotHighLight = focus;
		dotNormal = nor;
	}

	/**
	 * 设置轮播小圆点位置
	 *
	 * @param bott bottom
	 */
	public void setDotsLocation(int bott)
	{
		LayoutParams dotsParam = (LayoutParams)dots.getLayoutParams();
		dotsParam.bottomMargin = Utils.scaleDp(bott);
		dots.setLayoutParams(dotsParam);
	}

	public void setImageSwitchListener(ImageSwitchListener l)
	{
		imageSwitchListener = l;
	}

	/**
	 * Clicks land on the scroller, which covers the whole frame. The wrapper reports the holder
	 * itself as the clicked view and reads clickListener at click time.
	 */
	@Override
	public void setOnClickListener(OnClickListener l)
	{
		clickListener = l;
		scroller.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(clickListener != null)
				{
					clickListener.onClick(ImgScrollerHolder.this);
				}
			}
		});
	}

	public void setRoundCover(boolean isVisible)
	{
		if(isVisible)
		{
			roundCover.setVisibility(VISIBLE);
		}
		else
		{
			roundCover.setVisibility(GONE);
		}
	}

	/**
	 * Sends the whole accumulated list again, so the dots are rebuilt with the first one
	 * highlighted.
	 */
	public void addImage(String path)
	{
		imagePaths.add(path);
		setImages(imagePaths.toArray(new String[imagePaths.size()]));
	}

	/**
	 * A null array is ignored. Otherwise the dot row is rebuilt with index 0 highlighted.
	 */
	public void setImages(String[] paths)
	{
		if(paths != null)
		{
			scroller.setImages(paths);
			updateDots(paths.length, 0);
		}
	}

	public void setProcessBar(boolean show)
	{
		scroller.setProcessBar(show);
	}

	public void startScroll()
	{
		scroller.startAutoPlay();
	}

	public void stopScroll()
	{
		scroller.stopAutoPlay();
	}

	public void releaseScroll() {
		scroller.release();
	}

	/**
	 * Rebuilds the dot row from scratch on each call. A count of 0 or 1 leaves the row empty. An
	 * index at or past the end is clamped to the last dot; for example, count 3 and index 5
	 * highlights the third dot. Every dot after the first gets a 10-unit scaled left gap.
	 */
	private void updateDots(int count, int currentIndex)
	{
		dots.removeAllViews();
		if(count > 1)
		{
			if(currentIndex >= count)
			{
				currentIndex = count - 1;
			}
			for(int i = 0; i < count; i++)
			{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				if(i > 0)
				{
					params.leftMargin = Utils.scaleWidthPx(10);
				}
				ImageView dot = new ImageView(getContext());
				dot.setScaleType(ImageView.ScaleType.CENTER);
				if(i != currentIndex)
				{
					dot.setImageResource(dotNormal);
				}
				else
				{
					dot.setImageResource(dotHighLight);
				}
				dots.addView(dot, params);
			}
		}
	}
}
