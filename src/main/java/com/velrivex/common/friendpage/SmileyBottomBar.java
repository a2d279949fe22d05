/*
 * Horizontal scrollable strip of selectable image tabs on a white background. setData appends one
 * ImageView per item, or per pair of smileys, and highlights the first. A click passes the tab's
 * index to the optional listener, then setItemSelect repaints every child so only the clicked one
 * is gray. Tabs are appended without removing earlier children.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;

import java.util.List;

public class SmileyBottomBar extends LinearLayout
{
	private HorizontalScrollView scrollView;
	private LinearLayout container;
	/**
	 * Kept for the ImageViews that setData creates later.
	 */
	private Context context;

	public interface OnImageClickListener
	{
		void onImageClick(View view, int position);
	}

	/**
	 * May be null. Clicks still update the highlight without it.
	 */
	private OnImageClickListener imageClickListener;

	public SmileyBottomBar(Context context)
	{
		this(context, null);
	}

	public SmileyBottomBar(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public SmileyBottomBar(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		this.initView(context);
	}

	private void initView(Context context)
	{
		this.context = context;
		this.setOrientation(HORIZONTAL);

		scrollView = new HorizontalScrollView(context);
		scrollView.setHorizontalScrollBarEnabled(false);

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.addView(scrollView, lp);

		container = new LinearLayout(context);
		container.setOrientation(HORIZONTAL);
		container.setGravity(Gravity.LEFT);
		container.setBackgroundColor(0xFFFFFFFF);
		LayoutParams vlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The container sits inside a HorizontalScrollView, so tabs wider than the bar scroll
		// sideways.
		scrollView.addView(container, vlp);

	}

	/**
	 * Adds one white tab 200dp wide per entry; only the list size decides how many tabs are made.
	 * A null list throws.
	 */
	public void setData(List<String> imageUrls)
	{
		for(int i = 0; i < imageUrls.size(); i++)
		{
			// Copied into a final local so each click listener keeps its own index.
			final int position = i;
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);

			LayoutParams lp = new LayoutParams(Utils.scaleDp(200), LayoutParams.WRAP_CONTENT);
			image.setBackgroundColor(0xFFFFFFFF);

			container.addView(image, lp);
			image.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if(imageClickListener != null)
					{
						imageClickListener.onImageClick(view, position);
					}

					setItemSelect(position);
				}
			});

			//设置默认选择项
			if(i == 0)
			{
				// The first tab starts highlighted, the same look setItemSelect(0) gives.
				image.setBackgroundColor(0xFFEAEAEA);
			}
		}
	}

	public void setData(PageDataInfo.SmileyInfo smileyInfo, ListViewImgLoader loader)
	{
		if(smileyInfo == null || smileyInfo.smileys == null)
		{
			return;
		}

		// One tab per pair of smileys, rounding up: 5 smileys give (5+1)/2 = 3 tabs.
		int size = (smileyInfo.smileys.size() + 1) / 2;
		for(int i = 0; i < size; i++)
		{
			final int position = i;
			final ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);

			LayoutParams lp = new LayoutParams(Utils.scaleDp(88), Utils.scaleDp(88));

			container.addView(image, lp);
			image.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if(imageClickListener != null)
					{
						imageClickListener.onImageClick(view, position);
					}

					setItemSelect(position);
				}
			});

			//设置默认选择项
			if(i == 0)
			{
				image.setBackgroundColor(0xFFEAEAEA);
			}

			// Each tab shows the first smiley of its pair, at index i*2 (0, 2 and 4 for 5
			// smileys). A nonzero resId is used directly; otherwise the URL is loaded.
			if(smileyInfo.smileys.get(i * 2).resId != 0)
			{
				image.setImageResource(smileyInfo.smileys.get(i * 2).resId);
			}
			else
			{
				// The ImageView's hash code is the loader's request key. The bitmap is set only if
				// a non-null one arrives.
				loader.loadImage(image.hashCode(), smileyInfo.smileys.get(i * 2).url, 40, new DnImg.OnDnImgListener()
				{
					@Override
					public void onProgress(String s, int i, int i1)
					{

					}

					@Override
					public void onLoaded(String s, String s1, Bitmap bitmap)
					{
						if(bitmap != null)
						{
							image.setImageBitmap(bitmap);
						}
					}
				});
			}
		}
	}

	/**
	 * Highlights the child whose index equals position and clears the rest. That index matches the
	 * tab index when all tabs came from one setData call, and an out-of-range position clears
	 * every tab.
	 */
	public void setItemSelect(int position)
	{
		try
		{
			int count = container.getChildCount();
			for(int i = 0; i < count; i ++)
			{
				View view = container.getChildAt(i);
				if(i == position)
				{
					view.setBackgroundColor(0xFFEAEAEA);
				}
				else
				{
					view.setBackgroundColor(0xFFFFFFFF);
				}
			}

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 设置图片的点击监听器
	 */
	public void setOnImageClickListener(OnImageClickListener listener)
	{
		imageClickListener = listener;
	}

}
