/*
 * Horizontal scroll view that, once its content is wider than the view and scrolled fully to
 * either end, lets further drags shift the content itself at half the finger's speed, then
 * animates it back when the finger lifts. The content is the first inflated child or a view given
 * to setContent. Touch events pass through dragContent before the normal scrolling in super.
 * originalBounds is shared between the move and up steps: an empty rect means the content sits in
 * its normal place, and a recorded rect means it may be displaced.
 */
package cn.garmevio.jane.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;

/**
 * 当内容大于视图时带弹簧效果的水平布局
 */
public class ElasticHorizontalScrollView extends HorizontalScrollView {

    private View          content;
    private float         lastX;

    /**
     * Divides finger movement so the content moves half as far.
     */
    private static final int DRAG_FACTOR = 2;
    /**
     * 用于记录正常的布局位置
     */
    private Rect originalBounds = new Rect();

    public ElasticHorizontalScrollView(Context context) {
        super(context);
    }

    public ElasticHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ElasticHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onFinishInflate() {
        // Without a child, content stays null and touches skip the drag handling.
        if (getChildCount() > 0) {
            this.content = getChildAt(0);
        }
    }

    public void setContent(View content) {
        this.content = content;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.content == null) {
            return super.onTouchEvent(event);
        }
        dragContent(event);
        return super.onTouchEvent(event);
    }

    public void dragContent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                if (isDisplaced()) {
                    resetContent();
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                float nowX = event.getX();
                // The cast happens before the integer division: a move from 100.7 to 95.2 gives 5,
                // then 2. A positive delta (finger moving left) shifts the content left.
                int deltaX = (int) (this.lastX - nowX) / DRAG_FACTOR;
                this.lastX = nowX;
                // 到达边界时：首次记录原始位置，之后让内容随手指移动
                if (isAtEdge()) {
                    // The first move at an edge only records the resting bounds; shifting starts
                    // on the next move.
                    if (originalBounds.isEmpty()) {
                        originalBounds
                                .set(content.getLeft(), content.getTop(), content.getRight(),
                                        content.getBottom());
                    } else {
                        content.layout(content.getLeft() - deltaX, content.getTop(),
                                content.getRight() - deltaX, content.getBottom());
                    }
                }

                break;
            }
            default:
                break;
        }
    }

    /**
     * 进行回弹操作
     */
    public void resetContent() {
        // Runs a 200 ms translate animation while the layout snaps back to the recorded bounds at
        // once; clearing the rect then makes isDisplaced false until the next edge drag.
        TranslateAnimation anim = new TranslateAnimation(this.content.getLeft(), originalBounds.left,
                0, 0);
        anim.setDuration(200);
        this.content.startAnimation(anim);
        // 设置回到正常的布局位置
        this.content.layout(originalBounds.left, originalBounds.top, originalBounds.right,
                originalBounds.bottom);
        originalBounds.setEmpty();
    }

    /**
     * 判断是否需要恢复正常位置
     */
    public boolean isDisplaced() {
        return !originalBounds.isEmpty();
    }

    /**
     * 判断是否移动到了边界
     *
     * @return isAtEdge
     */
    public boolean isAtEdge() {
        boolean isTheRightEdge = false;
        int contentWidth = content.getMeasuredWidth();
        int width = getWidth();
        // Content no wider than the view never counts as at an edge, so no stretching happens.
        // Example: content 800 wide in a 500-wide view is at an edge when scrollX is 0 or 300.
        if (contentWidth - width > 0) {
            int xHaveScroll = getScrollX();

            if (xHaveScroll == 0 || xHaveScroll == (contentWidth - width)) {
                isTheRightEdge = true;
            }
        }

        return isTheRightEdge;
    }
}
