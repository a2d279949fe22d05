/*
 * Makes an ImageView act as a button with two images, combined in a StateListDrawable that shows
 * the pressed image while touched. The images come either from resource IDs (MODE_DRAWABLE) or
 * from bitmaps (MODE_BITMAP). Touch down dims the view to pressedAlpha, and touch up or cancel
 * restores it. An optional tint recolors every visible pixel via SRC_IN. Check state works by
 * swapping which image plays normal and which plays pressed, then notifying a listener. onDraw
 * rotates the content about the measured center.
 */
package cn.garmevio.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.garmevio.pocolibs.R;

public class PressedButton extends ImageView {
    public interface OnCheckedChangeListener {
        public void onCheckedChanged(View buttonView, boolean isChecked);
    }

    private static final int MODE_DRAWABLE = 1;
    private static final int MODE_BITMAP = 2;

    /**
     * -1 means no resource; applyStateDrawable builds nothing unless both IDs are set.
     */
    private int normalImgRes = -1;
    private int pressedImgRes = -1;
    private Bitmap normalBitmap = null;
    private Bitmap pressedBitmap = null;

    private StateListDrawable stateDrawable = null;

    /**
     * Image alpha from 0 to 255 used while pressed; 255 means no dimming.
     */
    private int pressedAlpha = 255;
    private boolean isClicked = false;
    /**
     * Once setResourceImages has recorded a resource pair, this lock stops later calls from
     * overwriting the stored IDs and alpha. This keeps the original orientation, so setSwitchState
     * can swap the pair and swap it back.
     */
    private boolean isFix = false;
    private boolean isEnabled = true;

    private int measuredWidth;
    private int measuredHeight;

    private int rotate;

    /**
     * The last tint applied; 0 means untinted.
     */
    private int tintColor;

    /**
     * Tells setTintColor and setSwitchState whether to rebuild from the stored IDs or from the
     * stored bitmaps.
     */
    private int imageMode;

    private OnCheckedChangeListener mOnCheckedChangeListener;

    public PressedButton(Context context) {
        this(context, null);
    }

    public PressedButton(Context context, int normalImg, int pressedImg) {
        super(context);
        setButtonImage(normalImg, pressedImg);
    }

    public PressedButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PressedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // CENTER_INSIDE scales an image down to fit but never up.
        setScaleType(ScaleType.CENTER_INSIDE);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PressedButton, defStyle, 0);

            // An absent attribute yields -1; the IDs are still recorded and locked below even
            // though no drawable is built.
            normalImgRes = a.getResourceId(R.styleable.PressedButton_normalImg, -1);
            pressedImgRes = a.getResourceId(R.styleable.PressedButton_pressedImg, -1);
            pressedAlpha = a.getInteger(R.styleable.PressedButton_pressedAlpha, 255);

            a.recycle();
            setResourceImages(normalImgRes, pressedImgRes, pressedAlpha);
        }
    }

    /**
     * When false, onTouchEvent skips the alpha change but still passes the event to super, so
     * click handling continues.
     */
    public void setUIEnable(boolean enable) {
        this.isEnabled = enable;
    }

    public void setButtonImage(int normalImg, int pressedImg) {
        setResourceImages(normalImg, pressedImg, pressedAlpha);
    }

    public void setButtonImage(int normalImg, int pressedImg, boolean isFix) {

        // The flag is inverted: passing true clears the lock, so the new pair is recorded and the
        // lock set again.
        this.isFix = !isFix;
        setResourceImages(normalImg, pressedImg, pressedAlpha);
    }

    public void setButtonImage(int normalImg, int pressedImg, boolean isFix, int disableFilter) {

        this.isFix = !isFix;
        // The bitmap path does not record IDs itself, so the pair is recorded and locked here
        // before both resources are decoded and tinted.
        if (disableFilter != -1 && disableFilter != 0) {
            if (!this.isFix) {
                this.normalImgRes = normalImg;
                this.pressedImgRes = pressedImg;
                this.isFix = true;
                isClicked = true;
            }
            this.tintColor = disableFilter;
            Resources res = getContext().getResources();
            setButtonImage(BitmapFactory.decodeResource(res, normalImg), BitmapFactory.decodeResource(res, pressedImg), disableFilter, pressedAlpha);
        } else {
            this.tintColor = 0;
            setResourceImages(normalImg, pressedImg, pressedAlpha);
        }
    }

    /**
     * Maps 0..1 to 0..255 with truncation; for example, 0.5 gives 127, and values outside the
     * range clamp to 0 or 255.
     */
    public void setButtonImage(int normalImg, int pressedImg, float pressedAlpha) {
        //设置透明通道
        int alpha = 255;
        if (pressedAlpha < 0) {
            alpha = 0;
        } else if (pressedAlpha > 1) {
            alpha = 255;
        } else {
            alpha = (int) (pressedAlpha * 255);
        }
        setResourceImages(normalImg, pressedImg, alpha);
    }

    /**
     * Clamps to 0..255; for example, 300 becomes 255 and -5 becomes 0.
     */
    private int pressedAlpha(int alpha) {
        //设置透明通道
        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > 255) {
            alpha = 255;
        }
        return alpha;
    }

    private void setResourceImages(int normalImg, int pressedImg, int alpha) {
        // Only the first unlocked call records the IDs and the alpha, so a different alpha passed
        // later is ignored here; the drawable is rebuilt every time.
        if (!this.isFix) {
            this.normalImgRes = normalImg;
            this.pressedImgRes = pressedImg;
            //设置透明通道
            alpha = pressedAlpha(alpha);
            this.pressedAlpha = alpha;
            isFix = true;
            isClicked = true;
        }
        this.imageMode = MODE_DRAWABLE;
        applyStateDrawable(normalImg, pressedImg);
    }

    //=================改变颜色====================

    private void setResourceImagesTinted(int normalImg, int pressedImg, int disableFilter, int pressedAlpha) {
        // Decoded resource bitmaps are immutable by default, so tintBitmap copies them, and the
        // view switches to MODE_BITMAP.
        if (disableFilter != -1 && disableFilter != 0) {
            Resources res = getContext().getResources();
            setButtonImage(BitmapFactory.decodeResource(res, normalImg), BitmapFactory.decodeResource(res, pressedImg), disableFilter, pressedAlpha);
        } else {
            tintColor = 0;
            setResourceImages(normalImg, pressedImg, pressedAlpha);
        }
    }

    public void setButtonImage(int normalImg, int pressedImg, int disableFilter, float pressedAlpha) {
        //设置透明通道
        int alpha = 255;
        if (pressedAlpha < 0) {
            alpha = 0;
        } else if (pressedAlpha > 1) {
            alpha = 255;
        } else {
            alpha = (int) (pressedAlpha * 255);
        }
        setResourceImagesTinted(normalImg, pressedImg, disableFilter, alpha);
    }

    public void setButtonImage(int normalImg, int pressedImg, int disableFilter) {
        setResourceImagesTinted(normalImg, pressedImg, disableFilter, pressedAlpha);
    }

    private void applyStateDrawable(int normalImg, int pressedImg) {

        Resources res = getContext().getResources();
        if (normalImg != -1 && pressedImg != -1) {
            stateDrawable = new StateListDrawable();
            // StateListDrawable uses the first state that matches, and a pressed button is also
            // enabled, so the pressed entry must come first.
            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, res.getDrawable(pressedImg));
            stateDrawable.addState(new int[]{android.R.attr.state_enabled}, res.getDrawable(normalImg));
            if (stateDrawable == null && normalImg != -1) {
                setImageResource(normalImg);
            } else {
                setImageDrawable(stateDrawable);
            }
        }
    }

    public void setButtonImage(Bitmap normalImg, Bitmap pressedImg) {
        // The int field selects the int overload, so the stored 0..255 value is used without
        // scaling.
        setButtonImage(normalImg, pressedImg, pressedAlpha);
    }

    public void setButtonImage(Bitmap normalImg, Bitmap pressedImg, float pressedAlpha) {
        int alpha;
        if (pressedAlpha < 0) {
            alpha = 0;
        } else if (pressedAlpha > 1) {
            alpha = 255;
        } else {
            alpha = (int) (pressedAlpha * 255);
        }
        setButtonImage(normalImg, pressedImg, alpha);
    }

    /**
     * Ownership passes to this view: replaced bitmaps are recycled, so callers must not reuse them
     * once newer ones have been set.
     */
    public void setButtonImage(Bitmap normalImg, Bitmap pressedImg, int pressedAlpha) {
        // 新图片可能与旧图片是同一对象(如染色可变位图时),此时不能回收
        if (normalBitmap != null && normalBitmap != normalImg && normalBitmap != pressedImg && !normalBitmap.isRecycled()) {
            normalBitmap.recycle();
            normalBitmap = null;
        }
        if (pressedBitmap != null && pressedBitmap != normalImg && pressedBitmap != pressedImg && !pressedBitmap.isRecycled()) {
            pressedBitmap.recycle();
            pressedBitmap = null;
        }

        this.normalBitmap = normalImg;
        this.pressedBitmap = pressedImg;
        // The mode and drawable change only when both bitmaps are live; otherwise only the fields
        // take the new references.
        if (this.normalBitmap != null && !this.normalBitmap.isRecycled() && this.pressedBitmap != null && !this.pressedBitmap.isRecycled()) {
            this.pressedAlpha = pressedAlpha(pressedAlpha);
            imageMode = MODE_BITMAP;
            setBitmapStateDrawable(normalBitmap, pressedBitmap);
        }
    }

    //=================改变颜色====================

    public void setButtonImage(Bitmap normalImg, Bitmap pressedImg, int disableFilter, int pressedAlpha) {

        // A freshly tinted pair counts as being in its original orientation.
        isSwap = false;
        if (disableFilter != -1 && disableFilter != 0) {
            this.tintColor = disableFilter;
            setButtonImage(tintBitmap(normalImg, disableFilter), tintBitmap(pressedImg, disableFilter), pressedAlpha);
        } else {
            tintColor = 0;
            setButtonImage(normalImg, pressedImg, pressedAlpha);
        }
    }

    public void setButtonImage(Bitmap normalImg, Bitmap pressedImg, int disableFilter, float pressedAlpha) {
        //设置透明通道
        int alpha = 255;
        if (pressedAlpha < 0) {
            alpha = 0;
        } else if (pressedAlpha > 1) {
            alpha = 255;
        } else {
            alpha = (int) (pressedAlpha * 255);
        }
        setButtonImage(normalImg, pressedImg, disableFilter, alpha);
    }

    /**
     * The pressed entry comes first for the same first-match reason as in applyStateDrawable.
     */
    private void setBitmapStateDrawable(Bitmap normalImg, Bitmap pressedImg) {
        if (normalImg != null && pressedImg != null) {
            Resources res = getContext().getResources();
            stateDrawable = new StateListDrawable();
            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(res, pressedImg));
            stateDrawable.addState(new int[]{android.R.attr.state_enabled}, new BitmapDrawable(res, normalImg));
            if (stateDrawable == null && normalImg != null) {
                setImageBitmap(normalImg);
            } else {
                setImageDrawable(stateDrawable);
            }
        }
    }

    /**
     * Ignores 0 and -1. Drawable mode re-decodes the stored IDs. Bitmap mode tints the current
     * bitmaps and passes them back; mutable ones come back as the same objects, which the identity
     * check in the three-argument overload keeps from being recycled.
     */
    public void setTintColor(int disableFilter) {
        if (disableFilter != -1 && disableFilter != 0) {
            if (imageMode == MODE_DRAWABLE) {
                setResourceImagesTinted(normalImgRes, pressedImgRes, disableFilter, pressedAlpha);
            } else if (imageMode == MODE_BITMAP) {
                this.tintColor = disableFilter;
                setButtonImage(tintBitmap(normalBitmap, tintColor), tintBitmap(pressedBitmap, tintColor), pressedAlpha);
            }
        }
    }

    /**
     * SRC_IN keeps each pixel's alpha and replaces its color: opaque icon pixels take the tint,
     * and transparent ones stay transparent. A mutable input is changed in place; an immutable
     * input is copied as ARGB_8888, and the original is left unchanged.
     */
    public Bitmap tintBitmap(Bitmap inBitmap, int tintColor) {
        if (inBitmap == null || inBitmap.isRecycled()) {
            return inBitmap;
        }
        Bitmap outBitmap = inBitmap;
        if (!outBitmap.isMutable()) {
            outBitmap = outBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        Canvas canvas = new Canvas(outBitmap);
        canvas.drawColor(tintColor, PorterDuff.Mode.SRC_IN);
        return outBitmap;
    }

    /**
     * True while the stored bitmaps hold swapped roles, so setSwitchState can recover the original
     * pair.
     */
    private boolean isSwap;

    public void setChecked(boolean isCheck) {
        // Checked shows the pair swapped; isClicked then ends up equal to isCheck, and the
        // listener fires on every call, even when nothing changed.
        setSwitchState(!isCheck);
        this.isClicked = isCheck;
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(PressedButton.this, isCheck);
        }
    }

    public void setSwitchState(boolean b) {
        // True restores the original orientation. In drawable mode this relies on the lock keeping
        // the stored IDs in their first-recorded order.
        if (imageMode == MODE_DRAWABLE) {
            if (b) {
                setButtonImage(normalImgRes, pressedImgRes);
            } else {
                setButtonImage(pressedImgRes, normalImgRes);
            }
        } else if (imageMode == MODE_BITMAP) {
            Bitmap normal = normalBitmap;
            Bitmap press = pressedBitmap;
            if (isSwap) {
                normal = pressedBitmap;
                press = normalBitmap;
            }
            // The fields are nulled so that the recycle step in the three-argument overload has
            // nothing to free; the same two bitmaps are set again.
            normalBitmap = null;
            pressedBitmap = null;
            if (b) {
                isSwap = false;
                setButtonImage(normal, press);
            } else {
                isSwap = true;
                setButtonImage(press, normal);
            }
        }
        isClicked = b;
    }

    public boolean isChecked() {
        return isClicked;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {

        if (!isEnabled) {
            return super.onTouchEvent(event);
        }

        // ImageView.setAlpha(int) changes only the image alpha, from 0 to 255, leaving the
        // background untouched.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setAlpha(pressedAlpha);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            setAlpha(255);
        }
        return super.onTouchEvent(event);
    }

    @SuppressWarnings("unused")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The suggested minimum is resolved against the spec; a zero result falls back to the
        // current size, and both values feed the rotation center in onDraw.
        measuredWidth = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        measuredHeight = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        if (measuredWidth == 0) measuredWidth = getWidth();
        if (measuredHeight == 0) measuredHeight = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Save and restore keep the rotation from affecting drawing that happens after this view.
        canvas.save();
        canvas.rotate(rotate, measuredWidth / 2, measuredHeight / 2);
        super.onDraw(canvas);
        canvas.restore();
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
        invalidate();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

}
