/*
 * Extends a ListView with a footer that asks a listener for more data when scrolling reaches the
 * end of the list. initView builds the footer once, as a horizontal row of spinner, animated image
 * and text; it also takes the scroll-listener slot and attaches the footer. The hasMore and
 * isLoading flags gate each load request. Callers mark a running load with startLoading, end it
 * with finishLoading, and call setHasMore(false) once nothing is left. isNormalPro switches
 * between the platform ProgressBar style and the frame-animation style; hideFooter blanks the
 * footer contents after every state update.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.Utils;

/**
 * 自定义ListView，加入上拉加载更多
 */

public class PullupRefreshListview extends ListView {
	/**
	 * 上拉加载更多监听器
	 */
	public interface PullupRefreshListener {
		void onLoadMore();
	}

	/**
	 * Called from onScroll; when null, reaching the end still shows the footer but requests
	 * nothing.
	 */
	private PullupRefreshListener refreshListener;
	/**
	 * Gets every scroll callback after the internal end-of-list handling, because initView
	 * occupies the ListView's own scroll listener.
	 */
	private AbsListView.OnScrollListener customScrollListener;
	private RelativeLayout footerLayout;
	private LinearLayout loadingLayout;
	/**
	 * While false, reaching the end no longer calls onLoadMore; changed through setHasMore.
	 */
	private boolean hasMore=true; // 数据未全部加载
	/**
	 * Cleared by finishLoading; while true the end-of-list check in onScroll is skipped.
	 */
	private boolean isLoading=false; // 正在加载
	private AnimationDrawable loadingAnimation; // 加载进度动画
	private ImageView loadingImage; // 加载进度图标
	private TextView loadingText; // 加载进度文字
	/**
	 * When true, updateFooterState hides the spinner, image and text after its normal pass,
	 * leaving an empty footer row.
	 */
	private boolean hideFooter = false;

	private ProgressBar progressBar;

	private int scrollOffset;

	public PullupRefreshListview(Context context) {
		super(context);
		initView(context);
	}

	public PullupRefreshListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PullupRefreshListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Builds the tree footerLayout > loadingLayout > progressBar, loadingImage, loadingText; it
	 * must finish before any scroll callback, since onScroll reads footerLayout.
	 */
	private void initView(Context context) {
		footerLayout=new RelativeLayout(context);
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.scaleDp(108));
		// isNormalPro is read here at construction only, so later setIsNormalPro calls do not
		// change these 20dp margins.
		if (isNormalPro) {
			relativeParams.topMargin = Utils.scaleDp(20);
			relativeParams.bottomMargin = Utils.scaleDp(20);
		}
		relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingLayout=new LinearLayout(context);
		loadingLayout.setOrientation(LinearLayout.HORIZONTAL);
		footerLayout.addView(loadingLayout, relativeParams);
		
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utils.scaleDp(34), Utils.scaleDp(34));
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		layoutParams.rightMargin = Utils.scaleDp(10);
		progressBar = new ProgressBar(context);
		loadingLayout.addView(progressBar, layoutParams);
		
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		loadingImage=new ImageView(context);
		loadingImage.setImageResource(R.drawable.anim_loading_more);
		// The cast requires anim_loading_more to be an animation-list; later start and stop calls
		// drive this same drawable instance.
		loadingAnimation= (AnimationDrawable) loadingImage.getDrawable();
		loadingLayout.addView(loadingImage, layoutParams);
		
		layoutParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		loadingText=new TextView(context);
		loadingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
		loadingText.setIncludeFontPadding(false);
		loadingText.setTextColor(0xffa1a1a1);
		loadingLayout.addView(loadingText, layoutParams);

		// Outside code should use setCustomOnScrollListener, since a later setOnScrollListener
		// call would replace this listener and end the load requests.
		setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (customScrollListener != null) {
					customScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// This fires on scroll callbacks that reach the bottom, while the footer is
				// attached, no load runs and hasMore is true. Only startLoading sets isLoading, so
				// the listener should call it (or setHasMore(false)), or onLoadMore repeats on
				// each callback.
				if (footerLayout.getParent() != null && !isLoading && hasMore
						&& firstVisibleItem + visibleItemCount >= totalItemCount) { // footerLayout已添加
					// Example: with 20 rows plus the footer, totalItemCount is 21;
					// firstVisibleItem 12 with 9 visible gives 21 >= 21, so the branch runs once
					// the footer row scrolls into view.
					loadingLayout.setVisibility(VISIBLE);
					footerLayout.setVisibility(VISIBLE);
					if (refreshListener != null) {
						refreshListener.onLoadMore();
					}
					// Runs after onLoadMore, so the footer reflects any flags the listener changed
					// during that call.
					updateFooterState();
				}
				// The custom listener is forwarded every callback, after any load request.
				if (customScrollListener != null) {
					customScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});		
		// Attaching the footer makes footerLayout.getParent() non-null, which onScroll checks;
		// resetFooter then puts it in the idle state.
		addFooterView(footerLayout);
		resetFooter();
	}


	/**
	 * 自定义移动事件监听器
	 */
	public interface CustomTouchListener {
		void onCustomTouch(MotionEvent ev);
	}

	private CustomTouchListener customTouchListener;

	public void setCustomTouchListener(CustomTouchListener l) {
		customTouchListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The custom listener only observes; the ListView still handles the event and its result
		// is returned.
		if (customTouchListener != null) {
			customTouchListener.onCustomTouch(ev);
		}
		return super.onTouchEvent(ev);
	}

	public void setCustomOnScrollListener(AbsListView.OnScrollListener l) {
		customScrollListener = l;
	}
	
	/**
	 * 设置上拉加载更多监听器
	 */
	public void setPullupRefreshListener(PullupRefreshListener l) {
		refreshListener = l;
	}

	/**
	 * 停止加载更多
	 */
	public void finishLoading() {
		// Clearing isLoading re-enables the end-of-list check on the next scroll callback.
		isLoading = false;
		resetFooter();
	}

	/**
	 * 开始加载更多
	 */
	public void startLoading() {
		isLoading = true;
		updateFooterState();
	}
	
	/**
	 * 显示加载数据
	 */
	public void showFooter() {
		loadingLayout.setVisibility(VISIBLE);
		footerLayout.setVisibility(VISIBLE);
		updateFooterState();
	}
	
	/**
	 * 设置是否加载完全部数据
	 */
	public void setHasMore(boolean hasMore) {
		// The text changes only for false; passing true keeps the old text until updateFooterState
		// sets it in the animation style.
		this.hasMore = hasMore;
		if(!hasMore)
			loadingText.setText(getContext().getString(R.string.can_not_load_more));
	}
	
	public void updateFooterState() {
		// Platform-spinner style shows the fixed loading text, hides the animated image and forces
		// the whole footer visible.
		if(isNormalPro){
			loadingText.setText("正在加载");
			loadingImage.setVisibility(GONE);
			progressBar.setVisibility(VISIBLE);
			loadingLayout.setVisibility(VISIBLE);
			footerLayout.setVisibility(VISIBLE);
		}else {
			// In animation style the text is filled in and then set GONE below, so only the
			// animated image shows; resetFooter makes the text visible again.
			loadingText.setText(hasMore ? "" : getContext().getString(R.string.can_not_load_more));
			progressBar.setVisibility(GONE);
			loadingImage.setVisibility(VISIBLE);
			loadingAnimation.start();
			loadingText.setVisibility(GONE);
		}

		// Applied last, so it overrides either branch; loadingLayout and footerLayout keep their
		// visibility.
		if(hideFooter){
			progressBar.setVisibility(GONE);
			loadingAnimation.stop();
			loadingImage.setVisibility(GONE);
			loadingText.setVisibility(GONE);
		}
	}

	public void setHideFooter(boolean hideFooter) {
		this.hideFooter = hideFooter;
	}

	/**
	 * 重置底部加载状态
	 */
	private void resetFooter() {
		// Platform-spinner style collapses the whole footer; animation style stops the animation
		// and leaves the text, such as can_not_load_more, visible.
		if(isNormalPro){
			progressBar.setVisibility(GONE);
			loadingLayout.setVisibility(GONE);
			footerLayout.setVisibility(GONE);
		}else {
			progressBar.setVisibility(GONE);
			loadingAnimation.stop();
			loadingImage.setVisibility(GONE);
			loadingText.setVisibility(VISIBLE);
		}
	}
	
	public void setFooterViewBgk(int color) {
		footerLayout.setBackgroundColor(color);
	}

	public void clearText(){
		loadingText.setText("");
	}

	public void hideLoadingLayout() {
		loadingLayout.setVisibility(GONE);
	}

	public void showLoadingLayout() {
		loadingLayout.setVisibility(VISIBLE);
	}

	/**
	 * Replaces loadingLayout's params with a 180dp box pinned to the top, dropping the
	 * CENTER_IN_PARENT rule and margins from initView; centerFooter sets a 108dp box with
	 * CENTER_HORIZONTAL only.
	 */
	public void setFooterPadding() {
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.scaleDp(180));
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		loadingLayout.setGravity(Gravity.TOP);
		loadingLayout.setLayoutParams(relativeParams);
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.TOP;
		loadingText.setLayoutParams(layoutParams);
		
		layoutParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.TOP;
		loadingImage.setLayoutParams(layoutParams);
	}

	public void centerFooter() {
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.scaleDp(108));
		relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		loadingLayout.setGravity(Gravity.CENTER);
		loadingLayout.setLayoutParams(relativeParams);
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		loadingText.setLayoutParams(layoutParams);

		layoutParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		loadingImage.setLayoutParams(layoutParams);
	}

	public void setLoadTexVISI() {
		loadingText.setText(getContext().getString(R.string.can_not_load_more));
	}

	/**
	 * true 原生进度条
	 */
	public boolean isNormalPro = false;

	public void setIsNormalPro(boolean isNormalPro) {
		this.isNormalPro = isNormalPro;
	}

	/**
	 * Exceptions thrown by the base layout pass are printed and not rethrown.
	 */
	@Override
	protected void layoutChildren() {
		try {
			super.layoutChildren();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
