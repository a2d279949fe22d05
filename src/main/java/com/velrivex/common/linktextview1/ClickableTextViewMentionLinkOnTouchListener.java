/*
 * Tracks one touch gesture on a TextView over MyURLSpan links. On DOWN it finds the span under the
 * finger, highlights it with a BackgroundColorSpan and forwards the event to the shared
 * LongClickableLinkMovementMethod; it also forwards MOVE events while active. On UP it reports the
 * span's url to OnSomethingClick, forwards UP, cancels any pending long press and removes the
 * highlight. The active, cancelled and mentionText fields carry state from DOWN to the end of the
 * gesture, so one instance must see all events of a gesture in order.
 */
package com.velrivex.common.linktextview1;

import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class ClickableTextViewMentionLinkOnTouchListener implements View.OnTouchListener {

    private String mentionText;
    /**
     * True, if the touch started above a link
     */
    private boolean active = false;
    /**
     * Set by ACTION_CANCEL so that the fall-through into the UP branch skips the click callback.
     */
    private boolean cancelled = false;
    OnSomethingClick clickListener;
    private int highlightColor = 0x8096a8d0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        TextView tv = (TextView) v;
        Layout layout = tv.getLayout();
        boolean found = false;
        int end = 0;
        int start = 0;
        if (layout != null) {
            // Touch coordinates become layout coordinates by removing padding and adding scroll,
            // then become a character offset.
            int x = (int) event.getX() - tv.getTotalPaddingLeft() + tv.getScrollX();
            int line = layout.getLineForVertical((int) event.getY() - tv.getTotalPaddingTop() + tv.getScrollY());
            int off = layout.getOffsetForHorizontal(line, x);
            SpannableString text = SpannableString.valueOf(tv.getText());
            MyURLSpan[] link = null;

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    this.cancelled = false;
                    // Get the link below the finger
                    link = text.getSpans(0, text.length(), MyURLSpan.class);
                    for (MyURLSpan word : link) {
                        // highlightColor ends as the background color of the span that was hit, or
                        // of the last span checked when none is hit.
                        highlightColor = word.getBackgroundColor() ;
                        start = text.getSpanStart(word);
                        end = text.getSpanEnd(word);
                        // The end is inclusive, so a touch at offset 8 for a span covering [3,8)
                        // still counts as that link.
                        if (start <= off && off <= end) {
                            found = true;
                            active = true;
                            mentionText = word.getUrl();
                            break;
                        }
                    }
                    // No link under the finger: highlight an empty range
                    if (!found) {
                        start = 0;
                        end = 0;
                    }
                    // getOffsetForHorizontal snaps a touch beyond a line's text to the line end,
                    // so touches past the line width are rejected here.
                    active = layout.getLineWidth(line) >= x && active;
                    /*
                     * If we are not over a word, i.e. a link, finish here!
                     */
                    if (active) {
                        LongClickableLinkMovementMethod.getInstance().onTouchEvent(tv, text, event);
                        text.setSpan(new BackgroundColorSpan(highlightColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv.setText(text);
                    }
                    // Returning true only when a link was hit claims the rest of the gesture;
                    // otherwise the event is left to the view.
                    return active;
                case MotionEvent.ACTION_MOVE:
                    if (active) {
                        LongClickableLinkMovementMethod.getInstance().onTouchEvent(tv, text, event);
                    }
                    break;
                // No break: CANCEL falls into the UP branch, which clears the highlight and the
                // long press without firing the callback.
                case MotionEvent.ACTION_CANCEL:
                    if (active) {
                        cancelled = true;
                    }
                case MotionEvent.ACTION_UP:
                    if (active) {
                        if (clickListener!=null && !TextUtils.isEmpty(mentionText) && !cancelled) {
                            clickListener.onMentionClick(mentionText);
                        }
                        LongClickableLinkMovementMethod.getInstance().onTouchEvent(tv, text, event);
                        LongClickableLinkMovementMethod.getInstance().cancelLongPress();
                        BackgroundColorSpan[] spans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
                        for (BackgroundColorSpan span : spans) {
                            text.removeSpan(span);
                        }
                        tv.setText(text);
                        active = false;
                    }
                    // After a cancel, the flag is reset here so the next gesture starts clean.
                    if (cancelled) {
                        cancelled = false;
                        break;
                    }
                default:
                    break;
            }
        }
        // Returned for MOVE, UP and CANCEL, and when there is no layout yet, so the view still
        // handles those events.
        return false;
    }

    public void setClickListener(OnSomethingClick clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnSomethingClick {
        void onMentionClick(String text);
    }
}
