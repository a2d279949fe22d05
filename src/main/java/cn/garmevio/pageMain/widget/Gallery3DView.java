/*
 * Horizontal list with a cover-flow look and timed auto-scroll. drawChildren draws header and
 * footer children flat and each data child through drawCoverflowChild, which fades, tilts and
 * pushes back the child by its distance from the view center. A handler advances centerIndex every
 * five seconds and bounces at both ends; touches pause it, and attach and detach start and stop
 * it. An internal scroll listener keeps centerIndex in step with manual scrolling, reports idle
 * positions to OnItemShowChangeListener and turns the left edge of the first item into pull
 * callbacks on OnReAdvBtnListener.
 */
package cn.garmevio.pageMain.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.util.Utils;

import com.example.administrator.horizontallistview.AbsHorizontalListView;
import com.example.administrator.horizontallistview.HorizontalListView;

public class Gallery3DView extends HorizontalListView {

    //3D变换效果
    private Camera camera;
    private Matrix matrix;
    private DrawFilter drawFilter;
    /**
     * Distance in pixels a child center may stay off the view center without adjustToCenter
     * scrolling it.
     */
    private int centerOffset = 0;
    /**
     * Position of the centered item, shared by the auto-scroll handler and the scroll listener.
     */
    private int centerIndex = 0;

    /**
     * Step applied on each auto-scroll tick; scrollDirection flips between +1 and -1.
     */
    private final int baseDirection = 1;
    private int scrollDirection = baseDirection;

    private OnItemShowChangeListener itemShowChangeListener;
    private OnReAdvBtnListener reAdvBtnListener;


    /**
     * Only message 1 is handled. Each tick moves one item and re-posts itself, so scrolling
     * continues until stopAutoScroll or release removes the pending message. Example with five
     * data items: centerIndex 4 flips the direction and moves to 3, and the next ticks walk down
     * to 0 before turning again.
     */
    Handler autoScrollHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                //根据position来的，从0开始
                int count = getCount() - getHeaderViewsCount() - getFooterViewsCount();
                //判断是否超出可显示的位置
                if (centerIndex <= 0) {
                    //两边极限，方向改变
                    scrollDirection = baseDirection;
                } else if (centerIndex >= count - 1) {
                    //改为反方向
                    scrollDirection = -baseDirection;
                }

                centerIndex = centerIndex + scrollDirection;
                //重新设置，用于自动判断贴边
                setSelection(centerIndex);
                if (itemShowChangeListener != null) {
                    itemShowChangeListener.onItemShown(centerIndex);
                }
                //循环倒计时刷新
                startAutoScroll();
            }

            // Returning false lets the Handler's own handleMessage run too, which does nothing in
            // the base class.
            return false;
        }
    });


    /**
     * Drops pending ticks and listeners. Camera, matrix and draw filter are recreated on the next
     * draw, but listeners stay null until set again; a later attach restarts auto-scroll because
     * the handler is kept.
     */
    public void release() {
        if (autoScrollHandler != null) {
            autoScrollHandler.removeCallbacksAndMessages(null);
        }
        if (drawFilter != null) {
            drawFilter = null;
        }
        if (camera != null) {
            camera = null;
        }
        if (matrix != null) {
            matrix = null;
        }
        if (itemShowChangeListener != null) {
            itemShowChangeListener = null;
        }
        if (reAdvBtnListener != null) {
            reAdvBtnListener = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Auto-scroll runs only while attached; the first tick fires five seconds after attach.
        startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        stopAutoScroll();
    }

    /**
     * 轮询开始
     */
    public void startAutoScroll() {
        if (autoScrollHandler != null) {
            // Removing any pending tick first keeps at most one in the queue, so repeated calls
            // restart the five-second countdown instead of stacking ticks.
            autoScrollHandler.removeMessages(1);
            autoScrollHandler.sendEmptyMessageDelayed(1, 5000);
        }
    }

    /**
     * 轮询停止
     */
    public void stopAutoScroll() {
        if (autoScrollHandler != null) {
            autoScrollHandler.removeMessages(1);
        }
    }

    @Override
    public void setSelection(int position) {
        // Data position p selects adapter position p+1, which lines up with the data only when
        // exactly one header view sits in front.
        super.setSelection(position + 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A finger down pauses the timer, and lifting or cancelling starts a fresh five-second
        // countdown; the list then handles the event as usual.
        switch (event.getAction()) {
            //停止滚动
            case MotionEvent.ACTION_DOWN:
                stopAutoScroll();
                break;
            //继续滚动
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startAutoScroll();
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Installs the internal scroll listener by calling the overridden setOnScrollListener, which
     * ignores its argument, here null.
     */
    public Gallery3DView(Context context) {
        super(context);

        //默认设置判断贴边
        setOnScrollListener(null);
    }

    /**
     * Adds a blank, non-selectable header and footer of the given width, giving blank space before
     * the first and after the last item; both views share one layout params object.
     */
    public void setStartOrEndOffset(int offset) {
        View headerView = new View(getContext());
        AbsHorizontalListView.LayoutParams lp = new AbsHorizontalListView.LayoutParams(offset, AbsHorizontalListView.LayoutParams.MATCH_PARENT);
        headerView.setLayoutParams(lp);
        addHeaderView(headerView, null, false);

        View footerView = new View(getContext());
        footerView.setLayoutParams(lp);
        addFooterView(footerView, null, false);
    }

    public void setHeadView(int offset) {
        View headerView = new View(getContext());
        AbsHorizontalListView.LayoutParams lp = new AbsHorizontalListView.LayoutParams(offset, AbsHorizontalListView.LayoutParams.MATCH_PARENT);
        headerView.setLayoutParams(lp);
        addHeaderView(headerView, null, false);
    }

    /**
     * Adds a selectable footer with a label; setEms(1) limits the text to about one character
     * width, so the characters wrap one per line.
     */
    public void setfootView(int offset, OnClickListener l) {
        AbsHorizontalListView.LayoutParams lp = new AbsHorizontalListView.LayoutParams(offset, AbsHorizontalListView.LayoutParams.MATCH_PARENT);
        RelativeLayout footerLayout = new RelativeLayout(getContext());
        footerLayout.setLayoutParams(lp);
        addFooterView(footerLayout, null, true);

        TextView tv = new TextView(getContext());
        tv.setText("更多推荐");
        tv.setTextSize(18);
        tv.setEms(1);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        rlp.leftMargin = Utils.toScreenPixel(17);
        footerLayout.addView(tv, rlp);
    }

    /**
     * Stored as an absolute value because adjustToCenter compares it with the magnitude of a
     * distance.
     */
    public void setCenterOffset(int offset) {
        this.centerOffset = Math.abs(offset);
    }

    /**
     * 获取当前对准位置
     *
     * @return 当前位置
     */
    public int getCenterIndex() {
        return this.centerIndex;
    }


    public void setOnItemShowChangeListener(OnItemShowChangeListener listener) {
        this.itemShowChangeListener = listener;
    }

    public void setOnReAdvBtnListener(OnReAdvBtnListener listener) {
        this.reAdvBtnListener = listener;
    }

    //滚动停止后，将最靠近中心的子项对准中心
    @Override
    public void adjustToCenter() {
        // Only children currently laid out are checked, headers and footers included, and min
        // keeps the signed offset of the closest center. Example: a width of 1000 gives center
        // 500; a child centered at 620 gives 120, and with centerOffset 20 the list scrolls 120
        // pixels over 250 ms.
        int count = getCount() - getHeaderViewsCount() - getFooterViewsCount();
        if (count > 0) {
            int center = getWidth() / 2;
            int min = 10000;
            for (int i = 0; i < getChildCount(); i++) {
                View c = getChildAt(i);
                int m = (c.getLeft() + (c.getWidth() / 2)) - center;
                if (Math.abs(m) < Math.abs(min)) {
                    min = m;
                }
            }
            if (Math.abs(min) > this.centerOffset) {
                smoothScrollBy(min, 250);
            }
        }
    }

    /**
     * Any listener passed in is discarded and replaced by this internal one, so outside code
     * cannot observe scroll events through this method.
     */
    @Override
    public void setOnScrollListener(AbsHorizontalListView.OnScrollListener l) {
        super.setOnScrollListener(new AbsHorizontalListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsHorizontalListView view, int scrollState) {
                // Takes the first visible adapter position, header included, as the new
                // centerIndex on every state change; the listener hears about it only in state 0
                // (idle).
                centerIndex = getFirstVisiblePosition();
                //0: 停止滚动
                if (itemShowChangeListener != null && scrollState == 0) {
                    itemShowChangeListener.onItemShown(centerIndex);
                }
            }

            @Override
            public void onScroll(AbsHorizontalListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int list_count = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
                // Pull callbacks need at least two data items.
                if (totalItemCount > 0 && list_count >= 2) {
                    //根据向右滑动的位置移动时间条或隐藏时间条
                    if (firstVisibleItem == 0) {
                        // With adapter position 0 on screen, the left edge of child 1 decides the
                        // callback: a positive edge starts a pull and reports progress.
                        int left = view.getChildAt(1).getLeft();
                        if (left > 0) {
                            //向右滑动
                            if (reAdvBtnListener != null) {
                                reAdvBtnListener.onPullStart();
                            }
                            // Progress is the left edge over 100 px. Below 100 it is scaled by
                            // 0.1, so 50 px gives 0.05, while 100 px or more gives 1.0.
                            float val = left * 1.0f / 100;
                            if (val >= 1) {
                                val = 1.0f;
                            } else if (val < 0) {
                                val = 0.0f;
                            } else {
                                //乘以系数，减慢变化的速度
                                val *= 0.1f;
                            }
                            if (reAdvBtnListener != null) {
                                reAdvBtnListener.onPullProgress(val);
                            }
                        } else {
                            // A left edge at or before zero ends the pull; onPullEnd also fires on
                            // every scroll callback once position 0 is off screen.
                            if (left <= 5) {
                                if (reAdvBtnListener != null) {
                                    reAdvBtnListener.onPullEnd();
                                }
                            }
                        }
                    } else if (firstVisibleItem == 1) {
                        if (reAdvBtnListener != null) {
                            reAdvBtnListener.onPullEnd();
                        }
                    } else {
                        if (reAdvBtnListener != null) {
                            reAdvBtnListener.onPullEnd();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void drawChildren(Canvas canvas) {
        //创建抗锯齿模式图纸
        if (drawFilter == null) {
            // Created once and reused; it turns on anti-aliasing and bitmap filtering for every
            // child drawn on this canvas.
            drawFilter = new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }
        //设置抗锯齿
        canvas.setDrawFilter(drawFilter);
        long drawTime = getDrawingTime();
        //选项总数量
        int totalCount = getCount();
        int childCount = getChildCount();
        int headerCount = getHeaderViewsCount();
        int footCount = getFooterViewsCount();
        int first = getFirstVisiblePosition();
        for (int i = 0; i < childCount; i++) {
            // Children whose adapter position falls in the header or footer range are drawn flat.
            // Example: one header, one footer and seven positions draw 0 and 6 flat and 1 to 5
            // with the cover-flow transform.
            if (first + i <= headerCount - 1 || first + i >= totalCount - footCount) {
                drawChild(canvas, getChildAt(i), drawTime);
            } else {
                drawCoverflowChild(canvas, i, drawTime);
            }
        }
    }

    public void drawCoverflowChild(Canvas canvas, int childIndex, long drawingTime) {
        View child = getChildAt(childIndex);
        // store item info
        int scroll = getScrollX();
        // The view's horizontal middle in content coordinates; adding scrollX makes it comparable
        // with child left edges.
        int center = getWidth() / 2 + scroll;
        int childLeft = child.getLeft();
        int childCenter = child.getWidth() / 2;
        int top = child.getTop();
        int y = child.getHeight() / 2 + top;
        int childCenterX = childLeft + childCenter;

        // Distance where fading stops, three quarters of center in integer math: center 540 gives
        // 405.
        int maxLeft = center / 4 * 3;

        //偏移的
        int offset = childCenterX - center;
        //透明度变化
        float alpha = 0.36f;
        if (Math.abs(offset) < maxLeft) {
            if (Math.abs(offset) == 0) {
                //如果在正中央，完全不透明
                alpha = 1.0f;
            } else {
                // Alpha falls linearly from 1 at the center to 0.36 at maxLeft and is rounded to
                // two decimals. Offset 200 with center 540 gives 1 - 0.64 * 200/405 = 0.684, shown
                // as 0.68; beyond maxLeft it stays 0.36.
                float temp = 1 - (1 - 0.36f) * (Math.abs(offset) * 1.0f / (center * 1.0f / 4 * 3));
                alpha = Math.round(temp * 100) / 100f;
            }
        }

        if (camera == null) {
            camera = new Camera();
        }
        if (matrix == null) {
            matrix = new Matrix();
        }

        // perform transformation
        int trans = canvas.save();
        // The camera state is saved and restored around building the matrix, so rotations do not
        // accumulate across children.
        camera.save();
        matrix.reset();
        //变化率
        float dstRate = offset * 1.0f / (child.getWidth() + getDividerWidth());
        // dstRate counts item steps from the center. A neighbor one step away turns 10 degrees
        // about Y, tilts 3.33 degrees about X and moves 20 units along Z; the sign of the Y turn
        // follows the side it is on.
        camera.rotateY(-dstRate * 10.0f);
        camera.rotateX(Math.abs(dstRate) * 3.3333333f);
        camera.translate(0, 0, Math.abs(dstRate) * 20.0f);
        camera.getMatrix(matrix);

        camera.restore();
        // Moving the child center to the origin before the camera matrix and back after it makes
        // the transform pivot on the child's center.
        matrix.preTranslate(-childCenterX, -y);
        matrix.postTranslate(childCenterX, y);
        canvas.concat(matrix);
        //设置透明度，在raw视图绘制之前调用
        child.setAlpha(alpha);
        // The alpha set on the child stays after this draw, and restoring the canvas to the saved
        // count keeps the transform from reaching the next child.
        drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(trans);
    }

    /**
     * 当前显示项改变
     */
    public interface OnItemShowChangeListener {
        /**
         * Receives centerIndex after each auto-scroll tick and when scrolling becomes idle.
         */
        void onItemShown(int position);
    }

    /**
     * 向右拉动首项时的状态回调
     */
    public interface OnReAdvBtnListener {
        void onPullStart();

        /**
         * Progress is below 0.1 while the left edge is under 100 px, and 1.0 from there on.
         */
        void onPullProgress(float progress);

        void onPullEnd();
    }
}
