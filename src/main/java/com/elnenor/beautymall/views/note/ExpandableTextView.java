package com.elnenor.beautymall.views.note;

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

import com.elnenor.beautymall.R;

/**
 * A note text that shows at most three lines, ending in "...全文" when it is longer; tapping that
 * shows the whole text followed by "收起", which folds it again. The listener is told each change.
 */
public class ExpandableTextView extends TextView {
    public static final int STATE_SHRINK = 0;
    public static final int STATE_EXPAND = 1;
    private static final int MAX_LINES = 3;
    private static final String ELLIPSIS = "...";
    private static final String TO_EXPAND = "全文";
    private static final String TO_SHRINK = " 收起";

    public interface ExpandListener {
        void onExpand(ExpandableTextView expandableTextView);

        void onCollapse(ExpandableTextView expandableTextView);
    }

    private ExpandListener expandListener;
    private CharSequence content = "";
    private int contentWidth;
    private int expandState = STATE_SHRINK;

    public ExpandableTextView(Context context) {
        super(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpandListener(ExpandListener expandListener) {
        this.expandListener = expandListener;
    }

    public int getExpandState() {
        return expandState;
    }

    /**
     * @param width the width the text is laid out in, in px
     * @param state STATE_SHRINK or STATE_EXPAND
     */
    public void setContent(CharSequence text, int width, int state) {
        content = text == null ? "" : text;
        contentWidth = width;
        expandState = state;
        setMovementMethod(LinkMovementMethod.getInstance());
        render();
    }

    private void render() {
        TextPaint paint = getPaint();
        Layout layout = new StaticLayout(content, paint, Math.max(contentWidth, 1), Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), false);
        if (layout.getLineCount() <= MAX_LINES) {
            setText(content);
            return;
        }
        SpannableStringBuilder shown = new SpannableStringBuilder();
        String action;
        if (expandState == STATE_EXPAND) {
            shown.append(content);
            action = TO_SHRINK;
        } else {
            int end = layout.getLineEnd(MAX_LINES - 1);
            float room = contentWidth - paint.measureText(ELLIPSIS + TO_EXPAND);
            while (end > layout.getLineStart(MAX_LINES - 1)
                    && paint.measureText(content, layout.getLineStart(MAX_LINES - 1), end) > room) {
                end--;
            }
            shown.append(content.subSequence(0, end)).append(ELLIPSIS);
            action = TO_EXPAND;
        }
        int start = shown.length();
        shown.append(action);
        shown.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                toggle();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.bm_color_e56866));
                ds.setUnderlineText(false);
            }
        }, start, shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(shown);
    }

    private void toggle() {
        expandState = expandState == STATE_EXPAND ? STATE_SHRINK : STATE_EXPAND;
        render();
        if (expandListener != null) {
            if (expandState == STATE_EXPAND) {
                expandListener.onExpand(this);
            } else {
                expandListener.onCollapse(this);
            }
        }
    }
}
