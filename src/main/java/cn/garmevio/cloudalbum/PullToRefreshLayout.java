package cn.garmevio.cloudAlbum;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

/**
 * Holds a list. Pulled down at the list's top past the threshold it asks its listener to refresh;
 * pulled up at the bottom, to load more. The list stays moved until finish is called with the
 * result. Pulling down is switched for all such layouts at once (setCanPullDown).
 */
public class PullToRefreshLayout extends RelativeLayout
{
	public interface OnRefreshListener
	{
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public static final int REFRESH_SUCCEED = 0;
	public static final int REFRESH_FAIL = 1;
	public static final int LOAD_MORE_SUCCEED = 2;
	public static final int LOAD_MORE_FAIL = 3;

	private static boolean canPullDown = true;

	private OnRefreshListener listener;
	private float threshold;
	private float downY;
	private float offset;
	private boolean dragging;
	private boolean pullingDown;
	private boolean busy;

	public PullToRefreshLayout(Context context)
	{
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		threshold = 60 * context.getResources().getDisplayMetrics().density;
	}

	public static void setCanPullDown(boolean can)
	{
		canPullDown = can;
	}

	public void setOnRefreshListener(OnRefreshListener listener)
	{
		this.listener = listener;
	}

	/** Ends the refresh or load with its result and lets the list back. */
	public void finish(int result)
	{
		busy = false;
		moveTo(0);
	}

	private AbsListView list()
	{
		for(int i = 0; i < getChildCount(); i++)
		{
			if(getChildAt(i) instanceof AbsListView) return (AbsListView)getChildAt(i);
		}
		return null;
	}

	private boolean atTop(AbsListView l)
	{
		return l.getChildCount() == 0 || (l.getFirstVisiblePosition() == 0 && l.getChildAt(0).getTop() >= l.getPaddingTop());
	}

	private boolean atBottom(AbsListView l)
	{
		int n = l.getChildCount();
		return n == 0 || (l.getLastVisiblePosition() == l.getCount() - 1 && l.getChildAt(n - 1).getBottom() <= l.getHeight() - l.getPaddingBottom());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		AbsListView l = list();
		if(l == null || busy) return false;
		switch(ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - downY;
				dragging = (dy > 8 && canPullDown && atTop(l)) || (dy < -8 && atBottom(l));
				pullingDown = dy > 0;
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if(!dragging) return super.onTouchEvent(ev);
		switch(ev.getActionMasked())
		{
			case MotionEvent.ACTION_MOVE:
				float y = (ev.getY() - downY) / 2;
				moveTo(pullingDown ? Math.max(y, 0) : Math.min(y, 0));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				if(offset >= threshold && listener != null)
				{
					busy = true;
					moveTo(threshold);
					listener.onRefresh(this);
				}
				else if(offset <= -threshold && listener != null)
				{
					busy = true;
					moveTo(-threshold);
					listener.onLoadMore(this);
				}
				else
				{
					moveTo(0);
				}
				break;
		}
		return true;
	}

	private void moveTo(float y)
	{
		offset = y;
		View l = list();
		if(l != null) l.setTranslationY(y);
	}
}
