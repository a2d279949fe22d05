/*
 * Draws the puzzle canvas: a white background, then whatever PuzzleInfo paints. Touches go to
 * PuzzleInfo first and fall back to normal View handling when it declines them. setScrolly stores
 * the scroll offset and redraws; when the canvas is taller than the visible height, that offset
 * limits drawing to the visible band.
 */
package cn.garmevio.jane.pagepuzzle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.jane.pagepuzzle.info.PuzzleInfo;
import cn.garmevio.jane.pagepuzzle.utils.PuzzleUtils;
import cn.garmevio.jane.util.Utils;

public class PuzzleView extends View {
    private PuzzleInfo puzzleInfo;
    private Context context;
    private Rect bounds;
    private int scrollY;
    public PuzzleView(Context context) {
        super(context);
        this.context = context;
    }

    public void setPuzzleInfo(PuzzleInfo puzzleInfo) {
        this.puzzleInfo = puzzleInfo;
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    public void setRect(Rect bounds) {
        this.bounds = bounds;
    }
    /**
     * Returning true for ACTION_DOWN keeps this view as the target of the gesture, so the later
     * events reach it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            default:
                result = super.onTouchEvent(event);
                break;
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result = true;
        if (puzzleInfo == null) {
            result = super.dispatchTouchEvent(event);
        } else {
            // When PuzzleInfo consumes the event, the grandparent is asked not to intercept the
            // touches, so two parent levels must exist; the result stays true.
            if (puzzleInfo.dispatchTouch(event)) {
                //当拼图信息类进行了touch事件处理的情况下, 锁定父容器的touch
                getParent().getParent().requestDisallowInterceptTouchEvent(true);
            } else {
                result = super.dispatchTouchEvent(event);
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //抗锯齿
         canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |Paint.FILTER_BITMAP_FLAG));
        canvas.save();
        if(canvas.getHeight() >Utils.getVisibleHeight())
        {
            // Clips to a band from scrollY minus the margin to scrollY plus the visible height;
            // scrollY 500, margin 30 and visible height 1600 give rows 470 to 2100.
            canvas.clipRect(0,scrollY- PuzzleUtils.getPuzzleMargin(),getWidth(),scrollY+ Utils.getVisibleHeight());
        }
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        canvas.drawColor(Color.WHITE);
        if (puzzleInfo != null) {
            puzzleInfo.onDraw2(canvas, paint);
        }
        canvas.restore();
    }

    public void setScrolly(int scrollY){
        this.scrollY = scrollY;
        invalidate();
    }
}
