package com.elnenor.beautymall.bean;

/**
 * One step of an after-sale refund: what happened and when (already formatted).
 */
public class RefundScheduleBean {
    public final String remark;
    public final String time;

    public RefundScheduleBean(String remark, String time) {
        this.remark = remark;
        this.time = time;
    }
}
