/*
 * Turns download broadcasts into callbacks on a PoloadListenerHost that wraps a caller's
 * PoloadListener. register creates a receiver and subscribes it to eight action strings. onReceive
 * then drops intents that lack an action, a listener or a positive task id. It dispatches each
 * remaining action with the task id, the url and any extras that event carries. The listener can
 * come from the constructor or later from setListener, and until one is present every broadcast is
 * ignored.
 */
package cn.garmevio.poloader.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import cn.garmevio.poloader.listener.PoloadListener;
import cn.garmevio.poloader.listener.PoloadListenerHost;

public class PoloadReceiver extends BroadcastReceiver {

    /**
     * Stays null when no listener was given, which makes onReceive return before reading any
     * extras.
     */
    private PoloadListenerHost listenerHost;

    /**
     * The caller keeps the returned receiver, since the same instance is needed to unregister it
     * from the context.
     */
    public static PoloadReceiver register(Context context, PoloadListener listener) {
        PoloadReceiver receiver = new PoloadReceiver(listener);
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.garmevio.poload.service.broadcast_start");
        filter.addAction("cn.garmevio.poload.service.broadcast_pause");
        filter.addAction("cn.garmevio.poload.service.broadcast_process");
        filter.addAction("cn.garmevio.poload.service.broadcast_download_finish");
        filter.addAction("cn.garmevio.poload.service.broadcast_rebuild_start");
        filter.addAction("cn.garmevio.poload.service.broadcast_rebuild_finish");
        filter.addAction("cn.garmevio.poload.service.broadcast_complete");
        filter.addAction("cn.garmevio.poload.service.broadcast_error");
        // On API 33 and later it is registered as not exported, so broadcasts sent by other apps
        // do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        return receiver;
    }

    /**
     * Creates a receiver that ignores every broadcast until setListener supplies a listener.
     */
    public PoloadReceiver() {
        this(null);
    }

    public PoloadReceiver(PoloadListener listener) {
        if (listener != null) {
            listenerHost = new PoloadListenerHost(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || listenerHost == null)
            return;

        String action = intent.getAction();
        if (TextUtils.isEmpty(action))
            return;

        // A missing id extra reads as 0 and fails the check below; url is null when that extra is
        // absent.
        long taskId = intent.getLongExtra("cn.garmevio.poload.service.extra_task_id", 0);
        String url = intent.getStringExtra("cn.garmevio.poload.service.extra_task_url");
        if (taskId <= 0)
            return;

        // Each case reads only the extras its event needs; an action outside these eight is
        // ignored.
        switch (action) {
            case "cn.garmevio.poload.service.broadcast_start":
                // Missing start extras default to false and 0.
                boolean isResume = intent.getBooleanExtra("cn.garmevio.poload.service.extra_is_resume", false);
                long length = intent.getLongExtra("cn.garmevio.poload.service.extra_content_length", 0);
                long bytes = intent.getLongExtra("cn.garmevio.poload.service.extra_bytes_read", 0);
                listenerHost.onStart(taskId, isResume, length, bytes);
                break;
            case "cn.garmevio.poload.service.broadcast_pause":
                listenerHost.onPause(taskId, url);
                break;
            case "cn.garmevio.poload.service.broadcast_process":
                double percent = intent.getDoubleExtra("cn.garmevio.poload.service.extra_percent", 0);
                listenerHost.onProcess(taskId, url, percent);
                break;
            case "cn.garmevio.poload.service.broadcast_download_finish":
                listenerHost.onDownloadFinish(taskId, url);
                break;
            case "cn.garmevio.poload.service.broadcast_rebuild_start":
                listenerHost.onRebuildStart(taskId, url);
                break;
            case "cn.garmevio.poload.service.broadcast_rebuild_finish":
                listenerHost.onRebuildFinish(taskId, url);
                break;
            case "cn.garmevio.poload.service.broadcast_complete":
                String filePath = intent.getStringExtra("cn.garmevio.poload.service.extra_file_path");
                listenerHost.onComplete(taskId, url, filePath);
                break;
            case "cn.garmevio.poload.service.broadcast_error":
                // An absent error code arrives as 0.
                int errorCode = intent.getIntExtra("cn.garmevio.poload.service.extra_error_code", 0);
                listenerHost.onError(taskId, url, errorCode);
                break;
        }
    }

    public void setListener(PoloadListener listener) {
        // Replaces any earlier host, so only the newest listener receives later events.
        this.listenerHost = new PoloadListenerHost(listener);
    }
}
