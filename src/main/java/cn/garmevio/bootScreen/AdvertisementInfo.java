package cn.garmevio.bootScreen;

import java.util.List;

/**
 * One boot ad as AdvertisementUtils keeps it in JaneAd.json: id, type (0 one picture, 1 several, 2
 * video), schedule in Unix seconds, weight and the section it takes in a weighted pick, play
 * counts, show time, click URL and monitors, material URLs and their local paths.
 */
public class AdvertisementInfo {
    private String adId;
    private int ad_type;
    private long begin_time;
    private long end_time;
    private int probability;
    private int startSection;
    private int endSection;
    private int play_times;
    private int play_times_type;
    private long show_time;
    private String click_url;
    private List<String> click_monitor;
    private List<String> show_monitor;
    private List<String> pics;
    private List<String> picsPath;
    private String video_url;
    private String video_path;
    private String replay_btn_icon;
    private String replay_btn_icon_path;
    private int replay_btn_show;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public int getAd_type() {
        return ad_type;
    }

    public void setAd_type(int ad_type) {
        this.ad_type = ad_type;
    }

    public long getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(long begin_time) {
        this.begin_time = begin_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public int getProbability() {
        return probability;
    }

    public void setProbability(int probability) {
        this.probability = probability;
    }

    public int getStartSection() {
        return startSection;
    }

    public void setStartSection(int startSection) {
        this.startSection = startSection;
    }

    public int getEndSection() {
        return endSection;
    }

    public void setEndSection(int endSection) {
        this.endSection = endSection;
    }

    public int getPlay_times() {
        return play_times;
    }

    public void setPlay_times(int play_times) {
        this.play_times = play_times;
    }

    public int getPlay_times_type() {
        return play_times_type;
    }

    public void setPlay_times_type(int play_times_type) {
        this.play_times_type = play_times_type;
    }

    public long getShow_time() {
        return show_time;
    }

    public void setShow_time(long show_time) {
        this.show_time = show_time;
    }

    public String getClick_url() {
        return click_url;
    }

    public void setClick_url(String click_url) {
        this.click_url = click_url;
    }

    public List<String> getClick_monitor() {
        return click_monitor;
    }

    public void setClick_monitor(List<String> click_monitor) {
        this.click_monitor = click_monitor;
    }

    public List<String> getShow_monitor() {
        return show_monitor;
    }

    public void setShow_monitor(List<String> show_monitor) {
        this.show_monitor = show_monitor;
    }

    public List<String> getPics() {
        return pics;
    }

    public void setPics(List<String> pics) {
        this.pics = pics;
    }

    public List<String> getPicsPath() {
        return picsPath;
    }

    public void setPicsPath(List<String> picsPath) {
        this.picsPath = picsPath;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getVideo_path() {
        return video_path;
    }

    public void setVideo_path(String video_path) {
        this.video_path = video_path;
    }

    public String getReplay_btn_icon() {
        return replay_btn_icon;
    }

    public void setReplay_btn_icon(String replay_btn_icon) {
        this.replay_btn_icon = replay_btn_icon;
    }

    public String getReplay_btn_icon_path() {
        return replay_btn_icon_path;
    }

    public void setReplay_btn_icon_path(String replay_btn_icon_path) {
        this.replay_btn_icon_path = replay_btn_icon_path;
    }

    public int getReplay_btn_show() {
        return replay_btn_show;
    }

    public void setReplay_btn_show(int replay_btn_show) {
        this.replay_btn_show = replay_btn_show;
    }
}
