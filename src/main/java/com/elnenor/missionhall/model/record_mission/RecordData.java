package com.elnenor.missionhall.model.record_mission;

import java.util.List;

/** Reply with the user's mission record, newest first. */
public class RecordData {
    private int code;
    private boolean success;
    private DataBeanX data;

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

    public DataBeanX getData() {
        return data;
    }

    public void setData(DataBeanX data) {
        this.data = data;
    }

    public static class DataBeanX {
        private int totalCount;
        private List<DataBean> data;

        public int getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        public static class DataBean {
            private int id;
            private int cash;
            private int score;
            private boolean hasLog;
            private String gtmCreated;
            private String missionName;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getCash() {
                return cash;
            }

            public void setCash(int cash) {
                this.cash = cash;
            }

            public int getScore() {
                return score;
            }

            public void setScore(int score) {
                this.score = score;
            }

            public boolean isHasLog() {
                return hasLog;
            }

            public void setHasLog(boolean hasLog) {
                this.hasLog = hasLog;
            }

            public String getGtmCreated() {
                return gtmCreated;
            }

            public void setGtmCreated(String gtmCreated) {
                this.gtmCreated = gtmCreated;
            }

            public String getMissionName() {
                return missionName;
            }

            public void setMissionName(String missionName) {
                this.missionName = missionName;
            }
        }
    }
}
