/*
 * A RelativeLayout with three children (header, content and footer) that moves them vertically as
 * the user drags, to drive pull-down refresh and pull-up loading. The content child must implement
 * Pullable. dispatchTouchEvent turns finger travel into pullDistance (pull-down, positive) or
 * pullUpDistance (pull-up, negative), with resistance that grows as the pull lengthens, and
 * changes state as the thresholds are crossed. On release, a MessageTimer posts to the handler
 * every 5 ms, and each tick eases the distances back toward a threshold or toward zero. onLayout
 * places all three children at the combined offset. Callers finish a refresh through
 * refreshComplete, and autoRefresh animates the header open before calling onRefresh.
 */
package com.elnenor.beautymall.views.refresh;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.utils.LogUtils2;

import java.util.Timer;
import java.util.TimerTask;

public class JanefreshLayout extends RelativeLayout {
	public static final String TAG = JanefreshLayout.class.getSimpleName();
	/** 下拉刷新 */
	protected static final int STATE_PULL_REFRESH = 0;
	/** 松开刷新 */
	protected static final int STATE_RELEASE_REFRESH = 1;
	/** 正在刷新 */
	protected static final int STATE_REFRESHING = 2;
	/** 上拉加载更多 */
	protected static final int STATE_PULL_LOAD_MORE = 3;
	/**手放开加载更多 */
	protected static final int STATE_RELEASE_LOAD = 4;
	/**加载完成*/
	protected static final int STATE_RELEASE_COMPLETE = 5;
	// 当前状态
	private int state = STATE_PULL_REFRESH;
	// 实现了Pullable接口的View
	private View contentView;
	// 按下Y坐标，上一个事件点Y坐标
	private float downY, lastY;

	/**
	 * pullDistance stays between 0 and the measured height, and pullUpDistance stays between minus
	 * that height and 0. In practice only one of the two is nonzero at a time.
	 */
	public float pullDistance = 0;//下拉的距离
	private float pullUpDistance = 0;
	// 释放刷新的距离
	private float refreshThreshold = 200;
	/**
	 * Both thresholds are replaced at the first layout by the measured height of the first child
	 * of the header and of the footer.
	 */
	private float loadThreshold = 200;
	//速度系数
	public float scrollStep = 8;

	// 刷新回调接口
	private OnRefreshListener refreshListener;

	// 均匀旋转动画
	private RotateAnimation pullAnimation;
	private RotateAnimation loadingAnimation;
	// 下拉的图标
	private ImageView pullIcon;
	// 正在刷新的图标
	private ImageView refreshingIcon;
	// 下拉刷新的文本
	private TextView stateText;
	// 加载状态的文本
	private TextView loadStateText;
	private View stateIcon;// 刷新结果图标
	private View loadingIcon;

	//第一次执行布局的标志
	private boolean layoutInitialized = false;
	//是否处于释放刷新的保持位置状态
	private boolean holdPosition = false;
	//拉动速度系数
	private float dragFactor = 2;
	//下拉与上拉的标识
	private boolean canPullDown = true;
	private boolean canPullUp = true;

	/**
	 * Tick handler fed by MessageTimer. It is created with the looper of the thread that builds
	 * this layout, so every offset change happens on that thread.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// The step grows with the total pull. Half the height gives 8 + 5·tan(π/4) = 13 px per
			// tick, and a pull near full height gives a much larger step.
			scrollStep = (float) (8 + 5 * Math.tan(Math.PI / 2 / getMeasuredHeight() * (pullDistance + Math.abs
					(pullUpDistance))));
			//如果是在保持位置的时候，timer继续
			if (!holdPosition) {
				// While refreshing or loading, and not held by a finger, the offset is reset to
				// the threshold and the timer stops. The quarter step further down still applies
				// on this same tick.
				if (state == STATE_REFRESHING && pullDistance <= refreshThreshold) {
					pullDistance = refreshThreshold;
					timer.stop();
				} else if (state == STATE_RELEASE_LOAD && -pullUpDistance <= loadThreshold) {
					pullUpDistance = -loadThreshold;
					timer.stop();
				}
			}
			if (pullDistance > 0) {
				// Above the threshold the header closes one full step per tick, and at or below it
				// a quarter step. For example, a step of 8 gives 8 px per tick above the threshold
				// and 2 px below.
				pullDistance = pullDistance > refreshThreshold ? pullDistance - scrollStep : pullDistance - scrollStep / 4;
			} else if (pullUpDistance < 0) {
				pullUpDistance += scrollStep;
			}
			// Overshoot past zero is clamped. The arrow state is reset unless a refresh or a load
			// is running.
			if (pullDistance < 0) {
				pullDistance = 0;
				if (state != STATE_REFRESHING && state != STATE_RELEASE_LOAD) {// 未处于刷新状态，更新箭头
					updateStateViews(STATE_PULL_REFRESH);
				}
				timer.stop();
				requestLayout();
			}
			if (pullUpDistance > 0) {
				pullUpDistance = 0;
				pullUpIcon.clearAnimation();// 隐藏上拉箭头
				if (state != STATE_REFRESHING && state != STATE_RELEASE_LOAD) {// 未处于刷新状态，更新箭头
					updateStateViews(STATE_PULL_REFRESH);
				}
				timer.stop();
				requestLayout();
			}
			// 刷新布局,会自动调用onLayout
			requestLayout();
			// Once both distances are zero, nothing is left to animate.
			if (pullDistance + Math.abs(pullUpDistance) == 0) {
				timer.stop();
			}

		};
	};

	public JanefreshLayout(Context context) {
		super(context);
		initView(context);
	}

	public JanefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public JanefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}



	/**
	 * 设置刷新回调接口
	 */
	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	private Context context;
	private MessageTimer timer;
	private View pullUpIcon;
	private String deviceModel;

	private void initView(Context context) {

		// These resource values apply only until the first layout. The second assignment replaces
		// the first, and onLayout replaces both.
		refreshThreshold = context.getResources().getDimension(R.dimen.x200);

		deviceModel = Build.MODEL;
		LogUtils2.log(TAG,"initView: "+deviceModel);
		refreshThreshold = context.getResources().getDimension(R.dimen.x100);

		this.context = context;
		// The timer is created here, and onDetachedFromWindow releases it.
		timer = new MessageTimer(handler);
		pullAnimation = (RotateAnimation) AnimationUtils.loadAnimation(this.context, R.anim.bm_rotating);
		loadingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.bm_rotating);
		LinearInterpolator lin = new LinearInterpolator();
		pullAnimation.setInterpolator(lin);
		loadingAnimation.setInterpolator(lin);

	}


	private void startTimer() {
		// A 5 ms period; start replaces any task already running.
		timer.start(5);
	}

	/**
	 * 设置刷新后的状态
	 */
	public void refreshComplete(int refreshResult) {
		// 恢复刷新前的状态
		refreshingIcon.clearAnimation();
		refreshingIcon.setVisibility(GONE);
		// Every refreshResult value takes this default branch. With the header still open, marking
		// complete and retracting wait 300 ms. Otherwise they happen at once.
		switch (refreshResult) {
		default:
			if (pullDistance > 0) {
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						updateStateViews(STATE_RELEASE_COMPLETE);
						startTimer();
					}
				}.sendEmptyMessageDelayed(0, 300);
			} else {
				updateStateViews(STATE_RELEASE_COMPLETE);
				startTimer();
			}
			break;
		}
	}


	/**
	 * 更新拉动状态的view信息
	 * 
	 */
	private void updateStateViews(int newState) {
		// Every call stores the new state, but only three states change any views. The icons come
		// from bindViews, so the first layout must have run before this is called.
		state = newState;
		switch (state) {
		case STATE_PULL_REFRESH:
			pullUpIcon.setVisibility(View.VISIBLE);
			pullUpIcon.startAnimation(pullAnimation);
			loadingIcon.setVisibility(View.VISIBLE);
			loadingIcon.startAnimation(loadingAnimation);
			break;
		case STATE_RELEASE_REFRESH:
			pullUpIcon.setVisibility(View.VISIBLE);
			break;
		case STATE_REFRESHING:
			// 刷新状态
			refreshingIcon.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	/**
	 * Changes the state without updating any views.
	 */
	public void setState(int state) {
		this.state = state;
	}
	/**
	 * 自动刷新
	 */
	public void autoRefresh() {
		// After 400 ms, opens the header from 0 to the threshold over 300 ms. animatorListener
		// then marks the state refreshing, calls onRefresh and starts the timer, which holds the
		// header near the threshold.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				animateOffset(300, 0, (int) refreshThreshold);
			}
		}, 400);
	}
	ValueAnimator animator;
	/**
	 * A single animator is reused. Listeners are removed before cancel(), so cancelling a running
	 * animation cannot fire the old onAnimationEnd and call onRefresh a second time.
	 */
	private void animateOffset(long duration, int from, int to) {
		if (animator == null) {
			animator = new ValueAnimator();
		}

		animator.removeAllUpdateListeners();
		animator.removeAllListeners();
		animator.cancel();
		animator.setIntValues(from, to);
		animator.setDuration(duration);
		animator.setInterpolator(new DecelerateInterpolator());

		animator.addUpdateListener(updateListener);
		animator.addListener(animatorListener);
		animator.start();
	}

	private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

		@Override
		public void onAnimationStart(Animator animation) {}

		@Override
		public void onAnimationEnd(Animator animation) {
			updateStateViews(STATE_REFRESHING);
			if (refreshListener != null) {
				refreshListener.onRefresh(JanefreshLayout.this);
			}
			startTimer();
		}

		@Override
		public void onAnimationCancel(Animator animation) {}

		@Override
		public void onAnimationRepeat(Animator animation) {}

	};

	private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			// The value is an int because the animator was given int values in animateOffset.
			int value = (int) animation.getAnimatedValue();
			pullDistance = value;
			requestLayout();}
	};




	/**
	 * 复原触摸状态
	 */
	private void resetTouchFlags() {
		canPullDown = true;
		canPullUp = true;
	}
	/**
	 * ACTION_DOWN while a single-finger gesture may pull. A second finger sets it to -1, and the
	 * next move sets it to 0, so pulling stops until a new down event.
	 */
	private int actionState;//是否允许操作
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Always returns true and always passes the event on to super. During a pull, the event
		// may be rewritten to a cancel first.
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();// 记录按下时的Y坐标
			lastY = downY;
			// Stopping the timer freezes any retraction, so the finger picks up the header where
			// it is.
			timer.stop();
			actionState = MotionEvent.ACTION_DOWN;
			resetTouchFlags();
			break;
		case MotionEvent.ACTION_UP:
			//如果是保持在顶部状态
			if (pullDistance > refreshThreshold || -pullUpDistance > loadThreshold) {
				// Releasing beyond either threshold clears holdPosition, so the handler can hold
				// the offset at the threshold again.
				holdPosition = false;
			}
			// 手指松开时如果是释放刷新状态，执行刷新
			if (state == STATE_RELEASE_REFRESH) {
				// A release in release-to-refresh starts the refresh, and a release in load-more
				// starts loading. In every case the timer then eases the offset.
				updateStateViews(STATE_REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh(this);
				}
			} else if (state == STATE_PULL_LOAD_MORE) {
				updateStateViews(STATE_RELEASE_LOAD);
				if (refreshListener != null) {
					refreshListener.onLoadMore(this);
				}
			}
			startTimer();
			break;
		case MotionEvent.ACTION_MOVE:
			if (actionState == MotionEvent.ACTION_DOWN) {
				// An open pull continues whatever the content shows. A new pull-down needs the
				// content at its top, pull-down enabled and no load running. Finger travel is
				// divided by dragFactor, so 40 px of movement at factor 2 adds 20 px.
				if (pullDistance > 0 || (((Pullable) contentView).isAtTop() && canPullDown && state !=
						STATE_RELEASE_LOAD)) {
					// 可以下拉，正在加载时不能下拉
					pullDistance += (ev.getY() - lastY) / dragFactor;
					// Below zero the pull snaps to zero, and pull-down stays off until
					// resetTouchFlags, so the same gesture can switch to pulling up.
					if (pullDistance < 0) {
						pullDistance = 0;
						canPullDown = false;
						canPullUp = true;
					}
					if (pullDistance > getMeasuredHeight()) {
						pullDistance = getMeasuredHeight();
					}
					// holdPosition keeps the handler from holding the refresh offset while the
					// finger is still moving it.
					if (state == STATE_REFRESHING) {
						// 正在刷新的时候触摸移动
						holdPosition = true;
					}
				} else if (pullUpDistance < 0 || ((Pullable) contentView).isAtBottom() && canPullUp && state !=
						STATE_REFRESHING) {
					// Same as the pull-down branch, for pull-up: once it is open it continues, and
					// starting it needs the content at its bottom and no refresh running.
					pullUpDistance += (ev.getY() - lastY) / dragFactor;
					if (pullUpDistance > 0) {
						pullUpDistance = 0;
						canPullDown = true;
						canPullUp = false;
					}
					if (pullUpDistance < -getMeasuredHeight()) {
						pullUpDistance = -getMeasuredHeight();
					}
					if (state == STATE_RELEASE_LOAD) {
						holdPosition = true;
					}
				} else {
					resetTouchFlags();
				}
			} else {
				actionState = 0;
			}

			// dragFactor is 2 + 2·tan(π/2 · pull / height): 2 at rest, 4 at half the height, and
			// growing without bound toward full height. Each further pixel of finger travel
			// therefore moves the layout less.
			lastY = ev.getY();
			//获取拉动系数
			dragFactor = (float) (2 + 2 * Math.tan(Math.PI / 2 / getMeasuredHeight() * (pullDistance + Math.abs
					(pullUpDistance))));

			if (pullDistance > 0 || pullUpDistance < 0) {
				requestLayout();
			}
			if (pullDistance > 0) {
				// Moving back under the threshold returns to pull-to-refresh, and crossing it
				// again arms release-to-refresh.
				if (pullDistance <= refreshThreshold && (state == STATE_RELEASE_REFRESH || state == STATE_RELEASE_COMPLETE)) {
					// 如果下拉距离没达到刷新的距离且当前状态是释放刷新，改变状态为下拉刷新
					updateStateViews(STATE_PULL_REFRESH);
				}
				if (pullDistance >= refreshThreshold && state == STATE_PULL_REFRESH) {
					// 如果下拉距离达到刷新的距离且当前状态是下拉刷新,
					// 改变状态为释放刷新
					updateStateViews(STATE_RELEASE_REFRESH);
				}

			} else if (pullUpDistance < 0) {
				if (-pullUpDistance <= loadThreshold
						&& (state == STATE_PULL_LOAD_MORE ||  state == STATE_RELEASE_COMPLETE)) {
					// 如果上拉距离没达到加载的距离，恢复为初始状态
					updateStateViews(STATE_PULL_REFRESH);
				}
				if (-pullUpDistance >= loadThreshold && state == STATE_PULL_REFRESH) {
					// 如果上拉距离达到加载的距离，改变状态为上拉加载更多
					updateStateViews(STATE_PULL_LOAD_MORE);
				}
			}
			// Past 8 px of combined pull, children get a cancel instead of the move, which drops
			// their pressed state so lifting the finger is not taken as a click.
			if (pullDistance + Math.abs(pullUpDistance) > 8) {
				// 防止下拉或者上拉过程中又去点击子控件
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		// A cancel retracts the layout the same way a release does, but starts no refresh or load.
		case MotionEvent.ACTION_CANCEL:
			startTimer();
			break;
		// A second finger going down or up ends the pull for the rest of the gesture.
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			actionState = -1;
			break;
		}
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// On the first layout, children 0, 1 and 2 are taken as the header, content and footer,
		// and the header and footer must be ViewGroups. The thresholds come from the measured
		// height of each one's first child.
		if (!layoutInitialized) {
			headerView = getChildAt(0);
			contentView = getChildAt(1);
			footerView = getChildAt(2);
			layoutInitialized = true;
			bindViews();
			refreshThreshold =((ViewGroup) headerView).getChildAt(0).getMeasuredHeight();
			loadThreshold =((ViewGroup) footerView).getChildAt(0).getMeasuredHeight();
		}
		// All three children shift by the same offset. At an offset of 100, the header spans from
		// 100 minus its height up to 100, the content starts at 100, and the footer follows the
		// content. A negative offset lifts everything and brings the footer into view.
		headerView.layout(0, (int)(pullDistance + pullUpDistance) - headerView.getMeasuredHeight(), headerView
				.getMeasuredWidth(), (int)(pullDistance + pullUpDistance));
		contentView.layout(0, (int)(pullDistance + pullUpDistance), contentView.getMeasuredWidth(), (int)
				(pullDistance + pullUpDistance) + contentView.getMeasuredHeight());
		footerView.layout(0, (int)(pullDistance + pullUpDistance) + contentView.getMeasuredHeight(), footerView
				.getMeasuredWidth(), (int)(pullDistance + pullUpDistance) + contentView.getMeasuredHeight()
				+ footerView.getMeasuredHeight());
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancels the Timer thread. A later start() creates a new Timer.
		timer.release();
	}
	private View headerView;
	private View footerView;
	private void bindViews() {
		pullIcon = (ImageView) headerView.findViewById(R.id.pull_icon);
		stateText = (TextView) headerView.findViewById(R.id.state_tv);
		refreshingIcon = (ImageView) headerView.findViewById(R.id.refreshing_icon);
		stateIcon = headerView.findViewById(R.id.state_iv);
		pullIcon.setImageResource(R.drawable.bm_animation_refresh);
		refreshingIcon.setImageResource(R.drawable.bm_animation_refresh);
		refreshingIcon.setVisibility(View.GONE);
		pullUpIcon = footerView.findViewById(R.id.pullup_icon);
		loadStateText = (TextView) footerView.findViewById(R.id.loadstate_tv);
		loadingIcon = footerView.findViewById(R.id.loading_icon);

		pullIcon.setAnimation(pullAnimation);
		refreshingIcon.setAnimation(loadingAnimation);
		pullAnimation.start();
		loadingAnimation.start();
	}
	/** 刷新监听器和加载更多监听器 */
	public interface OnRefreshListener {

		/**
		 * 刷新操作
		 */
		void onRefresh(JanefreshLayout refreshView);

		void onLoadMore(JanefreshLayout refreshView);
	}
	/**
	 * Wraps java.util.Timer. Tasks run on the timer's background thread and only post empty
	 * messages, so all offset work happens in the handler on its own thread.
	 */
	class MessageTimer {
		// 需要定时发送的Handler
		private Handler handler = null;
		// 定时器实例
		private Timer timer = null;
		// 需发送的定时任务
		private SendMessageTask task = null;
		public MessageTimer(Handler handler) {
			this.handler = handler;
			this.timer = new Timer();
		}
		/**
		 * Any earlier task is cancelled, so only one task feeds the handler at a time.
		 */
		public void start(long period) {
			if(task != null) {
				task.cancel();
				task = null;
			}
			task = new SendMessageTask(handler);
			if (timer == null) {
				timer = new Timer();
			}
			// A delay of 0 makes the first tick fire immediately.
			timer.schedule(task, 0, period);
		}
		public void release() {
			stop();
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
		public void stop() {
			if(task != null) {
				task.cancel();
				task = null;
			}
		}
		/**
		 * 发送Msg的定时器
		 */
		class SendMessageTask extends TimerTask {
			private Handler handler = null;
			public SendMessageTask(Handler handler) {
				this.handler = handler;
			}
			@Override
			public void run() {
				handler.obtainMessage().sendToTarget();
			}
		}
	};

}
