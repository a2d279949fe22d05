/*
 * Decodes a server JSON reply about a user's storage usage into a VolumeInfo, and keeps the reply
 * status in the inherited mCode, mMsg and mNotice. Counts and volumes are stored exactly as the
 * strings that getString returns, for both the plain keys and the format_ keys, and no arithmetic
 * is done on them.
 */
package cn.garmevio.api.jane.storage.entity;

import cn.garmevio.api.jane.v1.BaseResponseInfo;

import org.json.JSONObject;

public class VolumeInfo extends BaseResponseInfo {
    /**
     * Each field stays null when decode finds no matching key in ret_data.
     */
    public String userId;
    public String photoCount;
    public String usedVolume;
    public String folderCount;
    public String addTime;
    public String updateTime;
    public String freeVolume;
    public String maxVolume;
    public String formatUsedVolume;
    public String formatFreeVolume;
    public String formatMaxVolume;



    /**
     * The first three keys are read from the data object, the rest from its ret_data object.
     */
    public static final class VolumeEntry {
        public static final String retCode = "ret_code";
        public static final String retMsg = "ret_msg";
        public static final String retNotice = "ret_notice";
        public static final String userId = "user_id";
        public static final String photoCount = "photo_count";
        public static final String usedVolume = "used_volume";
        public static final String folderCount = "folder_count";
        public static final String addTime = "add_time";
        public static final String updateTime = "update_time";
        public static final String freeVolume = "free_volume";
        public static final String maxVolume = "max_volume";
        public static final String formatUsedVolume = "format_used_volume";
        public static final String formatFreeVolume = "format_free_volume";
        public static final String formatMaxVolume = "format_max_volume";
    }

    /**
     * Returns null on malformed text or when code, data, ret_code, ret_msg or ret_notice is
     * missing, because every Throwable is caught. Example: code 200 with data holding ret_code 0,
     * ret_msg "ok", ret_notice "ok" and ret_data {"max_volume":"10"} gives mCode 0, maxVolume "10"
     * and all other fields null.
     */
    public static VolumeInfo decode(String json) {
        VolumeInfo volumeInfo = null;

        try {
            JSONObject jsonObject = new JSONObject(json);
            int statusCode = jsonObject.getInt("code");
            if (statusCode == 200) {
                JSONObject mainObject = jsonObject.getJSONObject("data");
                volumeInfo = new VolumeInfo();
                // mCode holds ret_code from here on, not the envelope code.
                int retCode = volumeInfo.mCode = mainObject.getInt(VolumeEntry.retCode);
                volumeInfo.mMsg = mainObject.getString(VolumeEntry.retMsg);
                volumeInfo.mNotice = mainObject.getString(VolumeEntry.retNotice);
                // A non-zero ret_code or a missing ret_data returns the object with only the
                // status fields set.
                if (retCode == 0 && mainObject.has("ret_data")) {
                    JSONObject infoObject = mainObject.getJSONObject("ret_data");
                    // Keys are independent and optional, but an exception on any one of them turns
                    // the whole result into null, since the only catch is outside this block.
                    if (infoObject.has(VolumeEntry.userId)) {
                        volumeInfo.userId = infoObject.getString(VolumeEntry.userId);
                    }
                    if ( infoObject.has(VolumeEntry.photoCount)) {
                        volumeInfo.photoCount = infoObject.getString(VolumeEntry.photoCount);
                    }
                    if (infoObject.has(VolumeEntry.usedVolume)) {
                        volumeInfo.usedVolume = infoObject.getString(VolumeEntry.usedVolume);
                    }
                    if (infoObject.has(VolumeEntry.folderCount)) {
                        volumeInfo.folderCount = infoObject.getString(VolumeEntry.folderCount);
                    }
                    if (infoObject.has(VolumeEntry.addTime)) {
                        volumeInfo.addTime = infoObject.getString(VolumeEntry.addTime);
                    }
                    if (infoObject.has(VolumeEntry.updateTime)) {
                        volumeInfo.updateTime = infoObject.getString(VolumeEntry.updateTime);
                    }
                    if (infoObject.has(VolumeEntry.freeVolume)) {
                        volumeInfo.freeVolume = infoObject.getString(VolumeEntry.freeVolume);
                    }
                    if(infoObject.has(VolumeEntry.maxVolume)){
                        volumeInfo.maxVolume = infoObject.getString(VolumeEntry.maxVolume);
                    }
                    if(infoObject.has(VolumeEntry.formatUsedVolume)){
                        volumeInfo.formatUsedVolume = infoObject.getString(VolumeEntry.formatUsedVolume);
                    }
                    if(infoObject.has(VolumeEntry.formatFreeVolume)){
                        volumeInfo.formatFreeVolume = infoObject.getString(VolumeEntry.formatFreeVolume);
                    }
                    if(infoObject.has(VolumeEntry.formatMaxVolume)){
                        volumeInfo.formatMaxVolume = infoObject.getString(VolumeEntry.formatMaxVolume);
                    }
                }
            } else {
                // For any envelope code other than 200, only that code is kept and the data object
                // is not read.
                volumeInfo = new VolumeInfo();
                volumeInfo.mCode = jsonObject.getInt("code");
            }
        } catch (Throwable e) {
            volumeInfo = null;
            e.printStackTrace();
        }

        return volumeInfo;
    }
}
