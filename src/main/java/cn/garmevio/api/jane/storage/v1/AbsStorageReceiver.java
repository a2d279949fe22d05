package cn.garmevio.api.jane.storage.v1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收 AbsStorageService 发出的上传、下载事件广播（ACTION），按 "event" 分给各个回调。
 * acid 为发起方的标识，id 为任务 id。
 */
public abstract class AbsStorageReceiver extends BroadcastReceiver {
    public static final String ACTION = "cn.garmevio.api.jane.storage.v1.STORAGE_EVENT";

    static final int EVENT_PROGRESS = 1;
    static final int EVENT_FILE_READY = 2;
    static final int EVENT_FAILED = 3;
    static final int EVENT_COMPLETE = 4;
    static final int EVENT_ERROR = 5;

    public abstract void onProgress(int type, int acid, int oldPercent, int percent);

    /** 文件已传到存储上，pathUrl 为它的地址 */
    public abstract void onFileReady(int type, int acid, String pathLocal, String pathUrl, String queryString, int futex, int fileSize);

    /** 文件已传上但没能登记到相册，opcode 为服务器返回码 */
    public abstract void onFailed(int type, int acid, String pathLocal, String pathUrl, String queryString, int futex, int opcode);

    public abstract void onComplete(int type, int acid, String pathLocal, String pathUrl, String queryString, int futex);

    public abstract void onError(int type, int acid, String dataJ);

    @Override
    public void onReceive(Context context, Intent intent) {
        // listeners take the event's type code (AbsStorageService.TYPE_UPLOAD or TYPE_DOWNLOAD shifted by the
        // event) and the task's acid
        int type = intent.getIntExtra("type", 0);
        int acid = intent.getIntExtra("acid", 0);
        String local = intent.getStringExtra("pathLocal");
        String url = intent.getStringExtra("pathUrl");
        String query = intent.getStringExtra("queryString");
        int futex = intent.getIntExtra("futex", 0);
        switch (intent.getIntExtra("event", 0)) {
            case EVENT_PROGRESS:
                onProgress(type, acid, intent.getIntExtra("oldPercent", 0), intent.getIntExtra("percent", 0));
                break;
            case EVENT_FILE_READY:
                onFileReady(type, acid, local, url, query, futex, intent.getIntExtra("fileSize", 0));
                break;
            case EVENT_FAILED:
                onFailed(type, acid, local, url, query, futex, intent.getIntExtra("opcode", 0));
                break;
            case EVENT_COMPLETE:
                onComplete(type, acid, local, url, query, futex);
                break;
            case EVENT_ERROR:
                onError(type, acid, intent.getStringExtra("data"));
                break;
            default:
                break;
        }
    }
}
