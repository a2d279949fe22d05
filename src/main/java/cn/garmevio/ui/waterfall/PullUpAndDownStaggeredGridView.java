/*
 * A staggered grid where dragging at the top stretches a header and dragging at the bottom
 * stretches a footer. onTouchEvent resizes those rows as the finger moves. On release it starts a
 * linear Scroller that shrinks the stretched row back to zero. computeScroll steps each active
 * scroller per frame, setting the row height until the scroller finishes and is dropped. The
 * header and footer must be assigned before setAdapter, which inserts them into the list.
 */
package cn.garmevio.ui.waterfall;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Scroller;

import cn.garmevio.widget.stagger.StaggeredGridView;
import cn.garmevio.jane.util.Utils;

public class PullUpAndDownStaggeredGridView extends StaggeredGridView {

	private boolean isPulling;
	private Context context;
	/**
	 * Raw screen Y of the previous touch event, so that each move applies only the distance since
	 * the last one.
	 */
	private float lastY; //记录Y方向的坐标
	private int headerScrollDuration;//缓冲时常
	private int footerScrollDuration;
	private Scroller headerScroller;
	private Scroller footerScroller;
	ListHeader header;
	public ListFooter footer;
	PullUpAndDownStaggeredGridView$OnDataRequestListener dataRequestListener;
	private LinearLayout iconLayout;
	protected View iconView;
	private int iconHeight;

	protected PullUpAndDownStaggeredGridView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * This replaces any header animation already running. The height runs linearly from startY by
	 * dy. For example, startY 120 and dy -120 take it from 120 to 0. invalidate leads to
	 * computeScroll, which applies each step.
	 */
	final void smoothScrollHeader(int x, int startY, int dx, int dy) {
		headerScroller = new Scroller(context, new LinearInterpolator());
		headerScroller.startScroll(x, startY, dx, dy, headerScrollDuration);
		invalidate();
	}

	/**
	 * Same as the header version, but for the footer with its own scroller and duration.
	 */
	final void smoothScrollFooter(int x, int startY, int dx, int dy) {
		footerScroller = new Scroller(context, new LinearInterpolator());
		footerScroller.startScroll(x, startY, dx, dy, footerScrollDuration);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// While an animation is running, each frame sets the current height and invalidates again
		// to get the next frame. Once it is done, the scroller is nulled so later frames skip it.
		if (headerScroller != null)
			if (headerScroller.computeScrollOffset()) {
				header.setVisibleHeight(headerScroller.getCurrY());
				invalidate();
			} else {
				headerScroller = null;
			}
		if (footerScroller != null)
			if (footerScroller.computeScrollOffset()) {
				footer.setVisibleHeight(footerScroller.getCurrY());
				invalidate();
			} else {
				footerScroller = null;
			}
		super.computeScroll();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int deltaY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getRawY();
			Log.i("aaa1", "lastY = " + lastY);
			break;
		case MotionEvent.ACTION_MOVE:
			isPulling = true;
			// Finger travel is damped by 1.8. A 90 px drag moves the row 50 px. The value is
			// positive when pulling down.
			deltaY = (int) ((event.getRawY() - lastY) / 1.8F);
			// The header changes only when the first item is visible and the header is already
			// open or the pull is downward. Math.max stops it at 0.
			if (getFirstVisiblePosition() == 0 && (header.getHeight() > 0 || deltaY > 0)) {
				header.setVisibleHeight(Math.max(0, header.getHeight() + deltaY));
			} else {
				// The footer stretches only at the last item while the header is closed.
				// Subtracting deltaY means an upward drag of -20 grows the footer by 20.
				if (getLastVisiblePosition() == getCount() - 1 && header.getHeight() <= 0) {
					footer.setVisibleHeight(footer.getHeight() - deltaY);
				}
			}
			lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			// If both rows are open, the header is retracted first.
			if (isPulling) {
				if (header.getHeight() > 0) {
					smoothScrollHeader(0, header.getHeight(), 0, -header.getHeight());
				} else {
					if (footer.getHeight() > 0) {
						smoothScrollFooter(0, footer.getHeight(), 0, -footer.getHeight());
					}
				}
				isPulling = false;
			}
			break;
		}
		// The event always goes on to the grid so normal scrolling keeps working.
		return super.onTouchEvent(event);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Header views go in this order: the pull header, then a 10 dp spacer. Footer views go in
		// this order: the icon view, then the pull footer. All of them are added before the
		// adapter is handed to the grid.
		addHeaderView(header);
		AbsListView.LayoutParams structrue = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.toPixel(10));
		View view = new View(context);
		view.setLayoutParams(structrue);
		addHeaderView(view);
		addFooterView(iconView);
		addFooterView(footer);
		super.setAdapter(adapter);
	}

	public void setFooterViewVisible(int visibility, int readyHeight) {
		if (footer != null) {
			footer.setViewVisible(visibility, readyHeight);
		}
	}

	/**
	 * 设置图标高度
	 */
	public void setIconHeightType(int type) {
		// Type 0 gives 20, type 1 gives 170, and type 2 gives 218 and shows the icon layout. Any
		// other type gives 20 and leaves the layout's visibility as it was. Every value goes
		// through Utils.toPixel.
		if (type == 0) {
			iconHeight = Utils.toPixel(20);
			iconLayout.setVisibility(View.GONE);
		} else if (type == 1) {
			iconHeight = Utils.toPixel(170);
			iconLayout.setVisibility(View.GONE);
		} else if (type == 2) {
			iconHeight = Utils.toPixel(218);
			iconLayout.setVisibility(View.VISIBLE);
		} else {
			iconHeight = Utils.toPixel(20);
		}
		// iconView must already have layout params, for example from setAdapter adding it as a
		// footer.
		ViewGroup.LayoutParams params = iconView.getLayoutParams();
		params.height = iconHeight;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		iconView.setLayoutParams(params);
	}

	protected void fillGap(boolean down) {
		throw new AbstractMethodError();
	}

	protected int findMotionRow(int y) {
		throw new AbstractMethodError();
	}

	protected void setSelectionInt(int position) {
		throw new AbstractMethodError();
	}
}
