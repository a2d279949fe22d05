package com.elnenor.missionhall.model.missioninfo.responsebean;

/** Reply to taking on a mission: the new instance and its status. */
public class ReceiveMissionBean {
    private int code;
    private boolean success;
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private int missionInstanceId;
        private String status;

        public int getMissionInstanceId() {
            return missionInstanceId;
        }

        public void setMissionInstanceId(int missionInstanceId) {
            this.missionInstanceId = missionInstanceId;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
