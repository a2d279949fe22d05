/*
 * Gson model for a boot ad response whose ret_data is a JSON array, with each element mapped to a
 * RetDataBean. @SerializedName ties snake_case JSON keys to camelCase fields, and fields without
 * it are matched by their own name. The ret_code, ret_msg and ret_notice fields carry @Expose with
 * both directions off, which Gson honors only when built with
 * excludeFieldsWithoutExposeAnnotation. Nothing here parses or checks values, and the getters
 * return stored references as they are.
 */
package cn.garmevio.jsonBean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BootAdvBean {
    @Expose(serialize = false,deserialize = false)//是在序列化或反序列化时是否加上该字段
    private int ret_code;
    @Expose(serialize = false,deserialize = false)
    private String ret_msg;
    @Expose(serialize = false,deserialize = false)
    private String ret_notice;

    /**
     * Null when the key is missing or is JSON null; an empty array yields an empty list.
     */
    @SerializedName("ret_data")
    private java.util.List<RetDataBean> retData;

    public int getRet_code() {
        return ret_code;
    }

    public void setRet_code(int ret_code) {
        this.ret_code = ret_code;
    }

    public String getRet_msg() {
        return ret_msg;
    }

    public void setRet_msg(String ret_msg) {
        this.ret_msg = ret_msg;
    }

    public String getRet_notice() {
        return ret_notice;
    }

    public void setRet_notice(String ret_notice) {
        this.ret_notice = ret_notice;
    }

    /**
     * Returns the stored list itself, null when ret_data was absent.
     */
    public java.util.List<RetDataBean> getRetData() {
        return retData;
    }

    public void setRetData(java.util.List<RetDataBean> retData) {
        this.retData = retData;
    }

    /**
     * One ad item in the array. Missing keys leave int fields at 0 and the other fields null, so a
     * 0 in id, playTimes, playTimesType, prob, showTime or status cannot be told apart from an
     * absent key.
     */
    public static class RetDataBean {

        @SerializedName("app_type")
        private String appType;
        private String channel;
        @SerializedName("click_url")
        private String clickUrl;
        /**
         * Start and end times are kept as raw strings; no format is enforced or parsed here.
         */
        @SerializedName("end_time")
        private String endTime;
        private int id;
        @SerializedName("is_show_replay_btn")
        private String isShowReplayBtn;
        private String logo;
        @SerializedName("lowest_version")
        private String lowestVersion;
        private String platform;
        /**
         * The int fields need JSON numbers, or strings that Gson can read as ints; any other value
         * makes deserialization fail.
         */
        @SerializedName("play_times")
        private int playTimes;
        @SerializedName("play_times_type")
        private int playTimesType;
        private String position;
        private int prob;
        @SerializedName("qudao_url")
        private String qudaoUrl;
        @SerializedName("replay_btn_icon")
        private String replayBtnIcon;
        @SerializedName("show_time")
        private int showTime;
        @SerializedName("start_time")
        private String startTime;
        @SerializedName("statistic_url")
        private String statisticUrl;
        private int status;
        private String title;
        private String version;
        @SerializedName("ad_type")
        private String adType;
        @SerializedName("bs_video")
        private String bsVideo;
        /**
         * bs_pic must be a JSON array of strings for Gson to fill this list.
         */
        @SerializedName("bs_pic")
        private List<String> bsPic;

        /**
         * The getters and setters in this class only read and write the matching field, with no
         * conversion or checks.
         */
        public String getAdType() {
            return adType;
        }

        public void setAdType(String adType) {
            this.adType = adType;
        }

        public String getAppType() {
            return appType;
        }

        public void setAppType(String appType) {
            this.appType = appType;
        }

        public String getBsVideo() {
            return bsVideo;
        }

        public void setBsVideo(String bsVideo) {
            this.bsVideo = bsVideo;
        }

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public String getClickUrl() {
            return clickUrl;
        }

        public void setClickUrl(String clickUrl) {
            this.clickUrl = clickUrl;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getIsShowReplayBtn() {
            return isShowReplayBtn;
        }

        public void setIsShowReplayBtn(String isShowReplayBtn) {
            this.isShowReplayBtn = isShowReplayBtn;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getLowestVersion() {
            return lowestVersion;
        }

        public void setLowestVersion(String lowestVersion) {
            this.lowestVersion = lowestVersion;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public int getPlayTimes() {
            return playTimes;
        }

        public void setPlayTimes(int playTimes) {
            this.playTimes = playTimes;
        }

        public int getPlayTimesType() {
            return playTimesType;
        }

        public void setPlayTimesType(int playTimesType) {
            this.playTimesType = playTimesType;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public int getProb() {
            return prob;
        }

        public void setProb(int prob) {
            this.prob = prob;
        }

        public String getQudaoUrl() {
            return qudaoUrl;
        }

        public void setQudaoUrl(String qudaoUrl) {
            this.qudaoUrl = qudaoUrl;
        }

        public String getReplayBtnIcon() {
            return replayBtnIcon;
        }

        public void setReplayBtnIcon(String replayBtnIcon) {
            this.replayBtnIcon = replayBtnIcon;
        }

        public int getShowTime() {
            return showTime;
        }

        public void setShowTime(int showTime) {
            this.showTime = showTime;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getStatisticUrl() {
            return statisticUrl;
        }

        public void setStatisticUrl(String statisticUrl) {
            this.statisticUrl = statisticUrl;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        /**
         * Returns the list Gson built, not a copy, so callers that change it change this bean.
         */
        public List<String> getBsPic() {
            return bsPic;
        }

        public void setBsPic(List<String> bsPic) {
            this.bsPic = bsPic;
        }
    }
}
