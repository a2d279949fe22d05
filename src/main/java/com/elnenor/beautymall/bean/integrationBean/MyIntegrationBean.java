/*
 * Holds one credit summary under a code, a success flag, an untyped error and a single DataBean,
 * with a getter and setter per field and no derived values. Neither class overrides toString, so
 * printing one shows only the class name and hash code, unlike DetailIntegrationBean.
 */
package com.elnenor.beautymall.bean.integrationBean;

public class MyIntegrationBean {

    /**
     * A single object, not a list as in DetailIntegrationBean, and null until setData is called.
     */
    private DataBean data;
    private Object error;
    private int code;
    private boolean success;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public Object getError() {
        return error;
    }

    public void setError(Object error) {
        this.error = error;
    }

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

    /**
     * A static nested class distinct from DetailIntegrationBean.DataBean even though both share
     * the simple name DataBean, so imports in the same package must name the right outer class.
     */
    public static class DataBean {

        private String remindText;
        /**
         * totalCredit, freeCredit and ranking are Strings while level is an int, so numeric use of
         * the first three needs parsing by the caller.
         */
        private String totalCredit;
        private int level;
        private String freeCredit;
        /**
         * An int stored as given; nothing here converts it to a date or checks it.
         */
        private int updateTime;
        private String ranking;
        private String remindVersion;
        private int userId;

        public String getRemindText() {
            return remindText;
        }

        public void setRemindText(String remindText) {
            this.remindText = remindText;
        }

        public String getTotalCredit() {
            return totalCredit;
        }

        public void setTotalCredit(String totalCredit) {
            this.totalCredit = totalCredit;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getFreeCredit() {
            return freeCredit;
        }

        public void setFreeCredit(String freeCredit) {
            this.freeCredit = freeCredit;
        }

        public int getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(int updateTime) {
            this.updateTime = updateTime;
        }

        public String getRanking() {
            return ranking;
        }

        public void setRanking(String ranking) {
            this.ranking = ranking;
        }

        public String getRemindVersion() {
            return remindVersion;
        }

        public void setRemindVersion(String remindVersion) {
            this.remindVersion = remindVersion;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }
    }
}
