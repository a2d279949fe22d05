/*
 * An EditText that takes its right compound drawable as a clear icon and shows it only while the
 * field has focus and holds text. A tap released over that icon empties the text, and the
 * resulting text change hides the icon again. If no right drawable is set at construction, no
 * listeners are registered and the field acts as a plain EditText. A static helper builds a
 * horizontal shake animation, for example to flag invalid input.
 */
package cn.garmevio.widget;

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

public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener{

    private Drawable clearIcon;

    private boolean hasFocus;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClearIcon();
    }

    /**
     * 解析并初始化清除(clear)图标
     */
    private void initClearIcon() {
        // Index 2 of getCompoundDrawables is the right drawable, usually set in XML with
        // drawableRight.
        clearIcon = getCompoundDrawables()[2];
        if(clearIcon == null){
            return;
        }
        // Bounds are required because setClearIconVisible uses setCompoundDrawables, which draws
        // each drawable at its own bounds and does not size it.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());

        setClearIconVisible(false);

        // A View holds one focus listener, so a later setOnFocusChangeListener from outside
        // replaces this one and the icon stops following focus.
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP){
            if(getCompoundDrawables()[2] != null){
                // Counts a hit only between the icon's left edge and the right padding. With width
                // 600, total right padding 80 and right padding 20, x must fall between 520 and
                // 580.
                boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                        && (event.getX() < ((getWidth() - getPaddingRight())));

                if(touchable) {
                    // Clearing fires onTextChanged with length 0, which hides the icon while
                    // focused.
                    this.setText("");
                }
            }
        }
        // Still passed on, so a clearing tap also moves focus and the cursor as usual.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        if(hasFocus) {
            setClearIconVisible(getText().length() > 0);
        }else {
            setClearIconVisible(false);
        }
    }

    /**
     * 设置清除(clear)图标的显示与隐藏
     * @param visible 是否显示
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        // Keeps the left, top and bottom drawables and swaps only the right one between the icon
        // and null.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Unfocused text changes, such as a setText from code, leave the icon hidden.
        if(hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 设置晃动动画
     */
    public void setShakeAnimation(){
        this.setAnimation(createShakeAnimation(5));
    }

    /**
     * 晃动动画
     * @param counts 1秒钟内晃动多少下
     * @return 晃动动画
     */
    public static Animation createShakeAnimation(int counts){
        // Moves 10 px right, and CycleInterpolator turns it into counts full back-and-forth sine
        // cycles over the 1000 ms duration, so setShakeAnimation gives 5 swings in one second.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }
}
