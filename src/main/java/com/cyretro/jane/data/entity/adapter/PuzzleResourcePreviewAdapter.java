package com.cyretro.jane.data.entity.adapter;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a "previewDic": title, description, picture, unlock way and share text.
 */
public class PuzzleResourcePreviewAdapter {

    @SerializedName("previewTitle")
    private String title;
    @SerializedName("previewDescriptions")
    private String desc;
    @SerializedName("previewImage")
    private String thumbUrl;
    @SerializedName("previewLock")
    private String unlockWay;
    private String shareText;
    @SerializedName("sharelink")
    private String shareUrl;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getUnlockWay() {
        return unlockWay;
    }

    public String getShareText() {
        return shareText;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
