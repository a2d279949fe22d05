package cn.garmevio.adsense.entity;

import java.util.List;

/**
 * One boot ad as BootAdAssist caches it: schedule (Unix seconds), weight and its section in a
 * weighted pick, play type (4 daily limited, 5 strict count) and times, show time, type (1 video),
 * material URLs and local paths, replay icon, click URL and monitors.
 */
public class BootAdInformation {
    private String id;
    private long beginTime;
    private long endTime;
    private int probability;
    private int probalilityStart;
    private int probalilityEnd;
    private int playType;
    private int playTimes;
    private long showTime;
    private int adType;
    private String clickUrl;
    private List<String> clickMonitor;
    private List<String> showMonitor;
    private List<String> pictureUrlList;
    private List<String> picturePathList;
    private String videoUrl;
    private String videoPath;
    private String replayIconUrl;
    private String replayIconPath;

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

    public int getProbability() {
        return probability;
    }

    public void setProbability(int probability) {
        this.probability = probability;
    }

    public int getProbalilityStart() {
        return probalilityStart;
    }

    public void setProbalilityStart(int probalilityStart) {
        this.probalilityStart = probalilityStart;
    }

    public int getProbalilityEnd() {
        return probalilityEnd;
    }

    public void setProbalilityEnd(int probalilityEnd) {
        this.probalilityEnd = probalilityEnd;
    }

    public int getPlayType() {
        return playType;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public int getPlayTimes() {
        return playTimes;
    }

    public void setPlayTimes(int playTimes) {
        this.playTimes = playTimes;
    }

    public long getShowTime() {
        return showTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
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

    public List<String> getPictureUrlList() {
        return pictureUrlList;
    }

    public void setPictureUrlList(List<String> pictureUrlList) {
        this.pictureUrlList = pictureUrlList;
    }

    public List<String> getPicturePathList() {
        return picturePathList;
    }

    public void setPicturePathList(List<String> picturePathList) {
        this.picturePathList = picturePathList;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getReplayIconUrl() {
        return replayIconUrl;
    }

    public void setReplayIconUrl(String replayIconUrl) {
        this.replayIconUrl = replayIconUrl;
    }

    public String getReplayIconPath() {
        return replayIconPath;
    }

    public void setReplayIconPath(String replayIconPath) {
        this.replayIconPath = replayIconPath;
    }
}
