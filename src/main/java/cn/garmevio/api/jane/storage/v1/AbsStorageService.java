package cn.garmevio.api.jane.storage.v1;

import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import cn.garmevio.api.jane.login.LoginBiz;
import cn.garmevio.api.jane.login.entity.AliyunInfo;
import cn.garmevio.api.jane.storage.AlbumRequest;
import cn.garmevio.api.jane.v1.BaseResponseInfo;
import cn.garmevio.resource.AbsDownloadMgr;
import cn.garmevio.resource.IDownload;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 云相册的传输服务。每个 Intent 的 "type" 选一种操作：UPLOAD 把 "paths" 的图片传到阿里云存储并登记到相册
 * （"folderId"），DOWNLOAD 把 "urls" 下载到 getSavePath()。进度和结果以 AbsStorageReceiver.ACTION
 * 广播发出，"acid"、"ids" 原样带回。上传在一个工作线程上依次进行。
 */
public abstract class AbsStorageService extends Service {
    public static final int TYPE_UPLOAD = 0x100;
    public static final int TYPE_DOWNLOAD = 0x10000;
    /** Stops task "acid": its files not yet sent are skipped, its downloads are cancelled. */
    public static final int TYPE_CANCEL = 0x800000;

    /** 下载文件的保存目录，服务创建时由 getSavePath() 给出 */
    public static String SAVE_PATH;
    /** 下载任务的缓存目录 */
    public static String DOWNLOAD_CONFIG;

    private HandlerThread workerThread;
    private Handler worker;
    private StorageDownloadMgr downloadMgr;
    private final Set<Integer> cancelled = Collections.synchronizedSet(new HashSet<Integer>());
    private final HashMap<Integer, ArrayList<Integer>> downloads = new HashMap<>();

    protected abstract String getSavePath();

    public abstract String getTokenUrl();

    public abstract String getSaveUrl();

    public abstract String getAppVersion();

    public abstract String getAppName();

    @Override
    public void onCreate() {
        super.onCreate();
        SAVE_PATH = getSavePath();
        DOWNLOAD_CONFIG = SAVE_PATH + File.separator + ".storage";
        workerThread = new HandlerThread("storage");
        workerThread.start();
        worker = new Handler(workerThread.getLooper());
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null) {
            final int acid = intent.getIntExtra("acid", 0);
            final int[] ids = intent.getIntArrayExtra("ids");
            switch (intent.getIntExtra("type", 0)) {
                case TYPE_UPLOAD:
                    cancelled.remove(acid);
                    worker.post(new Runnable() {
                        @Override
                        public void run() {
                            upload(acid, intent.getStringArrayExtra("paths"), ids, intent.getStringExtra("userId"),
                                    intent.getStringExtra("accessToken"), intent.getIntExtra("folderId", 0));
                        }
                    });
                    break;
                case TYPE_DOWNLOAD:
                    download(acid, intent.getStringArrayExtra("urls"), ids);
                    break;
                case TYPE_CANCEL:
                    cancelled.add(acid);
                    if (downloads.containsKey(acid)) {
                        for (int downloadId : downloads.remove(acid)) {
                            downloadMgr.cancelDownload(downloadId);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        workerThread.quit();
        if (downloadMgr != null) {
            downloadMgr.release();
        }
        super.onDestroy();
    }

    private void upload(int acid, String[] paths, int[] ids, String userId, String accessToken, int folderId) {
        if (paths == null || ids == null) {
            return;
        }
        AliyunInfo token = LoginBiz.getAliyunToken(getTokenUrl(), getAppVersion(), getAppName(), userId, accessToken,
                String.valueOf(paths.length), true);
        if (token == null || token.mCode != 0 || token.mFileBaseNameList == null
                || token.mFileBaseNameList.size() < paths.length || token.mFileBaseNameUrlList == null
                || token.mFileBaseNameUrlList.size() < paths.length) {
            String msg = token != null && token.mMsg != null ? token.mMsg : "network error";
            for (int id : ids) {
                sendError(TYPE_UPLOAD, acid, id, msg);
            }
            return;
        }
        ClientConfiguration conf = new ClientConfiguration();
        OSSClient oss = new OSSClient(getApplicationContext(), token.mEndPoint,
                new OSSStsTokenCredentialProvider(token.mAccessKeyId, token.mAccessKeySecret, token.mSecurityToken), conf);
        for (int i = 0; i < paths.length && i < ids.length && !cancelled.contains(acid); i++) {
            uploadOne(oss, token, acid, ids[i], paths[i], token.mFileBaseNameList.get(i),
                    token.mFileBaseNameUrlList.get(i), userId, accessToken, folderId);
        }
    }

    private void uploadOne(OSSClient oss, AliyunInfo token, final int acid, final int id, String path, String objectName,
                           String url, String userId, String accessToken, int folderId) {
        File file = new File(path);
        if (!file.isFile()) {
            sendError(TYPE_UPLOAD, acid, id, "file not found: " + path);
            return;
        }
        PutObjectRequest put = new PutObjectRequest(token.mBucketName, objectName, path);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            private int lastPercent;

            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                int percent = totalSize > 0 ? (int) (currentSize * 100 / totalSize) : 0;
                if (percent != lastPercent) {
                    sendProgress(TYPE_UPLOAD, acid, id, lastPercent, percent);
                    lastPercent = percent;
                }
            }
        });
        try {
            oss.putObject(put);
        } catch (Exception e) {
            sendError(TYPE_UPLOAD, acid, id, String.valueOf(e.getMessage()));
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        BaseResponseInfo saved = AlbumRequest.uploadPhoto(userId, accessToken, String.valueOf(folderId), url,
                String.valueOf(file.length()), String.valueOf(options.outWidth), String.valueOf(options.outHeight),
                String.valueOf(file.lastModified() / 1000));
        if (saved != null && saved.mCode == BaseResponseInfo.RETURN_SUCCESS) {
            Intent ready = event(AbsStorageReceiver.EVENT_FILE_READY, TYPE_UPLOAD << 2, acid, id, path, url);
            ready.putExtra("fileSize", (int) file.length());
            sendBroadcast(ready);
        } else {
            // the listeners take a transfer that ended unsaved through onComplete (TransPortManager)
            sendBroadcast(event(AbsStorageReceiver.EVENT_COMPLETE, TYPE_UPLOAD << 3, acid, id, path, url));
        }
    }

    private void download(final int acid, String[] urls, int[] ids) {
        if (urls == null || ids == null) {
            return;
        }
        if (downloadMgr == null) {
            downloadMgr = new StorageDownloadMgr(getApplicationContext());
        }
        ArrayList<Integer> started = downloads.get(acid);
        if (started == null) {
            started = new ArrayList<>();
            downloads.put(acid, started);
        }
        for (int i = 0; i < urls.length && i < ids.length; i++) {
            final int id = ids[i];
            final StorageRes res = new StorageRes();
            res.url = urls[i];
            started.add(downloadMgr.addDownload(res, new AbsDownloadMgr.Callback() {
                private int lastPercent;

                @Override
                public void onProgress(int downloadId, IDownload r, int progress) {
                    sendProgress(TYPE_DOWNLOAD, acid, id, lastPercent, progress);
                    lastPercent = progress;
                }

                @Override
                public void onSuccess(int downloadId, IDownload r) {
                    String local = SAVE_PATH + File.separator + AbsDownloadMgr.hashedName(res.url);
                    sendBroadcast(event(AbsStorageReceiver.EVENT_FILE_READY, TYPE_DOWNLOAD << 2, acid, id, local, res.url));
                }

                @Override
                public void onFailure(int downloadId, IDownload r) {
                    sendError(TYPE_DOWNLOAD, acid, id, "download failed: " + res.url);
                }
            }));
        }
    }

    /** An event of a transfer; type is its operation shifted by 1 (progress), 2 (done), 3 (unsaved) or 4 (error). */
    private Intent event(int event, int type, int acid, int id, String local, String url) {
        Intent intent = new Intent(AbsStorageReceiver.ACTION);
        intent.putExtra("type", type);
        intent.setPackage(getPackageName());
        intent.putExtra("event", event);
        intent.putExtra("acid", acid);
        intent.putExtra("id", id);
        intent.putExtra("pathLocal", local);
        intent.putExtra("pathUrl", url);
        intent.putExtra("queryString", "");
        return intent;
    }

    private void sendProgress(int op, int acid, int id, int oldPercent, int percent) {
        Intent intent = event(AbsStorageReceiver.EVENT_PROGRESS, op << 1, acid, id, null, null);
        intent.putExtra("oldPercent", oldPercent);
        intent.putExtra("percent", percent);
        sendBroadcast(intent);
    }

    private void sendError(int op, int acid, int id, String msg) {
        Intent intent = event(AbsStorageReceiver.EVENT_ERROR, op << 4, acid, id, null, null);
        intent.putExtra("data", msg);
        sendBroadcast(intent);
    }
}
