/*
 * Tracks batches of cloud album photo uploads and downloads in shared static lists, and turns
 * their state into status messages for registered callbacks. uploadImgs and downloadImgs do one of
 * two things with a batch. When transfers are limited to wifi and wifi is off, they park the
 * images in the waiting lists. Otherwise they hand the paths to StorageService, stamp each image
 * with a task id and an index, and move it into the active list. findInfo later finds an active
 * image by that task id and index to record its progress and state. resume replays the waiting
 * lists, and each list change is followed by dispatchState, which picks one message for all
 * callbacks.
 */
package cn.garmevio.pageCloudAlbum;

import android.content.Context;

import cn.garmevio.cloudAlbum.TransportImgsInfo;
import cn.garmevio.cloudStorage.StorageReceiver;
import cn.garmevio.cloudStorage.StorageService;
import cn.garmevio.config.Configure;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.api.jane.storage.v1.CloudListener;
import cn.garmevio.jane.common.util.NetWorkUtils;

import java.util.ArrayList;
import java.util.List;

public class TransportImgs {
    /**
     * Created on first use by getInstance. The transfer lists below are static, so all code using
     * this class shares the same queues.
     */
    private static TransportImgs instance = null;

    /**
     * Starting an upload removes the image from the failed and waiting lists before it is added
     * here. Queuing for wifi only replaces an earlier equal waiting entry.
     */
    public static List<TransportImgsInfo> uploading = new ArrayList<>();
    public static List<TransportImgsInfo> waitingUploads = new ArrayList<>();
    public static List<TransportImgsInfo> failedUploads = new ArrayList<>();

    /**
     * Download lists follow the same moves as the upload lists, with their own state codes.
     */
    public static List<TransportImgsInfo> downloading = new ArrayList<>();
    public static List<TransportImgsInfo> waitingDownloads = new ArrayList<>();
    public static List<TransportImgsInfo> failedDownloads = new ArrayList<>();
    private static String userId;
    private static String albumId;
    private static int state = -1;
    /**
     * Last upload task id handed out; it keeps each new upload task id above the one before.
     */
    private static int lastUploadTaskId;
    Context context;
    /**
     * Registered with StorageReceiver each time a transfer actually starts, and built with a
     * reference to this object.
     */
    public CloudListener cloudListener = new TransportCloudListener(this);
    /**
     * Receivers of dispatchState messages; addCallback skips duplicates.
     */
    private List<TransportImgs$Callback> callbacks = new ArrayList<>();

    // Upload events lie in 256..4096, download events in 65536..1048576
    public static TransportImgsInfo findInfo(int stateKey, int taskId, int index, int stateValue) {
        // Matches on both taskId and index because every batch numbers its images from 10, so
        // index alone repeats across batches. A negative stateValue leaves progress untouched but
        // still sets the state. Returns null when no active image matches, or when stateKey lies
        // in neither range, e.g. 4097.
        if (stateKey >= 256 && stateKey <= 4096) {
            for (int i = 0; i < uploading.size(); i++) {
                TransportImgsInfo info = TransportImgs.uploading.get(i);
                if (info.taskId == taskId && info.index == index) {
                    if (stateValue >= 0) {
                        info.progress = stateValue;
                    }
                    info.state = stateKey;
                    return info;
                }
            }
        } else if (stateKey >= 65536 && stateKey <= 1048576) {
            for (int i = 0; i < downloading.size(); i++) {
                TransportImgsInfo info = TransportImgs.downloading.get(i);
                if (info.taskId == taskId && info.index == index) {
                    if (stateValue >= 0) {
                        info.progress = stateValue;
                    }
                    info.state = stateKey;
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Creates the instance on the first call. Every call, not only the first, also sets
     * CloudAlbumConfigInit.transportState.
     */
    public static TransportImgs getInstance() {
        if (instance == null) {
            instance = new TransportImgs();
        }
        CloudAlbumConfigInit.transportState = 8449;
        return instance;
    }

    /**
     * Builds one tip from the shared lists and sends it to each non-null callback, skipping the
     * call when the tip is empty. Active transfers win over waiting ones. Completion or failure
     * messages are considered only when nothing is active or waiting. The tip event stays the
     * given event unless a completion or failure message replaces it.
     */
    void dispatchState(int event) {
        this.state = event;
        for (int i = 0; i < callbacks.size(); i++) {
            TransportImgs$Callback callback = callbacks.get(i);
            String tip = "";
            if (callback != null) {
                // Example: 2 uploading and 3 downloading give a combined tip naming both counts.
                if (uploading.size() > 0 && downloading.size() > 0) {
                    tip = uploading.size() + "张照片正在上传," + downloading.size() + "张照片正在下载";
                } else if (uploading.size() > 0) {
                    tip = uploading.size() + "张照片正在上传";
                } else if (downloading.size() > 0) {
                    tip = downloading.size() + "张照片正在下载";
                }
                if (tip.isEmpty()) {
                    if (waitingUploads.size() > 0 && waitingDownloads.size() > 0) {
                        // The two sizes are added as ints before string concatenation, so 2
                        // waiting uploads and 3 waiting downloads show a single count of 5.
                        tip = waitingUploads.size() + waitingDownloads.size() + "张照片等待wifi传输";
                    } else if (waitingUploads.size() > 0) {
                        tip = waitingUploads.size() + "张照片等待wifi上传";
                    } else if (waitingDownloads.size() > 0) {
                        tip = waitingDownloads.size() + "张照片等待wifi下载";
                    }
                }
                int tipEvent = event;
                if (tip.isEmpty() && (uploading.size() == 0 && downloading.size() == 0)) {
                    // Success messages need both failed lists empty. With failures present after
                    // event 1024 or 262144, no tip is sent.
                    if (event == 1024) {
                        if (failedUploads.size() == 0 && failedDownloads.size() == 0) {
                            tip = "全部照片上传成功";
                            tipEvent = 8450;
                        }
                    } else if (event == 262144) {
                        if (failedUploads.size() == 0 && failedDownloads.size() == 0) {
                            tip = "全部照片下载成功";
                            tipEvent = 2162690;
                        }
                    } else {
                        // For other events, failed uploads take priority over failed downloads;
                        // both active lists are already empty at this point.
                        if (TransportImgs.downloading.size() == 0 && failedUploads.size() > 0) {
                            tip = failedUploads.size() + "张照片上传失败，点击查看列表";
                            tipEvent = 4096;
                        } else if (uploading.size() == 0 && failedDownloads.size() > 0) {
                            tip = failedDownloads.size() + "张照片下载失败，点击查看列表";
                            tipEvent = 1048576;
                        }
                    }

                }
                if (callback != null && !tip.isEmpty()) {
                    callback.onStatusChanged(tipEvent, tip);
                }
            }
        }
    }

    /**
     * Stores the context and ids, then restarts queued transfers. Uploads need non-empty user and
     * album ids, while downloads do not. If wifi is still required and absent, the images go
     * straight back into the waiting lists.
     */
    public void resume(Context c, String uid, String aid) {
        this.context = c;
        this.userId = uid;
        this.albumId = aid;
        // Pass copies: the transfer methods remove items from the waiting lists
        if (this.userId != null && this.albumId != null && !this.userId.isEmpty() && !this.albumId.isEmpty() && waitingUploads.size() > 0) {
            uploadImgs(c, this.userId, this.albumId, new ArrayList<>(waitingUploads));
        }
        if (waitingDownloads.size() > 0) {
            downloadImgs(c, new ArrayList<>(waitingDownloads));
        }
    }

    /**
     * Does nothing unless every argument is non-null and the list is non-empty; only then are the
     * stored context and ids replaced.
     */
    public void uploadImgs(Context c, String uid, String aid, List<TransportImgsInfo> uploadI) {
        if (c != null && uid != null && aid != null && uploadI != null && uploadI.size() > 0) {
            this.context = c;
            this.userId = uid;
            this.albumId = aid;
            // Transfers limited to wifi: queue the images until wifi is available
            if (Configure.isWifiTransportImgs() && !NetWorkUtils.isWifiConnected(this.context)) {
                if (uploadI != null) {
                    for (int i = 0; i < uploadI.size(); i++) {
                        TransportImgsInfo image = uploadI.get(i);
                        // Task id 0 marks the image as not attached to any storage task. Removing
                        // an equal entry first keeps addAll from adding it twice.
                        image.taskId = 0;
                        image.state = -512;
                        if (waitingUploads.contains(image)) {
                            waitingUploads.remove(image);
                        }
                    }
                    waitingUploads.addAll(uploadI);
                    dispatchState(8449);
                }
            } else {
                StorageReceiver.addListener(cloudListener);
                TongJi.trackPageKey("首页/个人信息/云相册/上传照片");
                int[] imageId = new int[uploadI.size()];
                String[] imgPath = new String[uploadI.size()];
                String folderId = uploadI.get(0).folderId;
                // The millisecond clock is truncated to int. If that is not above the last id, the
                // next id is used instead, e.g. last 1000 and clock 995 give 1001.
                int task_id = (int) System.currentTimeMillis();
                if (task_id - lastUploadTaskId <= 0) {
                    task_id = lastUploadTaskId + 1;
                }
                lastUploadTaskId = task_id;
                for (int i = 0; i < uploadI.size(); i++) {
                    // Indexes start at 10 and follow list order, so the third image gets 12;
                    // findInfo pairs this index with task_id.
                    imageId[i] = 10 + i;
                    imgPath[i] = uploadI.get(i).srcPath;
                }
                // All images go in one call and share the folderId of the first image.
                StorageService.uploadFiles(c, task_id, imgPath, imageId, uid, aid, true, folderId, Configure.getDebugApiVersion());
                for (int i = 0; i < uploadI.size(); i++) {
                    TransportImgsInfo image = uploadI.get(i);
                    image.taskId = task_id;
                    image.state = 512;
                    image.index = imageId[i];
                    if (failedUploads.contains(image)) {
                        failedUploads.remove(image);
                    }
                    if (waitingUploads.contains(image)) {
                        waitingUploads.remove(image);
                    }
                }
                uploading.addAll(uploadI);
                dispatchState(256);
                // Replays anything still waiting. The images just started were removed from
                // waitingUploads above, so they are not sent again.
                resume(c, userId, albumId);
            }

        }
    }

    /**
     * Same flow as uploadImgs but without user or album ids; waiting images also get their
     * progress reset to 0.
     */
    public void downloadImgs(Context c, List<TransportImgsInfo> downloadI) {
        if (c != null && downloadI != null && downloadI.size() > 0) {
            this.context = c;
            // Transfers limited to wifi: queue the images until wifi is available
            if (Configure.isWifiTransportImgs() && !NetWorkUtils.isWifiConnected(this.context)) {
                if (downloadI != null) {
                    for (int i = 0; i < downloadI.size(); i++) {
                        TransportImgsInfo image = downloadI.get(i);
                        image.taskId = 0;
                        image.state = -131072;
                        image.progress = 0;
                        if (waitingDownloads.contains(image)) {
                            waitingDownloads.remove(image);
                        }
                    }
                    waitingDownloads.addAll(downloadI);
                    dispatchState(2162689);
                }
            } else {
                StorageReceiver.addListener(cloudListener);
                TongJi.trackPageKey("首页/个人信息/云相册/保存到本地");
                int[] ids = new int[downloadI.size()];
                String[] downloadPath = new String[downloadI.size()];
                for (int i = 0; i < downloadI.size(); i++) {
                    // Indexes again start at 10, matching what findInfo looks up together with the
                    // task id.
                    ids[i] = 10 + i;
                    downloadPath[i] = downloadI.get(i).srcPath;
                }
                int task_id = (int) System.currentTimeMillis();
                StorageService.downloadUrls(c, task_id, downloadPath, ids, Configure.getDebugApiVersion());
                for (int i = 0; downloadPath != null && i < downloadI.size(); i++) {
                    TransportImgsInfo image = downloadI.get(i);
                    image.taskId = task_id;
                    image.state = 131072;
                    image.index = ids[i];

                    if (failedDownloads.contains(image)) {
                        failedDownloads.remove(image);
                    }
                    if (waitingDownloads.contains(image)) {
                        waitingDownloads.remove(image);
                    }
                }
                downloading.addAll(downloadI);
                dispatchState(65536);
                // Uses the stored user and album ids, so waiting uploads restart only if
                // setUserInfo, resume or uploadImgs has set them.
                resume(c, userId, albumId);
            }

        }
    }

    public void addCallback(TransportImgs$Callback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /**
     * Only stores the ids for later resume calls; it starts no transfer.
     */
    public void setUserInfo(String uid, String aid) {
        this.userId = uid;
        this.albumId = aid;
    }

    public void removeCallback(TransportImgs$Callback callback) {
        if (callbacks.contains(callback)) {
            callbacks.remove(callback);
        }
    }
}
