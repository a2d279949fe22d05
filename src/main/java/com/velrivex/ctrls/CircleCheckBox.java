/*
 * An ImageView acting as a check box: a tap flips the public checked flag, swaps the drawable,
 * then notifies an optional listener. The check state and the box's own clickable flag are
 * independent. setGray blocks taps and shows a neutral drawable, and turning gray off redraws the
 * current state.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;

public class CircleCheckBox extends ImageView {

    /**
     * Writing this field directly skips the drawable update that setChecked performs.
     */
    public boolean checked = false;

    public CircleCheckBox(Context context) {
        super(context);
        init();
    }

    public CircleCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        setBackgroundResource(R.drawable.checkbox_unchecked);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the box's own flag from setBoxClickable, not the View's clickable state,
                // so a grayed box still receives taps but ignores them.
                if(clickable) {
                    if (checked) setChecked(false);
                    else setChecked(true);

                    // The listener runs after the drawable has changed and receives the new state.
                    if (checkedChangeListener != null)
                        checkedChangeListener.onCheckedChanged(checked);
                }
            }
        });
    }
    private boolean clickable = true;

    public void setChecked(boolean flag){
        checked = flag;
        // Both layers are cleared because the checked look comes through applyDrawable while the
        // unchecked look is a background resource, and leaving either would stack the two.
        setBackgroundResource(0);
        setImageDrawable(null);
        // This is View.isClickable(). Setting a click listener in init makes the view clickable,
        // so this normally holds; when false, the box stays blank after clearing.
        if(isClickable()) {
            if (checked) {
                CommunityLayout.skinPackageManager.applyDrawable(this, R.drawable.cupid_check_btn_check);
                Utils.applyThemeFilter(getContext(),this);
            } else setBackgroundResource(R.drawable.checkbox_unchecked);
        }
    }

    public void setGray(boolean flag){
        setBoxClickable(!flag);
        // When gray is turned off, setChecked is called with the current value to restore the
        // checked or unchecked drawable.
        if(flag) {
            setBackgroundResource(0);
            setBackgroundResource(R.drawable.checkbox_normal);
        }
        else setChecked(checked);
    }

    public interface OnCheckedChangeListener{
        void onCheckedChanged(boolean checked);
    }
    private OnCheckedChangeListener checkedChangeListener;

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener){
        this.checkedChangeListener = listener;
    }

    public void setBoxClickable(boolean b){
        clickable = b;
    }

    public boolean getBoxClickable(){
        return clickable;
    }
}
