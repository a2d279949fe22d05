/*
 * Pull-to-refresh container. A header built in code sits above the first content child and is
 * hidden by a negative top margin; a downward drag moves it into view. onInterceptTouchEvent takes
 * a gesture only when the finger moves down and the scrollable view under it is at its top.
 * onTouchEvent then drives moveHeader, and on release onActionUp either starts a refresh or slides
 * the header back. Slides run through a Scroller whose Y value is the header margin, applied frame
 * by frame in computeScroll, while the second child's bottom margin shrinks by the pulled
 * distance; callers end each refresh with stopRefresh.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.Utils;
import com.garnefen.circle.PLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RefreshableView extends LinearLayout
{
	private LinearLayout headerLayout;
	/**
	 * Header height and its resting top margin. The header is exactly this tall, so a margin of
	 * this value hides it fully, 0 shows it fully, and above 0 means pulled further. The pulled
	 * distance used throughout is topMargin minus this value.
	 */
	private int hiddenTopMargin = -Utils.toPixels(120);

	private Context context;
	private Scroller scroller;

	/**
	 * Last raw touch point, shared by onInterceptTouchEvent and onTouchEvent so per-move deltas
	 * carry on across the handoff; isListAtTop also hit-tests with it.
	 */
	private int lastY;
	private int lastX;

	private ImageView arrowImage;
	private ImageView loadingIcon;

	private RotateAnimation rotateAnim;

	private TextView releaseHint;

	private LinearLayout timeLayout;
	private TextView timeText;

	private RefreshListener refreshListener;

	public static final String TAG = "RefreshableView";

	public static final int LOADING_GRAY = 10;
	public static final int LOADING_WHITE = 11;

	/**
	 * Read when the task posted by setLoadingBg runs, not when it is posted.
	 */
	private int loadingStyle = LOADING_WHITE;

	/**
	 * Bottom margin of the most recently added child seen by the addView overrides; it is the base
	 * from which the content view's margin is shrunk.
	 */
	private int contentBottomMargin = 0;
	private boolean scrollLocked = false;

	private boolean refreshEnabled = true;

	Calendar lastRefreshCalendar;
	SimpleDateFormat timeFormat;

	/**
	 * True from startRefresh until stopRefresh; while set, releasing the finger returns the header
	 * to margin 0 instead of starting another refresh.
	 */
	private boolean isRefreshing = false;

	public interface RefreshListener
	{
		// Called on every layout with how far the header has been pulled down
		public void onPull(int pullDistance);

		/**
		 * Called once per refresh begun by startRefresh, after isRefreshing is set, so a listener
		 * may call stopRefresh from inside it.
		 */
		public void onRefresh(RefreshableView view);
	}

	public RefreshableView(Context context)
	{
		super(context);
		this.context = context;
		initViews();
	}

	public RefreshableView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void initViews()
	{
		// The last refresh time starts as construction time until stopRefresh(true) replaces it.
		lastRefreshCalendar = Calendar.getInstance();

		scroller = new Scroller(context);
		rotateAnim = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.rotating);
		LinearInterpolator lir = new LinearInterpolator();
		rotateAnim.setInterpolator(lir);

		timeFormat = new SimpleDateFormat("HH:mm"); // 24小时制
		PLog.debug(TAG, "时间:" + timeFormat.format(System.currentTimeMillis()));

		// Height equals the hidden distance and the top margin is its negative, so the header
		// starts fully above the visible area. This addView passes through the override below,
		// which sets contentBottomMargin to 0 until a content child is added.
		LinearLayout.LayoutParams headerLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, -hiddenTopMargin);
		headerLP.topMargin = hiddenTopMargin;
		headerLP.gravity = Gravity.CENTER;
		headerLayout = new LinearLayout(context);
		this.addView(headerLayout, headerLP);

		LinearLayout.LayoutParams headerContentLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, -1);
		headerContentLP.gravity = Gravity.CENTER;
		RelativeLayout rll = new RelativeLayout(context);
		headerLayout.addView(rll, headerContentLP);

		RelativeLayout.LayoutParams leftContentLayoutLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		leftContentLayoutLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout leftContentLayout = new RelativeLayout(context);
		// The id is needed by the RIGHT_OF rule that places the text column beside this group.
		leftContentLayout.setId(R.id.refreshview_leftContent_id);
		rll.addView(leftContentLayout, leftContentLayoutLP);

		RelativeLayout.LayoutParams arrowImageLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		arrowImageLP.addRule(RelativeLayout.CENTER_VERTICAL);
		arrowImage = new ImageView(context);
		leftContentLayout.addView(arrowImage, arrowImageLP);

		RelativeLayout.LayoutParams refreshingIconLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		refreshingIconLP.addRule(RelativeLayout.CENTER_IN_PARENT);

		loadingIcon = new ImageView(context);
		leftContentLayout.addView(loadingIcon, refreshingIconLP);
		// White is the default, matching the initial LOADING_WHITE in loadingStyle.
		loadingIcon.setImageResource(R.drawable.refreshing_white);

		RelativeLayout.LayoutParams rightContentLayoutLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rightContentLayoutLP.addRule(RelativeLayout.CENTER_VERTICAL);
		rightContentLayoutLP.addRule(RelativeLayout.RIGHT_OF, leftContentLayout.getId());
		rightContentLayoutLP.leftMargin = Utils.toPixels(20);
		LinearLayout rightContentLayout = new LinearLayout(context);
		rightContentLayout.setOrientation(VERTICAL);
		rll.addView(rightContentLayout, rightContentLayoutLP);

		LinearLayout.LayoutParams reLeaseHintLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		releaseHint = new TextView(context);
		releaseHint.setText("松开刷新");
		releaseHint.setVisibility(GONE);
		releaseHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		releaseHint.setTextColor(Color.rgb(140, 140, 140));
		rightContentLayout.addView(releaseHint, reLeaseHintLP);

		LinearLayout.LayoutParams timeLayoutLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		timeLayout = new LinearLayout(context);
		timeLayout.setOrientation(HORIZONTAL);
		rightContentLayout.addView(timeLayout, timeLayoutLP);

		LinearLayout.LayoutParams lastTimeLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		TextView lastTime = new TextView(context);
		lastTime.setText("最后更新:");
		lastTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		lastTime.setTextColor(Color.rgb(140, 140, 140));
		lastTime.setVisibility(GONE);
		timeLayout.addView(lastTime, lastTimeLP);

		LinearLayout.LayoutParams timeTextLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		timeText = new TextView(context);
		timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		timeText.setTextColor(Color.rgb(140, 140, 140));
		timeText.setVisibility(GONE);
		timeLayout.addView(timeText, timeTextLP);
	}

	/*
	 * time 毫秒级
	 */
	public void setRefreshTime(long time)
	{
		// Non-positive times leave the text unchanged. Whole days are computed only to be
		// subtracted; the text carries hours and minutes and falls back to one minute when both
		// are zero. Example: 5,400,000 ms gives d 0, h 1, m 30, so the hour and minute parts are
		// joined.
		if(time > 0)
		{
			int d = (int) (time / 1000 / 60 / 60 / 24);
			int h = (int) ((time - d * 1000L * 60 * 60 * 24) / 1000 / 60 / 60);
			int m = (int) ((time - d * 1000L * 60 * 60 * 24 - h * 1000L * 60 * 60) / 1000 / 60);

			String t = null;
			if(h != 0)
			{
				t = h + "小时";
			}
			if(m != 0)
			{
				t = (t == null ? "" : t) + m + "分钟";
			}

			t = (t == null) ? "1分钟" : t;

			timeText.setText(t);
		}
	}

	private void updateLastRefreshText()
	{
		Calendar c = Calendar.getInstance();

		// The "today" prefix is replaced only when the day of month differs; Date.getMonth is
		// zero-based, hence the +1. Example: month index 2 and day 5 give the prefix "3-5 ",
		// followed by the HH:mm time.
		String timestr = timeFormat.format(lastRefreshCalendar.getTimeInMillis());
		String datestr = "今天 ";

		if(lastRefreshCalendar.getTime().getDate() != c.getTime().getDate())
		{
			datestr = lastRefreshCalendar.getTime().getMonth() + 1 + "-" + lastRefreshCalendar.getTime().getDate() + " ";
		}

		timeText.setText(datestr + timestr);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		int rowY = (int) ev.getRawY();
		int rowX = (int) ev.getRawX();
		// Returns true for every action, so the whole gesture stays with this view.
		switch(ev.getAction())
		{

		case MotionEvent.ACTION_DOWN:
			lastY = rowY;
			lastX = rowX;
			loadingIcon.setVisibility(View.VISIBLE);
			break;

		case MotionEvent.ACTION_MOVE:

			int dy = rowY - lastY;
			// The header moves only while refresh is enabled; the dy range lets steps of 0 to 5
			// pixels through even when scrollLocked is set.
			if(refreshEnabled && ((dy < 6 && dy > -1) || scrollLocked == false))
			{
				updateLastRefreshText();
				moveHeader(dy);
			}
			// Updated after moving, so each MOVE applies only the delta since the previous event.
			lastY = rowY;
			lastX = rowX;
			break;

		case MotionEvent.ACTION_CANCEL:
		// CANCEL is handled like UP, so an interrupted drag does not leave the header stranded
		// part way.
		case MotionEvent.ACTION_UP:
			onActionUp();
			break;
		}
		return true;
	}

	private void onActionUp()
	{
		int topMargin = ((LinearLayout.LayoutParams) headerLayout.getLayoutParams()).topMargin;

		// While a refresh runs, the header returns to margin 0. Otherwise a positive margin means
		// the header was pulled past its full height, which starts a refresh. Anything less slides
		// it back.
		if(isRefreshing)
		{
			// Scroller values here are margins, not scroll offsets; computeScroll applies them to
			// the header.
			scroller.startScroll(0, topMargin, 0, 0 - topMargin);
			invalidate();
		}
		else if(topMargin > 0)
		{
			startRefresh();
		}
		else
		{
			hideHeader();
		}
	}

	private void hideHeader()
	{
		int topMargin = ((LinearLayout.LayoutParams) headerLayout.getLayoutParams()).topMargin;
		// Slides from the current margin to the hidden one; with a hidden margin of -360 and a
		// current margin of -60, dy is -300.
		scroller.startScroll(0, topMargin, 0, hiddenTopMargin - topMargin);
		invalidate();
	}

	private void startRefresh()
	{
		int topMargin = ((LinearLayout.LayoutParams) headerLayout.getLayoutParams()).topMargin;
		timeLayout.setVisibility(View.GONE);
		arrowImage.setVisibility(View.GONE);
		loadingIcon.setVisibility(View.VISIBLE);
		loadingIcon.startAnimation(rotateAnim);

		scroller.startScroll(0, topMargin, 0, 0 - topMargin);

		invalidate();

		// Set before the callback, so a listener that calls stopRefresh synchronously leaves the
		// flag false.
		isRefreshing = true;
		if(refreshListener != null)
		{
			refreshListener.onRefresh(this);
		}
	}

	public void setLoadingBg(int v)
	{
		loadingStyle = v;
		// The Handler is bound to the calling thread, which therefore needs a Looper; values other
		// than the two constants leave the image as it is.
		Handler h = new Handler();
		h.post(new Runnable()
		{
			@Override
			public void run()
			{
				switch(loadingStyle)
				{
				case LOADING_GRAY:
					loadingIcon.setImageResource(R.drawable.refreshing_gray);
					break;
				case LOADING_WHITE:
					loadingIcon.setImageResource(R.drawable.refreshing_white);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void computeScroll()
	{
		if(scroller.computeScrollOffset())
		{
			int curY = scroller.getCurrY();
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
			// Clamped at the hidden margin, so the header never goes past fully hidden.
			int l = lp.topMargin = Math.max(curY, hiddenTopMargin);
			headerLayout.setLayoutParams(lp);
			headerLayout.invalidate();

			/* moving down, margin of content view should decline and vise versa to move up */
			View contentView = getContentView();

			if(contentView != null)
			{
				LinearLayout.LayoutParams clp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
				// The content bottom margin drops by the pulled distance; with base 0, hidden -360
				// and margin -60 it becomes -300.
				clp.bottomMargin = contentBottomMargin - (l - hiddenTopMargin);
				contentView.setLayoutParams(clp);
				contentView.invalidate();
			}

			// Requests another frame, so computeScroll keeps running until the Scroller finishes.
			invalidate();
		}
	}

	private View getContentView()
	{
		// The header is added first in initViews, so the content view is child 1; any further
		// children are ignored here.
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	@Override
	public void addView(View child, android.view.ViewGroup.LayoutParams params)
	{
		if(params instanceof LinearLayout.LayoutParams)
		{
			// Each added child overwrites the base, so the last one added sets it.
			contentBottomMargin = ((LinearLayout.LayoutParams) params).bottomMargin;
		}
		super.addView(child, params);
	}

	@Override
	public void addView(View child, int index, android.view.ViewGroup.LayoutParams params)
	{
		if(params instanceof LinearLayout.LayoutParams)
		{
			contentBottomMargin = ((LinearLayout.LayoutParams) params).bottomMargin;
		}
		super.addView(child, index, params);
	}

	private void moveHeader(int dy)
	{
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();

		if(dy > 0)
		{

			// Downward moves are damped to 30 percent, so dy 20 raises the margin by 6; the int
			// cast truncates toward zero.
			int headerY = (int) (lp.topMargin + dy * 0.3F);
			lp.topMargin = headerY;
			headerLayout.setLayoutParams(lp);
			headerLayout.invalidate();
			/* moving down, margin of content view should decline and vise versa to move up */
			View contentView = getContentView();

			if(contentView != null)
			{
				LinearLayout.LayoutParams clp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
				clp.bottomMargin = contentBottomMargin - (headerY - hiddenTopMargin);
				contentView.setLayoutParams(clp);
				contentView.invalidate();
			}
			invalidate();
		}
		else
		{
			// Upward moves follow at 90 percent and are dropped entirely if they would go above
			// the hidden margin: margin -350, hidden -360 and dy -20 give -368, so nothing moves.
			int headerY = (int) (lp.topMargin + dy * 0.9F);
			if(headerY >= hiddenTopMargin)
			{
				lp.topMargin = headerY;
				headerLayout.setLayoutParams(lp);
				headerLayout.invalidate();
				/* moving down, margin of content view should decline and vise versa to move up */
				View contentView = getContentView();

				if(contentView != null)
				{
					LinearLayout.LayoutParams clp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
					clp.bottomMargin = contentBottomMargin - (headerY - hiddenTopMargin);
					contentView.setLayoutParams(clp);
					contentView.invalidate();
				}
				invalidate();
			}
		}
		loadingIcon.setVisibility(View.VISIBLE);
	}

	public void setRefreshEnabled(boolean value)
	{
		refreshEnabled = value;
	}

	public void setRefreshListener(RefreshListener refreshListener)
	{
		this.refreshListener = refreshListener;
	}

	public boolean getIsRefreshing()
	{
		return isRefreshing;
	}

	public void stopRefresh(boolean updateTime)
	{
		int topMargin = ((LinearLayout.LayoutParams) headerLayout.getLayoutParams()).topMargin;
		// Slides back to hidden from wherever the header is, whether or not a refresh was running.
		scroller.startScroll(0, topMargin, 0, hiddenTopMargin - topMargin);
		invalidate();
		loadingIcon.clearAnimation();
		loadingIcon.setVisibility(GONE);
		isRefreshing = false;

		if(updateTime)
		{
			// Only a true argument records now as the time that updateLastRefreshText shows.
			lastRefreshCalendar = Calendar.getInstance();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		boolean intercepted = false;

		int rowY = (int) ev.getRawY();
		int rowX = (int) ev.getRawX();
		switch(ev.getAction())
		{

		case MotionEvent.ACTION_DOWN:
			lastY = rowY;
			lastX = rowX;
			intercepted = false;
			break;

		case MotionEvent.ACTION_MOVE:
			int dy = rowY - lastY;
			lastY = rowY;
			lastX = rowX;
			// Takes the gesture only on a single MOVE step of more than 6 pixels downward while
			// the scrollable under the finger is at its top. Smaller steps still update lastY, so
			// a slow drag may never be intercepted.
			intercepted = (dy > 6 && isListAtTop() && refreshEnabled == true);
			break;

		case MotionEvent.ACTION_UP:
			intercepted = false;
			break;
		}

		return intercepted;
	}

	private boolean isListAtTop()
	{
		if(getChildCount() > 1)
		{

			// Only the first scrollable found under the last touch point is checked; if there is
			// none, the result is false and no pull starts.
			View list = getContentView();

			list = findScrollableAt(list, lastX, lastY);

			if(list != null)
			{
				if(list instanceof ListView)
				{

					// At top means first visible position 0 and the first child's top within 3
					// pixels of the list's top padding; a list with no children counts as not at
					// top.
					return (((ListView) list).getChildAt(0) != null) ? (Math.abs(((ListView) list).getChildAt(0).getTop() - ((ListView) list).getListPaddingTop()) < 3 && ((ListView) list).getFirstVisiblePosition() == 0) : false;
				}
				else if(list instanceof ScrollView)
				{

					return (((ScrollView) list).getScrollY() == 0);
				}
				else if(list instanceof GridView)
				{
					return (((GridView) list).getChildAt(0) != null) ? (Math.abs(((GridView) list).getChildAt(0).getTop() - ((GridView) list).getListPaddingTop()) < 3 && ((GridView) list).getFirstVisiblePosition() == 0) : false;
				}
			}
		}
		return false;
	}

	private View findScrollableAt(View v, int x, int y)
	{
		// Depth-first search in child order. A list, scroll or grid view ends its branch whether
		// or not it contains the point, so scrollables nested inside it are never reached.
		if(v instanceof ListView || v instanceof ScrollView || v instanceof GridView)
		{
			Rect r = new Rect();
			v.getGlobalVisibleRect(r);
			if(r.contains(x, y) && v.getVisibility() == VISIBLE)
			{
				return v;
			}
			return null;
		}
		else if(v instanceof ViewGroup)
		{
			ViewGroup vg = (ViewGroup) v;
			int i, n;
			for(i = 0, n = vg.getChildCount(); i < n; i++)
			{
				View ret;
				if((ret = findScrollableAt(vg.getChildAt(i), x, y)) != null)
				{
					return ret;
				}
			}
		}
		return null;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();

		if(refreshListener != null)
		{
			// The listener gets the same pulled distance on every layout pass, 0 when the header
			// is hidden.
			refreshListener.onPull(lp.topMargin - hiddenTopMargin);
		}
		// Converts the pulled distance to degrees with integer math; 300 pixels pulled gives 200
		// degrees.
		loadingIcon.setRotation((lp.topMargin - hiddenTopMargin) * 2 / 3);
		super.onLayout(changed, l, t, r, b);
	}
}
