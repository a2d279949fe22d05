/*
 * Moves focus between MyURLSpan links with keys and turns touches on them into clicks and long
 * presses, falling back to ScrollingMovementMethod elsewhere. Key navigation keeps the focused
 * link as the text selection: up and left step to the previous visible link, down and right to the
 * next, and Enter or the D-pad centre clicks it. On touch, DOWN over a link starts a delayed
 * long-press check on a Handler, MOVE beyond the tap slop disarms it, and UP clicks the link
 * unless the long press already fired. A single lazily created instance is shared, so its touch
 * state and long-press setting apply to every TextView that uses it.
 */
package com.velrivex.common.linktextview1;

import android.os.Handler;
import android.text.Layout;
import android.text.NoCopySpan;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

public class LongClickableLinkMovementMethod extends ScrollingMovementMethod{
    // Last finger position, used to detect drag events
    private float[] downPosition = new float[2];
    // Set when the user click and hold, used to detect further movements as a drag event
    private boolean withinTapSlop = false;

    // Indicates whether the long click was fired
    private boolean longPressFired;

    /**
     * Direction codes for handleLinkAction; left and right reuse UP and DOWN.
     */
    private static final int CLICK = 1;

    private static final int UP = 2;

    private static final int DOWN = 3;

    // Marker span set when focus arrives from below
    private static Object FROM_BELOW = new NoCopySpan.Concrete();

    // Posts the pending long press check
    private Handler handler = new Handler();
    /**
     * The long-press check waiting on handler, or null when none is pending. Only one is kept, so
     * a new DOWN replaces the previous one.
     */
    private CheckForLongPress pendingLongPress;

    // Single shared instance
    private static LongClickableLinkMovementMethod instance;
    /**
     * Applies to every view, because the instance is shared.
     */
    private boolean longPressEnabled = true;

    public void setLongPressEnabled(boolean longPressEnabled){
        this.longPressEnabled = longPressEnabled;
    }

    private void resetState() {
    }


    @Override
    protected boolean handleMovementKey(TextView widget, Spannable buffer,
                                        int keyCode, int movementMetaState, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Only an unmodified key-down with no repeats clicks, so holding the key does not
                // click again. Everything else goes to the scrolling behaviour.
                if (KeyEvent.metaStateHasNoModifiers(movementMetaState)) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN &&
                            event.getRepeatCount() == 0 && handleLinkAction(CLICK, widget, buffer)) {
                        handled = true;
                    }
                }
                break;
        }

        if (!handled) {
            handled = super.handleMovementKey(widget, buffer, keyCode, movementMetaState, event);
        }
        return handled;
    }

    @Override
    protected boolean up(TextView widget, Spannable buffer) {
        return handleLinkAction(UP, widget, buffer)
                ? true : super.up(widget, buffer);
    }

    @Override
    protected boolean down(TextView widget, Spannable buffer) {
        if (handleLinkAction(DOWN, widget, buffer)) {
            return true;
        } else {
            return super.down(widget, buffer);
        }
    }

    @Override
    protected boolean left(TextView widget, Spannable buffer) {
        return handleLinkAction(UP, widget, buffer)
                ? true : super.left(widget, buffer);
    }

    @Override
    protected boolean right(TextView widget, Spannable buffer) {
        return handleLinkAction(DOWN, widget, buffer)
                ? true : super.right(widget, buffer);
    }

    private boolean handleLinkAction(final int direction, final TextView widget, final Spannable buffer) {

        boolean handled = false;
        Layout layout = widget.getLayout();
        // The visible text range runs from the start of the line at the scroll top to the end of
        // the line at the visible bottom; only links in that range are candidates.
        int padding = widget.getTotalPaddingTop() + widget.getTotalPaddingBottom();
        int areaTop = widget.getScrollY();
        int areaBot = areaTop + widget.getHeight() - padding;
        int lineTop = layout.getLineForVertical(areaTop);
        int lineBot = layout.getLineForVertical(areaBot);
        int first = layout.getLineStart(lineTop);
        int last = layout.getLineEnd(lineBot);
        MyURLSpan[] candidates = buffer.getSpans(first, last, MyURLSpan.class);
        int a = Selection.getSelectionStart(buffer);
        int b = Selection.getSelectionEnd(buffer);

        int selStart = Math.min(a, b);
        int selEnd = Math.max(a, b);

        // With no selection, a FROM_BELOW marker puts the virtual cursor at the text end, so UP
        // picks the last visible link.
        if (selStart < 0) {
            if (buffer.getSpanStart(FROM_BELOW) >= 0) {
                selEnd = selStart = buffer.length();
            }
        }

        // A selection outside the visible range collapses past its end or before its start, so
        // navigation restarts from the visible links.
        if (selStart > last) {
            selEnd = selStart = Integer.MAX_VALUE;
        }
        if (selEnd < first) {
            selEnd = selStart = -1;
        }

        switch (direction) {
            case CLICK:
                // A click needs a non-empty selection that covers exactly one link.
                if (selStart == selEnd) {
                    return false;
                }
                final MyURLSpan[] link = buffer.getSpans(selStart, selEnd, MyURLSpan.class);
                if (link.length != 1)
                    return false;
                link[0].onClick(widget);
                break;
            case UP:
                int bestStart, bestEnd;

                bestStart = -1;
                bestEnd = -1;

                // Picks the link that ends latest among those ending before the selection end, or
                // among all candidates when the selection is empty. E.g. with links [2,5) and
                // [10,14) and [10,14) selected, the result is [2,5).
                for (int i = 0; i < candidates.length; i++) {
                    int end = buffer.getSpanEnd(candidates[i]);

                    if (end < selEnd || selStart == selEnd) {
                        if (end > bestEnd) {
                            bestStart = buffer.getSpanStart(candidates[i]);
                            bestEnd = end;
                        }
                    }
                }

                if (bestStart >= 0) {
                    // The selection is set end-to-start for upward moves.
                    Selection.setSelection(buffer, bestEnd, bestStart);
                    handled = true;
                }
                break;

            case DOWN:
                bestStart = Integer.MAX_VALUE;
                bestEnd = Integer.MAX_VALUE;

                // Picks the link that starts earliest among those after the selection start, or
                // among all candidates when the selection is empty; e.g. with [2,5) selected, the
                // next link is [10,14).
                for (int i = 0; i < candidates.length; i++) {
                    int start = buffer.getSpanStart(candidates[i]);

                    if (start > selStart || selStart == selEnd) {
                        if (start < bestStart) {
                            bestStart = start;
                            bestEnd = buffer.getSpanEnd(candidates[i]);
                        }
                    }
                }

                if (bestEnd < Integer.MAX_VALUE) {
                    Selection.setSelection(buffer, bestStart, bestEnd);
                    handled = true;
                }
                break;
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // The unmasked action is compared, so multi-touch actions that carry a pointer index go to
        // default.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_DOWN:
                Layout mLayout = widget.getLayout();

                if (mLayout == null)
                    return super.onTouchEvent(widget, buffer, event);

                int x = (int) event.getX();
                int y = (int) event.getY();
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();
                x += widget.getScrollX();
                y += widget.getScrollY();

                int line = mLayout.getLineForVertical(y);
                int off = mLayout.getOffsetForHorizontal(line, x);
                // Only the first span at the offset is used for the click and the long press.
                final MyURLSpan[] spans = buffer.getSpans(off, off, MyURLSpan.class);

                if (spans.length != 0) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // A long press that has already fired suppresses the click for this
                        // gesture.
                        if (!longPressFired) {
                            spans[0].onClick(widget); // after click action
                        }
                        withinTapSlop = false;
                        downPosition = new float[2];
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        withinTapSlop = true;
                        downPosition[0] = event.getX();
                        downPosition[1] = event.getY();
                        schedulePendingLongPress(spans, widget);
                    }
                    // Returning before super keeps the scrolling behaviour from seeing a DOWN or
                    // UP over a link.
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                float[] newDownPosition = {event.getX(), event.getY()};
                // The square root of the distance is compared with 6, so the slop ends once the
                // finger is more than 36 pixels away; e.g. a 30 by 20 move gives about 36.06,
                // which is enough.
                if (Math.sqrt(
                        Math.hypot(
                                Math.abs(downPosition[0] - newDownPosition[0]),
                                Math.abs(downPosition[1] - newDownPosition[1])))
                        > 6) {
                    withinTapSlop = false;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                withinTapSlop = false;
                downPosition = new float[2];
                break;
            default:
                withinTapSlop = false;
                downPosition = new float[2];
                break;
        }

        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * Any earlier check is removed first and longPressFired is cleared; the new check runs after
     * the system long-press timeout.
     */
    private void schedulePendingLongPress(MyURLSpan[] spans, View widget) {
        cancelLongPress();
        longPressFired = false;
        pendingLongPress = new CheckForLongPress(spans, widget);
        handler.postDelayed(pendingLongPress, ViewConfiguration.getLongPressTimeout());
    }

    /**
     * The UP path in onTouchEvent does not remove the pending check; the mention touch listener
     * calls this after forwarding UP.
     */
    public void cancelLongPress() {
        if (pendingLongPress != null) {
            handler.removeCallbacks(pendingLongPress);
            pendingLongPress = null;
        }
    }

    public boolean isWithinTapSlop() {
        return withinTapSlop;
    }

    class CheckForLongPress implements Runnable {
        MyURLSpan[] spans;
        View view;

        public CheckForLongPress(MyURLSpan[] spans, View view) {
            super();
            this.spans = spans;
            this.view = view;
        }

        @Override
        public void run() {
            // Fire only while the finger stays within the tap slop and long press is enabled
            if (isWithinTapSlop() && longPressEnabled) {
                // Marks the press as fired so that the coming UP skips the click.
                spans[0].onLongPress(view);
                longPressFired = true;
            }
        }
    }

    @Override
    public void initialize(TextView widget, Spannable text) {
        // Clears the selection and the FROM_BELOW marker when the method is attached to text.
        Selection.removeSelection(text);
        text.removeSpan(FROM_BELOW);
    }

    @Override
    public void onTakeFocus(TextView view, Spannable text,
                            int dir) {
        Selection.removeSelection(text);

        // When focus enters backward, the text is marked so that the next UP navigation starts
        // from its end.
        if ((dir & View.FOCUS_BACKWARD) != 0) {
            text.setSpan(FROM_BELOW, 0, 0, Spannable.SPAN_POINT_POINT);
        } else {
            text.removeSpan(FROM_BELOW);
        }
    }

    /**
     * Created lazily on first call. Its Handler field binds to the Looper of the thread that makes
     * that call.
     */
    public static LongClickableLinkMovementMethod getInstance() {
        if (instance == null)
            instance = new LongClickableLinkMovementMethod();
        return instance;
    }
}
