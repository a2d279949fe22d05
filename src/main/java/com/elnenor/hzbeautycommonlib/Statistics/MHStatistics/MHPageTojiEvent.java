/*
 * Bundles a content string, an action and a request code, fields not declared here and so
 * inherited from BaseEvent, with an Android Context held in this class. The four-argument
 * constructor assigns all four; the one-argument one assigns only requestCode, leaving mContext
 * null until setContext runs.
 */
package com.elnenor.hzbeautycommonlib.Statistics.MHStatistics;

import android.content.Context;

import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;

public class MHPageTojiEvent extends BaseEvent {
    private Context mContext;

    public MHPageTojiEvent(String content, Action action, int mCode, Context context) {
        super(mCode);
        this.content = content;
        this.action = action;
        this.requestCode = mCode;
        this.mContext = context;
    }

    public MHPageTojiEvent(int controller) {
        super(controller);

        this.requestCode = controller;
    }

    public void setAction(Action mAction) {
        this.action = mAction;
    }
    public Action getAction() {
        return this.action;
    }
    public void setmContent(String mContent) {
        this.content = mContent;
    }
    public String getmContent() {
        return this.content;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }
}
