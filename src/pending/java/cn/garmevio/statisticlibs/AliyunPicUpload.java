/*
 * Uploads a picture to Aliyun OSS with short-lived credentials handed out by a server, then
 * reports the stored file's URL back. upload first posts a signed request through NetCore2 in
 * requestUploadData. requestUploadInfo parses the reply into an UploadInfo, which upload keeps in
 * the uploadInfo field, where fetchFederationToken reads it to build the OSS credential. The bytes
 * are then put under the bucket and file name from that reply, and on success reportUpload sends a
 * second signed request carrying the file URL. Both requests use the same envelope layout, and
 * failures are caught and printed, so callers see only a null path.
 */
package cn.garmevio.statisticlibs;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.NetCore2;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class AliyunPicUpload extends AbsAliyunBase {
    /**
     * Set by each upload call and read by fetchFederationToken; an instance keeps only the latest
     * reply, so uploads on one instance share this state.
     */
    private UploadInfo uploadInfo;

    /**
     * Returns null until an upload has stored a reply; otherwise the key id, secret, security
     * token and expiry come straight from that reply.
     */
    @Override
    protected OSSFederationToken fetchFederationToken() {
        if (uploadInfo != null) {
            return new OSSFederationToken(uploadInfo.accessKeyId, uploadInfo.accessKeySecret, uploadInfo.securityToken, uploadInfo.expireIn);
        }
        return null;
    }

    /**
     * Returns uploadInfo.fileUrl only after putObject succeeds. It returns null when bytes is
     * null, the reply has no fileUrl, no client is available, or the put fails.
     */
    public String upload(Context context, String url, PhotoStat.Data data, byte[] bytes) {
        String path = null;

        try {
            if (bytes != null) {
                // The user id goes in as the version argument and the literal "0" as the url
                // argument, which becomes the request's user_id param.
                uploadInfo = requestUploadInfo(data.userId, "0", data);
                if (uploadInfo != null && uploadInfo.fileUrl != null) {
                    OSSClient oss = getClient(context);
                    if (oss != null) {
                        String ossFileName = uploadInfo.fileName;
                        PutObjectRequest put = new PutObjectRequest(uploadInfo.bucketName, ossFileName, bytes);
                        try {
                            PutObjectResult putResult = oss.putObject(put);
                            // path is set before reportUpload runs, and reportUpload catches its
                            // own errors, so a failed report still returns the uploaded URL.
                            path = uploadInfo.fileUrl;
                            reportUpload(data.userId, url, data, path);
                            Log.d("path", path);
                            Log.d("PutObject", "UploadSuccess");
                            Log.d("ETag", putResult.getETag());
                            Log.d("RequestId", putResult.getRequestId());
                        } catch (ClientException e) {
                            e.printStackTrace();
                        } catch (ServiceException e) {
                            Log.e("RequestId", e.getRequestId());
                            Log.e("ErrorCode", e.getErrorCode());
                            Log.e("HostId", e.getHostId());
                            Log.e("RawMessage", e.getRawMessage());
                        }
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return path;
    }

    /**
     * Builds the same envelope as requestUploadData. Here param holds user_id (taken from url and
     * left out when null), the device model and the media URL. The envelope is posted with
     * data.appVersion as the first httpPost argument, and the reply is ignored.
     */
    private void reportUpload(String version, String url, PhotoStat.Data data, String path) {
        try {
            JSONObject req = new JSONObject();

            JSONObject param = new JSONObject();
            if (url != null) {
                param.put("user_id", url);
            }
            param.put("mobile_type", Build.MODEL);
            param.put("media_url", path);
            // sign code is a trimmed MD5 of the salted param JSON
            String sign = CommonUtils.digest("MD5", "<sign_salt_prefix>" + param.toString() + "<sign_salt_suffix>");
            // Keeps the text from index 5 up to eight characters before the end; for a
            // 32-character digest that is characters 5 through 23, 19 in all. A digest shorter
            // than 13 characters makes substring throw, and the outer catch then skips the
            // request.
            sign = sign.substring(5, sign.length() - 8);

            req.put("param", param);
            req.put("sign_code", sign);
            req.put("version", version);
            req.put("os_type", "android");
            // ctime is the current time in milliseconds since the epoch.
            req.put("ctime", System.currentTimeMillis());
            req.put("is_enc", 0);
            req.put("app_name", data.sessionId);
            req.put("imei", data.imei);

            HashMap<String, String> gpm = new HashMap<String, String>();
            // The whole envelope travels as one form field named req, URL-encoded with the
            // platform default charset by this single-argument encode.
            gpm.put("req", URLEncoder.encode(req.toString()));
            NetCore2 nc = new NetCore2();
            nc.httpPost(data.appVersion, gpm, null);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Asks the server for upload credentials for a jpg file, posting with data.channel as the
     * first httpPost argument. It returns the raw reply body, or null if nothing came back or any
     * step threw.
     */
    private byte[] requestUploadData(String version, String url, PhotoStat.Data data) {
        byte[] ret = null;
        try {
            JSONObject req = new JSONObject();

            JSONObject param = new JSONObject();
            param.put("user_id", url);
            param.put("file_ext", "jpg");
            // sign code is a trimmed MD5 of the salted param JSON
            String sign = CommonUtils.digest("MD5", "<sign_salt_prefix>" + param.toString() + "<sign_salt_suffix>");
            sign = sign.substring(5, sign.length() - 8);

            req.put("param", param);
            req.put("sign_code", sign);
            req.put("version", version);
            req.put("os_type", "android");
            req.put("ctime", System.currentTimeMillis());
            req.put("is_enc", 0);
            req.put("app_name", data.sessionId);
            req.put("imei", data.imei);

            HashMap<String, String> gpm = new HashMap<String, String>();
            gpm.put("req", URLEncoder.encode(req.toString()));
            NetCore2 nc = new NetCore2();
            NetCore2.NetMsg msg = nc.httpPost(data.channel, gpm, null);
            if (msg != null) {
                ret = msg.data;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return ret;
    }

    /**
     * Always returns a new UploadInfo, even when no reply arrived or parsing threw, so a failed
     * request shows up as whatever fields parseBody managed to set rather than as null.
     */
    private UploadInfo requestUploadInfo(String version, String url, PhotoStat.Data data) {
        UploadInfo result = new UploadInfo();
        try {
            byte[] bytes = requestUploadData(version, url, data);
            if (bytes != null) {
                // The reply bytes are decoded with the platform default charset before parsing.
                String errString = new String(bytes);
                result.parseBody(errString);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }
}
