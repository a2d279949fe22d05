package com.elnenor.hzbeautycommonlib.Statistics;

import java.io.Serializable;

/**
 * EventBus 事件的基类：requestCode 为事件码（EventCode），resultCode 为结果码
 * （1048575 成功，-1 失败）；统计事件另带 content 与 action。
 */
public class BaseEvent implements Serializable {
    public enum Action {
        START,
        END
    }

    public enum PagerProperty {
        ACTIVITY,
        FRAGMENT
    }

    public int requestCode;
    public int resultCode = EventCode.EVENT_TYPE_NONE;
    protected String content;
    protected Action action;

    public BaseEvent(int requestCode) {
        this.requestCode = requestCode;
    }

    public BaseEvent(int requestCode, int resultCode) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
    }
}
