/*
 * Draws a vertical strip of a star followed by the letters A to Z, each in an equal slice of the
 * view's height, and turns touches on it into letter selections. The touch's y position picks an
 * index into letters. When that index changes, the view stores it in selectedIndex, calls the
 * registered listener with the letter, shows the letter in the optional TextView and redraws, so
 * onDraw paints that one letter blue. Lifting the finger clears the selection, hides the TextView
 * and restores the default background.
 */
package com.elnenor.janelogin.Tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elnenor.janelogin.R;

/**
 *国际区号左侧的字母
 * */
public class SideBar extends View{
    /**
     * 触摸事件
     */
    private OnTouchingLetterChangedListener listener;
    /**
     * 星号和26个字母
     */
    public static String[] letters = {
            "★",
            "A", "B",
            "C", "D", "E",
            "F", "G", "H",
            "I", "J", "K",
            "L", "M", "N",
            "O", "P", "Q",
            "R", "S", "T",
            "U", "V", "W",
            "X", "Y", "Z"};
    /**
     * Index into letters of the highlighted entry; -1 means none, and it matches no loop index in
     * onDraw.
     */
    private int selectedIndex = -1;
    private Paint paint = new Paint();
    /**
     * TextView
     */
    private TextView textView;

    /**
     * 为SideBar设置显示字母的TextView
     *
     * @param textView 显示当前字母的TextView
     */
    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();//获取对应高度
        int width = getWidth(); // 获取对应宽度
        // Each of the 27 entries gets an equal slice; for example, a 540 px tall view gives 540 /
        // 27 = 20 px per letter.
        float singleHeight = (float)height*1.0f / letters.length;//获取每一个字母的高度

        for (int i = 0; i < letters.length; i++) {
            paint.setColor(Color.parseColor("#3E413E"));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.
            setTextSize(getResources().getDimension(R.dimen.x12));
            //选中的状态
            if (i == selectedIndex) {
                paint.setColor(Color.BLUE);
                paint.setFakeBoldText(true);
            }
            //x坐标等于中间-字符串宽度的一半.
            float xPos = width / 2 - paint.measureText(letters[i]) / 2;
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // Centres the glyph vertically in its slice: the slice middle, shifted by minus half
            // of top plus bottom, puts the baseline where the text's vertical centre meets that
            // middle.
            float yPos = singleHeight * i + singleHeight / 2 - fontMetrics.top / 2 - fontMetrics.bottom / 2;
            canvas.drawText(letters[i], xPos, yPos, paint);
            // Reset after every letter so the blue colour and fake bold of the selected letter
            // don't carry into the next one; each pass sets the base style again.
            paint.reset();//重置画笔
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        final int action = event.getAction();
        final float y = event.getY();// 点击y坐标
        final int oldSelected = selectedIndex;
        final OnTouchingLetterChangedListener listener = SideBar.this.listener;
        // 点击y坐标所占总高度的比例*letters数组的长度就等于点击letters中的个数.
        final int currentIndex = (int) (y / getHeight() * letters.length);

        switch (action) {
            case MotionEvent.ACTION_UP:
                //恢复默认背景
                setBackgroundResource(R.drawable.sidebar_default_shape);
                selectedIndex = -1;
                if (textView != null) {
                    textView.setVisibility(View.INVISIBLE);

                }

                break;

            // There is no break here, so a press also runs the selection code below and reports
            // the letter under the finger at once, not only after a move.
            case MotionEvent.ACTION_DOWN:
                setBackgroundResource(R.drawable.sidebar_touch_shape);
            default:
                //移动中
                if (oldSelected != currentIndex) {
                    if (currentIndex >= 0 && currentIndex < letters.length) {
                        //回调
                        if (null != listener) {
                            listener.onLetterChanged(letters[currentIndex]);
                        }
                        //显示
                        if (null != textView) {
                            textView.setText(letters[currentIndex]);
                            textView.setVisibility(View.VISIBLE);
                        }
                        selectedIndex = currentIndex;
                        invalidate();//刷新重新绘制.
                    }
                }
                break;
        }
        // Consuming every event keeps the move and up events of the gesture coming to this view.
        return true;
    }
    /**
     * 向外公开的方法
     *
     * @param onTouchingLetterChangedListener 字母改变时的回调
     */
    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.listener = onTouchingLetterChangedListener;
    }
    /**
     * 触摸的字母改变时回调的接口
     */
    public interface OnTouchingLetterChangedListener {
        void onLetterChanged(String s);
    }
}
