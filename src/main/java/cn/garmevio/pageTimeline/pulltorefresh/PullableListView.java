package cn.garmevio.pageTimeline.pulltorefresh;

import android.content.Context;
import android.widget.ListView;

/**
 * A list that tells PullToRefreshLayout when it stands at its top (pull down to refresh) or at its
 * bottom (pull up to load more).
 */
public class PullableListView extends ListView
{
	public PullableListView(Context context)
	{
		super(context);
	}

	public boolean canPullDown()
	{
		return getCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0) != null && getChildAt(0).getTop() >= getPaddingTop());
	}

	public boolean canPullUp()
	{
		if(getCount() == 0)
		{
			return true;
		}
		int last = getLastVisiblePosition();
		android.view.View child = getChildAt(last - getFirstVisiblePosition());
		return last == getCount() - 1 && child != null && child.getBottom() <= getHeight() - getPaddingBottom();
	}
}
