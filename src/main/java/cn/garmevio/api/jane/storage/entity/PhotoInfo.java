/*
 * Decodes a server JSON reply that describes one photo into a PhotoInfo, and reuses the inherited
 * mCode, mMsg and mNotice for the reply status. decode checks the envelope code and the data
 * object's ret_code, then hands the ret_data object to fillFromJson. fillFromJson copies each
 * known key into a string field. It is public and static, so it also works on a bare photo object
 * that has no envelope around it.
 */
package cn.garmevio.api.jane.storage.entity;

import cn.garmevio.api.jane.v1.BaseResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoInfo extends BaseResponseInfo {
    /**
     * Key names for this reply; fillFromJson reads photo_id, user_id, photo_url and big_photo_url
     * by literal name rather than through these constants.
     */
    public final static class PhotoEntry {
        public static final String retCode = "ret_code";
        public static final String retMsg = "ret_msg";
        public static final String retNotice = "ret_notice";
        public static final String bigPhotoUrlKey = "";
        public static final String userIdKey = "";
        public static final String photoIdKey = "";
        public static final String photoUrlKey = "";
        public static final String addTimeKey = "add_time";
        public static final String sourcePhotoUrlKey = "source_photo_url";
        public static final String createAtKey = "create_at";
        public static final String updateTimeKey = "update_time";
        public static final String photoVolumeKey = "photo_volume";
        public static final String parentFolderIdKey = "parent_folder_id";
    }

    public String photoId;
    public String userId;
    public String photoUrl;
    public String bigPhotoUrl;
    public String sourcePhotoUrl;
    public String addTime;
    public String createAt;
    public String updateTime;
    public String photoVolume;
    public String parentFolderId;// the parent folder's ID.
    /**
     * Neither decode nor fillFromJson sets this field; it stays false unless a caller changes it.
     */
    public boolean selected = false;

    /**
     * Any Throwable, such as malformed text or a missing code, data, ret_code, ret_msg or
     * ret_notice, makes the result null. Example: {"code":403} gives mCode 403 with every photo
     * field null.
     */
    public static PhotoInfo decode(String json) {
        PhotoInfo photoInfo = null;

        try {
            JSONObject jsonObject = new JSONObject(json);
            int statusCode = jsonObject.getInt("code");
            if (statusCode == 200) {
                JSONObject mainObject = jsonObject.getJSONObject("data");
                photoInfo = new PhotoInfo();
                // mCode takes ret_code here, so a 200 envelope with ret_code 0 leaves mCode at 0.
                int retCode = photoInfo.mCode = mainObject.getInt(PhotoEntry.retCode);
                photoInfo.mMsg = mainObject.getString(PhotoEntry.retMsg);
                photoInfo.mNotice = mainObject.getString(PhotoEntry.retNotice);
                // With a non-zero ret_code or no ret_data, the object is still returned but
                // carries only the status fields.
                if (retCode == 0 && mainObject.has("ret_data")) {
                    JSONObject infoObject = mainObject.getJSONObject("ret_data");
                    fillFromJson(infoObject, photoInfo);
                }
            } else {
                photoInfo = new PhotoInfo();
                photoInfo.mCode = jsonObject.getInt("code");
            }
        } catch (Throwable e) {
            photoInfo = null;
            e.printStackTrace();
        }

        return photoInfo;
    }

    /**
     * Copies each present key into photoInfo and leaves fields with absent keys untouched, so
     * values already set survive. A JSONException stops filling at that key and is printed, not
     * thrown. Fields read before it keep their new values, and the ones after it keep whatever
     * they held before.
     */
    public static void fillFromJson(JSONObject obj, PhotoInfo photoInfo) {
        try {
            if (obj.has("photo_id")) {
                photoInfo.photoId = obj.getString("photo_id");
            }
            if (obj.has("user_id")) {
                photoInfo.userId = obj.getString("user_id");
            }
            if (obj.has("photo_url")) {
                photoInfo.photoUrl = obj.getString("photo_url");
            }
            if (obj.has("big_photo_url")) {
                photoInfo.bigPhotoUrl = obj.getString("big_photo_url");
            }
            if (obj.has(PhotoEntry.sourcePhotoUrlKey)) {
                photoInfo.sourcePhotoUrl = obj.getString(PhotoEntry.sourcePhotoUrlKey);
            }
            if (obj.has(PhotoEntry.addTimeKey)) {
                photoInfo.addTime = obj.getString(PhotoEntry.addTimeKey);
            }
            if (obj.has(PhotoEntry.createAtKey)) {
                photoInfo.createAt = obj.getString(PhotoEntry.createAtKey);
            }
            if (obj.has(PhotoEntry.updateTimeKey)) {
                photoInfo.updateTime = obj.getString(PhotoEntry.updateTimeKey);
            }
            if (obj.has(PhotoEntry.photoVolumeKey)) {
                photoInfo.photoVolume = obj.getString(PhotoEntry.photoVolumeKey);
            }
            if (obj.has(PhotoEntry.parentFolderIdKey)) {
                photoInfo.parentFolderId = obj.getString(PhotoEntry.parentFolderIdKey);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "PhotoInfo{" +
                "mCode=" + mCode +
                ", mMsg='" + mMsg + '\'' +
                ", mNotice='" + mNotice + '\'' +
                ", mAddTime='" + addTime + '\'' +
                ", mUserId='" + userId + '\'' +
                ", mPhotoId='" + photoId + '\'' +
                ", mPhotoUrl='" + photoUrl + '\'' +
                ", mBigPhotoUrl='" + bigPhotoUrl + '\'' +
                ", mSourcePhotoUrl='" + sourcePhotoUrl + '\'' +
                ", mCreateAt='" + createAt + '\'' +
                ", mUpdateTime='" + updateTime + '\'' +
                ", mPhotoVolume='" + photoVolume + '\'' +
                ", mParentFolderId='" + parentFolderId + '\'' +
                '}';
    }
}
