/*
 * LinearLayout row that holds a BaseGroup at child 0 and, while expanded, one BaseItem for each of
 * values[1..]. onMeasure forces its width to currentWidth, and widthAnimator moves that width
 * between collapsedWidth and expandedWidth, calling an optional progress callback on each frame.
 * setItemInfo must run before addItems or setState(true), because both read itemInfo. Collapsing
 * removes the children only when the animation ends.
 */
package cn.garmevio.recycleview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemContainer extends LinearLayout
{

	private static final String TAG = "BaseItemContainer";

	public List<BaseItem> items;
	public BaseGroup group;

	protected int collapsedWidth;
	protected int expandedWidth;
	protected int currentWidth;

	public boolean expanded = false;
	public boolean animating = false;

	protected AbsExConfig config;
	protected ValueAnimator widthAnimator;

	/**
	 * Static and read in init, so a change affects only containers created afterwards.
	 */
	public static int animationDuration = 200;

	private BaseExAdapter.ItemInfo itemInfo;

	public BaseItemContainer(Context context, AbsExConfig config)
	{
		super(context);

		this.config = config;

		init();
	}

	protected void init()
	{
		this.items = new ArrayList<>();
		// The group is sized like a collapsed row, itemWidth by itemSpacing.
		LayoutParams llp = new LayoutParams(config.itemWidth, config.itemSpacing);
		llp.gravity = Gravity.CENTER;
		group = createGroup();

		addView(group, llp);
		this.collapsedWidth = config.itemWidth;
		this.expandedWidth = this.collapsedWidth;
		currentWidth = collapsedWidth;

		widthAnimator = new ValueAnimator();
		widthAnimator.setDuration(animationDuration);
		widthAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		widthAnimator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				// While this flag is set, addItems does nothing, so the existing children are
				// kept.
				animating = true;

				if (expanded)
				{
					group.onExpand();
				}
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				animating = false;

				// Children are dropped only after a collapse has finished, so they stay visible
				// while the row shrinks.
				if (!expanded)
				{
					removeItems();
					group.onCollapse();
				}
				// The callback lasts one animation; callers set it again before each expand.
				animationCallBack = null;

			}
		});
		widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{

			@Override
			public void onAnimationUpdate(ValueAnimator arg0)
			{
				if (animationCallBack != null)
				{
					// The fraction (0 to 1) reaches the callback before the new width is applied.
					animationCallBack.onAnimationProgress(arg0.getAnimatedFraction());
				}
				currentWidth = (int) arg0.getAnimatedValue();
				requestLayout();
			}
		});
	}

	private AnimationCallBack animationCallBack;

	public void setItemInfo(BaseExAdapter.ItemInfo itemInfo,int position)
	{
		removeItems();

		this.itemInfo = itemInfo;
		// Example: collapsedWidth 100, 4 values, extraTop 40, extraSpacing 10, extraWidth 10 and
		// extraHeight 20 give 100 + 3 * 50 + 10 + 20 = 280. This matches the margins set in
		// addItems.
		this.expandedWidth = collapsedWidth + (itemInfo.values.length - 1) * (
				config.extraTop + config.extraSpacing) + config.extraWidth + config.extraHeight;

		group.bindItem(itemInfo,position);
	}

	public void setState(boolean expand)
	{
		// expanded is set before cancel, because cancelling triggers onAnimationEnd, which removes
		// the children whenever expanded is false.
		this.expanded = expand;

		widthAnimator.cancel();
		if(expand)
		{
			group.onExpand();
			addItems();
			currentWidth = expandedWidth;
		}else
		{
			group.onCollapse();
			removeItems();
			currentWidth =collapsedWidth;
		}
		requestLayout();
	}

	public void addItems()
	{
		if (!animating)
		{
			removeItems();
			// Starts at 1 because values[0] is the group; each child is bound with its index into
			// values.
			for (int i = 1; i < itemInfo.values.length; i++)
			{
				BaseItem item = createItem();
				item.bindItem(itemInfo, i);
				LayoutParams lp = new LayoutParams(config.extraTop, config.extraBottom);
				lp.gravity = Gravity.CENTER;
				lp.leftMargin = config.extraSpacing;
				lp.leftMargin = config.extraSpacing;
				if (i == 1)
				{
					// The first child also carries extraWidth on its left, and the last child
					// carries extraHeight on its right; together these fill the expandedWidth
					// total.
					lp.leftMargin = config.extraSpacing + config.extraWidth;
				}
				if (i == itemInfo.values.length - 1)
				{
					lp.rightMargin = config.extraHeight;
				}
				this.addView(item, lp);
				items.add(item);
			}
		}
	}

	public void removeItems()
	{
		for (int i = 0; i < items.size(); i++)
		{
			removeView(items.get(i));
		}

		items.clear();
	}

	public void collapse()
	{
		if(expanded)
		{
			expanded = !expanded;
			// Mid-animation, reversing plays back from the current point instead of restarting
			// from the full width.
			if(animating)
			{
				widthAnimator.reverse();
			}else
			{
				widthAnimator.setIntValues(expandedWidth,collapsedWidth);
				widthAnimator.start();
			}
		}
	}

	public void expand()
	{
		if (!expanded)
		{
			expanded = !expanded;

			if(animating)
			{
				widthAnimator.reverse();
			}else
			{
				widthAnimator.setIntValues(collapsedWidth,expandedWidth);
				widthAnimator.start();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The parent's width spec is ignored so the animated width always applies.
		super.onMeasure(MeasureSpec.makeMeasureSpec(currentWidth, MeasureSpec.EXACTLY),
				heightMeasureSpec);
	}

	public void setUnSelected()
	{
		group.onUnSelected();
		for (int i = 0; i < items.size(); i++)
		{
			items.get(i).onUnSelected();
		}
	}

	public BaseItem selectItem(int subposition)
	{
		BaseItem selected = null;
		group.onSelected();
		// subposition is the 1-based index into values, while items is 0-based, so 1 maps to
		// items[0]. Any value out of range leaves every child unselected and returns null.
		int position = subposition - 1;
		for (int i = 0; i < items.size(); i++)
		{
			if(position == i)
			{
				items.get(i).onSelected();
				selected = items.get(i);
			}else
			{
				items.get(i).onUnSelected();
			}
		}
		return selected;
	}

	public interface AnimationCallBack
	{
		void onAnimationProgress(float value);
	}

	public void setAnimationCallBack(AnimationCallBack animationCallBack)
	{
		this.animationCallBack = animationCallBack;
	}

	public abstract BaseGroup createGroup();

	public abstract BaseItem createItem();
}
