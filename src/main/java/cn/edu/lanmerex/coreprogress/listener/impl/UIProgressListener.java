/*
 * Turns onProgress calls, from whatever thread makes them, into ordered callbacks on the main
 * thread. Each call wraps its values in a new ProgressModel and sends messages to a UIHandler:
 * START on the first call only, UPDATE on every call, and FINISH when done is true. One handler
 * queues them in send order, so a subclass sees onStart, then onUpdate for each call, then
 * onFinish. Subclasses must implement onUpdate; onStart and onFinish default to doing nothing.
 */
package cn.edu.lanmerex.coreprogress.listener.impl;

import android.os.Handler;
import android.os.Message;

import cn.edu.lanmerex.coreprogress.listener.ProgressListener;
import cn.edu.lanmerex.coreprogress.listener.impl.handler.ProgressHandler;
import cn.edu.lanmerex.coreprogress.listener.impl.model.ProgressModel;

public abstract class UIProgressListener implements ProgressListener {

    /**
     * Static, so it holds no hidden reference to the listener; ProgressHandler keeps the listener
     * only weakly, and each callback forwards to the listener's matching method.
     */
    private static class UIHandler extends ProgressHandler {

        public UIHandler(UIProgressListener listener) {
            super(listener);

        }

        @Override
        public void onStart(UIProgressListener listener, long currentBytes, long contentLength, boolean done) {
            if (listener != null) {
                listener.onStart(currentBytes, contentLength, done);
            }
        }

        @Override
        public void onUpdate(UIProgressListener listener, long currentBytes, long contentLength, boolean done) {
            if (listener != null) {
                listener.onUpdate(currentBytes, contentLength, done);
            }
        }

        @Override
        public void onFinish(UIProgressListener listener, long currentBytes, long contentLength, boolean done) {
            if (listener != null) {
                listener.onFinish(currentBytes, contentLength, done);
            }
        }
    }

    abstract public void onUpdate(long currentBytes, long contentLength, boolean done);

    public void onStart(long currentBytes, long contentLength, boolean done) {
    }

    public void onFinish(long currentBytes, long contentLength, boolean done) {
    }


    /**
     * Set on the first onProgress and never cleared, so one instance sends START once in its life,
     * even if it is reused for another transfer.
     */
    private boolean started = false;
    private final Handler handler;

    public UIProgressListener() {
        this.handler = new UIHandler(this);
    }

    @Override
    public void onProgress(long currentBytes, long contentLength, boolean done) {

        if (!started) {
            started = true;
            Message startMsg = Message.obtain();
            startMsg.obj = new ProgressModel(currentBytes, contentLength, done);
            startMsg.what = ProgressHandler.MSG_START;
            handler.sendMessage(startMsg);
        }

        Message msg = Message.obtain();
        msg.obj = new ProgressModel(currentBytes, contentLength, done);
        msg.what = ProgressHandler.MSG_UPDATE;
        handler.sendMessage(msg);

        // A done call queues UPDATE before FINISH, so onUpdate still sees the final byte count
        // before onFinish runs.
        if (done) {
            Message finishMsg = Message.obtain();
            finishMsg.obj = new ProgressModel(currentBytes, contentLength, done);
            finishMsg.what = ProgressHandler.MSG_FINISH;
            handler.sendMessage(finishMsg);
        }
    }

}
