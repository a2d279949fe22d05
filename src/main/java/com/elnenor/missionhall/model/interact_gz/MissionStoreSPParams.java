package com.elnenor.missionhall.model.interact_gz;

/**
 * A screen's start parameters, stored as JSON when it closes so that a later start without them
 * (back from another screen) can restore them.
 */
public class MissionStoreSPParams {

    private String receiverId;
    private String appName;
    private String missionId;
    private String missionInstanceId;
    private String activityTag;
    private int score;
    private String appVersion;
    public boolean isShowHall;
    public boolean isShowMall;

    public MissionStoreSPParams() {
    }

    public MissionStoreSPParams(String receiverId, String appName, String missionId, String missionInstanceId,
                                String activityTag, int score, String appVersion) {
        this.receiverId = receiverId;
        this.appName = appName;
        this.missionId = missionId;
        this.missionInstanceId = missionInstanceId;
        this.activityTag = activityTag;
        this.score = score;
        this.appVersion = appVersion;
    }

    public MissionStoreSPParams(String receiverId, String appName, String missionId, String missionInstanceId,
                                String activityTag, int score, String appVersion, boolean isShowHall, boolean isShowMall) {
        this(receiverId, appName, missionId, missionInstanceId, activityTag, score, appVersion);
        this.isShowHall = isShowHall;
        this.isShowMall = isShowMall;
    }

    public String getReceiverId() { return receiverId; }
    public void setReceiverId(String receiverId) { this.receiverId = receiverId; }
    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName; }
    public String getMissionId() { return missionId; }
    public void setMissionId(String missionId) { this.missionId = missionId; }
    public String getMissionInstanceId() { return missionInstanceId; }
    public void setMissionInstanceId(String missionInstanceId) { this.missionInstanceId = missionInstanceId; }
    public String getActivityTag() { return activityTag; }
    public void setActivityTag(String activityTag) { this.activityTag = activityTag; }
    public int getScore() { return score; }
    public void setScore(int score) { this.score = score; }
    public String getAppVersion() { return appVersion; }
    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
}
