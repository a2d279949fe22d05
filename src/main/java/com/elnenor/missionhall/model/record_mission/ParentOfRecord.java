package com.elnenor.missionhall.model.record_mission;

/**
 * A row of the mission record: either a day's header (its date) or one mission of that day.
 */
public class ParentOfRecord {
    private final boolean isHeader;
    private final String time;
    private final RecordData.DataBeanX.DataBean dataBean;

    public ParentOfRecord(boolean isHeader, String time, RecordData.DataBeanX.DataBean dataBean) {
        this.isHeader = isHeader;
        this.time = time;
        this.dataBean = dataBean;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public String getTime() {
        return time;
    }

    public RecordData.DataBeanX.DataBean getDataBean() {
        return dataBean;
    }
}
