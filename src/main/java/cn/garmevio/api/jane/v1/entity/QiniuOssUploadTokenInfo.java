/*
 * Parses the server response that carries a file-upload token. fromJson checks the outer code and
 * copies ret_code, ret_msg and ret_notice from data. Only when ret_code is 0 and ret_data exists
 * does it copy up to four optional strings, using the key names held in QiniuOssUploadTokenEntry.
 */
package cn.garmevio.api.jane.v1.entity;

import cn.garmevio.api.jane.v1.BaseResponseInfo;

import org.json.JSONObject;

/**
 * Description:获取上传文件七牛token服务结果
 */
public class QiniuOssUploadTokenInfo extends BaseResponseInfo {

    /**
     * 七牛token
     */
    public String uploadToken;

    /**
     * 文件前缀
     */
    public String prefix;

    /**
     * 七牛oss存储路径前缀
     */
    public String urlPrefix;

    /**
     * 文件存储key
     */
    public String key;

    /**
     * 将json字符串转换成对象
     *
     * @param jsonString json字符串
     * @return 七牛oss上传访问口令
     */
    public static QiniuOssUploadTokenInfo fromJson(String jsonString) {
        QiniuOssUploadTokenInfo ret = null;
        try {
            JSONObject rootObj = new JSONObject(jsonString);
            int code = rootObj.getInt("code");
            // A non-200 code skips data entirely; the else branch keeps only that code.
            if (code == 200) {
                JSONObject dataObj = rootObj.getJSONObject("data");
                ret = new QiniuOssUploadTokenInfo();
                ret.mCode = dataObj.getInt("ret_code");
                ret.mMsg = dataObj.getString("ret_msg");
                ret.mNotice = dataObj.getString("ret_notice");
                // With a nonzero ret_code, or no ret_data, the object keeps just the envelope
                // fields and all four token fields stay null.
                if (ret.mCode == 0 && dataObj.has("ret_data")) {
                    JSONObject cataDataObj = dataObj.getJSONObject("ret_data");
                    // Each token field is optional: an absent key leaves the field null rather
                    // than failing. This differs from the envelope keys above, whose absence makes
                    // the result null.
                    if (cataDataObj.has(QiniuOssUploadTokenEntry.KEY_UPLOAD_TOKEN)) {
                        ret.uploadToken = cataDataObj.getString(QiniuOssUploadTokenEntry.KEY_UPLOAD_TOKEN);
                    }

                    if (cataDataObj.has(QiniuOssUploadTokenEntry.KEY_PREFIX)) {
                        ret.prefix = cataDataObj.getString(QiniuOssUploadTokenEntry.KEY_PREFIX);
                    }

                    if (cataDataObj.has(QiniuOssUploadTokenEntry.KEY_URL_PREFIX)) {
                        ret.urlPrefix = cataDataObj.getString(QiniuOssUploadTokenEntry.KEY_URL_PREFIX);
                    }

                    if (cataDataObj.has(QiniuOssUploadTokenEntry.KEY_KEY)) {
                        ret.key = cataDataObj.getString(QiniuOssUploadTokenEntry.KEY_KEY);
                    }
                }
            } else {
                ret = new QiniuOssUploadTokenInfo();
                ret.mCode = rootObj.getInt("code");
            }
        } catch (Throwable e) {
            // Any failure, such as malformed text or a missing envelope key, returns null rather
            // than a partial object.
            ret = null;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 字段名
     */
    public final static class QiniuOssUploadTokenEntry {

        /**
         * These names are the keys read from ret_data; changing one changes what fromJson looks
         * for.
         */
        public static final String KEY_UPLOAD_TOKEN = "upload_token";
        public static final String KEY_PREFIX = "prefix";
        public static final String KEY_URL_PREFIX = "url_prefix";
        public static final String KEY_KEY = "key";
    }
}
