package com.elnenor.beautymall.bean;

import java.util.List;

/**
 * A mall server reply (RefundSchedule), as Gson fills it from the JSON the server sends.
 */
public class RefundSchedule {
    private boolean success;
    private List<DataBean> data;

    public boolean isSuccess() {
        return success;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private long gmtCreated;
        private String remark;

        public long getGmtCreated() {
            return gmtCreated;
        }

        public String getRemark() {
            return remark;
        }
    }
}
