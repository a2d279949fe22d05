/*
 * Uploads local image and video files to Alibaba Cloud OSS. Each upload first asks
 * ServiceUtils.fetchAliyunInfo for federation credentials, sending the file extension with the
 * request. Each upload that gets complete credentials builds its own OSSClient, derives an object
 * key and hands the put to PutObjectSamples, which either returns a result or reports through an
 * UploadCallback. The batch methods work on a caller-owned MultiUploadData: each photo's url field
 * is filled in as it succeeds, and the caller's cancelled flag is polled between steps. Outcome
 * records are built as JSON for ServiceUtils.logAliyunStatus, and buildCachePath maps a remote URL
 * to a local cache file so copyToCache can keep a copy of an uploaded file.
 */
package com.velrivex.common.aliyun;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.Constant;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static methods and nested types live here, with no instance state; calls share nothing but
 * the MultiUploadData and listeners the caller passes in.
 */
public class AliyunUploadManager {
    /**
     * Callback for uploadFile. onProgress receives bytes sent and total bytes from the OSS
     * progress callback. onSuccess receives the URL from the credential response, not anything
     * read from the upload result. onFailure carries no detail.
     */
    public static interface UploadListener {
        public void onProgress(long uploadedSize, long totalSize);
        public void onSuccess(String result);
        public void onFailure();
    }

    /**
     * Callback for the batch methods, where onProgress counts files, not bytes. The sequential
     * method passes the 1-based index of the last uploaded photo; the concurrent one passes how
     * many photos now have a url.
     */
    public static interface MutliUploadListener {
        public void onProgress(long uploadSuccessIndex, long total);
        public void onSuccess();
        public void onFailure();
    }

    /**
     * Caller-owned state for one batch; the upload methods write each uploaded photo's url back
     * into photos, so the list doubles as the result.
     */
    public static class MultiUploadData {
        public ArrayList<PageDataInfo.AliyunUploadPhotoResultInfo> photos;

        /**
         * Set by the caller to stop a batch; both batch methods stop scheduling new files once it
         * is true and skip the listener calls guarded by it.
         */
        public boolean cancelled = false;
        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        /**
         * Used only by uploadBatchConcurrent, under the OSSClient lock: reset to false at the
         * start and set true when all tasks are cancelled, so the cancel sweep and the failure
         * report each happen at most once per batch.
         */
        public boolean aborted = false;
    }

    /**
     * Plain upload with up_type 0; see uploadPhotoWithType for the result rules.
     */
    public static PageDataInfo.AliyunUploadPhotoResultInfo uploadPhoto(String pathName){
        return uploadPhotoWithType(pathName, false);
    }

    /**
     * Uploads one file on the calling thread and returns a result in two cases: a result with code
     * 10 when the path is empty, or a result carrying aliyunInfo.url when the put succeeds.
     * Incomplete credentials or a failed upload return null, so callers must check for null.
     * needRemoveToCacheDir only changes the up_type value (1 or 0) sent with the credential
     * request.
     */
    public static PageDataInfo.AliyunUploadPhotoResultInfo uploadPhotoWithType(String pathName, boolean needRemoveToCacheDir){
        PageDataInfo.AliyunUploadPhotoResultInfo ret = null;

        if (TextUtils.isEmpty(pathName)){
            ret = new PageDataInfo.AliyunUploadPhotoResultInfo();
            ret.code = 10;
        }
        else{
            // The extension is everything after the last dot, lowercased; with no dot lastIndexOf
            // gives -1 and the whole path is taken. Example: "/sdcard/a.PNG" gives "png", while
            // "/sdcard/a.bmp" gives "bmp" and falls back to "jpg" below.
            String fileExt = pathName.substring(pathName.lastIndexOf(".") + 1, pathName.length()).toLowerCase();
            if (!fileExt.equals("jpg") && !fileExt.equals("jpeg") && !fileExt.equals("png") && !fileExt.equals("gif")) {
                fileExt = "jpg";
            }
            JSONObject json = new JSONObject();
            try {
                json.put("file_ext", fileExt);
                json.put("up_type", needRemoveToCacheDir ? 1 : 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Key id, secret, token and bucket must all be non-empty; otherwise the method returns
            // null with nothing logged.
            final PageDataInfo.AliyunInfo aliyunInfo =  ServiceUtils.fetchAliyunInfo(json);
            if (null != aliyunInfo && !TextUtils.isEmpty(aliyunInfo.accessKeyId)
                    && !TextUtils.isEmpty(aliyunInfo.accessKeySecret)
                    && !TextUtils.isEmpty(aliyunInfo.securityToken)
                    && !TextUtils.isEmpty(aliyunInfo.bucketName)) {
                OSSFederationCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
                    @Override
                    public OSSFederationToken getFederationToken() {
                        // current time in seconds since Epoch
                        String contemporaryTime = "" + System.currentTimeMillis()/1000;
                        return new OSSFederationToken(aliyunInfo.accessKeyId, aliyunInfo.accessKeySecret, aliyunInfo.securityToken, contemporaryTime);
                    }
                };
                ClientConfiguration conf = new ClientConfiguration();
                conf.setConnectionTimeout(15 * 1000); // 连接超时
                conf.setSocketTimeout(15 * 1000); // socket超时
                conf.setMaxConcurrentRequest(5); // 最大并发请求数
                conf.setMaxErrorRetry(2); // 失败后最大重试次数
                // OSSLog.enableLog is a static switch, turned on again by every call.
                OSSLog.enableLog();
                // A new client is built per call, bound to the application context and to this
                // call's credentials; nothing is kept between uploads.
                OSSClient oss = new OSSClient(CommunityLayout.appContext.getApplicationContext(), aliyunInfo.endpoint, credentialProvider, conf);

                String filePath = null;
                String objectKey = aliyunInfo.objectKey;

                // Without a server key, one is made from the local time to the second, a random
                // 0–9999 number that is not zero-padded, and the original extension with its dot.
                // Example: time string T and number 42 for "x.png" give T + "42.png".
                if (TextUtils.isEmpty(objectKey)) {
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                    String time = df.format(new Date());// new Date()为获取当前系统时间
                    String name = String.format(Locale.CHINA, "%d", (int)(Math.random() * 10000));
                    if (pathName.lastIndexOf(".") != -1) {
                        objectKey = time + name + pathName.substring(pathName.lastIndexOf("."), pathName.length());
                    }
                    else{
                        objectKey = time + name;
                    }
                }
                filePath = pathName;

                // upload() returns statistics whose success flag decides the return value and
                // whose messages feed the log record.
                PutObjectSamples samples = new PutObjectSamples(oss, aliyunInfo.bucketName, objectKey, filePath);
                PutObjectSamples.AliyunUploadStatisInfo statisInfo = samples.upload();

                // Every attempt is logged: state 1 for success and 2 for failure. On failure,
                // common holds the client and service messages joined by a space.
                JSONObject logObj = new JSONObject();
                try {
                    logObj.put("state", statisInfo.success ? 1 : 2);
                    logObj.put("url", aliyunInfo.url);
                    logObj.put("user_id", Configure.getUid());
                    logObj.put("token", aliyunInfo.securityToken);
                    logObj.put("request_id", statisInfo.success ? statisInfo.requestId : "no request_id when upload failed");
                    logObj.put("common", statisInfo.success ? "success" : statisInfo.clientMessage + " " + statisInfo.serviceMessage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ServiceUtils.logAliyunStatus(logObj);

                // The address returned is aliyunInfo.url from the credential response; the object
                // key is not reported.
                if (statisInfo.success){
                    ret = new PageDataInfo.AliyunUploadPhotoResultInfo();
                    ret.url = aliyunInfo.url;
                }
            }
        }

        return ret;
    }

    /**
     * Best-effort copy of a local file into the cache slot for its remote URL. Empty inputs do
     * nothing, and any copy error is printed and swallowed.
     */
    public static void copyToCache(String pathName, String url, boolean isVideo){
        if (!TextUtils.isEmpty(pathName) && !TextUtils.isEmpty(url)){
            try{
                Utils.copyFile(pathName, buildCachePath(url, isVideo));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 本地缓存文件路径
    protected static String buildCachePath(String url, boolean isVideo) {
        // Returns null for a null url. Otherwise it makes sure the cache directory exists and
        // appends a file name derived from the url. The mkdirs result is ignored, so a failure
        // only shows when the copy throws.
        String dirPath = null;
        String imgPath = null;
        if (url != null) {
            dirPath = Utils.getExternalStoragePath() + (isVideo ? Constant.localPageVideoCacheDir : Constant.imageCacheDir);
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String fileName = null;
            if (isVideo){
                // Videos use the hex MD5 of the whole url, so the name does not depend on which
                // characters the url contains.
                fileName = "/" + Utils.md5Hex(url);
            }
            else{
                int index = url.lastIndexOf('/');
                String postfix = "";
                if (index==-1){
                    // With no slash the whole url is used with no separator, so the name runs
                    // straight onto the directory path.
                    postfix = url;
                }
                else{
                    postfix = url.substring(index);
                }
                postfix = postfix.replace("?", "");
                postfix = postfix.replace("&", "");
                postfix = postfix.replace("=", "");
                postfix = postfix.replace(".", "");
                postfix = postfix.replace(":", "");
                // Adds the hash so urls whose stripped segments are equal but that differ
                // elsewhere usually get different names.
                postfix += "" + url.hashCode();
                fileName = postfix;
            }
            imgPath = dirPath + fileName + (isVideo ? ".cmp4" : ".img");
        }
        return imgPath;
    }

    /**
     * Asynchronous single-file upload. An empty path or incomplete credentials call onFailure on
     * the calling thread; otherwise the listener is driven by the UploadCallback. Unlike
     * uploadPhotoWithType it accepts mp4, sends no up_type, passes the server's expiration to the
     * token and sends no status log.
     */
    public static void uploadFile(String pathName, final UploadListener listener){
        // Here allUploaded only means the path is usable.
        boolean allUploaded = true;
        if (TextUtils.isEmpty(pathName)){
            allUploaded = false;
        }

        if (allUploaded){
            String fileExt = pathName.substring(pathName.lastIndexOf(".") + 1, pathName.length()).toLowerCase();
            if (!fileExt.equals("jpg") && !fileExt.equals("jpeg") && !fileExt.equals("png") && !fileExt.equals("gif") && !fileExt.equals("mp4")) {
                fileExt = "jpg";
            }
            JSONObject json = new JSONObject();
            try {
                json.put("file_ext", fileExt);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The credential fetch still runs on the calling thread before anything becomes
            // asynchronous.
            final PageDataInfo.AliyunInfo aliyunInfo =  ServiceUtils.fetchAliyunInfo(json);
            if (null != aliyunInfo && !TextUtils.isEmpty(aliyunInfo.accessKeyId)
            && !TextUtils.isEmpty(aliyunInfo.accessKeySecret)
            && !TextUtils.isEmpty(aliyunInfo.securityToken)
            && !TextUtils.isEmpty(aliyunInfo.bucketName)){
                {
                    OSSFederationCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
                        @Override
                        public OSSFederationToken getFederationToken() {
                            return new OSSFederationToken(aliyunInfo.accessKeyId, aliyunInfo.accessKeySecret, aliyunInfo.securityToken, aliyunInfo.expiration);
                        }
                    };
                    ClientConfiguration conf = new ClientConfiguration();
                    conf.setConnectionTimeout(15 * 1000); // 连接超时
                    conf.setSocketTimeout(15 * 1000); // socket超时
                    conf.setMaxConcurrentRequest(5); // 最大并发请求数
                    conf.setMaxErrorRetry(2); // 失败后最大重试次数
                    OSSLog.enableLog();
                    OSSClient oss = new OSSClient(CommunityLayout.appContext.getApplicationContext(), aliyunInfo.endpoint, credentialProvider, conf);

                    String filePath = null;
                    // Same key rule as uploadPhotoWithType: the server key if present, else time
                    // plus random number plus extension.
                    String objectKey = aliyunInfo.objectKey;

                    if (TextUtils.isEmpty(objectKey)) {
                        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                        String time = df.format(new Date());// new Date()为获取当前系统时间
                        String name = String.format(Locale.CHINA, "%d", (int)(Math.random() * 10000));
                        if (pathName.lastIndexOf(".") != -1) {
                            objectKey = time + name + pathName.substring(pathName.lastIndexOf("."), pathName.length());
                        }
                        else{
                            objectKey = time + name;
                        }
                    }

                    filePath = pathName;

                    PutObjectSamples samples = new PutObjectSamples(oss, aliyunInfo.bucketName, objectKey, filePath);
                    // Callbacks run on whatever thread PutObjectSamples invokes them on, so the
                    // listener must not assume the UI thread.
                    samples.asyncUpload(new UploadCallback<PutObjectRequest, PutObjectResult>() {
                        @Override
                        public void onProgress(PutObjectSamples samples, PutObjectRequest request, long currentSize, long totalSize) {
                            if (null != listener){
                                listener.onProgress(currentSize, totalSize);
                            }
                        }

                        @Override
                        public void onSuccess(PutObjectSamples samples, PutObjectRequest request, PutObjectResult result) {
                            // Success reports the URL from the credential response; the
                            // PutObjectResult is not inspected.
                            String alyPath = aliyunInfo.url;
                            if (null != listener){
                                listener.onSuccess(alyPath);
                            }
                        }

                        @Override
                        public void onFailure(PutObjectSamples samples, PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                            if (null != listener){
                                listener.onFailure();
                            }
                        }
                    });
                }
            }
            else{
                if (null != listener){
                    listener.onFailure();
                }
            }
        }
        else{
            if (null != listener){
                listener.onFailure();
            }
        }
    }

    /**
     * Uploads photos one at a time on the calling thread and stops at the first failure. A single
     * credential request, made with the first photo's extension, must supply an object key and a
     * file URL for every photo; photo i uses objectKeys[i] and fileUrls[i]. Photos whose url
     * already starts with "http" are skipped, so a retry resumes where a failed run stopped.
     */
    public static void uploadBatchSequential(final MultiUploadData data, final MutliUploadListener listener){
        final ArrayList<PageDataInfo.AliyunUploadPhotoResultInfo> photos = data.photos;

        boolean allUploaded = true;
        // A null or empty list reports onFailure even if the batch was cancelled.
        if (photos == null || photos.size() <= 0) {
            allUploaded = false;
        }

        if (allUploaded) {
            int needUploadPhotoCount = photos.size();

            // Only the first photo's extension is sent; each photo gets its own extension later
            // when its key is built.
            String fileExt = photos.get(0).path.substring(photos.get(0).path.lastIndexOf(".") + 1, photos.get(0).path.length()).toLowerCase();
            if (!fileExt.equals("jpg") && !fileExt.equals("jpeg") && !fileExt.equals("png") && !fileExt.equals("gif") && !fileExt.equals("mp4")) {
                fileExt = "jpg";
            }
            JSONObject json = new JSONObject();
            try {
                json.put("file_ext", fileExt);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final PageDataInfo.AliyunInfo aliyunInfo = ServiceUtils.fetchAliyunInfo(json);
            // The key and URL lists must be long enough for every photo because they are indexed
            // by photo position, skipped photos included.
            if (null != aliyunInfo && !TextUtils.isEmpty(aliyunInfo.accessKeyId)
                    && !TextUtils.isEmpty(aliyunInfo.accessKeySecret)
                    && !TextUtils.isEmpty(aliyunInfo.securityToken)
                    && !TextUtils.isEmpty(aliyunInfo.bucketName)
                    && aliyunInfo.objectKeys.size() >= needUploadPhotoCount
                    && aliyunInfo.fileUrls.size() >= needUploadPhotoCount) {
                OSSFederationCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
                    @Override
                    public OSSFederationToken getFederationToken() {
                        return new OSSFederationToken(aliyunInfo.accessKeyId, aliyunInfo.accessKeySecret, aliyunInfo.securityToken, aliyunInfo.expiration);
                    }
                };
                ClientConfiguration conf = new ClientConfiguration();
                conf.setConnectionTimeout(15 * 1000); // 连接超时
                conf.setSocketTimeout(15 * 1000); // socket超时
                conf.setMaxConcurrentRequest(5); // 最大并发请求数
                conf.setMaxErrorRetry(2); // 失败后最大重试次数
                OSSLog.enableLog();
                OSSClient oss = new OSSClient(CommunityLayout.appContext.getApplicationContext(), aliyunInfo.endpoint, credentialProvider, conf);

                // Set on the first failed put; decides between onFailure and onSuccess after the
                // loop.
                boolean taskCancelled = false;
                // Log records are collected here and sent only after the listener has been told
                // the outcome.
                final ArrayList<JSONObject> resultList = new ArrayList<JSONObject>();
                for (int i=0; i<needUploadPhotoCount; ++i) {
                    // Cancellation is checked before each photo and after each put; a put already
                    // running is not interrupted.
                    if (data.cancelled){
                        break;
                    }
                    if (TextUtils.isEmpty(photos.get(i).url)|| !photos.get(i).url.startsWith("http")) {
                        String filePath = null;

                        String originFileName = photos.get(i).path;
                        // The extension keeps its dot and is lowercased; unsupported or missing
                        // ones become ".jpg". Example: "/a/b.MP4" gives ".mp4", and "/a/b" gives
                        // "" and then ".jpg".
                        String extString = originFileName.lastIndexOf(".") != -1 ? originFileName.substring(originFileName.lastIndexOf("."), originFileName.length()).toLowerCase() : "";
                        if (!extString.equals(".jpg") && !extString.equals(".jpeg") && !extString.equals(".png") && !extString.equals(".gif") && !extString.equals(".mp4")) {
                            extString = ".jpg";
                        }
                        // The server key gets the local extension appended; the stored url gets
                        // the same suffix on success, so key and url match.
                        String objectKey = aliyunInfo.objectKeys.get(i) + extString;

                        if (TextUtils.isEmpty(objectKey)) {
                            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                            String time = df.format(new Date());// new Date()为获取当前系统时间
                            String name = String.format(Locale.CHINA, "%d", (int)(Math.random() * 10000));
                            if (originFileName.lastIndexOf(".") != -1) {
                                objectKey = time + name + extString;
                            }
                            else{
                                objectKey = time + name;
                            }
                        }
                        filePath = originFileName;

                        PutObjectSamples samples = new PutObjectSamples(oss, aliyunInfo.bucketName, objectKey, filePath);
                        PutObjectSamples.AliyunUploadStatisInfo statisInfo = samples.upload();

                        JSONObject logObj = new JSONObject();
                        try {
                            logObj.put("state", statisInfo.success ? 1 : 2);
                            logObj.put("url", aliyunInfo.url);
                            logObj.put("user_id", Configure.getUid());
                            logObj.put("token", aliyunInfo.securityToken);
                            logObj.put("request_id", statisInfo.success ? statisInfo.requestId : "no request_id when upload failed");
                            logObj.put("common", statisInfo.success ? "success" : statisInfo.clientMessage + " " + statisInfo.serviceMessage);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        resultList.add(logObj);

                        // After a cancel, this put's outcome is neither stored in the photo nor
                        // reported; the check at the top of the next iteration then breaks out.
                        if (!data.cancelled) {
                            if (statisInfo.success == false) {
                                Log.v("aliyunuploadtag", "index failure--->" + i);
                                taskCancelled = true;
                                break;
                            } else {
                                // Progress uses the loop index, so skipped photos count too. With
                                // three photos where the first was already uploaded, the listener
                                // sees 2 of 3 and then 3 of 3.
                                photos.get(i).url = aliyunInfo.fileUrls.get(i) + extString;
                                if (null != listener) {
                                    listener.onProgress(i+1, needUploadPhotoCount);
                                }
                                Log.v("aliyunuploadtag", "index success--->" + i);
                            }
                        }
                    }
                }
                // A cancelled batch gets no final callback. Otherwise onSuccess means each photo
                // was either uploaded in this run or skipped as already uploaded.
                if (!data.cancelled && null != listener) {
                    if (taskCancelled) {
                        listener.onFailure();
                    }
                    else{
                        listener.onSuccess();
                    }
                }

                // Records are sent even for a cancelled batch, one per photo whose put ran.
                int count = resultList.size();
                for (int i=0; i<count; ++i){
                    ServiceUtils.logAliyunStatus(resultList.get(i));
                }
            }
            else {
                // A credential failure is reported only when the caller has not cancelled.
                if (null != listener  && !data.cancelled) {
                    listener.onFailure();
                }
            }
        }
        else{
            if (null != listener){
                listener.onFailure();
            }
        }
    }

    /**
     * Starts one asynchronous put per pending photo and returns. Results arrive through callbacks
     * that share resultList, taskList, data.aborted and the photos' url fields, all guarded by
     * synchronized(oss). The first failure cancels every registered task and reports onFailure,
     * and onSuccess comes from the callback that finds every photo with a url.
     */
    public static void uploadBatchConcurrent(final MultiUploadData data, final MutliUploadListener listener){
        final ArrayList<PageDataInfo.AliyunUploadPhotoResultInfo> photos = data.photos;

        if (photos == null || photos.size() <= 0) {
            if (null != listener){
                listener.onFailure();
            }
            return;
        }

        boolean allUploaded = true;
        // This shortcut treats any non-empty url as done, while the loop below re-uploads urls
        // that do not start with "http". Such a photo is re-sent only when another photo still
        // needs uploading.
        for (PageDataInfo.AliyunUploadPhotoResultInfo weiboPhoto : photos) {
            if (TextUtils.isEmpty(weiboPhoto.url)) {
                allUploaded = false;
                break;
            }
        }

        if (allUploaded){
            // With nothing pending, success is reported at once, without requesting credentials.
            if (null != listener){
                listener.onSuccess();
            }
        }
        else {
            int needUploadPhotoCount = photos.size();

            String fileExt = photos.get(0).path.substring(photos.get(0).path.lastIndexOf(".") + 1, photos.get(0).path.length()).toLowerCase();
            if (!fileExt.equals("jpg") && !fileExt.equals("jpeg") && !fileExt.equals("png") && !fileExt.equals("gif") && !fileExt.equals("mp4")) {
                fileExt = "jpg";
            }
            JSONObject json = new JSONObject();
            try {
                json.put("file_ext", fileExt);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final PageDataInfo.AliyunInfo aliyunInfo = ServiceUtils.fetchAliyunInfo(json);
            if (null != aliyunInfo && !TextUtils.isEmpty(aliyunInfo.accessKeyId)
                    && !TextUtils.isEmpty(aliyunInfo.accessKeySecret)
                    && !TextUtils.isEmpty(aliyunInfo.securityToken)
                    && !TextUtils.isEmpty(aliyunInfo.bucketName)
                    && aliyunInfo.objectKeys.size() >= needUploadPhotoCount
                    && aliyunInfo.fileUrls.size() >= needUploadPhotoCount) {
                OSSFederationCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
                    @Override
                    public OSSFederationToken getFederationToken() {
                        return new OSSFederationToken(aliyunInfo.accessKeyId, aliyunInfo.accessKeySecret, aliyunInfo.securityToken, aliyunInfo.expiration);
                    }
                };
                ClientConfiguration conf = new ClientConfiguration();
                conf.setConnectionTimeout(60 * 1000); // 连接超时
                conf.setSocketTimeout(60 * 1000); // socket超时
                conf.setMaxConcurrentRequest(5); // 最大并发请求数
                conf.setMaxErrorRetry(2); // 失败后最大重试次数
                OSSLog.enableLog();
                // The client is also the lock for all state shared by the callbacks and by task
                // registration below, which is why it is final and shared by every task.
                final OSSClient oss = new OSSClient(CommunityLayout.appContext.getApplicationContext(), aliyunInfo.endpoint, credentialProvider, conf);

                // Filled by callbacks and sent only when onFailure or onSuccess is delivered, so a
                // cancelled batch never sends its records.
                final ArrayList<JSONObject> resultList = new ArrayList<JSONObject>();

                // Every started task is kept so that the first failure or a noticed cancellation
                // can cancel the rest.
                final ArrayList<OSSAsyncTask> taskList = new ArrayList<OSSAsyncTask>();
                // Reset so that a MultiUploadData reused after an aborted run can upload again.
                data.aborted = false;
                for (int i=0; i<needUploadPhotoCount; ++i) {
                    // This only stops scheduling; tasks already started are cancelled later from a
                    // callback.
                    if (data.cancelled){
                        break;
                    }
                    if (TextUtils.isEmpty(photos.get(i).url)|| !photos.get(i).url.startsWith("http")) {
                        String filePath = null;

                        String originFileName = photos.get(i).path;
                        String extString = originFileName.lastIndexOf(".") != -1 ? originFileName.substring(originFileName.lastIndexOf("."), originFileName.length()).toLowerCase() : "";
                        if (!extString.equals(".jpg") && !extString.equals(".jpeg") && !extString.equals(".png") && !extString.equals(".gif") && !extString.equals(".mp4")) {
                            extString = ".jpg";
                        }
                        String objectKey = aliyunInfo.objectKeys.get(i) + extString;

                        if (TextUtils.isEmpty(objectKey)) {
                            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                            String time = df.format(new Date());// new Date()为获取当前系统时间
                            String name = String.format(Locale.CHINA, "%d", (int)(Math.random() * 10000));
                            if (originFileName.lastIndexOf(".") != -1) {
                                objectKey = time + name + extString;
                            }
                            else{
                                objectKey = time + name;
                            }
                        }
                        filePath = originFileName;

                        // Copied into finals for the callbacks, which run after the loop has moved
                        // on.
                        final int fileIndex = i;
                        final String thisExtString = extString;
                        PutObjectSamples samples = new PutObjectSamples(oss, aliyunInfo.bucketName, objectKey, filePath);
                        final OSSAsyncTask uploadTask = samples.asyncUpload(new UploadCallback<PutObjectRequest, PutObjectResult>() {
                            @Override
                            public void onFailure(PutObjectSamples putObjectSamples, PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                                // Once aborted is set, later failures are only logged, so this
                                // path reports at most one onFailure per batch.
                                synchronized (oss) {
                                    if (data.aborted) {
                                        Log.v("aliyunuploadtag", "on failure after task canceled");
                                    }
                                    else{
                                        Log.v("aliyunuploadtag", "index failure--->" + fileIndex);
                                        JSONObject logObj = new JSONObject();
                                        try {
                                            logObj.put("state", 2);
                                            logObj.put("url", aliyunInfo.url);
                                            logObj.put("user_id", Configure.getUid());
                                            logObj.put("token", aliyunInfo.securityToken);
                                            logObj.put("request_id", "no request_id when upload failed");
                                            Log.d("aliyuntag", "failed--->" + (clientExcepion != null ? clientExcepion.getMessage() : "") + " " + (serviceException != null ? serviceException.getMessage() : ""));
                                            logObj.put("common", (clientExcepion != null ? clientExcepion.getMessage() : "") + " " + (serviceException != null ? serviceException.getMessage() : ""));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        resultList.add(logObj);

                                        // Aborted is set before the sweep, so failures from the
                                        // remaining tasks take the branch above.
                                        data.aborted = true;
                                        for (OSSAsyncTask task : taskList){
                                            if (!task.isCanceled()){
                                                task.cancel();
                                            }
                                        }

                                        // A caller cancel suppresses both the failure report and
                                        // the log upload.
                                        if (null != listener && !data.cancelled) {
                                            listener.onFailure();

                                            int count = resultList.size();
                                            for (int i = 0; i < count; ++i) {
                                                ServiceUtils.logAliyunStatus(resultList.get(i));
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onSuccess(PutObjectSamples putObjectSamples, PutObjectRequest request, PutObjectResult result) {
                                synchronized (oss) {
                                    Log.v("aliyunuploadtag", "index success--->" + fileIndex);

                                    JSONObject logObj = new JSONObject();
                                    try {
                                        logObj.put("state", 1);
                                        logObj.put("url", aliyunInfo.url);
                                        logObj.put("user_id", Configure.getUid());
                                        logObj.put("token", aliyunInfo.securityToken);
                                        logObj.put("request_id", result.getRequestId());
                                        logObj.put("common", "success");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    resultList.add(logObj);

                                    // A caller cancel turns into real task cancellation here or in
                                    // onProgress, whichever callback runs first after the flag is
                                    // set.
                                    if (data.cancelled && !data.aborted) {
                                        data.aborted = true;
                                        for (OSSAsyncTask task : taskList) {
                                            if (!task.isCanceled()){
                                                task.cancel();
                                            }
                                        }
                                    }

                                    // The url is still recorded and the file cached even when the
                                    // batch has been cancelled.
                                    photos.get(fileIndex).url = aliyunInfo.fileUrls.get(fileIndex) + thisExtString;
                                    // Only .mp4 goes to the video cache directory; every other
                                    // extension is cached as an image.
                                    boolean needRemoveToCacheDir = ".mp4".equals(thisExtString);
                                    AliyunUploadManager.copyToCache(photos.get(fileIndex).path, photos.get(fileIndex).url, needRemoveToCacheDir);  //cache uploaded file

                                    // Counts every photo with a url, including ones done before
                                    // this call. Example: with four photos where one already had a
                                    // url, the first new success gives onProgress(2, 4), and the
                                    // success that leaves none empty calls onSuccess.
                                    if (null != listener && !data.cancelled) {
                                        int uploadedSuccessCount = 0;
                                        boolean finishedCurrent = true;
                                        for (PageDataInfo.AliyunUploadPhotoResultInfo weiboPhoto : photos) {
                                            if (TextUtils.isEmpty(weiboPhoto.url)) {
                                                finishedCurrent = false;
                                            } else {
                                                uploadedSuccessCount++;
                                            }
                                        }
                                        if (finishedCurrent) {
                                            listener.onSuccess();

                                            int count = resultList.size();
                                            for (int i = 0; i < count; ++i) {
                                                ServiceUtils.logAliyunStatus(resultList.get(i));
                                            }
                                        } else {
                                            if (null != listener) {
                                                listener.onProgress(uploadedSuccessCount, photos.size());
                                            }
                                        }
                                    }
                                }
                            }
                            // Byte progress is not forwarded; this callback only notices a caller
                            // cancel while a put is running.
                            @Override
                            public void onProgress(PutObjectSamples putObjectSamples, PutObjectRequest request, long currentSize, long totalSize) {
                                synchronized (oss) {
                                    if (data.cancelled && !data.aborted) {
                                        data.aborted = true;
                                        for (OSSAsyncTask taskInMliutiTask : taskList){
                                            if (!taskInMliutiTask.isCanceled()){
                                                taskInMliutiTask.cancel();
                                            }
                                        }
                                    }
                                }
                            }
                        });
                        // A task is registered only after asyncUpload returns, so a failure may
                        // already have swept taskList without it. Cancelling it here under the
                        // same lock closes that gap.
                        synchronized (oss) {
                            taskList.add(uploadTask);
                            if (data.aborted && !uploadTask.isCanceled()) {
                                uploadTask.cancel();
                            }
                        }
                    }
                }
            }
            else {
                // As in the sequential method, a credential failure is not reported to a cancelled
                // caller.
                if (null != listener  && !data.cancelled) {
                    listener.onFailure();
                }
            }
        }
    }
}
