/*
 * An EditText that, when given a right compound drawable, shows it as a clear button only while
 * the field is focused and non-empty, and clears the text on a tap inside that icon's horizontal
 * band. Focus changes and text changes both drive setClearIconVisible, and init, run from the
 * constructor, registers both listeners. A static helper also builds a horizontal shake animation.
 */
package cn.garmevio.cloudalbum.jane;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

public class ClearEditText extends EditText implements TextWatcher,
        View.OnFocusChangeListener {

    // 删除按钮的引用
    private Drawable clearIcon;
    /**
     * Holds the last onFocusChange value so onTextChanged can avoid showing the icon while the
     * field is unfocused.
     */
    private boolean focused;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        // Passing the platform editTextStyle attribute keeps the normal EditText look when the
        // view is inflated from XML.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        // 获取EditText的DrawableRight
        clearIcon = getCompoundDrawables()[2];
        // Index 2 is the right drawable; it is captured once here, so a right drawable set after
        // construction is not used as the clear icon.
        if (clearIcon == null) {
            return;
        }

        // Without a drawableRight this view acts as a plain EditText. The
        // bounds are needed since setCompoundDrawables uses the drawable's own bounds.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        // 默认设置隐藏图标
        setClearIconVisible(false);
        // 设置焦点改变的监听
        setOnFocusChangeListener(this);
        // 设置输入框里面内容发生改变的监听
        addTextChangedListener(this);
    }

    /**
     * 因为我们不能直接给EditText设置点击事件，所以我们用记住我们按下的位置来模拟点击事件
     * 当我们按下的位置 在 EditText的宽度 - 图标到控件右边的间距 - 图标的宽度 和
     * EditText的宽度 - 图标到控件右边的间距之间我们就算点击了图标，竖直方向没有考虑
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {

            // Reads the current right drawable rather than clearIcon, so a tap clears text only
            // while the icon is visible.
            if (getCompoundDrawables()[2] != null) {

                // getTotalPaddingRight includes the icon width and drawable padding; for example
                // width 400, padding 8, icon 32 and no drawable padding give a hit band of x
                // strictly between 360 and 392, at any y.
                boolean isInnerWidth = (event.getX() > (getWidth() - getTotalPaddingRight())) &&
                        (event.getX() < (getWidth() - getPaddingRight()));

                if (isInnerWidth) {
                    // setText fires onTextChanged with length 0, which hides the icon while the
                    // field is focused.
                    this.setText("");
                }
            }
        }
        // The event still reaches EditText after clearing, so cursor placement and focus work as
        // usual.
        return super.onTouchEvent(event);
    }

    /**
     * 当ClearEditText焦点发生变化的时候，
     * 判断里面字符串长度,设置清除图标的显示与隐藏
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        focused = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    /**
     * 设置清除图标的显示与隐藏
     */
    protected void setClearIconVisible(boolean visible) {
        // Keeps the left, top and bottom drawables and swaps only the right one.
        Drawable right = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    /**
     * 当输入框内容改变时判断是否显示清除图标
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (focused) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 设置晃动动画
     */
    public void setShakeAnimation() {
        this.setAnimation(createShakeAnimation(5));
    }

    /**
     * 晃动动画
     * @param counts 1秒钟晃动多少下
     */
    public static Animation createShakeAnimation(int counts) {
        // CycleInterpolator makes the 10-pixel move swing between -10 and +10 along x, counts
        // times within 1000 ms, so the default call shakes 5 times.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }
}
