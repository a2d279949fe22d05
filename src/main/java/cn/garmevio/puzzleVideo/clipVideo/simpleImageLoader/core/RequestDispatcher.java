/*
 * Worker thread that repeatedly takes the highest-priority request from the shared blocking queue.
 * It skips cancelled requests and hands the rest to the loader registered for the URI's scheme.
 * Loading runs on this thread, so decoding never blocks the caller of display.
 */
package cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.core;

import android.util.Log;

import cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.BitmapRequest;
import cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.loader.LoaderManager;

import java.util.concurrent.BlockingQueue;

public class RequestDispatcher extends Thread {

    private static final String TAG = "RequestDispatcher";
    private BlockingQueue<BitmapRequest> requestQueue;

    private boolean debug = false;

    public RequestDispatcher(BlockingQueue<BitmapRequest> queue) {
        requestQueue = queue;
    }

    @Override
    public void run() {
        while (true) {
            // Catches an interrupt that arrived while a load was running rather than during take.
            if (isInterrupted()) {//isInterrupted()用于判断线程是否被中断
                return;
            }
            try {
                //阻塞式方法,take()会一直阻塞，当拿到东西的时候，立即返回
                BitmapRequest request = requestQueue.take();
                if (request.canceled) {
                    continue;
                }
                String scheme = parseScheme(request.imageUri);
                LoaderManager.getInstance().getLoader(scheme).load(request);
            } catch (InterruptedException e) {
                e.printStackTrace();
                if (debug) {
                    Log.d(TAG, "请求分发退出");
                }
                return;
            } catch (RuntimeException e) {
                Log.e(TAG, "load failed", e);
            }
        }
    }

    private String parseScheme(String uri) {
        String scheme = "";
        if (uri.contains("://")) {
            scheme = uri.split("://")[0];
        } else {
            if (debug) {
                Log.d(TAG, "### wrong scheme, image uri is : " + uri);
            }
        }
        return scheme;
    }
}
