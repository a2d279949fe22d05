/*
 * Main-thread Handler that turns the three progress message codes into calls to the abstract
 * onStart, onUpdate and onFinish, passing the listener and the unpacked ProgressModel values. The
 * listener is held through a WeakReference, so once it has been collected its messages are dropped
 * without any callback. For these codes msg.obj must be a ProgressModel, or the cast throws
 * ClassCastException. Any other code goes to Handler.handleMessage.
 */
package cn.edu.lanmerex.coreprogress.listener.impl.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.edu.lanmerex.coreprogress.listener.impl.UIProgressListener;
import cn.edu.lanmerex.coreprogress.listener.impl.model.ProgressModel;

import java.lang.ref.WeakReference;

public abstract class ProgressHandler extends Handler {
    public static final int MSG_UPDATE = 0x0001;
    public static final int MSG_START = 0x0002;
    public static final int MSG_FINISH = 0x0003;

    /**
     * Weak so that pending messages, which reference this handler, do not keep the listener
     * reachable.
     */
    private final WeakReference<UIProgressListener> listenerRef;

    public ProgressHandler(UIProgressListener listener) {
        // Bound to the main looper, so callbacks run on the UI thread whichever thread creates the
        // handler.
        super(Looper.getMainLooper());
        listenerRef = new WeakReference<>(listener);
    }

    public abstract void onStart(UIProgressListener listener, long currentBytes, long contentLength, boolean done);

    public abstract void onUpdate(UIProgressListener listener, long currentBytes, long contentLength, boolean done);

    public abstract void onFinish(UIProgressListener listener, long currentBytes, long contentLength, boolean done);

    @Override
    public void handleMessage(Message msg) {
        // The cases differ only in which abstract method receives the values.
        switch (msg.what) {
            case MSG_UPDATE: {
                UIProgressListener listener = listenerRef.get();
                if (listener != null) {
                    ProgressModel progressModel = (ProgressModel) msg.obj;
                    onUpdate(listener, progressModel.getCurrentBytes(), progressModel.getContentLength(), progressModel.isDone());
                }
                break;
            }
            case MSG_START: {
                UIProgressListener listener = listenerRef.get();
                if (listener != null) {
                    ProgressModel progressModel = (ProgressModel) msg.obj;
                    onStart(listener, progressModel.getCurrentBytes(), progressModel.getContentLength(), progressModel.isDone());
                }
                break;
            }
            case MSG_FINISH: {
                UIProgressListener listener = listenerRef.get();
                if (listener != null) {
                    ProgressModel progressModel = (ProgressModel) msg.obj;
                    onFinish(listener, progressModel.getCurrentBytes(), progressModel.getContentLength(), progressModel.isDone());
                }
                break;
            }
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
