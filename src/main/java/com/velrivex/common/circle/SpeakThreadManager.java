/*
 * Sends posts made of text and optional images, each held in a SpeakInfo record, and reports
 * progress and the result to one listener. The send method stores the listener and submits a task
 * to a pool of three threads. That task sets a starting progress, re-encodes the images, uploads
 * them as a batch and, once the batch succeeds, passes the urls and image bounds to sendToServer.
 * All callbacks are posted through a Handler made in the constructor, so they run on the thread
 * that first built the manager. Every send replaces the shared listener field, and the manager
 * also keeps a list of infos that callers look up by type.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.utils.MyBitmapFactoryV2;

import com.velrivex.common.aliyun.AliyunUploadManager;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

public class SpeakThreadManager {

    /**
     * onProgress always receives 100 as its total. onResult never receives null, because a missing
     * server answer is replaced by a message with errorCode -1.
     */
    public interface SpeakThreadManagerListener {
        void onProgress(int totalProgress, int currentProgress, SpeakInfo info);
        void onResult(PageDataInfo.ResultMessage message, SpeakInfo info);
    }

    /**
     * A mutable record for one post. Its fields are written by the worker thread and the upload
     * callbacks, and read by the listener on the handler thread. The type field is used for
     * lookups here, while threadId is what is sent to the server.
     */
    public static class SpeakInfo {
        public int type;
        public boolean hasImages;
        public String content;
        public int threadId;
        public AliyunUploadManager.MultiUploadData uploadData;
        /**
         * Despite its name, this holds the local path of the last re-encoded or GIF file, not a
         * remote url. Once it is non-empty, a later send skips re-encoding.
         */
        public String lastImageUrl;
        public boolean sending;
        public boolean started;
        public boolean cancelled;
        public boolean failed;
        public int displayProgress;
        public int currentProgress;
        public String statusText = "正在发送";
        public int imageCount;
        public int progressStep;
        public int retryCount = 0;
        public int totalBytes;
        public int uploadedBytes;
        /** The server's answer to the send: its code (0 when it went through) and message. */
        public int resultCode;
        public String resultMessage;
        /** How the thread page shows this speak: its images, the progress bar and a resend. */
        public boolean needShowImage = true;
        public boolean hideImage;
        public boolean isShowing;
        public boolean finished;
        public boolean resend;
        public int progressType;
        public int photoCount;

        /**
         * displayProgress is assigned twice, and the final value of 5 wins. A new info therefore
         * shows 5 before any send starts.
         */
        public SpeakInfo(){
            displayProgress = currentProgress = 0;
            imageCount = 0;
            progressStep = 0;
            totalBytes = uploadedBytes = 0;
            failed = false;
            started = false;
            sending = false;
            cancelled = false;
            hasImages = false;
            displayProgress = 5;
        }
    }
    public ArrayList<SpeakInfo> getSpeakInfos() {
        return speakInfos;
    }
    /**
     * The list is created on first use. Nothing stops the same info from being added twice.
     */
    public void addSpeakInfo(SpeakInfo info) {
        if (speakInfos == null) {
            speakInfos = new ArrayList<>();
        }
        speakInfos.add(info);
    }
    /** The speaks of one thread, in the order they were added; null when there are none. */
    public ArrayList<SpeakInfo> getSpeakInfos(int threadId) {
        ArrayList<SpeakInfo> infos = null;
        if (speakInfos != null) {
            for (SpeakInfo tempInfo : speakInfos) {
                // The match is made on the type field, not on threadId, so this filters exactly as
                // getSpeakInfosByType does.
                if (tempInfo.type == threadId) {
                    if (infos == null) infos = new ArrayList<>();
                    infos.add(tempInfo);
                }
            }
        }
        return infos;
    }
    /**
     * Returns null only when the list is null or empty. If the list has entries but none match, it
     * returns an empty list instead, unlike the int overload above.
     */
    public ArrayList<SpeakInfo> getSpeakInfosByType(int type) {
        ArrayList<SpeakInfo> infos = null;
        if (speakInfos != null && speakInfos.size() > 0) {
            infos = new ArrayList<>();
            for (SpeakInfo tempInfo : speakInfos) {
                if (tempInfo.type == type) infos.add(tempInfo);
            }
        }
        return infos;
    }
    /**
     * SpeakInfo does not override equals, so an info is matched by identity, and only its first
     * occurrence is removed.
     */
    public boolean removeSpeakInfo(SpeakInfo info) {
        boolean removed = false;
        if (speakInfos != null && speakInfos.size() > 0) {
            if (speakInfos.contains(info)) {
                speakInfos.remove(info);
                Log.i("debugtag", "remove info success");
                removed = true;
            }
        }
        if (speakInfos != null && speakInfos.size() <= 0) {
            speakInfos.clear();
        }
        return removed;
    }

    private static SpeakThreadManager instance;
    private ArrayList<SpeakInfo> speakInfos;
    private SpeakThreadManagerListener listener;
    private ExecutorService executor;
    private Handler handler;
    /**
     * Used as the total in every progress report, and copied into currentProgress when the server
     * accepts a post.
     */
    private int totalProgress = 100;
    private String htmlContent = null;

    /**
     * The no-argument Handler binds to the Looper of the calling thread. That thread must have a
     * Looper, or the constructor throws. The pool runs up to three sends at once.
     */
    public SpeakThreadManager() {
        if (handler == null)
            handler = new Handler();
        if (executor == null)
            executor = Executors.newFixedThreadPool(3);
    }

    /**
     * Creates the instance lazily. The constructor is public, so other instances, each with its
     * own handler and pool, can still exist.
     */
    public static SpeakThreadManager getInstance() {
        if (instance == null) {
            instance = new SpeakThreadManager();
        }
        return instance;
    }

    /**
     * The progress value is captured when the call is made, but the listener field is read only
     * when the posted task runs.
     */
    private void notifyProgress(final int currentProgress, final SpeakInfo info) {
        if (listener == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(totalProgress, currentProgress, info);
            }
        });
    }

    /**
     * When result is null, the listener gets a new message with errorCode -1 and a fixed failure
     * text in requestId.
     */
    private void notifyResult(final PageDataInfo.ResultMessage result, final SpeakInfo info) {
        if (listener == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    listener.onResult(result, info);
                } else {
                    PageDataInfo.ResultMessage message = new PageDataInfo.ResultMessage();
                    message.errorCode = -1;
                    message.requestId = "发布失败";
                    listener.onResult(message, info);
                }
            }
        });
    }

    private void startSending(final Context context, final SpeakInfo info) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                info.sending = true;
                info.started = true;
                JSONArray cloudUrls = new JSONArray();
                JSONArray imageUrls = new JSONArray();
                ArrayList<PageDataInfo.ImageRect> boundsList = new ArrayList<>();
                try {
                    // Every send starts from 5, even a resend.
                    info.currentProgress = 5;
                    if (info.hasImages && info.uploadData != null &&
                            info.uploadData.photos != null && info.uploadData.photos.size() > 0) {
                        // Count images that were already uploaded towards the starting progress
                        info.imageCount = info.uploadData.photos.size();
                        // One step per image plus two extra steps. With 3 images the step is 100 /
                        // 5 = 20, so two images whose url already starts with "http" start the
                        // bar at 5 + 2 * 20 = 45.
                        info.progressStep = 100 / (info.imageCount + 2);
                        int count = 0;
                        for (int i = 0; i < info.imageCount; i++) {
                            if (!TextUtils.isEmpty(info.uploadData.photos.get(i).url)
                                    && info.uploadData.photos.get(i).url.startsWith("http")) {
                                count++;
                            }
                        }
                        info.currentProgress += count * info.progressStep;
                    }
                    // This first report happens before any re-encoding or upload.
                    info.displayProgress = info.currentProgress;
                    notifyProgress(info.displayProgress, info);
                    // Unlike the starting count above, this branch checks only uploadData and not
                    // hasImages. An info with photos but hasImages false still uploads them, just
                    // without the head start.
                    if (info.uploadData != null && info.uploadData.photos != null && info.uploadData.photos.size() > 0) {
                        info.imageCount = info.uploadData.photos.size();
                        info.progressStep = 100 / (info.imageCount + 2);
                        // Images are re-encoded only when lastImageUrl is empty. Once set, a later
                        // send reuses uploadData as it is, which keeps urls from the earlier
                        // upload.
                        if (TextUtils.isEmpty(info.lastImageUrl)) {
                            AliyunUploadManager.MultiUploadData newData = new AliyunUploadManager.MultiUploadData();
                            newData.photos = new ArrayList<>();
                            for (int i = 0; i < info.imageCount; i++) {
                                PageDataInfo.AliyunUploadPhotoResultInfo tempInfo = new PageDataInfo.AliyunUploadPhotoResultInfo();
                                // GIFs keep their original file. Other images are decoded to at
                                // most 2048x2048 and saved as a new JPEG, the file uploaded; the
                                // picked file stays the thumbnail.
                                tempInfo.localPath = info.uploadData.photos.get(i).localPath;
                                // A null localPath throws here, and the outer catch reports a
                                // failure. If decoding returns null, that photo keeps a null path
                                // and lastImageUrl is left unchanged.
                                if (!tempInfo.localPath.toLowerCase().endsWith("gif")) {
                                    Bitmap b = MyBitmapFactoryV2.decodeBitmap(context, tempInfo.localPath, 2048, 2048);
                                    if (b != null) {
                                        tempInfo.path = Utils.saveJpgWithTime(b);
                                        info.lastImageUrl = tempInfo.path;
                                        Log.e("bitmapW&bitmapH", "W:" + b.getWidth() + " H:" + b.getHeight());
                                        b.recycle();
                                    }
                                } else {
                                    tempInfo.path = tempInfo.localPath;
                                    info.lastImageUrl = tempInfo.path;
                                }
                                newData.photos.add(tempInfo);
                            }
                            info.uploadData = newData;
                        }
                        AliyunUploadManager.uploadBatchConcurrent(info.uploadData, new AliyunUploadManager.MutliUploadListener() {
                            @Override
                            public void onProgress(long cur, long total) {
                                // Each progress callback copies the cancelled flag into
                                // uploadData, so the upload can stop. After a cancel, progress is
                                // no longer advanced.
                                info.uploadData.setCancelled(info.cancelled);
                                if (info.cancelled) return;
                                // Each callback adds one step, whatever cur and total say. For
                                // example, with 3 images the step is 20: three calls move the bar
                                // from 5 to 65, onSuccess brings it to 85, and a successful server
                                // reply sets it to 100.
                                info.currentProgress += info.progressStep;
                                info.displayProgress = info.currentProgress;
                                // Byte counts are cast from long to int, so totals above
                                // Integer.MAX_VALUE wrap around.
                                info.totalBytes = (int) total;
                                info.uploadedBytes = (int) cur;
                                notifyProgress(info.displayProgress, info);
                            }

                            @Override
                            public void onFailure() {
                                // A cancelled send reports no failure at all.
                                if (info.cancelled) return;
                                info.failed = true;
                                notifyResult(null, info);
                            }

                            @Override
                            public void onSuccess() {
                                if (info.cancelled) return;
                                // Every image needs a url. The first empty one ends the send as
                                // failed, and the server call is never made.
                                for (int i = 0; i < info.uploadData.photos.size(); i++) {
                                    boolean isEtagInvalid = TextUtils.isEmpty(info.uploadData.photos.get(i).url);
                                    if (isEtagInvalid) {
                                        notifyResult(null, info);
                                        info.failed = true;
                                        return;
                                    }
                                    // The url fills both arrays. The bounds come from the local
                                    // file, so boundsList stays index-aligned with imageUrls.
                                    cloudUrls.put(info.uploadData.photos.get(i).url);
                                    imageUrls.put(info.uploadData.photos.get(i).url);
                                    // The bounds are read from each photo's path, meaning the
                                    // re-encoded JPEG or the GIF itself, not from the uploaded
                                    // copy.
                                    PageDataInfo.ImageRect rect = BitmapUtil.getImageRect(
                                            info.uploadData.photos.get(i).path);
                                    boundsList.add(rect);
                                }
                                info.currentProgress += info.progressStep;
                                info.displayProgress = info.currentProgress;
                                info.uploadedBytes = info.totalBytes;
                                notifyProgress(info.displayProgress, info);
                                // The server call runs on whichever thread delivers onSuccess.
                                sendToServer(info, imageUrls, boundsList, cloudUrls);
                            }
                        });
                    } else {
                        // With no photos, the post goes straight to the server from the worker
                        // thread, with empty url and bounds lists.
                        sendToServer(info, imageUrls, boundsList, cloudUrls);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    info.failed = true;
                    notifyResult(null, info);
                }
            }
        });
    }

    /**
     * Builds HTML from the content, the urls and the bounds, then posts it together with the cloud
     * urls. If building the HTML throws JSONException, htmlContent stays null and is sent that
     * way. Progress jumps to 100 only when the message is non-null and its errorCode is 0.
     * Progress is always reported before the result. The failed flag is not set here, so a server
     * rejection shows only through the result's errorCode.
     */
    private void sendToServer(SpeakInfo info, JSONArray imageUrls, ArrayList<PageDataInfo.ImageRect> boundsList, JSONArray cloudUrls) {
        PageDataInfo.ResultMessage message;
        String htmlContent = null;
        try {
            htmlContent = CirclePageModel.buildHtmlImages(info.content, imageUrls, boundsList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message = CirclePageModel.sendThreadReply(info.threadId, info.type, htmlContent, cloudUrls);
        if (message != null && message.errorCode == 0) {
            info.currentProgress = totalProgress;
            info.displayProgress = info.currentProgress;
        }
        notifyProgress(info.displayProgress, info);
        notifyResult(message, info);
    }

    /**
     * Replaces the listener shared by all sends, so callbacks from a send still running go to the
     * newest listener. It does not add the info to the list, so callers must use addSpeakInfo
     * themselves.
     */
    public void send(final Context context, final SpeakInfo info, SpeakThreadManagerListener listener) {
        this.listener = listener;
        startSending(context, info);
    }
}
