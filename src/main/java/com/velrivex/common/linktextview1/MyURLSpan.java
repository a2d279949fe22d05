/*
 * A clickable span that stores a url together with the colors and bold flag used to draw it.
 * ClickSpanBuilder configures it, and the touch listener reads its url and background color.
 */
package com.velrivex.common.linktextview1;

import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable span holding a url; it draws the link without underline and leaves click and
 * long-press handling to subclasses.
 */
public class MyURLSpan extends ClickableSpan {

    private final String url;
    private int textColor = 0xff96a8d0;
    private int backgroundColor = 0x8096a8d0;
    private boolean fakeBold = false;

    /**
     * Parceling carries only the url, so colors and the bold flag return to their defaults.
     */
    public MyURLSpan(Parcel src) {
        url = src.readString();
    }

    /**
     * Constructs a {@link MyURLSpan} from a url string.
     */
    public MyURLSpan(String url) {
        this.url = url;
    }

    public int getSpanTypeId() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    public String getUrl() {
        return url;
    }
    public void setFakeBold(boolean fakeBold){
        this.fakeBold = fakeBold;
    }

    public void setTextColor( int i ) {
        textColor = i;
    }

    /**
     * updateDrawState does not draw this color; the mention touch listener uses it for its press
     * highlight.
     */
    public void setBackgroundColor( int i ) {
        backgroundColor = i;
    }

    public int getTextColor( ) {
        return textColor;
    }

    public int getBackgroundColor( ) {
        return backgroundColor;
    }

    @Override
    public void onClick(View widget) { }

    public void onLongPress(View widget) { }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(textColor);
        ds.setUnderlineText(false);
        ds.setFakeBoldText(fakeBold);
    }
}
