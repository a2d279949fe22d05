/*
 * Holds a list of credit log records under a code, a success flag, an untyped error and a data
 * field. Here data is a List of DataBean rather than a single object. Both the outer class and
 * DataBean override toString. The outer one prints data through List.toString, which calls
 * DataBean.toString for each element, so a single call gives a one-line dump of the whole tree.
 */
package com.elnenor.beautymall.bean.integrationBean;

import java.util.List;

public class DetailIntegrationBean {

    private Object error;
    private int code;
    private boolean success;
    /**
     * A List, so callers may see null before setData is called, or an empty list, and must handle
     * both before indexing.
     */
    private List<DataBean> data;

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

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * String concatenation turns a null error or data into the text null instead of throwing. A
     * new instance prints DetailIntegrationBean{error=null, code=0, success=false, data=null},
     * while an empty list prints as data=[].
     */
    @Override
    public String toString() {
        return "DetailIntegrationBean{" +
                "error=" + error +
                ", code=" + code +
                ", success=" + success +
                ", data=" + data +
                '}';
    }

    /**
     * Static nested class; each element of data is one of these, and each can be built without an
     * outer instance.
     */
    public static class DataBean {

        /**
         * actionId, logId, userId and the other int fields are stored as given, with no constants
         * or range checks.
         */
        private int actionId;
        /**
         * An int kept apart from the String formatAddTime; nothing here derives one from the
         * other, so they agree only if both are set to match.
         */
        private int addTime;
        private int changeCreditType;
        /**
         * An int, while the current credit values below are Strings, so relating a change to a
         * balance needs the caller to parse those strings.
         */
        private int changeCreditValue;
        private String common;
        /**
         * currentFreeCredit and currentTotalCredit are Strings and appear in toString wrapped in
         * single quotes.
         */
        private String currentFreeCredit;
        private String currentTotalCredit;
        private String formatAddTime;
        private int logId;
        private String showCommon;
        private int userId;

        public int getActionId() {
            return actionId;
        }

        public void setActionId(int actionId) {
            this.actionId = actionId;
        }

        public int getAddTime() {
            return addTime;
        }

        public void setAddTime(int addTime) {
            this.addTime = addTime;
        }

        public int getChangeCreditType() {
            return changeCreditType;
        }

        public void setChangeCreditType(int changeCreditType) {
            this.changeCreditType = changeCreditType;
        }

        public int getChangeCreditValue() {
            return changeCreditValue;
        }

        public void setChangeCreditValue(int changeCreditValue) {
            this.changeCreditValue = changeCreditValue;
        }

        public String getCommon() {
            return common;
        }

        public void setCommon(String common) {
            this.common = common;
        }

        public String getCurrentFreeCredit() {
            return currentFreeCredit;
        }

        public void setCurrentFreeCredit(String currentFreeCredit) {
            this.currentFreeCredit = currentFreeCredit;
        }

        public String getCurrentTotalCredit() {
            return currentTotalCredit;
        }

        public void setCurrentTotalCredit(String currentTotalCredit) {
            this.currentTotalCredit = currentTotalCredit;
        }

        public String getFormatAddTime() {
            return formatAddTime;
        }

        public void setFormatAddTime(String formatAddTime) {
            this.formatAddTime = formatAddTime;
        }

        public int getLogId() {
            return logId;
        }

        public void setLogId(int logId) {
            this.logId = logId;
        }

        public String getShowCommon() {
            return showCommon;
        }

        public void setShowCommon(String showCommon) {
            this.showCommon = showCommon;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        /**
         * String fields are wrapped in single quotes and int fields are not, so a null String
         * prints as 'null'. For example, actionId 3 and common x give DataBean{actionId=3, ...,
         * common='x', ...}.
         */
        @Override
        public String toString() {
            return "DataBean{" +
                    "actionId=" + actionId +
                    ", addTime=" + addTime +
                    ", changeCreditType=" + changeCreditType +
                    ", changeCreditValue=" + changeCreditValue +
                    ", common='" + common + '\'' +
                    ", currentFreeCredit='" + currentFreeCredit + '\'' +
                    ", currentTotalCredit='" + currentTotalCredit + '\'' +
                    ", formatAddTime='" + formatAddTime + '\'' +
                    ", logId=" + logId +
                    ", showCommon='" + showCommon + '\'' +
                    ", userId=" + userId +
                    '}';
        }
    }
}
