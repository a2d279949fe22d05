package com.elnenor.beautyaccount.firstopenapp.bean;

/**
 * 设备首次打开应用的记录（FirstOpenAppStaManager 查询的结果）
 */
public class FirstOpenApp {
    private int id;
    private String deviceMark;
    private long userId;
    private long firstTime;
    private long updateTime;
    private String projectName;
    private String appName;

    public void setId(int id) {
        this.id = id;
    }

    public void setDeviceMark(String deviceMark) {
        this.deviceMark = deviceMark;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setFirstTime(long firstTime) {
        this.firstTime = firstTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    @Override
    public String toString() {
        return "FirstOpenApp{id=" + id + ", deviceMark='" + deviceMark + "', userId=" + userId
                + ", firstTime=" + firstTime + ", updateTime=" + updateTime
                + ", projectName='" + projectName + "', appName='" + appName + "'}";
    }
}
