package cn.garmevio.adsense.entity;

import java.util.List;

/**
 * What every home ad or resource holds: id, schedule (Unix seconds), monitors, click URL, picture
 * URL and its local file, and the flags read from the picture URL's query (hide the previous item,
 * always show).
 */
public abstract class BaseMainInformation {
    private String id;
    private long beginTime;
    private long endTime;
    private List<String> clickMonitor;
    private List<String> showMonitor;
    private String clickUrl;
    private String pictureUrl;
    private String picturePath;
    private boolean hidePreviousItem;
    private boolean alwaysNeedShow;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public List<String> getClickMonitor() {
        return clickMonitor;
    }

    public void setClickMonitor(List<String> clickMonitor) {
        this.clickMonitor = clickMonitor;
    }

    public List<String> getShowMonitor() {
        return showMonitor;
    }

    public void setShowMonitor(List<String> showMonitor) {
        this.showMonitor = showMonitor;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    public boolean isHidePreviousItem() {
        return hidePreviousItem;
    }

    public void setHidePreviousItem(boolean hidePreviousItem) {
        this.hidePreviousItem = hidePreviousItem;
    }

    public boolean isAlwaysNeedShow() {
        return alwaysNeedShow;
    }

    public void setAlwaysNeedShow(boolean alwaysNeedShow) {
        this.alwaysNeedShow = alwaysNeedShow;
    }
}
