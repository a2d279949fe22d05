package cn.garmevio.loginlibs.info;

/**
 * 上传凭证：上传地址上带的 identify、expire、access_key 与 access_token。
 */
public class UploadToken {
    public String identify;
    public String expire;
    public String accessKey;
    public String accessToken;
}
