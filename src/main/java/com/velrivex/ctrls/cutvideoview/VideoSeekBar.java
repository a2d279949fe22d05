/*
 * Two-handle range selector for trimming a video. A shared touch listener lets the user drag the
 * left and right handle views. Each drag moves a handle by changing its margin, then resizes the
 * top and bottom lines and the gray areas outside the selection to follow it. Handle positions are
 * margins from the bar's own left and right edges, clamped between minPosition and a limit that
 * keeps a gap to the other handle. Listeners get each position during a drag and both final
 * positions on release or after resetRange.
 */
package com.velrivex.ctrls.cutvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.communitylib.R;

import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.utils.Utils;

public class VideoSeekBar extends RelativeLayout{
	OnMoveTagListener moveTagListener;
	OnFinishMoveTagListener finishMoveTagListener;
	/**
	 * Scratch params object reused by most methods in turn; it holds whichever child's params were
	 * fetched last, so each use fetches again before writing.
	 */
	RelativeLayout.LayoutParams layoutParams;
	RelativeLayout leftMoveView;
	RelativeLayout rightMoveView;
	ImageView topLine;
	ImageView bottomLine;
	View leftGrayArea;
	View rightGrayArea;
	ImageView movingBar;

	int matchParent = ViewGroup.LayoutParams.MATCH_PARENT;
	int wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT;
	float leftDownX;
	float rightDownX;
	String tag = "VideoSeekBar1";
	Context context;
	int defaultWidth = 60;
	int minPosition = 0;
	/**
	 * Left handle's left margin in pixels; rightPosition is the right handle's right margin, so
	 * both grow inward from their own edge.
	 */
	int leftPosition = minPosition;
	int rightPosition = minPosition;
	/**
	 * Extra width subtracted from each handle's upper limit, set through setThumbWid and zero
	 * until then.
	 */
	int thumbWidth = 0;

	/**
	 * One listener serves both handles and tells them apart by the view it receives; returning
	 * true consumes every event so the MOVE and UP events of a drag keep arriving.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v == leftMoveView) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						Log.i("ACTION_DOWN", "ACTION_DOWN");
						CircleShenCeStat.trackEventRes(R.string.秀发布_编辑视频页面_滑动视频编辑框);
						leftDownX = event.getX();
						// 按下时继续执行，以零位移刷新一次位置
					case MotionEvent.ACTION_MOVE:
						float dx = event.getX() - leftDownX;
						layoutParams = (RelativeLayout.LayoutParams) leftMoveView.getLayoutParams();
						leftPosition += dx;
						// minPosition is 0 until resetRange raises it, after which the handle
						// cannot move past its reset margin toward the edge.
						if (leftPosition <= minPosition) {
							leftPosition = minPosition;
						}
						// Upper clamp keeps a gap to the right handle; e.g. a bar 1000 wide,
						// rightPosition 200, handle width 60, scaleDp(20) of 40 and thumbWidth 0
						// give 1000-200-60-40-0-5 = 695 as the largest left margin.
						if (leftPosition > getWidth() - rightPosition - v.getWidth() - Utils.scaleDp(20) - thumbWidth - 5) {
							leftPosition = getWidth() - rightPosition - v.getWidth() - Utils.scaleDp(20) - thumbWidth - 5;
						}
						layoutParams.leftMargin = leftPosition;
						leftMoveView.setLayoutParams(layoutParams);
						setLineLeftWid(leftPosition);
						setGrayLeftWid(leftPosition);
						if (moveTagListener != null) {
							// Type 0 marks the left handle and 1 the right; the position is the
							// margin just applied.
							moveTagListener.onMove(leftPosition, 0);
						}
						break;
					// UP reports both margins so a listener can take the final range, then falls
					// into default with nothing more to do.
					case MotionEvent.ACTION_UP:
						if (finishMoveTagListener != null) {
							finishMoveTagListener.onFinishMove(leftPosition, rightPosition);
						}
					default:
						break;
				}

			} else if (v == rightMoveView) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						CircleShenCeStat.trackEventRes(R.string.秀发布_编辑视频页面_滑动视频编辑框);
						rightDownX = event.getX();
						// 按下时继续执行，以零位移刷新一次位置
					case MotionEvent.ACTION_MOVE:
						float dx = event.getX() - rightDownX;
						layoutParams = (RelativeLayout.LayoutParams) rightMoveView.getLayoutParams();
						// Subtracted because moving right shrinks the right margin; a drift of +10
						// lowers rightPosition by 10.
						rightPosition -= dx;
						if (rightPosition <= minPosition) {
							rightPosition = minPosition;
						}
						if (rightPosition > getWidth() - leftPosition - v.getWidth() - Utils.scaleDp(20) - thumbWidth - 5) {
							rightPosition = getWidth() - leftPosition - v.getWidth() - Utils.scaleDp(20) - thumbWidth - 5;

						}
						layoutParams.rightMargin = rightPosition;
						rightMoveView.setLayoutParams(layoutParams);
						setLineRightWid(rightPosition);
						setGrayRightWid(rightPosition);
						if (moveTagListener != null) {
							moveTagListener.onMove(rightPosition, 1);
						}
						break;
					case MotionEvent.ACTION_UP:
						if (finishMoveTagListener != null) {
							finishMoveTagListener.onFinishMove(leftPosition, rightPosition);
						}
					default: {

					}
				}
			}
			invalidate();
			return true;
		}
	};

	public VideoSeekBar(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public VideoSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public VideoSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public void setOnMoveTagListener(OnMoveTagListener moveTagListener) {
		this.moveTagListener = moveTagListener;
	}

	public void setOnFinishMoveTagListener(OnFinishMoveTagListener finishMoveTagListener) {
		this.finishMoveTagListener = finishMoveTagListener;
	}

	public void setThumbWid(int wid) {
		this.thumbWidth = wid;
	}

	private void initView() {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.video_seekbar, null);
		layoutParams = new LayoutParams(matchParent, matchParent);
		addView(layout, layoutParams);
		leftMoveView = (RelativeLayout) layout.findViewById(R.id.leftMoveView);
		// Child index 1 of each handle must be the ImageView to tint; a change to the child order
		// in the layout breaks this cast.
		ImageView left= (ImageView) leftMoveView.getChildAt(1);
		Utils.applyThemeFilter(getContext(),left);
		leftMoveView.setOnTouchListener(touchListener);
		rightMoveView = (RelativeLayout) layout.findViewById(R.id.rightMoveView);
		ImageView right= (ImageView) rightMoveView.getChildAt(1);
		Utils.applyThemeFilter(getContext(),right);
		rightMoveView.setOnTouchListener(touchListener);
		topLine = (ImageView) layout.findViewById(R.id.topLine);
		Utils.applyThemeFilter(getContext(),topLine);
		bottomLine = (ImageView) layout.findViewById(R.id.bottomLine);
		Utils.applyThemeFilter(getContext(),bottomLine);
		leftGrayArea = layout.findViewById(R.id.leftGrayArea);
		rightGrayArea = layout.findViewById(R.id.rightGrayArea);
		movingBar = (ImageView) layout.findViewById(R.id.movingBar);
	}

	private void setGrayLeftWid(int pos) {
		layoutParams = (RelativeLayout.LayoutParams) leftGrayArea.getLayoutParams();
		// Gray area width is the handle margin plus a fixed scaleDp(40).
		layoutParams.width = Utils.scaleDp(40) + pos;
	}

	private void setGrayRightWid(int pos) {
		layoutParams = (RelativeLayout.LayoutParams) rightGrayArea.getLayoutParams();
		layoutParams.width = Utils.scaleDp(40) + pos;
	}

	private void setLineLeftWid(float pos) {
		layoutParams = (RelativeLayout.LayoutParams) topLine.getLayoutParams();
		// The lines start scaleDp(30) inside the handle margin, so they run between the two
		// handles.
		layoutParams.leftMargin = (int) pos + Utils.scaleDp(30);
		topLine.setLayoutParams(layoutParams);
		layoutParams = (RelativeLayout.LayoutParams) bottomLine.getLayoutParams();
		layoutParams.leftMargin = (int) pos + Utils.scaleDp(30);
		bottomLine.setLayoutParams(layoutParams);
	}

	private void setLineRightWid(float pos) {
		layoutParams = (RelativeLayout.LayoutParams) topLine.getLayoutParams();
		layoutParams.rightMargin = (int) pos + Utils.scaleDp(30);
		topLine.setLayoutParams(layoutParams);
		layoutParams = (RelativeLayout.LayoutParams) bottomLine.getLayoutParams();
		layoutParams.rightMargin = (int) pos + Utils.scaleDp(30);
		bottomLine.setLayoutParams(layoutParams);
	}

	public void resetRange(int recomWidth) {
		// Four scaleDp(20) blocks and recomWidth are taken from Utils.shortSide and the rest split
		// in two; e.g. shortSide 1000, scaleDp(20) of 30 and recomWidth 400 give (1000-120-400)/2
		// = 240 for each handle.
		int moveWid = (Utils.shortSide - Utils.scaleDp(20) * 2 - Utils.scaleDp(20) * 2 - recomWidth) / 2;

		// The margin never drops below scaleDp(80), even when recomWidth leaves less room.
		if (moveWid <= Utils.scaleDp(80)) {
			moveWid = Utils.scaleDp(80);
		}
		rightPosition = moveWid;
		leftPosition = moveWid;

		layoutParams = (RelativeLayout.LayoutParams) leftMoveView.getLayoutParams();
		if (leftPosition <= minPosition) {
			leftPosition = minPosition;
		}
		layoutParams.leftMargin = leftPosition;
		leftMoveView.setLayoutParams(layoutParams);

		layoutParams = (RelativeLayout.LayoutParams) rightMoveView.getLayoutParams();
		if (rightPosition <= minPosition) {
			rightPosition = minPosition;
		}
		layoutParams.rightMargin = rightPosition;
		rightMoveView.setLayoutParams(layoutParams);
		setLineLeftWid(leftPosition);
		setLineRightWid(rightPosition);
		setGrayLeftWid(leftPosition);
		setGrayRightWid(rightPosition);
		invalidate();
		// Raising minPosition to the reset margin means later drags can narrow the selection but
		// never widen it beyond this range.
		minPosition = leftPosition;
		// Reports the reset range as if a drag had just finished.
		if (finishMoveTagListener != null) {
			finishMoveTagListener.onFinishMove(leftPosition, rightPosition);
		}
	}

	public interface OnMoveTagListener {
		void onMove(int position, int type);
	}

	public interface OnFinishMoveTagListener {
		void onFinishMove(int leftPosition, int rightPosition);
	}

}
