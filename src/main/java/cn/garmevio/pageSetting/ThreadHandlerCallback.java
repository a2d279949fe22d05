/*
 * Delivers a success or failure result to onSuccess or onFail on the thread that created the
 * instance, through a Handler bound to that thread's Looper.
 */
package cn.garmevio.pageSetting;

import android.os.Handler;
import android.os.Message;

public abstract class ThreadHandlerCallback {
    private final Handler handler;
    private static final int MSG_UPDATE = 1;
    private State state = State.FAIL;
    private Object[] args;

    public ThreadHandlerCallback() {
        Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (state == State.SUCCESS) {
                    onSuccess(args);
                } else if (state == State.FAIL) {
                    onFail(args);
                }
                return false;
            }
        };
        handler = new Handler(callback);
    }

    /**
     * State and args are stored in fields before posting. If two calls land before dispatch, both
     * messages deliver the later values.
     */
    public void notifyResult(State state, Object ...args) {
        this.state = state;
        this.args = args;
        handler.sendEmptyMessage(MSG_UPDATE);
    }

    public enum State {
        SUCCESS, FAIL
    }

    public abstract void onSuccess(Object[] args);
    public abstract void onFail(Object[] args);
}
