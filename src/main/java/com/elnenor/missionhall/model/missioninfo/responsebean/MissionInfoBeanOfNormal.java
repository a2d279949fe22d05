package com.elnenor.missionhall.model.missioninfo.responsebean;

import java.util.List;

/** Reply with a mission's definition and the user's state in it. */
public class MissionInfoBeanOfNormal {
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
        private int id;
        private int missionInstanceId;
        private String missionName;
        private String missionType;
        private String status;
        private String pic;
        private String link;
        private String linkType;
        private String index;
        private String template;
        private String contentList;
        private String appHtmlUrl;
        private String shareTitle;
        private String shareDesc;
        private String shareIcon;
        private long beginTime;
        private long endTime;
        private int totalSnapshot;
        private int availableCount;
        private boolean isUpload;
        private boolean isFinish;
        private boolean isUploaded;
        private List<AwardRuleBean> awardRule;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getMissionInstanceId() {
            return missionInstanceId;
        }

        public void setMissionInstanceId(int missionInstanceId) {
            this.missionInstanceId = missionInstanceId;
        }

        public String getMissionName() {
            return missionName;
        }

        public void setMissionName(String missionName) {
            this.missionName = missionName;
        }

        public String getMissionType() {
            return missionType;
        }

        public void setMissionType(String missionType) {
            this.missionType = missionType;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getLinkType() {
            return linkType;
        }

        public void setLinkType(String linkType) {
            this.linkType = linkType;
        }

        public String getIndex() {
            return index;
        }

        public void setIndex(String index) {
            this.index = index;
        }

        public String getTemplate() {
            return template;
        }

        public void setTemplate(String template) {
            this.template = template;
        }

        public String getContentList() {
            return contentList;
        }

        public void setContentList(String contentList) {
            this.contentList = contentList;
        }

        public String getAppHtmlUrl() {
            return appHtmlUrl;
        }

        public void setAppHtmlUrl(String appHtmlUrl) {
            this.appHtmlUrl = appHtmlUrl;
        }

        public String getShareTitle() {
            return shareTitle;
        }

        public void setShareTitle(String shareTitle) {
            this.shareTitle = shareTitle;
        }

        public String getShareDesc() {
            return shareDesc;
        }

        public void setShareDesc(String shareDesc) {
            this.shareDesc = shareDesc;
        }

        public String getShareIcon() {
            return shareIcon;
        }

        public void setShareIcon(String shareIcon) {
            this.shareIcon = shareIcon;
        }

        public long getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(long beginTime) {
            this.beginTime = beginTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public int getTotalSnapshot() {
            return totalSnapshot;
        }

        public void setTotalSnapshot(int totalSnapshot) {
            this.totalSnapshot = totalSnapshot;
        }

        public int getAvailableCount() {
            return availableCount;
        }

        public void setAvailableCount(int availableCount) {
            this.availableCount = availableCount;
        }

        public boolean isIsUpload() {
            return isUpload;
        }

        public void setIsUpload(boolean isUpload) {
            this.isUpload = isUpload;
        }

        public boolean isIsFinish() {
            return isFinish;
        }

        public void setIsFinish(boolean isFinish) {
            this.isFinish = isFinish;
        }

        public boolean isIsUploaded() {
            return isUploaded;
        }

        public void setIsUploaded(boolean isUploaded) {
            this.isUploaded = isUploaded;
        }

        public List<AwardRuleBean> getAwardRule() {
            return awardRule;
        }

        public void setAwardRule(List<AwardRuleBean> awardRule) {
            this.awardRule = awardRule;
        }

        public static class AwardRuleBean {
            private int awardType;
            private double amount;

            public int getAwardType() {
                return awardType;
            }

            public void setAwardType(int awardType) {
                this.awardType = awardType;
            }

            public double getAmount() {
                return amount;
            }

            public void setAmount(double amount) {
                this.amount = amount;
            }
        }
    }
}
