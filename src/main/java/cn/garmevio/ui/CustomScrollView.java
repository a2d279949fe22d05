package cn.garmevio.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that can stop intercepting touches, scales fling speed, and reports its border
 * position on every scroll change.
 */
public class CustomScrollView extends ScrollView {

    private boolean scrollEnabled = true;
    private float velocityScale = 1.0f;

    public CustomScrollView(Context context){
        super(context);
    }

    /**
     * Bottom is checked first, so content no taller than the view reports onBottom even at scrollY
     * 0. For example, child 800 in a 1000 view.
     */
    private void checkBorder() {
        View child = this.getChildAt(0);
        if (child != null && child.getMeasuredHeight() <= getScrollY() + this.getHeight()) {
            if (borderListener != null) {
                // 滚到底部的监听事件
                borderListener.onBottom();
            }
        }else if(getScrollY() == 0){
            if(borderListener != null){
                borderListener.onTop();
            }
        }else {
            if(borderListener != null){
                borderListener.onMiddle();
            }
        }
    }

    private CustomScrollView$OnBorderListener borderListener;

    public void setBorderListener(CustomScrollView$OnBorderListener loadMoreListener) {
        this.borderListener = loadMoreListener;
    }

    private CustomScrollView$OnScrollListener scrollListener;

    public void setScrollListener(CustomScrollView$OnScrollListener scrollListener){
        this.scrollListener = scrollListener;
    }

    @Override
    public void fling(int velocityY) {
        // A scale of 0.5 halves the fling speed; 0 gives no fling movement.
        super.fling((int)(velocityY*velocityScale));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev){
        // Only interception is blocked; programmatic scrolling still works.
        if(scrollEnabled){
            return super.onInterceptTouchEvent(ev);
        }else{
            return false;
        }
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // Border callback first, then the scroll listener, both before super.
        checkBorder();
        if(scrollListener != null){
            scrollListener.onScrolled(x, y, oldX, oldY);
        }
        super.onScrollChanged(x, y, oldX, oldY);
    }

    public void setScroll(boolean enable){
        scrollEnabled = enable;
    }

    public void setScrollVelocityY(float scale){
        velocityScale = scale;
    }
}
