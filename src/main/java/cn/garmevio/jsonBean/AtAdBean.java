package cn.garmevio.jsonBean;

import java.util.List;

/**
 * One real-time ad (sidebar, recommendation or share slot): where it shows, when, its picture,
 * link, texts and the monitor urls for its impressions and clicks. Cached as JSON on disk.
 */
public class AtAdBean {

    private String id;
    private String pos;
    private long beginTime;
    private long endTime;
    private List<String> clickMonitor;
    private List<String> showMonitor;
    private String pic;
    private String clickUrl;
    private String desc;
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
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

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
