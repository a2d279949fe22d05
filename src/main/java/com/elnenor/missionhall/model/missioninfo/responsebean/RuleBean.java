package com.elnenor.missionhall.model.missioninfo.responsebean;

import java.util.List;

/** Reply with a mission's rules, one parameter each. */
public class RuleBean {
    private int code;
    private boolean success;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String paramKey;
        private String missionParamValue;

        public String getParamKey() {
            return paramKey;
        }

        public void setParamKey(String paramKey) {
            this.paramKey = paramKey;
        }

        public String getMissionParamValue() {
            return missionParamValue;
        }

        public void setMissionParamValue(String missionParamValue) {
            this.missionParamValue = missionParamValue;
        }
    }
}
