/*
 * Builds a button from an inner horizontal LinearLayout that holds a centred ImageView icon and a
 * TextView label, with the icon first by default. The setters store normal and pressed icons (as
 * Bitmaps or Drawables), background colours and text colours in fields. dispatchTouchEvent reads
 * those fields on ACTION_DOWN to show the pressed look, and on ACTION_UP or ACTION_CANCEL to
 * restore the normal one. The layout helpers change the inner container's orientation, the gap
 * before its second child, and the left margins of the icon and label. setIconPosition rebuilds
 * both children, so any text, image, colour or margin set before it is lost and has to be applied
 * again afterwards.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可复用的，具有独立的图标和文字的按钮。<br />
 *
 */
public class IconButton extends LinearLayout {

    private ImageView iconView;							// 显示按钮icon的ImageView
    private TextView textView;							// 显示按钮文字的TextView
    /**
     * Inner row that holds the icon and the label; the orientation and spacing setters act on this
     * row, not on the outer layout.
     */
    private LinearLayout container;

    private Bitmap normalBitmap = null;						// 未触摸状态按钮图片
    private Bitmap pressedBitmap = null;					// 触摸状态按钮图片
    private Drawable normalDrawable = null;
    private Drawable pressedDrawable = null;

    /**
     * -1 means "leave the background unchanged"; opaque white (0xFFFFFFFF) is also -1 as an int,
     * so it counts as unset here.
     */
    private int touchColor = -1;
    private int releaseColor = -1;

    /**
     * 0 means "leave the text colour unchanged", so fully transparent black counts as unset.
     */
    private int touchTextColor = 0;
    private int releaseTextColor = 0;

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public IconButton(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Adds the container at full width and wrap height, then adds the icon and then the label,
     * each wrap-sized and centred. setIconPosition repeats this child setup in either order.
     */
    private void initViews(Context context) {

        LinearLayout.LayoutParams params1 = null;

        params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params1.gravity = Gravity.CENTER;
        container = new LinearLayout(context);

        container.setOrientation(LinearLayout.HORIZONTAL);

        addView(container, params1);


        params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);		// ImageView的大小为Icon大小
        params1.gravity = Gravity.CENTER;
        iconView = new ImageView(context);
        container.addView(iconView, params1);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params1.gravity = Gravity.CENTER;
        textView = new TextView(context);
        container.addView(textView, params1);
    }

    /**
     * Empties the container and creates new ImageView and TextView instances. It adds icon then
     * label when isIconFirst is true, and label then icon otherwise. Because the old views are
     * discarded, call this before setting text, images, margins or spacing; setSpace then acts on
     * whichever view ends up second.
     */
    public void setIconPosition(  boolean isIconFirst) {
        LinearLayout.LayoutParams params = null;
        container.removeAllViews();

        if(isIconFirst) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);		// ImageView的大小为Icon大小
            params.gravity = Gravity.CENTER;
            iconView = new ImageView(getContext());
            container.addView(iconView, params);
            iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            textView = new TextView(getContext());
            container.addView(textView, params);
        } else {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            textView = new TextView(getContext());
            container.addView(textView, params);

            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            iconView = new ImageView(getContext());
            container.addView(iconView, params);
            iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
    }

    /**
     * Shows normal at once. During touches this pair is used only when no Bitmap pair is set,
     * because dispatchTouchEvent checks the Bitmap fields first.
     */
    public void setButtonDrawable(  Drawable normal,   Drawable pressed) {
        normalDrawable = normal;
        pressedDrawable = pressed;
        iconView.setImageDrawable(normal);
    }
    /**
     * 设置按钮Icon
     * @param normal    未触摸状态
     * @param pressed   触摸状态
     */
    public void setButtonImage(  Bitmap normal,   Bitmap pressed) {
        normalBitmap = normal;
        pressedBitmap = pressed;
        iconView.setImageBitmap(normalBitmap);
    }

    /**
     * Decodes both resources right away with BitmapFactory and keeps both bitmaps in fields until
     * they are replaced.
     */
    public void setButtonImage(int resIdOfNormal, int resIdOfPressed) {
        normalBitmap = BitmapFactory.decodeResource(getResources(), resIdOfNormal);
        pressedBitmap = BitmapFactory.decodeResource(getResources(), resIdOfPressed);
        iconView.setImageBitmap(normalBitmap);
    }
    /**
     * 设置按钮文字
     * @param text
     */
    public void setText(  String text) {
        textView.setText(text);
    }

    public void setTextSize(int unit, int fontSize) {
        textView.setTextSize(unit, fontSize);
    }

    /**
     * Converts the label's CharSequence to a String, which drops any span styling.
     */
    public String getText() {
        return textView.getText().toString();
    }


    /**
     * Changes only the inner container's orientation; VERTICAL stacks the icon and the label.
     */
    public void setOrientation(int orientation) {
        container.setOrientation(orientation);
    }


    /**
     * Puts the gap on the container's second child: as a left margin when the row is horizontal,
     * or as a top margin when it is vertical. For example, with the default order and HORIZONTAL,
     * setSpace(12) gives the label a 12px left margin. After switching to VERTICAL, the next call
     * sets a top margin and the earlier left margin remains.
     */
    public void setSpace(int space) {
        View v = container.getChildAt(1);
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) v.getLayoutParams();
        if (container.getOrientation() == LinearLayout.HORIZONTAL) {
            params1.leftMargin = space;
        } else if (container.getOrientation() == LinearLayout.VERTICAL) {
            params1.topMargin = space;
        }
        v.setLayoutParams(params1);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextColor(  ColorStateList colors) {
        textView.setTextColor(colors);
    }

    public void setTextGravity(int gravity) {
        textView.setGravity(gravity);
    }

    /**
     * The single-argument TextView.setTextSize reads the value as sp; the two-argument overload
     * above takes an explicit unit.
     */
    public void setTextSize(int fontSize) {
        textView.setTextSize(fontSize);
    }


    /**
     * The colours take effect from the next touch; the current background is not changed here.
     */
    public void setOnTouchColor(int touchColor, int releaseColor) {
        this.touchColor = touchColor;
        this.releaseColor = releaseColor;
    }


    public void setOnTouchTextColor(int touchTextColor, int releaseTextColor) {
        this.touchTextColor = touchTextColor;
        this.releaseTextColor = releaseTextColor;
    }

    /**
     * Swaps the visuals on down and restores them on up or cancel. It then calls this view's own
     * onTouchEvent instead of dispatching to children, so the icon and label get no touches, and
     * the result is whatever onTouchEvent returns. MOVE changes nothing, so a finger sliding off
     * keeps the pressed look until up or cancel.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // 触摸状态换背景图
        if (action == MotionEvent.ACTION_DOWN) {
            // When both pairs are set, the Bitmap pair wins.
            if (pressedBitmap != null) {
                iconView.setImageBitmap(pressedBitmap);
            } else if (pressedDrawable != null) {
                iconView.setImageDrawable(pressedDrawable);
            }

            if (touchColor != -1) {
                setBackgroundColor(touchColor);
            }

            if (touchTextColor != 0) {
                textView.setTextColor(touchTextColor);
            }
        }

        // ACTION_UP or ACTION_CANCEL restores the normal icon, background and text colour.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (normalBitmap != null) {
                iconView.setImageBitmap(normalBitmap);
            } else if (normalDrawable != null) {
                iconView.setImageDrawable(normalDrawable);
            }

            if (releaseColor != -1) {
                setBackgroundColor(releaseColor);
            }

            if (releaseTextColor != 0) {
                textView.setTextColor(releaseTextColor);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Changes the label's current LayoutParams in place and sets them again so that layout is
     * requested; the margin is in pixels.
     */
    public void setTextMarginLeft(int margin) {
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)textView.getLayoutParams();
        params1.leftMargin = margin;
        textView.setLayoutParams(params1);
        textView.invalidate();
    }


    /**
     * LayoutParams here is LinearLayout.LayoutParams, inherited as a nested type, which matches
     * what the container assigned to the icon.
     */
    public void setIconMarginLeft(int margin) {
        LayoutParams layoutParams = (LayoutParams) iconView.getLayoutParams();
        layoutParams.leftMargin = margin;
        iconView.setLayoutParams(layoutParams);
        iconView.invalidate();
    }


    /**
     * Values outside 0..1 are ignored, and the previous alpha stays.
     */
    public void setTextAlpha(float alpha) {
        if(alpha >= 0 && alpha <= 1)
            textView.setAlpha(alpha);
    }
}
