/*
 * Decodes a JSON response carrying an access key pair, a security token, a bucket name, an expiry,
 * two endpoints and two lists of file base names. decodeAliyunInfo requires outer code 200 and
 * copies ret_code, ret_msg and ret_notice from data into the base fields. It fills the other
 * fields only when ret_code is 0 and ret_data exists. Any other outer code yields an object with
 * just that code, and any parse failure yields null.
 */
package cn.garmevio.api.jane.login.entity;

import cn.garmevio.api.jane.v1.BaseResponseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AliyunInfo extends BaseResponseInfo {
    /**
     * JSON key names used by decodeAliyunInfo: the first three are read from data and the rest
     * from ret_data.
     */
    public static final class AliyunEntry {
        public static final String CODE = "ret_code";
        public static final String MSG = "ret_msg";
        public static final String NOTICE = "ret_notice";
        public static final String ACCESS_KEY_ID = "access_key_id";
        public static final String ACCESS_KEY_SECRET = "access_key_secret";
        public static final String SECURITY_TOKEN = "security_token";
        public static final String BUCKET_NAME = "bucket_name";
        public static final String EXPIRE_IN = "expire_in";
        public static final String END_POINT = "endpoint";
        public static final String IMG_END_POINT = "img_endpoint";
        public static final String FILE_BASE_NAME_LIST = "file_base_name_arr";
        public static final String FILE_BASE_NAME_URL_LIST = "file_base_name_url_arr";
    }

    public String mAccessKeyId;
    public String mAccessKeySecret;
    public String mSecurityToken;
    public String mBucketName;
    public String mExpireIn;
    public String mEndPoint;
    public String mImgEndPoint;
    /**
     * Both lists stay null unless the success payload was decoded. When it was, they hold the
     * array entries in their original order and may be empty.
     */
    public List<String> mFileBaseNameList;
    public List<String> mFileBaseNameUrlList;

    public static AliyunInfo decodeAliyunInfo(String src) {
        AliyunInfo out = null;
        try {
            JSONObject json = new JSONObject(src);
            int code = json.getInt("code");
            // With outer code 200, mCode ends up holding the inner ret_code, so success shows up
            // as 0 rather than 200.
            if (code == 200) {
                json = json.getJSONObject("data");
                out = new AliyunInfo();
                code = json.getInt(AliyunEntry.CODE);
                out.mCode = code;
                out.mMsg = json.getString(AliyunEntry.MSG);
                out.mNotice = json.getString(AliyunEntry.NOTICE);
                // Every ret_data key read below is required. One missing key throws, and the catch
                // turns the whole result into null rather than a partly filled object.
                if (code == 0 && json.has("ret_data")) {
                    json = json.getJSONObject("ret_data");
                    out.mAccessKeyId = json.getString(AliyunEntry.ACCESS_KEY_ID);
                    out.mAccessKeySecret = json.getString(AliyunEntry.ACCESS_KEY_SECRET);
                    out.mSecurityToken = json.getString(AliyunEntry.SECURITY_TOKEN);
                    out.mBucketName = json.getString(AliyunEntry.BUCKET_NAME);
                    out.mExpireIn = json.getString(AliyunEntry.EXPIRE_IN);
                    out.mEndPoint = json.getString(AliyunEntry.END_POINT);
                    out.mImgEndPoint = json.getString(AliyunEntry.IMG_END_POINT);
                    JSONArray arrays = json.getJSONArray(AliyunEntry.FILE_BASE_NAME_LIST);
                    out.mFileBaseNameList = new ArrayList<>();
                    for (int i = 0; i < arrays.length(); i++) {
                        // The cast fails for an element that is not a string, such as a number,
                        // and that also ends in a null result.
                        out.mFileBaseNameList.add((String) arrays.get(i));
                    }
                    arrays = json.getJSONArray(AliyunEntry.FILE_BASE_NAME_URL_LIST);
                    out.mFileBaseNameUrlList = new ArrayList<>();
                    for (int i = 0; i < arrays.length(); i++) {
                        out.mFileBaseNameUrlList.add((String) arrays.get(i));
                    }
                }
            } else {
                // For example, outer code 500 gives an object with mCode 500 and every other field
                // null.
                out = new AliyunInfo();
                out.mCode = json.getInt("code");
            }
        } catch (Throwable e) {
            out = null;
            e.printStackTrace();
        }

        return out;
    }
}
