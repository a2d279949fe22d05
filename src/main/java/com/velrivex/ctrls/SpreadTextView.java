package com.velrivex.ctrls;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.velrivex.common.friendpage.OnSomethingClickListener;
import com.velrivex.common.linktextview1.CirclePatterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A text folded to its first lines with "全文" (full text) at the end; tapping that unfolds it,
 * "收起" folds it again. Topics (#...#) and web links in it are shown in the fore colour and hand
 * their text to the click listener.
 */
public class SpreadTextView extends TextView {

	public interface OnExpandListener {
		void onExpand(SpreadTextView view);

		void onCollapse(SpreadTextView view);
	}

	private static final int FOLDED_LINES = 5;
	private static final String MORE = "...全文";
	private static final String LESS = " 收起";

	private OnExpandListener expandListener;
	private OnSomethingClickListener linkListener;
	private int foreColor = 0xff96a8d0;
	private String text = "";
	private int width;
	private boolean expanded;

	public SpreadTextView(Context context) {
		this(context, null);
	}

	public SpreadTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMovementMethod(LinkMovementMethod.getInstance());
		setHighlightColor(0);
	}

	public void setExpandListener(OnExpandListener listener) {
		expandListener = listener;
	}

	/** Hears a tapped topic or link, with its text. */
	public void setonClickListener(OnSomethingClickListener listener) {
		linkListener = listener;
	}

	/** The colour of topics, links and the fold words. */
	public void setForeColor(int color) {
		foreColor = color;
		show();
	}

	/** The text, the width it is laid out in, and its state: 1 unfolded, 0 folded. */
	public void setSpreadText(String text, int width, int state) {
		this.text = text == null ? "" : text;
		this.width = width;
		this.expanded = state == 1;
		show();
	}

	public void setContent(String text, int width, int state) {
		setSpreadText(text, width, state);
	}

	private void show() {
		SpannableStringBuilder sb = new SpannableStringBuilder(text);
		markLinks(sb, CirclePatterns.TOPIC);
		markLinks(sb, CirclePatterns.LINK_PATTERN);
		if (width <= 0) {
			setText(sb);
			return;
		}
		Layout layout = new StaticLayout(sb, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), false);
		if (layout.getLineCount() <= FOLDED_LINES) {
			setText(sb);
			return;
		}
		if (expanded) {
			appendToggle(sb, LESS, false);
		} else {
			int end = layout.getLineEnd(FOLDED_LINES - 1);
			end = Math.max(0, Math.min(end, sb.length()) - MORE.length() - 1);
			sb.delete(end, sb.length());
			appendToggle(sb, MORE, true);
		}
		setText(sb);
	}

	private void markLinks(SpannableStringBuilder sb, Pattern pattern) {
		Matcher m = pattern.matcher(sb);
		while (m.find()) {
			final String found = m.group();
			sb.setSpan(new ColoredSpan() {
				@Override
				public void onClick(View widget) {
					if (linkListener != null) linkListener.onItemClick(SpreadTextView.this, found);
				}
			}, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	private void appendToggle(SpannableStringBuilder sb, String word, final boolean unfold) {
		int start = sb.length();
		sb.append(word);
		sb.setSpan(new ColoredSpan() {
			@Override
			public void onClick(View widget) {
				expanded = unfold;
				show();
				if (expandListener != null) {
					if (unfold) expandListener.onExpand(SpreadTextView.this);
					else expandListener.onCollapse(SpreadTextView.this);
				}
			}
		}, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	private abstract class ColoredSpan extends ClickableSpan {
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(foreColor);
			ds.setUnderlineText(false);
		}
	}
}
