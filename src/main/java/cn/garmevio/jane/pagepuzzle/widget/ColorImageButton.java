/*
 * A color swatch button: a fixed icon tinted with the given ARGB color, carrying an index and a
 * checked flag. Tapping an unchecked swatch checks it, which swaps to the highlighted icon
 * re-tinted with the same color, then hands this button to the ColorLayout.ColorSelectCallback.
 * Tapping a checked swatch does nothing, so unchecking happens only through setCheckState.
 */
package cn.garmevio.jane.pagepuzzle.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.pagepuzzle.view.ColorLayout;

public class ColorImageButton extends AppCompatImageView {
    //颜色值
    private int colorValue = Color.WHITE;
    //索引值
    private int index = -1;
    //选择状态
    private boolean checked = false;
    //颜色选择回调
    private ColorLayout.ColorSelectCallback colorSelectCallback;

    public ColorImageButton(Context context, int argb, int index) {
        super(context);
        /*修改图标颜色*/
        colorValue = argb;
        this.index = index;
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.choose_bg_color_image1);
        setImageDrawable(tintDrawable(drawable, ColorStateList.valueOf(colorValue)));
        setOnClickListener(clickListener);
    }

    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            // A swatch that is already checked ignores the tap, and the callback is not run again.
            if (!checked) {
                setCheckState(true);
                if (colorSelectCallback != null) {
                    colorSelectCallback.onSelect(ColorImageButton.this);
                }
            }
        }
    };

    public void setCheckState(boolean flag) {
        // Does nothing when the state is unchanged, so repeated calls do not reload the drawable.
        if (checked != flag) {
            checked = flag;
            Drawable drawable;
            if (checked) {
                /*选中状态*/
                drawable = getContext().getResources().getDrawable(R.drawable.choose_bg_color_image1_hover);
                setImageDrawable(tintDrawable(drawable, ColorStateList.valueOf(colorValue)));
            } else {
                drawable = getContext().getResources().getDrawable(R.drawable.choose_bg_color_image1);
                setImageDrawable(tintDrawable(drawable, ColorStateList.valueOf(colorValue)));
            }
        }
    }

    /**
     * 改变drawable的颜色
     *
     * @param drawable
     * @param colors
     * @return
     */
    public Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        // mutate() gives this drawable its own state, so the tint does not carry over to other
        // drawables loaded from the same resource.
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    public int getColorValue() {
        return colorValue;
    }

    public void setColorValue(int colorValue) {
        // Only stores the value; the current icon keeps its old tint until setCheckState changes
        // the state.
        this.colorValue = colorValue;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setColorSelectCallback(ColorLayout.ColorSelectCallback colorSelectCallback) {
        this.colorSelectCallback = colorSelectCallback;
    }
}
