package com.elnenor.beautymall.bean.integrationBean;

import java.util.List;

/**
 * A mall server reply (IntegrationRecommendBean), as Gson fills it from the JSON the server sends.
 */
public class IntegrationRecommendBean {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String freeCredit;
        private String remindVersion;
        private String remindText;
        private String ranking;
        private String type;
        private String url;
        private long topicId;
        private String imgUrl;

        public String getFreeCredit() {
            return freeCredit;
        }

        public String getRemindVersion() {
            return remindVersion;
        }

        public String getRemindText() {
            return remindText;
        }

        public String getRanking() {
            return ranking;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public long getTopicId() {
            return topicId;
        }

        public String getImgUrl() {
            return imgUrl;
        }
    }
}
