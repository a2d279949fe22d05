package com.elnenor.hzbeautycommonlib.Statistics.BeautyMall;

import android.content.Context;

import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;

/**
 * A page's start or end (EventBus, code 80), with the page's name, context and kind.
 */
public class PageTojiEvent extends BaseEvent {
    private Context context;
    private PagerProperty property;

    public PageTojiEvent(int requestCode) {
        super(requestCode);
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public String getmContent() {
        return content;
    }

    public void setmContent(String content) {
        this.content = content;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setProperty(PagerProperty property) {
        this.property = property;
    }
}
