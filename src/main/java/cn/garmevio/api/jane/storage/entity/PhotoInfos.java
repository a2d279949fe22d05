/*
 * Decodes a server JSON reply listing photos into a PhotoInfos, hands each array element to
 * PhotoInfo.fillFromJson, and keeps the reply status in the inherited mCode, mMsg and mNotice.
 */
package cn.garmevio.api.jane.storage.entity;

import cn.garmevio.api.jane.v1.BaseResponseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoInfos extends BaseResponseInfo {
    /**
     * Null unless ret_code is 0 and ret_data exists; empty when ret_data has no img_data.
     */
    public List<PhotoInfo> photoInfos;

    public static final class PhotosEntry {
        public static final String retCode = "ret_code";
        public static final String retMsg = "ret_msg";
        public static final String retNotice = "ret_notice";
    }

    @Override
    public String toString() {
        // Each photo becomes "{ ... }," inside brackets, so one photo gives "[{ P },]" and a null
        // list gives "[]".
        String folder = "[";
        if (photoInfos != null) for(PhotoInfo info : photoInfos){
            folder += "{ " + info.toString() + " },";
        }
        folder += "]";
        return "PhotoInfos{" +
                "mCode=" + mCode +
                ", mMsg='" + mMsg + '\'' +
                ", mNotice='" + mNotice + '\'' +
                ", mPhotoInfos=" + folder +
                '}';
    }

    /**
     * Unlike the other decoders in this package, an envelope code other than 200 returns null
     * rather than an object holding that code; malformed input or a missing status key also
     * returns null.
     */
    public static PhotoInfos decode(String json){
        PhotoInfos photoInfos = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int statusCode = jsonObject.getInt("code");
            if (statusCode == 200) {
                JSONObject mainObject = jsonObject.getJSONObject("data");
                photoInfos = new PhotoInfos();
                int retCode = photoInfos.mCode = mainObject.getInt(PhotosEntry.retCode);
                photoInfos.mMsg = mainObject.getString(PhotosEntry.retMsg);
                photoInfos.mNotice = mainObject.getString(PhotosEntry.retNotice);
                if (retCode == 0 && mainObject.has("ret_data")) {
                    JSONObject dataObject = mainObject.getJSONObject("ret_data");
                    // The photos sit one level deeper, under ret_data.img_data; a missing img_data
                    // yields an empty list, not null.
                    if(dataObject.has("img_data")) {
                        JSONArray infosObject = dataObject.getJSONArray("img_data");
                        List<PhotoInfo> PhotoInfoList = new ArrayList<>();
                        for (int i = 0; i < infosObject.length(); i++) {
                            JSONObject itemObject = infosObject.getJSONObject(i);
                            PhotoInfo PhotoInfo = new PhotoInfo();
                            // A field error inside fillFromJson is handled there, so the element
                            // is still added with whatever fields were read before the error.
                            PhotoInfo.fillFromJson(itemObject, PhotoInfo);
                            PhotoInfoList.add(PhotoInfo);
                        }
                        photoInfos.photoInfos = PhotoInfoList;
                    }else{
                        photoInfos.photoInfos = new ArrayList<>();
                    }
                }
            }
        }catch (Throwable e){
            photoInfos = null;
            e.printStackTrace();
        }
        return photoInfos;
    }
}
