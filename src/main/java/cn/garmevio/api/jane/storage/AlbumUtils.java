/*
 * Sends album requests as signed JSON posts and decodes each reply string into a typed result.
 * Each fetch method wraps its two maps, the shared header map and the per-call body map, into
 * JSONObject instances. It hands both, with the URL, to ServerJsonUtil.postSignedJson, logs the
 * raw reply and passes it to the matching entity's static decode. No state is kept between calls,
 * and each method returns only after the post returns, which is why AlbumRequest's async variants
 * call these from a new thread.
 */
package cn.garmevio.api.jane.storage;

import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.api.jane.storage.entity.FolderInfos;
import cn.garmevio.api.jane.storage.entity.PhotoInfo;
import cn.garmevio.api.jane.storage.entity.PhotoInfos;
import cn.garmevio.api.jane.storage.entity.VolumeInfo;
import cn.garmevio.api.jane.v1.BaseResponseInfo;
import cn.garmevio.api.jane.v1.util.ServerJsonUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 相册相关
 */
public class AlbumUtils {
    private static final String TAG = "AlbumUtils";

    public static FolderInfos fetchFolderInfos(String url, Map params, Map bodys) {
        // The params map becomes the first JSON argument and bodys the second; AlbumRequest fills
        // params from getBaseParams and bodys from getUserParams plus the call's own fields.
        JSONObject jsonParams = new JSONObject(params);
        JSONObject jsonBodys = new JSONObject(bodys);
        String result = ServerJsonUtil.postSignedJson(url, jsonParams, jsonBodys);
        Log.d(TAG, "getFolderList: the result json -> " + result);
        FolderInfos folderInfos = null;
        // A null or zero-length reply returns null without calling decode, so callers of
        // getFolderList must be ready for a null FolderInfos.
        if (TextUtils.isEmpty(result) || result.length() == 0) {
            return folderInfos;
        }
        return FolderInfos.decode(result);
    }


    public static PhotoInfo fetchPhotoInfo(String url, Map params, Map bodys) {
        JSONObject jsonParams = new JSONObject(params);
        JSONObject jsonBodys = new JSONObject(bodys);
        String result = ServerJsonUtil.postSignedJson(url, jsonParams, jsonBodys);
        Log.d(TAG, "getPhotoInfo: the result json -> " + result);
        // Unlike fetchFolderInfos, there is no empty-reply check here; a null or empty result goes
        // straight to PhotoInfo.decode.
        return PhotoInfo.decode(result);
    }


    public static VolumeInfo fetchVolumeInfo(String url, Map params, Map bodys) {
        JSONObject jsonParams = new JSONObject(params);
        JSONObject jsonBodys = new JSONObject(bodys);
        String result = ServerJsonUtil.postSignedJson(url, jsonParams, jsonBodys);
        Log.d(TAG, "getPhotoInfo: the result json -> " + result);
        return VolumeInfo.decode(result);
    }

    public static PhotoInfos fetchPhotoInfos(String url, Map params, Map bodys) {
        JSONObject jsonParams = new JSONObject(params);
        JSONObject jsonBodys = new JSONObject(bodys);
        String result = ServerJsonUtil.postSignedJson(url, jsonParams, jsonBodys);
        Log.d(TAG, "getPhotoInfoList: the result json -> " + result);
        return PhotoInfos.decode(result);
    }

    /**
     * Used by the upload, create, update, delete, move and photo-id folder calls, which all decode
     * into BaseResponseInfo.
     */
    public static BaseResponseInfo fetchBaseResponse(String url, Map params, Map bodys) {
        JSONObject jsonParams = new JSONObject(params);
        JSONObject jsonBodys = new JSONObject(bodys);
        String result = ServerJsonUtil.postSignedJson(url, jsonParams, jsonBodys);
        Log.d(TAG, "folderTool: the result json -> " + result);
        return BaseResponseInfo.decodeBaseResponseInfo(result);
    }

    /**
     * Same steps as fetchBaseResponse, differing only in the log label.
     */
    public static BaseResponseInfo requestCreateFolder(String url, Map params, Map bodys) {
        JSONObject jsonParams = new JSONObject(params);
        JSONObject jsonBodys = new JSONObject(bodys);
        String result = ServerJsonUtil.postSignedJson(url, jsonParams, jsonBodys);
        Log.d(TAG, "createFolder: the result json -> " + result);
        return BaseResponseInfo.decodeBaseResponseInfo(result);
    }
}
