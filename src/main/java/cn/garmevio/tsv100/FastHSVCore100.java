/*
 * Lays a list of caller-supplied items side by side, sizes the view to their total width and
 * tallest height, and draws only the items that the host scroller shows. measureItems gives each
 * item its x offset and sets the content size. The host feeds the visible width and scroll x
 * through setViewport, which onDraw and indexAtX read. Touches become selected, tapped and
 * long-pressed notifications for a ControlCallback, and centerItem asks the ParentCallback to
 * scroll. reset stops drawing until setItems supplies a new list.
 */
package cn.garmevio.tsv100;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;

public class FastHSVCore100 extends View {

    /*
     * 事件回调接口
     */
    public static interface ControlCallback {
        public void onSelected(FastHSVCore100 core, final ItemInfo item, final int index);
        public void onTapped(FastHSVCore100 core, final ItemInfo item, final int index);
        public void onLongPressed(FastHSVCore100 core, final ItemInfo item, final int index);
    }

    /*
     * 事件通知父容器接口
     */
    public static interface ParentCallback {
        void onScrollRequested(FastHSVCore100 core, float offsetX, boolean smooth);
    }

    /*
     * item子项接口
     */
    public static abstract class ItemInfo {
        public abstract int getWidth(FastHSVCore100 core);
        public abstract int getHeight(FastHSVCore100 core);
        public abstract int getMinWidth(FastHSVCore100 core);
        public abstract int getMinHeight(FastHSVCore100 core);
        public abstract void draw(FastHSVCore100 core, Canvas canvas, int index);
        /**
         * hitTest receives the raw view coordinates, not coordinates relative to the item.
         */
        public abstract boolean hitTest(FastHSVCore100 core, float x, float y);
        public     int offsetX;  // 所在的X偏移
        public     int cachedSize;
    }

    /*
     * 成员变量
     */
    public int touchSlop; // 触屏事件偏差
    protected ControlCallback controlCallback;
    protected ParentCallback parentCallback;
    protected int contentWidth = 0;   // 内容总宽度
    protected int contentHeight = 0;  // 内容总高度
    protected ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();  // 内容条目
    protected int viewportWidth = 0;  // 视图宽度
    protected int scrollOffset = 0;  // 滚动区域偏移量
    protected boolean touching = false;        // 是否按下
    /**
     * True from a one-finger down until the finger moves past the slop or is released; a long
     * press requires it to still be true at release.
     */
    protected boolean singleTouch = false; // 是否单指状态
    /**
     * Gates onDraw: reset clears it and setItems sets it again.
     */
    protected boolean ready = false;  // 是否就绪

    // 按下状态的纪录点
    protected float downX = 0f;
    protected float downY = 0f;
    protected int pressedIndex = -1; // 按下时的索引备份，-1表示无按下或按下无效

    /*
     * 构造函数
     */
    public FastHSVCore100(Context context) {
        super(context);
        init();
    }
    public FastHSVCore100(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public FastHSVCore100(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /*
     * 初始化内容
     */
    private void init()
    {
        ready = true;
    }

    /*
     * 重置核心
     */
    public void reset()
    {
        // Clearing ready first means that a draw happening before new items arrive paints nothing.
        ready = false;  // 停止绘制
        scrollOffset = 0;
        items.clear();
        parentCallback = null;
        controlCallback = null;
        // Remeasuring the empty list drops the content size to 0 x 0.
        measureItems();
    }

    /*
     * 设置内容列表
     */
    public void setItems(ArrayList<?> list, ControlCallback cb)
    {
        // 清空现有数据
        items.clear();
        // 添加最新数据
        if ( list != null )
        {
            int count = list.size();
            for ( int i = 0; i < count; i++ )
            {
                // Each element must be an ItemInfo. Another type throws ClassCastException here,
                // which leaves the list partly filled and the old callback in place.
                items.add((ItemInfo)list.get(i));
            }
        }
        // 设置事件监听
        controlCallback = cb;
        ready = true;
        // 重设尺寸
        measureItems();
    }



    /*
     * 获取列表
     */
    public ArrayList<?> getItems()
    {
        ArrayList<?> list = null;
        // ArrayList.clone is shallow: the copy can be reordered freely, but its items are the same
        // objects the view draws.
        if ( items != null ) list = (ArrayList<?>)items.clone();
        return list;
    }
    /*
     * 设置父容器滚动回调
     */
    public void setParentCallback(ParentCallback cb)
    {
        parentCallback = cb;
    }
    /*
     * 渲染绘图
     */
    @Override
    protected void onDraw(Canvas canvas) {

        if ( ready )
        {
            if ( items != null )
            {
                // 根据项目和滚动信息，检测可见索引区域
                int count = items.size();
                if ( count > 0 )
                {
                    // Skips drawing when the viewport lies entirely to the left or right of the
                    // content.
                    if ( scrollOffset > -viewportWidth && scrollOffset < contentWidth ) // 在显示范围内才绘制显示
                    {
                        int index = indexAtX(scrollOffset); // 首个可见项的索引
                        if ( index > -1 ) // 可见，从此索引开始绘制
                        {
                            // 绘制细节依赖于items
                            int xpos = items.get(index).offsetX;
                            // Example: item widths of 100 and 3 items, viewport 250, scroll 150.
                            // Index 1 starts at xpos 100 and xend is 400, so items 1 and 2 are
                            // drawn and the loop ends at the end of the list.
                            int xend = scrollOffset+viewportWidth;
                            // 绘制可见的item
                            for ( ; index < count; index++ )
                            {
                                ItemInfo item = items.get(index);
                                // Each item draws in its own coordinates: the translate puts its
                                // left edge at 0 and the clip keeps it inside its width and
                                // height. Save and restore undo both before the next item.
                                canvas.save();
                                canvas.translate(xpos, 0);
                                canvas.clipRect(0, 0, item.getWidth(this), item.getHeight(this));
                                item.draw(this, canvas, index);
                                canvas.restore();

                                xpos += item.getWidth(this);
                                // Stops once the next item would start at or beyond the right edge
                                // of the viewport.
                                if ( xpos >= xend ) break;
                            }
                        }
                    }
                }
            }
        }
    }

    /*
     * 触屏事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch ( event.getAction() & MotionEvent.ACTION_MASK ) {
            // 按下
            case MotionEvent.ACTION_DOWN: {
                onTouchDown(event);
            } break;
            // 松开
            case MotionEvent.ACTION_UP: {
                onTouchUp(event);
            } break;
            // 移动，需检测是否真实移动
            case MotionEvent.ACTION_MOVE: {
                onTouchMove(event);
            } break;
        }
        // Consuming every event keeps the moves and the up of a gesture coming to this view after
        // its down.
        return true; // 拦截事件
    }

    /*
     * 触屏按下动作
     */
    protected void onTouchDown(MotionEvent event)
    {
        touching = true;
        // 单指状态
        if ( event.getPointerCount() == 1 )
            singleTouch = true;
        else
            singleTouch = false;
        // 记录按下项，用于后续释放匹配
        if (singleTouch) {
            downX = event.getX();
            downY = event.getY();

            // indexAt needs both the x lookup and the item's own hitTest to succeed; a miss leaves
            // pressedIndex at -1, so the release reports nothing.
            pressedIndex = indexAt(downX, downY);
            if (pressedIndex >= 0) {
                // The x passed is relative to the pressed item's left edge.
                notifySelected(pressedIndex, downX - (float) items.get(pressedIndex).offsetX, downY);
            }
        }
    }

    /*
     * 触屏移动动作
     */
    protected void onTouchMove(MotionEvent event)
    {
        // 判断真实移动
        if ( singleTouch ) {
            float offsetX = downX - event.getX();
            float offsetY = downY - event.getY();
            // Example: with touchSlop 8, a 9 px horizontal move cancels the tap state, while a
            // vertical move of up to 16 px is tolerated.
            if (Math.abs(offsetX) > touchSlop || Math.abs(offsetY) > touchSlop << 1) {
                singleTouch = false;// 出现手指移动，不是点击了
            }
        }
    }

    /*
     * 触屏松开动作
     */
    protected void onTouchUp(MotionEvent event)
    {
        // touching only ends when the last pointer leaves.
        if ( event.getPointerCount() == 1 ) touching = false;
        // 按下项松开
        if ( pressedIndex >= 0 ) {
            float upX = event.getX();
            float upY = event.getY();

            int upIndex = indexAt(upX, upY);
            int item_offset = 0;
            // A tap is reported for the pressed item whenever the release point hits any item,
            // even after the finger has moved.
            if (upIndex >= 0) {
                item_offset = items.get(upIndex).offsetX;
                notifyTapped(pressedIndex, downX - item_offset, downY);
            }

            // 无移动时才进一步判断
            if (singleTouch) {
                // 松开时仍在按下的同一项上
                if ( pressedIndex == upIndex && upIndex >= 0 && event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout() ) {
                    // onLongPressed fires only when the finger never left the slop, was held for
                    // the long-press timeout and is released on the same item.
                    item_offset = items.get(pressedIndex).offsetX;
                    notifyLongPressed(pressedIndex, downX - item_offset, downY);
                }
                // Reset here so the next gesture starts fresh.
                singleTouch = false;
            }

            // Clearing the pressed index means that a later up without a new down reports nothing.
            pressedIndex = -1;
        }
    }

    /*
     * 设置可视区域和偏移量
     */
    public void setViewport(int width, int offsetX)
    {
        viewportWidth = width;
        scrollOffset = offsetX;

        // Redraws because the visible range changed; the measured size is unaffected.
        invalidate();
    }

    /*
     * 根据X偏移返回可能的索引
     */
    protected int indexAtX(float x)
    {
        int index = -1;
        // Coordinates outside (-viewportWidth, contentWidth) give -1. With no items, contentWidth
        // is 0, and an x in the left margin falls into the left-hand loop, which returns count -
        // 1, that is -1.
        if ( items != null && x > -viewportWidth && x < contentWidth ) // 判断左右界限
        {
            // 从边界靠近的方向开始检测
            int count = items.size();
            // Scans from the nearer end. Example: widths 100, 100, 100 give offsets 0, 100, 200
            // and contentWidth 300. x = 50 is below 150, so the left scan sees 50 < 100 at i = 1
            // and returns 0. x = 150 goes right to left, fails 150 >= 200 and returns 1 at offset
            // 100.
            if (x < contentWidth >> 1) {
                // 从左至右检测，找到第一个偏移比x大的，则之前则为对应索引
                for (int i = 1; i < count; i++) {
                    if (x < items.get(i).offsetX) {
                        return i - 1;
                    }
                }
                // Reached when no later item starts after x, meaning x lies in the last item.
                return count - 1;
            } else {
                // 从右至左检测，找到第一个偏移比x小的，之后即为对应索引
                for (int i = count - 1; i >= 0; i--) {
                    if (x >= items.get(i).offsetX) {
                        return i;
                    }
                }
                return 0;
            }
        }
        return index;
    }

    /*
     * 判断x,y所在索引item
     */
    protected int indexAt(float x, float y)
    {
        int index = indexAtX(x);
        if ( !hitItem(x, y, index) ) index = -1;
        return index;
    }

    /*
     * 判断x,y是否敲到item自身
     */
    protected boolean hitItem(float x, float y, int index)
    {
        boolean hit = false;
        if ( items != null && index >= 0 )
        {
            ItemInfo item = items.get(index);
            hit = item.hitTest(this, x, y);
        }
        return hit;
    }

    /*
     * 根据item调整自身尺寸
     */
    public void measureItems()
    {
        // 重算尺寸数据
        contentWidth = 0;
        contentHeight = 0;
        if ( items != null )
        {
            // 位置,尺寸计算
            int count = items.size();
            for ( int i = 0; i < count; i++ )
            {
                ItemInfo item = items.get(i);
                // Offsets are running sums. Example: widths 80, 120, 100 give offsets 0, 80, 200
                // and contentWidth 300.
                item.offsetX = contentWidth; // 记录偏移量
                contentWidth += item.getWidth(this); // 叠加尺寸
                // 总高度为item最大高度
                if ( contentHeight < item.getHeight(this) ) contentHeight = item.getHeight(this);
            }
        }
        // requestLayout makes onMeasure run again with the new content size.
        requestLayout();
    }

    /*
     * 重新设定视图尺寸前响应这个消息
     * 在此调用setMeasuredDimension，完成前不允许处理布局和绘图，否则会报错，抛出IllegalStateException
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored: the view is always exactly as large as its content, so
        // the scroller can scroll over the full width.
        setMeasuredDimension(contentWidth, contentHeight);
    }

    /*
     * 通知选择item
     */
    protected void notifySelected(int index, float x, float y)
    {
        // 回调分发事件
        if (controlCallback != null) controlCallback.onSelected(this, items.get(index), index);
    }

    /*
     * 通知点击item
     */
    protected void notifyTapped(int index, float x, float y)
    {
        // 回调分发事件
        if (controlCallback != null) controlCallback.onTapped(this, items.get(index), index);
    }

    /*
     * 通知长按item
     */
    protected void notifyLongPressed(int index, float x, float y)
    {
        // 回调分发事件
        if (controlCallback != null) controlCallback.onLongPressed(this, items.get(index), index);
    }

    /*
     * 将指定index的item定位到中心
     */
    public void centerItem(int index, boolean animation)
    {
        // Does nothing when no parent callback is set, which is the case after reset or before the
        // core is given to a FastHSV100.
        if ( parentCallback != null && items != null && index > -1 && index < items.size() )
        {
            ItemInfo item = items.get(index);
            // The target scroll x puts the item's midpoint at the viewport's midpoint. Example:
            // offset 200, width 100, viewport 300 gives 200 + (100 - 300) / 2 = 100, which shows
            // 100..400 with the item at 200..300. Early items can yield a negative target.
            parentCallback.onScrollRequested(this, item.offsetX + (item.getWidth(this)-viewportWidth)/2f, animation);
        }
    }

}
