package com.elnenor.hzbeautycommonlib.Statistics.BeautyMall;

import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;

/**
 * A counted event (EventBus, code 96): the text the host's statistics count and the event's id.
 */
public class MallTojiEvent extends BaseEvent {
    private String id;

    public MallTojiEvent(int requestCode) {
        super(requestCode);
    }

    public MallTojiEvent(String content, String id, int requestCode) {
        super(requestCode);
        this.content = content;
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(String id) {
        this.id = id;
    }
}
