/*
 * Wraps an ImgScroller with a full-size cover image above it and a row of page dots near the
 * bottom, and passes settings and play controls through to the scroller. It listens for the
 * scroller's switches to redraw the dots and forward the new index to its own ImageSwitchListener.
 * Taps on the scroller are reported as clicks on the holder.
 */
package com.velrivex.common.friendbytag;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.garmevio.communitylib.R;

import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.utils.Utils;

import java.util.ArrayList;

public class ImgScrollerHolder extends FrameLayout {

	private LinearLayout indicatorLayout;
	private RoundedImageView coverImage;
	public ImgScroller scroller;

	public ImgScrollerHolder(Context context)
	{
		super(context);
		initViews(context);
	}

	public ImgScrollerHolder(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews(context);
	}

	public ImgScrollerHolder(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context)
	{
		//背景
		this.setBackgroundColor(0xfff0f0f0);

		//图片切换器
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Children are added in drawing order: scroller, then the cover over it, then the dot row
		// on top.
		scroller = new ImgScroller(context);
		scroller.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(scroller, lp);

		//覆盖图
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		coverImage = new RoundedImageView(context);
		coverImage.setBackgroundResource(R.drawable.framework_cancel2_btn_over);
		addView(coverImage, lp);

		//分页指示
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		lp.bottomMargin = Utils.toPixels(25);
		indicatorLayout = new LinearLayout(context);
		indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(indicatorLayout, lp);

		scroller.setOnImageSwitchListener(new ImgScroller.OnImageSwitchListener()
		{
			@Override
			public void onImageSwitch(int count, int index)
			{
				updateIndicators(count, index);
				if(switchListener!=null)
					switchListener.onSwitch(index);
			}
		});
	}

	public void setLoopEnabled(boolean loopEnabled)
	{
		scroller.setLoopEnabled(loopEnabled);
	}

	private ImageSwitchListener switchListener;
	public void setImageSwitchListener(ImageSwitchListener l)
	{
		switchListener = l;
	}

	public interface ImageSwitchListener
	{
		void onSwitch(int index);
	}

	private OnClickListener clickListener;

	@Override
	public void setOnClickListener(OnClickListener l)
	{
		clickListener = l;
		// The scroller's click is rewrapped so listeners receive the holder; passing null still
		// installs the wrapper, which then does nothing.
		scroller.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if(clickListener != null)
					clickListener.onClick(ImgScrollerHolder.this);
			}
		});
	}

	/**
	 * 是否显示圆角遮盖
	 */
	public void setRoundCover(boolean need)
	{
		// Hiding the cover also sets the scroller's corner radius to zero; showing it leaves the
		// radius as is.
		if(need)
			coverImage.setVisibility(View.VISIBLE);
		else
		{
			scroller.setCornerRadius(0);
			coverImage.setVisibility(View.GONE);
		}
	}

	public void setInterval(int ms)
	{
		scroller.setInterval(ms);
	}

	public void setAniDuration(int ms)
	{
		scroller.setAniDuration(ms);
	}

	/**
	 * Builds from the urls field, which setImages(String[]) does not update, so only images added
	 * here accumulate; the list length changes each time, so the scroller rebuilds every entry.
	 */
	public void addUrl(String url)
	{
		urls.add(url);
		setImages(urls.toArray(new String[urls.size()]));
	}

	ArrayList<String> urls = new ArrayList<String>();
	public void setImages(String[] urls)
	{
		if(urls != null)
		{
			scroller.setImages(urls);//ImgScroller setImages
			// The dots are reset to the first one here because the scroller's setImages fires no
			// switch event.
			updateIndicators(urls.length, 0);
		}
	}

	public void start()
	{
		scroller.start3();
	}

	public void stop()
	{
		scroller.stop();
	}

	public void close()
	{
		Log.i("jdoe","close");
		scroller.release();
	}


	public void reset()
	{
		scroller.reset();
	}

	private void updateIndicators(int count, int index)
	{
		// Dots are rebuilt on every call, and none appear for zero or one image. An index past the
		// end is clamped: with 3 images and index 5, the last dot is selected.
		indicatorLayout.removeAllViews();
		if(count > 1)
		{
			if(index >= count)
				index = count - 1;

			for(int i=0; i<count; i++)
			{
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				if(i > 0)
					lp.leftMargin = Utils.toScreenPixels(10);
				ImageView iv = new ImageView(getContext());
				iv.setScaleType(ImageView.ScaleType.CENTER);
				if(i != index)
					iv.setImageResource(R.drawable.pagecode_uncheck);
				else
					iv.setImageResource(R.drawable.pagecode_check);
				indicatorLayout.addView(iv, lp);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
	}
}
