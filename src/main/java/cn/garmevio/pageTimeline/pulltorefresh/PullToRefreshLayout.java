package cn.garmevio.pageTimeline.pulltorefresh;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds one PullableListView. Pulled down at the list's top past the threshold, it asks its
 * listener to refresh; pulled up at the bottom, to load more. It keeps the list moved and shows
 * the state until refreshFinish/loadMoreFinish (0 done, 2 nothing more).
 */
public class PullToRefreshLayout extends RelativeLayout
{
	public interface OnRefreshListener
	{
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private static final int IDLE = 0;
	private static final int REFRESHING = 1;
	private static final int LOADING = 2;

	private PullableListView pullableView;
	private OnRefreshListener listener;
	private final TextView stateText;
	private final float threshold;
	private int state = IDLE;
	private float downY;
	private float offset;
	private boolean dragging;
	private boolean pullingDown;
	private boolean canPullDown = true;

	public PullToRefreshLayout(Context context)
	{
		super(context);
		threshold = 60 * context.getResources().getDisplayMetrics().density;
		stateText = new TextView(context);
		stateText.setGravity(Gravity.CENTER);
		stateText.setVisibility(GONE);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int)threshold);
		addView(stateText, lp);
	}

	public void setPullableView(PullableListView view)
	{
		pullableView = view;
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnRefreshListener(OnRefreshListener listener)
	{
		this.listener = listener;
	}

	/** While false, a pull down at the top does nothing; pulling up still loads more. */
	public void setCanPullDown(boolean canPullDown)
	{
		this.canPullDown = canPullDown;
	}

	/** Ends any pull in progress and lets go of the list. */
	public void release()
	{
		finish("");
		pullableView = null;
	}

	public void refreshFinish(int result)
	{
		finish(result == 0 ? "刷新完成" : "刷新失败");
	}

	public void loadMoreFinish(int result)
	{
		finish(result == 0 ? "加载完成" : result == 2 ? "没有更多了" : "加载失败");
	}

	private void finish(String text)
	{
		state = IDLE;
		stateText.setText(text);
		moveTo(0);
		stateText.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if(pullableView == null || state != IDLE)
		{
			return false;
		}
		switch(ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - downY;
				dragging = (dy > 8 && canPullDown && pullableView.canPullDown()) || (dy < -8 && pullableView.canPullUp());
				pullingDown = dy > 0;
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if(!dragging)
		{
			return super.onTouchEvent(ev);
		}
		switch(ev.getActionMasked())
		{
			case MotionEvent.ACTION_MOVE:
				moveTo(pullingDown ? Math.max(0, (ev.getY() - downY) / 2) : Math.min(0, (ev.getY() - downY) / 2));
				stateText.setVisibility(VISIBLE);
				stateText.setText(pullingDown ? (Math.abs(offset) >= threshold ? "释放立即刷新" : "下拉刷新") : (Math.abs(offset) >= threshold ? "释放立即加载" : "上拉加载更多"));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				if(offset >= threshold && listener != null)
				{
					state = REFRESHING;
					moveTo(threshold);
					stateText.setText("正在刷新...");
					listener.onRefresh(this);
				}
				else if(offset <= -threshold && listener != null)
				{
					state = LOADING;
					moveTo(-threshold);
					stateText.setText("正在加载...");
					listener.onLoadMore(this);
				}
				else
				{
					finish("");
				}
				break;
		}
		return true;
	}

	private void moveTo(float y)
	{
		offset = y;
		if(pullableView != null)
		{
			pullableView.setTranslationY(y);
		}
		stateText.setTranslationY(y >= 0 ? y - threshold : getHeight() + y);
	}
}
