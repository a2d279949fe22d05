package cn.garmevio.widget;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

/**
 * A check box drawn with two images, one for each state. The CompoundButton sits directly in
 * this frame, so its parent is this view.
 */
public class JaneCheckBox extends FrameLayout {

    private CheckBox checkBox;

    public JaneCheckBox(Context context) {
        super(context);
        checkBox = new CheckBox(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(checkBox, params);
    }

    public void setButtonImage(int normalResId, int checkedResId) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, getResources().getDrawable(checkedResId));
        drawable.addState(new int[]{}, getResources().getDrawable(normalResId));
        checkBox.setButtonDrawable(drawable);
    }

    public CompoundButton getCompoundButton() {
        return checkBox;
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkBox.setOnCheckedChangeListener(listener);
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    /** A box that takes no taps keeps its state until it is set from code. */
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        checkBox.setClickable(clickable);
    }
}
