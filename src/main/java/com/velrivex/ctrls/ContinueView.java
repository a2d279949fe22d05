/*
 * A RelativeLayout holding an image with single-line text centred over it. The image is added
 * first, so the text added after it draws on top. Setters forward straight to the two child views,
 * and the getters expose them for further styling.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.utils.Utils;

public class ContinueView extends RelativeLayout {
    ImageView imageView;
    TextView textView;
    /**
     * Reused scratch value: it holds whichever params were created last, not those of one
     * particular child.
     */
    LayoutParams layoutParams;

    public ContinueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ContinueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ContinueView(Context context) {
        super(context);
        init(context);
    }
    private void init(Context context){
        imageView = new ImageView(context);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(imageView,layoutParams);
        textView = new TextView(context);
        textView.setSingleLine();
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Only the text is centred in the layout; the image keeps the default top-left placement.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setGravity(Gravity.CENTER);
        addView(textView,layoutParams);
    }

    public void setText(String text){
        textView.setText(text);
    }
    public void setTextStyle(int color, int textSize){
        // A size of -1 keeps the current text size, while the color is always applied; sizes are
        // in dp.
        if(textSize !=-1)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize);
        textView.setTextColor(color);
    }
    public void setImage(int resId){
        imageView.setImageResource(resId);
        // The theme filter runs after the resource is set, so it acts on the new drawable.
        Utils.applyThemeFilter(getContext(),imageView);
    }
    public void setBackground(int resId){
        // Sets the image's background, not the layout's own.
        imageView.setBackgroundResource(resId);
    }

    public TextView getTextView(){
        return textView;
    }
    public ImageView getImageView(){
        return imageView;
    }
    public void setImageScaleType(ImageView.ScaleType scaleType){
        imageView.setScaleType(scaleType);
    }
    /**
     * The new params replace the image's old ones, so any rules previously set on it are dropped.
     */
    public void setImageLayoutParams(int width, int height){
        layoutParams = new LayoutParams(width, height);
        imageView.setLayoutParams(layoutParams);
    }
    public void setTextViewPadding(int left, int top, int right, int bottom){
        textView.setPadding(left, top, right, bottom);
    }
}
