package com.example.administrator.horizontallistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A list laid out left to right and scrolled sideways, as ListView is top to bottom. Only the
 * items in sight are children (getChildAt(i) is the item at getFirstVisiblePosition() + i),
 * placed relative to the view's left edge. Scrolling follows the finger and flings; when it comes
 * to rest adjustToCenter() runs, and subclasses may draw the children their own way in
 * drawChildren(). Item views are asked of obtainView once per data change and kept.
 */
public abstract class AbsHorizontalListView extends AdapterView<ListAdapter>
{
	public interface OnScrollListener
	{
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(AbsHorizontalListView view, int scrollState);

		void onScroll(AbsHorizontalListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams
	{
		public LayoutParams(int width, int height)
		{
			super(width, height);
		}
	}

	/** The action mode of multiple choice while it is up. */
	public ActionMode choiceActionMode;
	/** Set when the items must be asked of obtainView again at the next layout. */
	public boolean dataChanged = true;

	private final SparseBooleanArray checkedStates = new SparseBooleanArray();
	private final List<View> itemViews = new ArrayList<View>();
	private int[] lefts = new int[0];
	private int[] widths = new int[0];
	private int contentWidth;
	private int offset;
	private int syncOffset = -1;
	private int firstVisible;

	private final OverScroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop, minFling, maxFling;
	private float downX, lastX;
	private boolean dragging;
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private OnScrollListener onScrollListener;
	private Drawable selector;
	private View pressedChild;

	public AbsHorizontalListView(Context context)
	{
		super(context);
		scroller = new OverScroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFling = vc.getScaledMinimumFlingVelocity();
		maxFling = vc.getScaledMaximumFlingVelocity();
		setWillNotDraw(false);
	}

	/** The view of the item at position (header and footer views counted). */
	protected abstract View obtainView(int position);

	public void setOnScrollListener(OnScrollListener l)
	{
		onScrollListener = l;
	}

	public void setSelector(Drawable selector)
	{
		this.selector = selector;
	}

	/** Runs when scrolling comes to rest; a gallery lines its nearest item up here. */
	public void adjustToCenter()
	{
	}

	public void clearChoices()
	{
		checkedStates.clear();
	}

	public int getCheckedItemCount()
	{
		int n = 0;
		for (int i = 0; i < checkedStates.size(); i++) if (checkedStates.valueAt(i)) n++;
		return n;
	}

	/** Keeps the scroll position across the next relayout of changed data. */
	public void rememberSyncState()
	{
		syncOffset = offset;
	}

	@Override
	public int getFirstVisiblePosition()
	{
		return firstVisible;
	}

	/** Scrolls so that the item at position starts at the left edge. */
	public void setSelection(int position)
	{
		scroller.forceFinished(true);
		layoutItems();
		if (position >= 0 && position < lefts.length)
		{
			offset = clamp(lefts[position]);
			placeChildren();
		}
	}

	public void smoothScrollBy(int distance, int duration)
	{
		int target = clamp(offset + distance);
		if (target == offset) return;
		scroller.startScroll(offset, 0, target - offset, 0, duration);
		setScrollState(OnScrollListener.SCROLL_STATE_FLING);
		postInvalidateOnAnimation();
	}

	private int clamp(int x)
	{
		return Math.max(0, Math.min(x, Math.max(0, contentWidth - getWidth())));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		dataChanged = true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		layoutItems();
		placeChildren();
	}

	/** Asks for and measures every item view again when the data or size changed. */
	private void layoutItems()
	{
		if (!dataChanged || getHeight() == 0) return;
		dataChanged = false;
		int count = getCount();
		itemViews.clear();
		lefts = new int[count];
		widths = new int[count];
		int x = 0;
		for (int i = 0; i < count; i++)
		{
			View v = obtainView(i);
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			int w = lp != null && lp.width > 0 ? lp.width : 0;
			int h = lp != null && lp.height > 0 ? Math.min(lp.height, getHeight()) : getHeight();
			v.measure(w > 0 ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			itemViews.add(v);
			lefts[i] = x;
			widths[i] = v.getMeasuredWidth();
			x += widths[i];
		}
		contentWidth = x;
		if (syncOffset >= 0)
		{
			offset = syncOffset;
			syncOffset = -1;
		}
		offset = clamp(offset);
	}

	/** Makes the items in sight the children, placed relative to the left edge. */
	private void placeChildren()
	{
		removeAllViewsInLayout();
		firstVisible = 0;
		boolean first = true;
		for (int i = 0; i < itemViews.size(); i++)
		{
			int left = lefts[i] - offset;
			if (left + widths[i] <= 0 || left >= getWidth()) continue;
			if (first)
			{
				firstVisible = i;
				first = false;
			}
			View v = itemViews.get(i);
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			addViewInLayout(v, -1, lp != null ? lp : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
			int top = (getHeight() - v.getMeasuredHeight()) / 2;
			v.layout(left, top, left + widths[i], top + v.getMeasuredHeight());
		}
		invalidate();
		if (onScrollListener != null)
		{
			onScrollListener.onScroll(this, firstVisible, getChildCount(), getCount());
		}
	}

	private void scrollTo(int x)
	{
		int target = clamp(x);
		if (target != offset)
		{
			offset = target;
			placeChildren();
		}
	}

	@Override
	public void computeScroll()
	{
		if (scroller.computeScrollOffset())
		{
			scrollTo(scroller.getCurrX());
			postInvalidateOnAnimation();
		}
		else if (scrollState == OnScrollListener.SCROLL_STATE_FLING)
		{
			setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
		}
	}

	private void setScrollState(int state)
	{
		if (state == scrollState) return;
		scrollState = state;
		if (onScrollListener != null)
		{
			onScrollListener.onScrollStateChanged(this, state);
		}
		if (state == OnScrollListener.SCROLL_STATE_IDLE)
		{
			adjustToCenter();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				dragging = !scroller.isFinished();
				scroller.forceFinished(true);
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(ev.getX() - downX) > touchSlop)
				{
					dragging = true;
					setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
				}
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				scroller.forceFinished(true);
				pressedChild = childAt(ev.getX());
				invalidate();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && Math.abs(ev.getX() - downX) > touchSlop)
				{
					dragging = true;
					pressedChild = null;
					setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
				}
				if (dragging)
				{
					scrollTo(offset - Math.round(ev.getX() - lastX));
				}
				lastX = ev.getX();
				return true;
			case MotionEvent.ACTION_UP:
				if (dragging)
				{
					velocityTracker.computeCurrentVelocity(1000, maxFling);
					int v = (int) velocityTracker.getXVelocity();
					if (Math.abs(v) > minFling)
					{
						scroller.fling(offset, 0, -v, 0, 0, Math.max(0, contentWidth - getWidth()), 0, 0);
						setScrollState(OnScrollListener.SCROLL_STATE_FLING);
						postInvalidateOnAnimation();
					}
					else
					{
						setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
					}
				}
				else
				{
					View child = childAt(ev.getX());
					if (child != null && isItemClickable(firstVisible + indexOfChild(child)))
					{
						int position = firstVisible + indexOfChild(child);
						performItemClick(child, position, itemIdAt(position));
					}
				}
				// fall through
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				pressedChild = null;
				invalidate();
				// A click above may open a page whose change sends CANCEL here first.
				if (velocityTracker != null) velocityTracker.recycle();
				velocityTracker = null;
				if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
				return true;
		}
		return super.onTouchEvent(ev);
	}

	/** The id of the item at position, as its click reports it. */
	protected long itemIdAt(int position)
	{
		return position;
	}

	/** Whether a click on the item at position is reported. */
	protected boolean isItemClickable(int position)
	{
		return true;
	}

	private View childAt(float x)
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			View c = getChildAt(i);
			if (x >= c.getLeft() && x < c.getRight()) return c;
		}
		return null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		if (selector != null && pressedChild != null && pressedChild.getParent() == this)
		{
			selector.setBounds(pressedChild.getLeft(), pressedChild.getTop(), pressedChild.getRight(), pressedChild.getBottom());
			selector.draw(canvas);
		}
		drawChildren(canvas);
	}

	/** Draws the children; subclasses may draw them transformed. */
	public void drawChildren(Canvas canvas)
	{
		long time = getDrawingTime();
		for (int i = 0; i < getChildCount(); i++)
		{
			drawChild(canvas, getChildAt(i), time);
		}
	}
}
