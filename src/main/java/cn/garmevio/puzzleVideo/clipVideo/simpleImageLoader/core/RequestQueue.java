/*
 * Owns the priority queue of pending requests and the group of dispatcher threads that drain it.
 * add stamps each new request with a serial number and drops one equal to a request still waiting.
 * start2 restarts the threads, and stop clears pending work and interrupts every thread.
 */
package cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.core;

import android.util.Log;

import cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.BitmapRequest;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue {

    private static final String TAG = "RequestQueue";
    //优先级阻塞队列
    private BlockingQueue<BitmapRequest> queue = new PriorityBlockingQueue<>();
    //序列化生成器，用于BitmapRequest的排序
    private AtomicInteger serialCounter = new AtomicInteger(0);
    //核心线程数
    private static int defaultThreadCount = Runtime.getRuntime().availableProcessors() + 1;
    //最大线程数
    private int dispatcherCount = defaultThreadCount + 1;
    private RequestDispatcher[] dispatchers = null;

    private boolean debug = false;


    /**
     * 添加下载请求
     */
    public void add(BitmapRequest request) {
        // Duplicates are found with BitmapRequest.equals, so only a request for the same view and
        // URI that has not yet been taken is skipped.
        if (!queue.contains(request)) {
            //序列号生成
            request.serialNum = nextSerialNum();
            //添加到队列中
            queue.add(request);
        } else {
            if (debug) {
                Log.d(TAG, "mRequestQueue had this request");
            }
        }
        if (debug) {
            Log.d(TAG, "call  addRequest");
        }
    }

    private int nextSerialNum() {
        return serialCounter.incrementAndGet();
    }

    public void start2() {
        // Stopping first keeps a second start from leaving the earlier threads alive.
        stop();
        startDispatchers();
    }

    private void startDispatchers() {
        dispatchers = new RequestDispatcher[dispatcherCount];
        for (int i = 0; i < dispatcherCount; i++) {
            dispatchers[i] = new RequestDispatcher(queue);
            dispatchers[i].start();
            if (debug) {
                Log.d(TAG, "start dispatcher: " + i);
            }
        }
    }

    public void stop() {
        if (queue != null) {
            queue.clear();
        }
        if (dispatchers != null) {
            for (RequestDispatcher dispatcher : dispatchers) {
                // Interrupting ends a thread blocked in take at once. A thread in the middle of a
                // load finishes that request first and exits at its next loop check.
                dispatcher.interrupt();
            }
        }
        dispatchers = null;
    }
}
