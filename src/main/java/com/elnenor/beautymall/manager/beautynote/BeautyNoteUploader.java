/*
 * Uploads the images for one order item to object storage with temporary credentials fetched from
 * the API, then creates the note with the resulting image URLs and reports the outcome through a
 * callback. Control flows from submit to requestOssInfo, then uploadImages builds a storage client
 * and hands each path to compressAndUpload, which may shrink a file on a background thread before
 * uploadFile queues an asynchronous put. Every put records its key in a status map shared by one
 * batch, and the completion that fills the map and finds every entry uploaded calls createNote.
 * init, setOrderItems and setCallback must run before submit, because all per-submission state
 * lives in fields of the single shared instance.
 */
package com.elnenor.beautymall.manager.beautynote;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.bean.OssInfo;
import com.elnenor.beautymall.bean.myorder.CreateNote;
import com.elnenor.beautymall.bean.myorder.OrderBeautyNote;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.ui.activities.beautyNote.OrderNoteActivity;
import com.elnenor.beautymall.utils.BitmapUtils3;
import com.elnenor.beautymall.utils.LogUtils2;
import com.elnenor.beautymall.utils.ToastUtils2;
import com.elnenor.beautymall.utils.order.NoteApiClient;
import com.elnenor.beautymall.views.dialog.WaitAnimDialog;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 上传用户晒单图片，创建晒单凭证
 */

public class BeautyNoteUploader {
    /**
     * Receives the credit text on success or a bare failure signal; it is called without a null
     * check, so setCallback must run first.
     */
    private NoteSubmitCallback callback;
    public static final String TAG = BeautyNoteUploader.class.getSimpleName();
    /**
     * Stored by submit and read only when createNote is called after the last upload finishes.
     */
    private long labelType;

    public interface NoteSubmitCallback{

        void onSuccess(String awardCreditAmount);

        void onFailure();
    }

    /**
     * Created lazily and shared, so its fields hold the state of only one submission at a time.
     */
    private static BeautyNoteUploader instance;
    private OrderNoteActivity activity;
    /**
     * Keyed by item position, the same index that createNote uses into orderItems.
     */
    private Map<Integer, List<String>> imagePaths;
    private List<OrderBeautyNote.DataBean> orderItems;
    private long orderId;
    private long labelId;
    /**
     * Reset to 2 by submit and decremented before each credential request, so a bad reply is
     * retried once: 2→1 on the first call, 1→0 on the retry, then the failure toast shows.
     */
    private int retryCount = 2;
    private WaitAnimDialog loadingDialog;
    /**
     * Written by upload callbacks and compression threads, and reset for each batch in
     * uploadImages.
     */
    private volatile boolean failureReported;

    private BeautyNoteUploader(){
    }

    /**
     * Double-checked lazy creation; the instance is never replaced once built.
     */
    public static BeautyNoteUploader getInstance(){
        if (instance == null) {
            synchronized (BeautyNoteUploader.class) {
                if (instance == null) {
                    instance = new BeautyNoteUploader();
                }
            }
        }
        return instance;
    }

    /**
     * The activity supplies resources, the application context and the temp directory, and the
     * dialog is used without a null check.
     */
    public void init(OrderNoteActivity activity, WaitAnimDialog loadingDialog, Map<Integer, List<String>> imagePaths, long orderId){
        this.activity = activity;
        this.imagePaths = imagePaths;
        this.orderId = orderId;
        this.loadingDialog=loadingDialog;
    }

    public void setOrderItems(List<OrderBeautyNote.DataBean> orderItems){
        this.orderItems = orderItems;
    }

    public void setCallback(NoteSubmitCallback callback){
        this.callback = callback;
    }

    /**
     * 开始上传图片
     * @param position
     * @param content
     */
    public void submit(final int position, final String content,
                       long labelId,
                       long labelType) {
        // Gives each new submission a fresh retry budget.
        retryCount = 2;
        requestOssInfo(position, content);
         this.labelId=labelId; 
        this.labelType=labelType;
       
    }

    /**
     * 获取OSS上传凭证，失败时重试
     * @param position
     * @param content
     */
    private void requestOssInfo(final int position, final String content) {
        // showLoading skips an already visible dialog, so a retry does not stack dialogs.
        showLoading();
        retryCount -= 1;
        NoteApiClient.getInstance().requestOssInfo(new NoteApiClient.NoteCallback<OssInfo>(){

            @Override
            public void onSuccess(Call<OssInfo> call, Response<OssInfo> response) {
                // Success needs both an HTTP 200 and a body code of 200.
                if (response.code() == 200 && response.body().getCode() == 200) {
                    OssInfo ossInfo = response.body();
                    uploadImages(ossInfo, position, content);
                }else{
                    // Only replies with bad codes are retried; a transport error in onError gives
                    // up at once.
                    if (retryCount > 0) {
                        requestOssInfo(position, content);
                    }else{
                        hideLoading();
                        ToastUtils2.showToastWithOffset(BeautyMallConfig.mApplication,"图片上传失败，请重新发布",0,
                                -activity.getResources().getDimensionPixelOffset(R.dimen.x24));
                    }
                }
            }

            @Override
            public void onError(Call<OssInfo> call, Throwable t) {
                hideLoading();
                ToastUtils2.showToastWithOffset(activity.getApplication(),activity.getResources().getString(R.string.bm_loading_err_no_internet_),
                        0,-activity.getResources().getDimensionPixelOffset(R.dimen.x24));
            }
        });
    }

    /**
     * 上传晒单图片
     * @param ossInfo
     * @param position
     * @param content
     */
    private void uploadImages(OssInfo ossInfo, final int position, final String content) {
        String endPoint = ossInfo.getData().getEndPoint();
        // A new client is built for each submission from the temporary credentials in the reply.
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ossInfo.getData().getAccessKeyId(),
                ossInfo.getData().getAccessKeySecret(),
                ossInfo.getData().getSecurityToken());
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        // Up to three puts run at once, and the SDK retries each one twice before onFailure is
        // called.
        conf.setMaxConcurrentRequest(3); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数

        OSS oss = new OSSClient(activity.getApplicationContext(), endPoint, credentialProvider, conf);
        if (BeautyUser.isDebugModel) {
            OSSLog.enableLog();
        }

        // With an empty list no upload starts, so createNote is never reached from this path.
        List<String> imagePathList = imagePaths.get(position);

        HashMap<String, Boolean> uoloadStatusMap = new HashMap<>();
        // Cleared so the first failure of this batch is reported even if an earlier batch failed.
        failureReported = false;
        int index = 0;
        for (String imagePath : imagePathList) {
            // The total count is passed along so each completion can tell whether every image has
            // registered its key.
            compressAndUpload(imagePath, ossInfo.getData().getImgMaxSize(), oss, ossInfo, uoloadStatusMap, position, content, imagePathList.size());
            index++;
        }
    }

    /**
     * 压缩文件并上传
     * @param imagePath
     * @param oss
     * @param ossInfo
     * @param position
     * @param content
     */
    private void compressAndUpload(final String imagePath, final int maxSize, final OSS oss, final OssInfo ossInfo, final HashMap<String, Boolean> uoloadStatusMap, final int position, final String content, final int size) {
        File vFile = new File(imagePath);

        //图片大于最大限制
        if (vFile.length() > maxSize * 1024) {
            // The compressed copy goes to a new temp file, so the original image is left
            // untouched. With a null path the submission is reported failed.
            final String path = getTempFilePath(vFile);
            if(path!=null){
                // Decoding and compression run off the calling thread, and the upload is queued
                // from that worker thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Bitmap bitmap = BitmapUtils3.decodeSampledBitmap( imagePath);
                            BitmapUtils3.compressAndSave(bitmap, path, maxSize);
                            uploadFile(path, oss, ossInfo, uoloadStatusMap, position, content, size);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            ex.printStackTrace();
                            reportUploadFailure();
                        }
                    }
                }).start();
            }else{
                reportUploadFailure();
            }
        }else{
            uploadFile(imagePath, oss, ossInfo, uoloadStatusMap, position, content, size);
        }
    }

    /**
     * 上传单个图片
     * @param imagePath
     * @param oss
     * @param ossInfo
     * @param position
     * @param content
     */
    private void uploadFile(String imagePath, final OSS oss, final OssInfo ossInfo, final HashMap<String, Boolean> uoloadStatusMap, final int position, final String content, final int size) {
        final File vFile = new File(imagePath);
        String fileNamePrefix = ossInfo.getData().getFileNamePrefix();
        // Keeps the part after the last slash, so "/sdcard/DCIM/a.jpg" gives "a.jpg".
        String fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1, imagePath.length());

        //拼上时间戳和hashcode防止文件名重复
        String key = fileNamePrefix + System.currentTimeMillis() + fileName + System.identityHashCode(vFile);
        PutObjectRequest put = new PutObjectRequest(ossInfo.getData().getBucketName(), key, imagePath);
//        file: bucketName.endPoint/key
        synchronized (uoloadStatusMap) {
            uoloadStatusMap.put(key, false);
        }

        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                LogUtils2.debug("今晚打老虎", "currentSize: " + currentSize + " totalSize: " + totalSize + "\t" + "RequestId" + request.getObjectKey());
            }
        });

        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                String requestId = request.getObjectKey();
                synchronized (uoloadStatusMap) {
                    // Counts only keys that this batch registered.
                    if (uoloadStatusMap.containsKey(requestId)) {
                        uoloadStatusMap.put(requestId, true);
                        // The size check matters because compressed files register late: with 3
                        // images, two small ones may finish while the map holds only 2 keys, so no
                        // note is created yet.
                        if (uoloadStatusMap.size() == size && allUploaded(uoloadStatusMap)) {
                            // Each completion sets its own entry under the lock, so only the one
                            // that flips the last false entry sees all true and creates the note.
                            createNote(uoloadStatusMap, position, ossInfo, content,labelId,labelType);
                        }
                    }
                }
                LogUtils2.debug("今晚打老虎 RequestId", result.getRequestId());
                LogUtils2.debug("今晚打老虎", "file: " + ossInfo.getData().getBucketName() + "." + ossInfo.getData().getEndPoint() + File.separator+request.getObjectKey());
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                LogUtils2.error("今晚打老虎 ErrorCode", request.getObjectKey());
                // One failed image fails the whole submission, and its entry stays false, so later
                // successes never reach createNote.
                reportUploadFailure();
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    LogUtils2.error("今晚打老虎 ErrorCode", serviceException.getErrorCode());
                    LogUtils2.error("今晚打老虎 RequestId", serviceException.getRequestId());
                    LogUtils2.error("今晚打老虎 HostId", serviceException.getHostId());
                    LogUtils2.error("今晚打老虎 RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }



    /**
     * 创建晒单
     * @param location
     * @param ossInfo
     * @param content
     */
    public void createNote(@Nullable HashMap<String, Boolean> location, int position, @Nullable OssInfo ossInfo, String content,  long labelId, long labelType) {
//        如果传了图片, 图片都成功上传了才会执行创建晒单
        if(BeautyUser.userId !=null){
        long userId = Long.parseLong(BeautyUser.userId);
        long goodsId = orderItems.get(position).getGoodsId();
        long skuId = orderItems.get(position).getSkuId();
        String[] urls = null;
        if (location != null && ossInfo != null) {
            // URLs follow the HashMap iteration order, not the order in which the images were
            // picked.
            int imgsLen = location.size();
            int i = 0;
            urls = new String[imgsLen];
            for (HashMap.Entry<String, Boolean> entry : location.entrySet()) {
                String key = entry.getKey();
                String imgUrl = "http://" + ossInfo.getData().getBucketName() + "." + ossInfo.getData().getEndPoint() + File.separator + key;
                urls[i++] = imgUrl;
            }
        }

        NoteApiClient.getInstance().createOrderNote( userId,  this.orderId,   labelId,   labelType,   goodsId,
         skuId,   content,   urls,
        new NoteApiClient.NoteCallback<CreateNote>() {
            @Override
            public void onSuccess(Call<CreateNote> call, Response<CreateNote> response) {
                hideLoading();
                if (response.code() == 200 && response.body().getCode() == 200) {
                    CreateNote noteBean = response.body();

                    CreateNote.DataBean dataBean = noteBean.getData();
                        String awaraCredit = dataBean.getAwaraCredit();
                        int awardCreditAmount = dataBean.getAwardCreditAmount();
                    // An amount of 0 or less passes an empty string; an amount of 10 passes the
                    // credit text from the reply.
                    callback.onSuccess( awardCreditAmount<=0?"":awaraCredit);
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onError(Call<CreateNote> call, Throwable t) {
                hideLoading();
                callback.onFailure();
                ToastUtils2.showToastWithOffset(activity.getApplication(),
                        activity.getResources().getString(R.string.bm_loading_err_no_internet_one_line),
                        0,-activity.getResources().getDimensionPixelOffset(R.dimen.x24));
            }
        });
        }
    }

    /**
     * Returns true for an empty map.
     */
    private boolean allUploaded(HashMap<String, Boolean> location) {
        for (HashMap.Entry<String, Boolean> entry : location.entrySet()) {
            if (!entry.getValue()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The check-and-set is done under the lock so concurrent failures report only once; the
     * callback and the dismiss run outside the lock.
     */
    private void reportUploadFailure() {
        synchronized (this) {
            if (failureReported) {
                return;
            }
            failureReported = true;
        }
        callback.onFailure();
        hideLoading();
    }

    /**
     * Builds the path <external files dir>/tempImgs/<millis><name>, creating the folder and an
     * empty file. It returns null only when external storage is unavailable; a failed file
     * creation is only logged and the path is still returned.
     */
    private String getTempFilePath(File vFile) {
        String path = null;
        File filesDir = activity.getApplication().getExternalFilesDir(null);
        if (filesDir != null) {
            String filePath = filesDir.getAbsolutePath() + File.separator + "tempImgs";
            path = filePath + File.separator + System.currentTimeMillis() + vFile.getName();
            File dir = new File(filePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File vFilePath = new File(path);
            if(!vFilePath.exists()){
                try {
                    vFilePath.createNewFile();
                } catch (IOException e) {
                    LogUtils2.error("今晚打老虎","getCompressPath: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        return path;
    }

    private void showLoading() {
        if(!loadingDialog.isShowing()){
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if(loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    /**
     * Drops references to the activity and the submission data, but keeps the callback and the
     * dialog; init and setOrderItems must run again before the next submit.
     */
    public void release() {
        this.activity = null;
        this.imagePaths = null;
        this.orderItems = null;
    }
}
