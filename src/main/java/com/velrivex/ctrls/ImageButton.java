/*
 * An ImageView that behaves as a two-state button: it holds a released Bitmap and a pressed Bitmap
 * and swaps between them as events pass through dispatchTouchEvent. The images come from the
 * four-argument constructor or from either setButtonImage overload. Both setters also force
 * CENTER_INSIDE, which setMyScaleType can override afterwards. A listener given to
 * setOnTouchListener is kept in a field and called from dispatchTouchEvent for every event; it is
 * not registered with View.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 自定义按钮类
 */
public class ImageButton extends ImageView {

    protected Bitmap releaseBitmap = null;
    protected Bitmap pressBitmap = null;
    OnTouchListener touchListener;

    public ImageButton(  Context context,   AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImageButton(  Context context,   AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageButton(Context context) {
        super(context);
    }

    /**
     * Decodes both resources at construction and shows the released one; unlike setButtonImage,
     * this leaves the scale type unchanged.
     */
    public ImageButton(Context context, int releaseBtnResId, int pressBtnResId) {
        super(context);
        releaseBitmap = BitmapFactory.decodeResource(getResources(), releaseBtnResId);
        pressBitmap = BitmapFactory.decodeResource(getResources(), pressBtnResId);
        setImageBitmap(releaseBitmap);
    }

    /**
     * 设置分别作为未触摸状态背景与触摸状态背景的Bitmap对象。
     * @param releaseBtnImgBitmap	未触摸状态背景图
     * @param pressBtnImgBitmap		触摸状态背景图
     */
    public void setButtonImage(  Bitmap releaseBtnImgBitmap,   Bitmap pressBtnImgBitmap) {
        setScaleType(ScaleType.CENTER_INSIDE);
        releaseBitmap = releaseBtnImgBitmap;
        pressBitmap = pressBtnImgBitmap;
        setImageBitmap(releaseBitmap);
    }


    public void setButtonImage(int releaseBtnResId, int pressBtnResId) {
        setScaleType(ScaleType.CENTER_INSIDE);
        releaseBitmap = BitmapFactory.decodeResource(getResources(), releaseBtnResId);
        pressBitmap = BitmapFactory.decodeResource(getResources(), pressBtnResId);
        setImageBitmap(releaseBitmap);
    }

    /**
     * Sets the scale type after setButtonImage, which sets CENTER_INSIDE.
     */
    public void setMyScaleType(ScaleType scaleType) {
        setScaleType(scaleType);
    }

    /**
     * Stores the listener without calling View.setOnTouchListener, so the framework never calls
     * it. Only dispatchTouchEvent calls it, and that method ignores its return value.
     */
    public void setOnTouchListener(  View.OnTouchListener l) {
        touchListener = l;

    }


    /**
     * Shows the pressed image on down and the released image on the four release actions, notifies
     * the stored listener, then returns this view's onTouchEvent result. An image set through
     * ImageView's own setters is replaced by these fields on the first touch, even when the fields
     * are null.
     */
    public boolean dispatchTouchEvent(  MotionEvent event) {
        int action = event.getAction();
        // 触摸状态换背景图
        if (action == MotionEvent.ACTION_DOWN) {
            setImageBitmap(pressBitmap);
        }
        // Any of these four actions restores the released image.
        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_OUTSIDE
                || action == MotionEvent.ACTION_POINTER_UP) {
            setImageBitmap(releaseBitmap);
        }

        if (touchListener != null) {
            touchListener.onTouch(this, event);
        }

        return super.onTouchEvent(event);
    }
}
