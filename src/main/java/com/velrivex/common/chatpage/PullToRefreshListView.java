/*
 * A ListView with a blank header strip and a blank footer strip that grow as the user drags past
 * the top or bottom, giving an elastic overscroll. The header sits inside a container that also
 * holds a progress bar, which appears once the drag is long enough and refresh is enabled. The
 * view listens to its own scroll events to learn which rows are visible, which decides whether a
 * drag counts as pulling down or up, and passes those events on to an optional ScrollListener. On
 * release it may call the refresh listener, then a one-thread scheduler posts messages to a
 * Handler that shrink the stretched strip by 1px per message until it is gone.
 */
package com.velrivex.common.chatpage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.Utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Pull-up is type 2, used as a literal in onTouchEvent and setPullType.
	 */
	private static final int TYPE_PULL_DOWN = 1;//下拉刷新
	/**
	 * period of the shrink task, in nanoseconds
	 */
	private static final int SCHEDULE_PERIOD_NANOS = 500000;

	private static final String TAG = PullToRefreshListView.class.getSimpleName();
	private int downStartY;
	private int upStartY;
	private int firstVisible;
	private int lastVisible;
	private View headerView;
	private View footerView;
	private boolean pullingDown;
	private boolean pullingUp;
	private ScheduledExecutorService scheduler;
	private RelativeLayout headerContainer;
	/**
	 * The strip grows at 0.35 of the finger's travel: a 200px drag gives a 70px strip.
	 */
	private static final float PULL_RATIO = 0.35f;
	private ScrollListener scrollListener;
	private int scrollState;
	private MessageProgressBar progressBar;
	private PullToRefreshListener refreshListener;


	/**
	 * pull to refresh function
	 */
	private boolean pullToRefreshEnabled = false;

	private static final int MSG_HIDE_HEADER = 1;
	private static final int MSG_HIDE_FOOTER = 2;

	/**
	 * The Handler is bound to the thread that builds the view, normally the UI thread, so the
	 * layout changes from the scheduler's thread happen there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case MSG_HIDE_HEADER:
					RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) headerView
							.getLayoutParams();
					// Each message shrinks the header by 1px, clamped at 0; a 70px header takes 70
					// messages, then the scheduler stops itself.
					headerParams.height = Math.max(0, headerParams.height - 1);
					headerView.setLayoutParams(headerParams);
					headerView.invalidate();
					if (headerParams.height <= 0) {
						scheduler.shutdownNow();
					}
					break;

				case MSG_HIDE_FOOTER:
					if (footerView != null) {
						AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) footerView
								.getLayoutParams();
						layoutParams.height = Math.max(0, layoutParams.height - 1);
						footerView.setLayoutParams(layoutParams);
						footerView.invalidate();
						if (layoutParams.height <= 0) {
							scheduler.shutdownNow();
						}
					} else {
						// With no footer there is nothing to shrink, so the scheduler stops on its
						// first message.
						scheduler.shutdownNow();
					}
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Views inflated from layout XML always get both the header and the footer.
	 */
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeaderFooter(true, true);
	}

	public PullToRefreshListView(Context context, boolean header, boolean footer) {
		super(context);
		initHeaderFooter(header, footer);

	}

	private void initHeaderFooter(boolean header, boolean footer) {
		if (header) {
			// Passing this chooses ListView's setOnScrollListener(AbsListView.OnScrollListener),
			// not the local overload that takes a ScrollListener, so the view receives its own
			// scroll callbacks.
			this.setOnScrollListener(this);
			headerContainer = new RelativeLayout(this.getContext());
			headerContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			addHeaderView(headerContainer);
			headerView = new View(getContext());
			headerView.setBackgroundColor(getResources().getColor(
					R.color.app_bg_color));
			// -1 is MATCH_PARENT; a height of 0 keeps the strip invisible until a drag.
			headerView.setLayoutParams(new RelativeLayout.LayoutParams(-1, 0));
			headerContainer.addView(headerView);
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layout.topMargin = Utils.scaleWidthPx(20);
			// Aligned to the container's bottom, the progress bar stays just above the list
			// content as the header strip above it grows.
			layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
			progressBar = new MessageProgressBar(getContext());
			progressBar.setId(R.id.chatpage_emoji_progress);
			progressBar.setVisibility(View.GONE);
			headerContainer.addView(progressBar, layout);
		}

		if (footer) {
			this.setOnScrollListener(this);
			footerView = new View(getContext());
			footerView.setBackgroundColor(getResources().getColor(
					R.color.app_bg_color));
			footerView.setLayoutParams(new AbsListView.LayoutParams(-1, 0));
			addFooterView(footerView);
		}
	}

	public void setHeadandTailViewViewBackgroundColor(int color) {

		if (headerView != null) {
			headerView.setBackgroundColor(color);
		}
		if (footerView != null) {
			footerView.setBackgroundColor(color);
		}
	}

	/**
	 * 是否允许下拉刷新，默认是关闭的
	 */
	public void setPullToRefreshEnable(boolean isEnable) {
		this.pullToRefreshEnabled = isEnable;
	}

	public void setPullToRefreshListener(PullToRefreshListener listener) {
		this.refreshListener = listener;
	}

	public boolean isRefreshing() {
		return this.pullToRefreshEnabled
				&& progressBar.getVisibility() == View.VISIBLE;
	}

	public void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Overloads the ListView method by parameter type; onScroll and onScrollStateChanged pass
	 * events on to this listener.
	 */
	public void setOnScrollListener(ScrollListener listener) {
		this.scrollListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (pullingDown || pullingUp) {

					if (isPullingDown()) {
						// Refresh fires only when the bar is showing, refresh is enabled, and the
						// container is more than 40 scaled px taller than the bar; otherwise the
						// bar is hidden.
						if (progressBar.getVisibility() == View.VISIBLE && pullToRefreshEnabled
								&& headerContainer.getHeight() - progressBar.getHeight() > Utils.scaleWidthPx(40)) {
							if (refreshListener != null) {
								refreshListener.onRefresh();
							}
						} else {
							progressBar.setVisibility(View.GONE);
						}
						if (scheduler != null) {
							scheduler.shutdownNow();
						}
						// Any earlier shrink loop is shut down first, so two loops never shrink
						// the same strip at once.
						scheduler = Executors.newScheduledThreadPool(1);
						scheduler.scheduleAtFixedRate(new Runnable() {
							@Override
							public void run() {
								handler.sendEmptyMessage(MSG_HIDE_HEADER);
							}
						}, 0, SCHEDULE_PERIOD_NANOS, TimeUnit.NANOSECONDS);
						// pullingDown is true on this branch, so this clears it before the next
						// gesture.
						setPullDownState(!pullingDown);
					} else if (isPullingUp()) {
						if (scheduler != null) {
							scheduler.shutdownNow();
						}
						scheduler = Executors.newScheduledThreadPool(1);
						scheduler.scheduleAtFixedRate(new Runnable() {
							@Override
							public void run() {
								handler.sendEmptyMessage(MSG_HIDE_FOOTER);
							}
						}, 0, SCHEDULE_PERIOD_NANOS, TimeUnit.NANOSECONDS);
						setPullUpState(!pullingUp);
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// The first move made while row 0 is visible records the start Y; later moves
				// measure from it until the pull ends.
				if (!pullingDown && firstVisible == 0 && headerView != null) {
					downStartY = (int) ev.getY();
					setPullType(TYPE_PULL_DOWN);
				} else if (!pullingUp && lastVisible == getCount()
						&& firstVisible != 0) {
					upStartY = (int) ev.getY();
					setPullType(2);
				}

				if (pullingDown || pullingUp) {
					if (pullingDown) {
						int y = (int) ev.getY();
						int distance = y - downStartY;
						// Moving back above the start point ends the pull; the next move while row
						// 0 is visible starts a new one from the finger's current Y.
						if (distance < 0) {
							setPullDownState(false);
						} else {
							headerView.setLayoutParams(new RelativeLayout.LayoutParams(-1,
									(int) (distance * PULL_RATIO)));
							headerView.invalidate();
							// getHeight reflects the last layout pass, so the bar's visibility
							// trails the drag by one frame.
							if (headerContainer.getHeight() > Utils.scaleWidthPx(80)
									&& pullToRefreshEnabled) {
								progressBar.setVisibility(View.VISIBLE);
							} else {
								progressBar.setVisibility(View.GONE);
							}
						}
					} else if (pullingUp) {
						int y = (int) ev.getY();
						int distance = upStartY - y;
						if (distance < 0) {
							setPullUpState(false);
						} else {
							if (footerView != null) {
								footerView.setLayoutParams(new AbsListView.LayoutParams(-1,
										(int) (distance * PULL_RATIO)));
								footerView.invalidate();
							}
						}
					}
				}
				break;
		}

		// Every event still reaches ListView, so normal scrolling and item clicks keep working
		// during a pull.
		return super.onTouchEvent(ev);
	}

	private synchronized void setPullDownState(boolean value) {
		this.pullingDown = value;
	}

	public boolean isPullingDown() {
		return this.pullingDown;
	}

	private synchronized void setPullUpState(boolean value) {
		this.pullingUp = value;
	}

	public boolean isPullingUp() {
		return this.pullingUp;
	}

	/**
	 * Sets the two flags together so that pulling down and pulling up are never both true; other
	 * type values change nothing.
	 */
	private synchronized void setPullType(int type) {
		switch (type) {
			case TYPE_PULL_DOWN:
				pullingDown = true;
				pullingUp = false;
				break;
			case 2:
				pullingDown = false;
				pullingUp = true;
				break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		this.firstVisible = firstVisibleItem;
		// lastVisible is one past the last visible position, so it equals the item count, headers
		// and footers included, once the last row is on screen.
		this.lastVisible = firstVisibleItem + visibleItemCount;
		if (scrollListener != null) {
			scrollListener.onScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if (scrollListener != null) {
			scrollListener.onStateChanged(view, this.scrollState);
		}
	}

	/**
	 * Maps the three AbsListView scroll-state constants to readable names; any other value gives
	 * "wrong state".
	 */
	private String scrollStateName(int state) {
		String stateName = "";
		switch (state) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				stateName = "SCROLL_STATE_IDLE";
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				stateName = "SCROLL_STATE_TOUCH_SCROLL";
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				stateName = "SCROLL_STATE_FLING";
				break;
			default:
				stateName = "wrong state";
				break;
		}
		return stateName;
	}

	public interface PullToRefreshListener {
		public void onRefresh();
	}

	public interface ScrollListener {
		public void onStateChanged(AbsListView view, int state);
		public void onScrolled(AbsListView view, int firstVisibleItem,
							   int visibleItemCount, int totalItemCount);
	}
}
