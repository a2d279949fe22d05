/*
 * Abstract LinearLayout base that declares what a host needs from a post editor that mixes text
 * and pictures. It covers listeners for bottom-bar clicks and for publish readiness, inserting
 * pictures by file path, importing and exporting the content as JSON, and clearing it. It also
 * returns the picture paths and topic titles. The constructors only pass their arguments on to
 * LinearLayout. The four-argument constructor is marked for Lollipop because LinearLayout gains
 * that constructor only at that API level.
 */
package com.velrivex.common.TextPicView;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

public abstract class FullTextBaseView extends LinearLayout{
    public FullTextBaseView(Context context) {
        super(context);
    }

    public FullTextBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullTextBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FullTextBaseView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public abstract void setOnBottomItemClickListener(FullTextListener.OnBottomItemClickListener l);

    public abstract void setOnPublishIsAbleListener(FullTextListener.OnPublishIsAbleListener l);

    public abstract void insertPictures(ArrayList<String> paths);

    public abstract void dismissTopicGuide();

    public abstract void setContentFromJson(String json);

    public abstract String getContentByJson();

    public abstract void clearContent();

    public abstract ArrayList<String> getPictureList();

    public abstract ArrayList<String> getTopicList();
}
