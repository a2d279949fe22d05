/*
 * Draws a vertical list of strings in equal-height slots and reports which slot the finger is
 * over. onDraw divides the height by the list size and centres each string in its slot.
 * dispatchTouchEvent maps the touch y to a slot index by the same proportion. While a touch is
 * inside, it tints the background and passes the string and index to OnTouchBarListener; on
 * release or outside the bounds it passes null and -1. The list comes from the two-argument
 * constructor or setLetterList.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velrivex.utils.Utils;

import java.util.List;

public class SideTagBar extends View {
    private Paint paint;
    private List<String> letters;
    /**
     * Given in dp and converted through Utils.scaleDp on every draw.
     */
    private int textSize = 24;
    private OnTouchBarListener touchBarListener;

    public SideTagBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SideTagBar(Context context, List<String> l) {
        this(context, (AttributeSet) null);
        letters = l;
    }

    public SideTagBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Integer division, so leftover pixels stay empty at the bottom; for example, a height of
        // 500 with 26 entries gives 19 px slots covering 494 px.
        int singleHeight = height / letters.size();
        int textHeight = getTextHeight(Utils.scaleDp(textSize));

        paint = new Paint();

        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(0xff606060);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(Utils.scaleDp(textSize));
            float xPos = width / 2 - paint.measureText(letters.get(i)) / 2;
            // Centres a box of textHeight in the slot and puts the baseline at its bottom; for
            // example, a slot of 19 with textHeight 15 puts the first baseline at 17.
            float yPos = singleHeight * i + (singleHeight + textHeight) / 2;
            canvas.drawText(letters.get(i), xPos, yPos, paint);
            // Reset clears every setting, so the loop sets colour, typeface, anti-aliasing and
            // size again for each entry.
            paint.reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();
        // Example: y of 250 on a 500 px bar with 26 entries gives 0.5 × 26 = 13. The index is only
        // used when the bounds check below keeps y in [0, height), which keeps it between 0 and
        // size − 1.
        final int oldChoosePosition = (int) (y / getHeight() * letters.size()); // 点击y坐标所占总高度的比例*字母列表的长度就等于点击的字母序号.
        // touches outside the bar are treated like a release
        if (x < 0 || x > getWidth() || y < 0 || y >= getHeight()) {
            action = MotionEvent.ACTION_UP;
        }
        switch (action) {
            case MotionEvent.ACTION_UP:
                setBackgroundColor(Color.TRANSPARENT);

                if (null != touchBarListener) {
                    // On release the callback gets a null letter, index -1 and false.
                    touchBarListener.onLetterTouch(null, -1, false);
                }
                invalidate();

                break;

            default:
                setBackgroundColor(0xfff0f0f0);

                if (null != touchBarListener) {
                    touchBarListener.onLetterTouch(letters.get(oldChoosePosition), oldChoosePosition, true);
                }

                invalidate();
                break;
        }
        // Returning true consumes every event, so the rest of the gesture keeps arriving here even
        // after the finger leaves the bar.
        return true;
    }

    public void setLetterList(List<String> list) {
        letters = list;
        invalidate();
    }

    public int getTextHeight(float textSize) {
        Paint p = new Paint();
        p.setTextSize(textSize);
        FontMetrics fontMetrics = p.getFontMetrics();
        // Only the ascent is measured, so descenders are left out; the result is rounded up to
        // whole pixels.
        return (int) Math.ceil(-fontMetrics.ascent);
    }

    /**
     * 字母表被拖动时回调接口
     */
    public void setOnTouchBarLisstener(OnTouchBarListener listener) {
        touchBarListener = listener;
    }

    public interface OnTouchBarListener {
        /**
         * isTurch is true while a slot is touched and false on release or when the touch leaves
         * the bar.
         */
        public abstract void onLetterTouch(String letter, int oldChoosePosition, boolean isTurch);
    }
}
