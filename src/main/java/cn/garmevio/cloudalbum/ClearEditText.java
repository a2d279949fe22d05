/*
 * Edit text that shows its right compound drawable as a clear icon while it is focused and
 * non-empty, and clears the text when a touch is released over that icon. The focus and text
 * callbacks decide visibility through setClearIconVisible. onTouchEvent does the hit test and then
 * still passes the event on to EditText.
 */
package cn.garmevio.cloudAlbum;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {
    /**
     * Only text changes made while focused update the icon.
     */
    private boolean focused;
    private Drawable clearIcon;


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if(focused) {
            setClearIconVisible(charSequence.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onFocusChange(View view, boolean b) {
        focused = b;
        if(b) {
            setClearIconVisible(getText().length() > 0);
        }else{
            setClearIconVisible(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit band is the right drawable's strip: with width 300, total right padding 60 and
        // right padding 10, x must lie between 240 and 290.
        if (event.getAction() == MotionEvent.ACTION_UP){
            if (getCompoundDrawables()[2] != null) {

                // Touch released over the right-hand clear icon
                boolean touch =
                        event.getX() > getWidth() - getTotalPaddingRight() &&
                                event.getX() < getWidth() - getPaddingRight();
                if (touch) {
                    this.setText("");
                }
            }
        }
        return super.onTouchEvent(event);
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable drawable = null;
        if(visible) {
            drawable = clearIcon;
        }else{
            drawable = null;
        }
        // Keeps the left, top and bottom drawables; setCompoundDrawables draws the new one with
        // whatever bounds it already has.
        setCompoundDrawables(
                getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                drawable,
                getCompoundDrawables()[3]);
    }

    protected ClearEditText(Context context) {
        super(context);
    }

}
