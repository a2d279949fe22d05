package com.velrivex.common.chatlist;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** One action shown when a row of a SwipeMenuListView is swiped open. */
public class SwipeMenuItem {

    private final Context context;
    private String title;
    private int titleColor = 0xffffffff;
    private int titleSize = 16;
    private Drawable background;
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public Context getContext() { return context; }
    public void setTitle(String title) { this.title = title; }
    public String getTitle() { return title; }
    public void setTitleColor(int color) { titleColor = color; }
    public int getTitleColor() { return titleColor; }
    public void setTitleSize(int sp) { titleSize = sp; }
    public int getTitleSize() { return titleSize; }
    public void setBackground(Drawable background) { this.background = background; }
    public Drawable getBackground() { return background; }
    public void setWidth(int width) { this.width = width; }
    public int getWidth() { return width; }
}
