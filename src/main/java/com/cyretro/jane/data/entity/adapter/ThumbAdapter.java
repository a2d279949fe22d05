/*
 * Gson data holder for one thumb entry: an id, a count and a picture URL under the JSON keys
 * thumb_id, thumb_num and thumb_pic. It has only field accessors and two constructors.
 */
package com.cyretro.jane.data.entity.adapter;

import com.google.gson.annotations.SerializedName;

@Deprecated
public class ThumbAdapter {

    @SerializedName("thumb_id")
    private long thumbId;
    @SerializedName("thumb_num")
    private int thumbNum;
    @SerializedName("thumb_pic")
    private String thumbUrl;


    /**
     * Gson uses this no-argument constructor when present; callers may also fill the fields
     * through the setters.
     */
    public ThumbAdapter() {
    }

    public ThumbAdapter(long thumbId, int thumbNum, String thumbUrl) {
        this.thumbId = thumbId;
        this.thumbNum = thumbNum;
        this.thumbUrl = thumbUrl;
    }

    public long getThumbId() {
        return thumbId;
    }

    public void setThumbId(long thumbId) {
        this.thumbId = thumbId;
    }

    public int getThumbNum() {
        return thumbNum;
    }

    public void setThumbNum(int thumbNum) {
        this.thumbNum = thumbNum;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
}
