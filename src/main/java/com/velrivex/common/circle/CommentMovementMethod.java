/*
 * Lets a comment TextView react to taps on ClickableSpans and reports through isEnabled whether
 * the last press started on one. On ACTION_DOWN it maps the touch point to a character offset,
 * keeps the spans there and highlights the first. On ACTION_UP it runs that span's onClick and
 * clears the highlight and selection. Every other action except ACTION_MOVE also clears the
 * highlight, and each event is finally passed to Touch.onTouchEvent.
 */
package com.velrivex.common.circle;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.method.Touch;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.garnefen.circle.CommunityLayout;

public class CommentMovementMethod extends BaseMovementMethod {
	public final String tag = CommentMovementMethod.class.getSimpleName();

	private ClickableSpan[] clickableSpans;

	/* ************ Highlight Color ************* */
	private BackgroundColorSpan highlightSpan;
	private static final int defaultBgColorId = R.color.transparent;
	private static final int highlightColorId = R.color.praise_item_selector_default;
	private int defaultBgColor;
	private int highlightColor;

	/* ************** Is Enable ***************** */
	private boolean enabled = true;

	public boolean isEnabled() {
		return enabled;
	}

	private void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * The no-argument and one-argument constructors read colors from CommunityLayout.instance, so
	 * that instance must exist first; the two-argument constructor needs neither.
	 */
	public CommentMovementMethod() {
		defaultBgColor = CommunityLayout.instance.getResources().getColor(
				defaultBgColorId);
		highlightColor = CommunityLayout.instance.getResources().getColor(
				highlightColorId);
	}

	public CommentMovementMethod(int highlightColor) {
		this.highlightColor = highlightColor;
		defaultBgColor = CommunityLayout.instance.getResources().getColor(
				defaultBgColorId);
	}

	public CommentMovementMethod(int highlightColor, int defaultBgColor) {
		this.defaultBgColor = defaultBgColor;
		this.highlightColor = highlightColor;
	}

	public boolean onTouchEvent(TextView widget, Spannable buffer,
			MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			// 按下时的坐标，结合偏移量为所要点击的坐标
			int x = (int) event.getX();
			int y = (int) event.getY();

			// Removing padding and adding scroll turns view coordinates into layout coordinates; a
			// tap at x 50 with 10 left padding and no scroll gives x 40.
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			// Kept for ACTION_UP, which reads this array instead of looking the spans up again.
			clickableSpans = buffer.getSpans(off, off, ClickableSpan.class);
			if (clickableSpans.length > 0) {
				// Disabled means the press began on a span, which CommentListView uses to skip its
				// row click.
				setEnabled(false);
				Selection.setSelection(buffer,
						buffer.getSpanStart(clickableSpans[0]),
						buffer.getSpanEnd(clickableSpans[0]));
				//设置高亮背景
				highlightSpan = new BackgroundColorSpan(highlightColor);
				buffer.setSpan(
						highlightSpan,
						buffer.getSpanStart(clickableSpans[0]),
						buffer.getSpanEnd(clickableSpans[0]),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				setEnabled(true);
				//未选中，去除背景高亮效果
				widget.setBackgroundColor(defaultBgColor);
			}
		} else if (action == MotionEvent.ACTION_UP) {
			if (clickableSpans.length > 0) {
				// Only the first span found at the offset is clicked.
				clickableSpans[0].onClick(widget);
				if (highlightSpan != null) {
					buffer.removeSpan(highlightSpan);
				}
			}
			Selection.removeSelection(buffer);
			//点击后去除背景高亮效果
			widget.setBackgroundResource(R.color.transparent);
		} else if (action == MotionEvent.ACTION_MOVE) {
			
		} else {
			if (highlightSpan != null) {
				buffer.removeSpan(highlightSpan);
			}
			//默认背景色
			widget.setBackgroundResource(R.color.transparent);
		}

		return Touch.onTouchEvent(widget, buffer, event);
	}
}
