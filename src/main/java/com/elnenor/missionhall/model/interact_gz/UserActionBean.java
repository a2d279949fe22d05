package com.elnenor.missionhall.model.interact_gz;

/** A user action sent to the statistics service. */
public class UserActionBean {
    private String log_type;
    private String time;
    private String times_online;
    private String monitor_type;
    private String app_name;
    private String material_id;
    private String share_platform;
    private String _tj_bid;
    private String uid;
    private String os;
    private String timestamp;
    private String sign;
    private String mission_instance_id;
    private String mission_id;
    private String mission_type;
    private String share_type;
    private String ad_name;

    public UserActionBean() {
    }

    public UserActionBean(String log_type, String time, String times_online, String monitor_type, String app_name, String material_id, String share_platform, String _tj_bid, String uid, String os, String timestamp, String sign) {
        this.log_type = log_type;
        this.time = time;
        this.times_online = times_online;
        this.monitor_type = monitor_type;
        this.app_name = app_name;
        this.material_id = material_id;
        this.share_platform = share_platform;
        this._tj_bid = _tj_bid;
        this.uid = uid;
        this.os = os;
        this.timestamp = timestamp;
        this.sign = sign;
    }

    public UserActionBean(String log_type, String time, String times_online, String monitor_type, String app_name, String material_id, String share_platform, String _tj_bid, String uid, String os, String timestamp, String sign, String mission_instance_id, String mission_id, String mission_type, String share_type, String ad_name) {
        this.log_type = log_type;
        this.time = time;
        this.times_online = times_online;
        this.monitor_type = monitor_type;
        this.app_name = app_name;
        this.material_id = material_id;
        this.share_platform = share_platform;
        this._tj_bid = _tj_bid;
        this.uid = uid;
        this.os = os;
        this.timestamp = timestamp;
        this.sign = sign;
        this.mission_instance_id = mission_instance_id;
        this.mission_id = mission_id;
        this.mission_type = mission_type;
        this.share_type = share_type;
        this.ad_name = ad_name;
    }

    public String getLog_type() {
        return log_type;
    }

    public void setLog_type(String log_type) {
        this.log_type = log_type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTimes_online() {
        return times_online;
    }

    public void setTimes_online(String times_online) {
        this.times_online = times_online;
    }

    public String getMonitor_type() {
        return monitor_type;
    }

    public void setMonitor_type(String monitor_type) {
        this.monitor_type = monitor_type;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getMaterial_id() {
        return material_id;
    }

    public void setMaterial_id(String material_id) {
        this.material_id = material_id;
    }

    public String getShare_platform() {
        return share_platform;
    }

    public void setShare_platform(String share_platform) {
        this.share_platform = share_platform;
    }

    public String get_tj_bid() {
        return _tj_bid;
    }

    public void set_tj_bid(String _tj_bid) {
        this._tj_bid = _tj_bid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getMission_instance_id() {
        return mission_instance_id;
    }

    public void setMission_instance_id(String mission_instance_id) {
        this.mission_instance_id = mission_instance_id;
    }

    public String getMission_id() {
        return mission_id;
    }

    public void setMission_id(String mission_id) {
        this.mission_id = mission_id;
    }

    public String getMission_type() {
        return mission_type;
    }

    public void setMission_type(String mission_type) {
        this.mission_type = mission_type;
    }

    public String getShare_type() {
        return share_type;
    }

    public void setShare_type(String share_type) {
        this.share_type = share_type;
    }

    public String getAd_name() {
        return ad_name;
    }

    public void setAd_name(String ad_name) {
        this.ad_name = ad_name;
    }
}
