/*
 * Holds the data for one share: title, body text, icon, link URL, target network, and whether it
 * belongs to the mission-hall or beauty-mall SDK setup. Values come in through one of four
 * constructors or the setters. They are read either from the public fields or through the getters,
 * and both touch the same storage. The class is Serializable, so it can be passed whole wherever a
 * Serializable is accepted.
 */
package com.elnenor.hzbeautycommonlib;

import java.io.Serializable;

/**
 * Describe: 分享参数封装
 */
public class ShareValueHZCommon implements Serializable {
    /**
     * The fields are public and mutable, and nothing checks them for null or empty text.
     */
    public String shareTitle;
    public String shareContent;
    public String shareIcon;
    public String shareLinkedUrl;
    public SocialNetwork socialNetwork;
    //区分美颜商城和任务大厅sdk的初始化
    public HZSDKDistinguish hzsdkDistinguish;

    /** Every field null until its setter runs. */
    public ShareValueHZCommon() {
    }

    /**
     * Only constructor that sets hzsdkDistinguish; with the others it stays null until
     * setHzsdkDistinguish is called.
     */
    public ShareValueHZCommon(String title, String content, String iconUrl, String url, SocialNetwork sn, HZSDKDistinguish hzsdkDistinguish) {
        this.shareTitle = title;
        this.shareContent = content;
        this.shareIcon = iconUrl;
        this.shareLinkedUrl = url;
        this.socialNetwork = sn;
        this.hzsdkDistinguish = hzsdkDistinguish;
    }

    public ShareValueHZCommon(String title, String content, String iconUrl, String url, SocialNetwork sn) {
        this.shareTitle = title;
        this.shareContent = content;
        this.shareIcon = iconUrl;
        this.shareLinkedUrl = url;
        this.socialNetwork = sn;
    }

    /**
     * Leaves socialNetwork and hzsdkDistinguish null until their setters run.
     */
    public ShareValueHZCommon(String title, String content, String iconUrl, String url) {
        this.shareTitle = title;
        this.shareContent = content;
        this.shareIcon = iconUrl;
        this.shareLinkedUrl = url;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getShareIcon() {
        return shareIcon;
    }

    public void setShareIcon(String shareIcon) {
        this.shareIcon = shareIcon;
    }

    public String getShareLinkedUrl() {
        return shareLinkedUrl;
    }

    public void setShareLinkedUrl(String shareLinkedUrl) {
        this.shareLinkedUrl = shareLinkedUrl;
    }

    public SocialNetwork getSocialNetwork() {
        return socialNetwork;
    }

    public void setSocialNetwork(SocialNetwork socialNetwork) {
        this.socialNetwork = socialNetwork;
    }

    public HZSDKDistinguish getHzsdkDistinguish() {
        return hzsdkDistinguish;
    }

    public void setHzsdkDistinguish(HZSDKDistinguish hzsdkDistinguish) {
        this.hzsdkDistinguish = hzsdkDistinguish;
    }

    @Override
    public String toString() {
        // Prints five of the six fields: hzsdkDistinguish is not included, so two objects that
        // differ only there print alike. Null fields print as the word null.
        return "ShareValueHZCommon{" +
                "shareTitle='" + shareTitle + '\'' +
                ", shareContent='" + shareContent + '\'' +
                ", shareIcon='" + shareIcon + '\'' +
                ", shareLinkedUrl='" + shareLinkedUrl + '\'' +
                ", socialNetwork=" + socialNetwork +
                '}';
    }

    //社会网络分享
    public enum SocialNetwork {
        /**
         * Java serialization writes enum constants by name, so renaming a constant stops data
         * written earlier from reading back, while reordering constants does not.
         */
        WEIBO, WECHAT, WECHAT_MOMENT, QQ, QZONE, FACEBOOK, TWITTER
    }

    //区分HZSDK的初始化
    public enum HZSDKDistinguish {
        MissionHall, BeautyMall
    }
}
