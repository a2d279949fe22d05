/*
 * Gson maps one timeline artwork entry into this object: an id, a raw time value, several image
 * URLs, a resolution, a numeric type and a video URL, each under the JSON key in its annotation.
 * The getters return fields as stored, except getTime, which turns the raw value into a yyyy-MM-dd
 * date. A first-image flag with no JSON key annotation starts out false.
 */
package cn.garmevio.jane.api.timeline.info;

import cn.garmevio.api.jane.BaseRespInfo;
import cn.garmevio.jane.util.CalendarUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TimelineInfo extends BaseRespInfo implements Serializable {

    @SerializedName("art_id")
    private String artId;
    @SerializedName("time")
    private String time;
    @SerializedName("cover_img_url")
    private String coverImgurl;
    @SerializedName("resolution")
    private String resolution;
    @SerializedName("source_img_url")
    private String sourceImgUrl;
    @SerializedName("cover_img_url_145")
    private String smallImgUrl;

    /**
     * A missing "type" key leaves this at 0, the int default.
     */
    @SerializedName("type")
    private int type;
    @SerializedName("cover_img_url_404_718")
    private String culImgUrl;
    // 视频地址
    @SerializedName("video_url")
    private String video_url;

    private boolean isFristImg = false;

    public String getSourceImgUrl() {
        return sourceImgUrl;
    }

    public void setSourceImgUrl(String sourceImgUrl) {
        this.sourceImgUrl = sourceImgUrl;
    }

    public String getArtId() {
        return artId;
    }

    public void setArtId(String artId) {
        this.artId = artId;
    }

    /**
     * time must hold the raw server value as digits. Long.valueOf throws NumberFormatException
     * when it is null or not a whole number, so on such input this getter fails before any
     * formatting happens. The stored raw string itself is never handed back.
     */
    public String getTime() {
        // 将服务器时间转为日历时间 yyyy-MM-dd
        return CalendarUtils.formatTimestamp(Long.valueOf(time), "yyyy-MM-dd");
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCoverImgurl() {
        return coverImgurl;
    }

    public void setCoverImgurl(String coverImgurl) {
        this.coverImgurl = coverImgurl;
    }

    public String getSmallImgUrl() {
        return smallImgUrl;
    }

    public void setSmallImgUrl(String smallImgUrl) {
        this.smallImgUrl = smallImgUrl;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCulImgUrl() {
        return culImgUrl;
    }

    public void setCulImgUrl(String culImgUrl) {
        this.culImgUrl = culImgUrl;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public boolean isFristImg() {
        return isFristImg;
    }

    public void setFristImg(boolean fristImg) {
        isFristImg = fristImg;
    }
}
