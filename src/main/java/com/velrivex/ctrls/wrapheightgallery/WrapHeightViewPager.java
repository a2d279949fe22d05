/*
 * Shows a swipeable gallery of network images whose height follows each image's aspect ratio, with
 * a row of dot indicators overlaid at the bottom. setImages stores the url and size lists and
 * clamps overly tall or wide sizes. It then precomputes one display height per page from the short
 * screen side and rebuilds the adapter and the dots. During a swipe, the page listener blends the
 * pager height between neighbouring pages and moves the checked dot. After release, new images are
 * ignored and the pager reference is gone.
 */
package com.velrivex.ctrls.wrapheightgallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.velrivex.utils.Utils;

import cn.garmevio.communitylib.R;

import java.util.ArrayList;

public class WrapHeightViewPager extends RelativeLayout
{
	Context context;
	ViewPager viewPager;
	OnPageClickListener pageClickListener;
	/**
	 * Set to Utils.shortSide in computeHeights; each page height is this width times the image's
	 * height-to-width ratio.
	 */
	public int screenWidth;

	/**
	 * 当前选中的ImageView的位置
	 */
	int selectedPosition = 0;

	/**
	 * 滑动时记录当前viewPager的高度
	 */
	int currentHeight = 0;


	/**
	 * 提示Layout
	 */
	LinearLayout indicatorLayout;
	/**
	 * 网络图片url列表
	 */
	ArrayList<String> imageUrls = new ArrayList<String>();
	/**
	 * 图片尺寸列表
	 */
	ArrayList<WHRect> imageSizes = new ArrayList<WHRect>();
	/**
	 * pageHeights   对应每一个页面图片应该显示的高度
	 */
	private int[] pageHeights;

	/**
	 * 是否已释放
	 */
	private boolean released = false;

	/**
	 * Kept so setupPager can detach the previous listener before adding a new one; without that,
	 * each setImages call would stack another height-and-dot listener.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener;

	/**
	 * 选中和非选中的 Resource ID
	 */
	private int checkedDotResId =R.drawable.opus_details_dot_check;
	private int uncheckedDotResId = R.drawable.opus_details_dot_uncheck;

	public WrapHeightViewPager(Context context)
	{
		super(context);
		this.context = context;
		initView();
	}

	public WrapHeightViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		initView();
	}

	public WrapHeightViewPager(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	/**
	 * The pager gets an id so the indicator row can align to its bottom edge, 20 dp up. The row is
	 * added second so it draws over the images.
	 */
	private void initView()
	{
		viewPager = new ViewPager(context);
		viewPager.setBackgroundColor(0xfff0f0f0);
		viewPager.setId(R.id.wrapheightviewpager);
		LayoutParams flb = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(viewPager, flb);

		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_BOTTOM, R.id.wrapheightviewpager);
		lp.addRule(CENTER_HORIZONTAL);
		lp.bottomMargin = Utils.scaleDp(20);
		indicatorLayout = new LinearLayout(context);
		indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(indicatorLayout, lp);
	}

	public void setOnPageClickListener(OnPageClickListener listener)
	{
		this.pageClickListener = listener;
	}

	/**
	 * Copies both arrays into lists; sizes must have at least urls.length entries, and extra sizes
	 * are dropped.
	 */
	public void setImages(String[] urls, WHRect[] sizes)
	{
		ArrayList<String> resultUrls = new ArrayList<String>();
		ArrayList<WHRect> resultSizes = new ArrayList<WHRect>();
		for (int i = 0; i < urls.length; i++)
		{
			resultUrls.add(urls[i]);
			resultSizes.add(sizes[i]);
		}
		setImages(resultUrls, resultSizes);
	}

	/**
	 * Sets the pager height directly; setupPager later overwrites it with the first page's height.
	 * It must not be called after release, when viewPager is null.
	 */
	public void setDefaultHeight(int height)
	{
		ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
		lp.height = height;
		viewPager.setLayoutParams(lp);
	}

	public void setImages(ArrayList<String> urls, ArrayList<WHRect> sizes)
	{
		// After release the call is ignored; null or empty lists are ignored too, leaving the
		// current pages unchanged.
		if (released) return;

		if (urls != null && urls.size() > 0 && sizes != null && sizes.size() > 0)
		{
			// The lists are kept by reference, and normalizeRects changes the caller's WHRect
			// objects in place. Sizes should hold one entry per url, since the page count comes
			// from urls while heights come from sizes.
			imageUrls = urls;
			imageSizes = sizes;
			// Order matters: heights are derived from the clamped sizes, setupPager reads
			// pageHeights[0], and the dots are rebuilt with page 0 checked to match the new
			// adapter.
			normalizeRects();
			//预计算缓存
			computeHeights();
			setupPager();
			buildIndicators();
		}
	}

	private void buildIndicators()
	{
		//建立提示Layout
		indicatorLayout.removeAllViews();
		selectedPosition = 0;

		// INVISIBLE hides the single dot but still reserves its space.
		if(imageUrls.size()<=1)//只有一张图片时隐藏指示小圆点
			indicatorLayout.setVisibility(INVISIBLE);
		else
			indicatorLayout.setVisibility(VISIBLE);

		for (int i = 0; i < imageUrls.size(); i++)
		{
			//建立提示图片布局参数
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Only dots after the first get a left gap, so no gap sits before the first dot.
			if (i > 0)
			{
				lp.leftMargin = Utils.scaleWidthPx(8);
			}

			//提示图片
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER);
			// The first dot starts checked and tinted by the theme filter, matching
			// selectedPosition 0.
			if (i != 0)
				iv.setImageResource(uncheckedDotResId);
			else
			{
				iv.setImageResource(checkedDotResId);
				Utils.applyThemeFilter(getContext(), iv);
			}

			indicatorLayout.addView(iv, lp);
		}
	}

	/**
	 * Each height is the clamped height/width ratio times the short side: a 1000x1777 size on a
	 * 1080 short side gives 1.777 × 1080 ≈ 1919.
	 */
	private void computeHeights()
	{
		//计算每个页面的高度
		screenWidth = Utils.shortSide;
		pageHeights = new int[imageSizes.size()];
		for (int i = 0; i < imageSizes.size(); i++)
		{
			float ratioWH1 = getAspectRatio(imageSizes.get(i));
			pageHeights[i] = (int) (ratioWH1 * screenWidth);
		}
	}

	/**
	 * Clamps each size to at most 16:9 in either direction. A tall 1000x3000 image has
	 * height/width 3 > 16/9, so its height becomes 1777. A wide 1920x720 image has width/height of
	 * about 2.67, so it becomes shortSide wide and shortSide·9/16 high. Width and height must be
	 * nonzero for these ratios.
	 */
	private void normalizeRects()
	{
		for (int i = 0; i < imageSizes.size(); i++)
		{
			WHRect imgSize = imageSizes.get(i);
			float ratioWH1 = imgSize.width * 1f / imgSize.height;
			if (imgSize.height * 1f / imgSize.width > 16f / 9f)
				imgSize.height = (int) (imgSize.width * 16 * 1.0f / 9);
			if (ratioWH1 > 16f / 9f)
			{
				imgSize.height = (int) (Utils.shortSide / (16f / 9f));
				imgSize.width = Utils.shortSide;
			}
		}
	}

	private float getAspectRatio(WHRect whRect)
	{
		return whRect.height * 1f / whRect.width;
	}

	private void setupPager()
	{
		// The pager starts at the first page's height; scrolling adjusts it afterwards.
		ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
		lp.height = pageHeights[0];
		viewPager.setLayoutParams(lp);
		PagerAdapter adapter = new PagerAdapter()
		{
			@Override
			public int getCount()
			{
				return imageUrls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object)
			{
				// instantiateItem returns the page view itself as the key, so an identity
				// comparison is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position)
			{
				// Each page loads its url as a bitmap with a fade-in animation, centre crop and
				// full disk caching. The target puts the bitmap into the page's image view when it
				// is ready.
				ItemPage page = new ItemPage(context);
				final ImageView imageView = page.getChildView();
				Glide.with(getContext())
						.load(imageUrls.get(position))
						.asBitmap()
						.animate(R.anim.anim_alpha_in)
						.centerCrop()
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(new SimpleTarget()
						{

							@Override
							public void onResourceReady(Object resource, GlideAnimation glideAnimation)
							{
								showBitmap((Bitmap) resource, glideAnimation);
							}

							public void showBitmap(Bitmap tb, GlideAnimation<? super Bitmap> glideAnimation)
							{
								imageView.setImageBitmap(tb);
							}
						});
				page.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The listener is read at click time, so one set after the pages were
						// built is still used.
						if (pageClickListener != null) pageClickListener.onPageClick(position);
					}
				});
				container.addView(page);

				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object view)
			{
				container.removeView((View) view);
			}
		};
		viewPager.setAdapter(adapter);
		if (pageChangeListener != null) viewPager.removeOnPageChangeListener(pageChangeListener);
		pageChangeListener = new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				// On the last page there is no next height to blend toward, so the height stays as
				// it is. Between pages the height moves linearly: going from 600 to 900 at offset
				// 0.5 gives 750.
				if (position != pageHeights.length - 1)
				{
					if (released) return;

					currentHeight = (int) (pageHeights[position] + (pageHeights[position + 1] - pageHeights[position]) * positionOffset);
					ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
					lp.height = currentHeight;
					viewPager.setLayoutParams(lp);
				}
			}

			// Checks and tints the new dot, then unchecks and untints the dot at selectedPosition
			// before recording the new position. Dot indices match page positions.
			@Override
			public void onPageSelected(int position)
			{
				// 设置图片为选中
				((ImageView) indicatorLayout.getChildAt(position))
						.setImageResource(checkedDotResId);
				Utils.applyThemeFilter(getContext(), (ImageView) indicatorLayout.getChildAt(position));
				// 重置上次选中的位置
				((ImageView) indicatorLayout.getChildAt(selectedPosition))
						.setImageResource(uncheckedDotResId);
				((ImageView) indicatorLayout.getChildAt(selectedPosition)).clearColorFilter();
				// 记录当前位置
				selectedPosition = position;

			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		};
		viewPager.addOnPageChangeListener(pageChangeListener);
	}

	public void release()
	{
		// Setting released first makes setImages and scroll callbacks stop touching the pager. The
		// memory cache is cleared through the view's own context, since the context field is
		// already null.
		released = true;

		if (viewPager != null)
		{
			viewPager.setAdapter(null);
			viewPager = null;
		}

		context = null;
		Glide.get(getContext()).clearMemory();
	}

	/**
	 * Receives the index of the tapped page.
	 */
	public interface OnPageClickListener
	{
		void onPageClick(int position);
	}
}
