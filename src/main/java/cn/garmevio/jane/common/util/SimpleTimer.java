/*
 * Counts ticks on a background thread and delivers each one to a listener through a Handler, so
 * onTimerTick runs on the thread whose Looper that Handler is bound to. Both constructors call
 * initTask, which builds the counting Runnable and the Handler. start launches the thread once;
 * stop sets cancelled, interrupts the sleeping thread and drops task and listener. cancelled is
 * checked on the worker before sending and again in handleMessage, so ticks still queued when stop
 * runs are dropped.
 */
package cn.garmevio.jane.common.util;

import android.os.Handler;
import android.os.Message;

public class SimpleTimer {

    /**
     * Written only in stop. The worker reads it through the synchronized isCancelled, and the
     * Handler reads it directly.
     */
    protected boolean cancelled;
    protected int intervalMs;
    /**
     * Number of ticks. Any negative value, such as the -1 set by the two-argument constructor,
     * means ticks go on until stop.
     */
    protected int repeatCount;
    protected Handler handler;
    protected Thread thread;
    protected Runnable task;
    protected TimerEventListener listener;
    protected final static int MSG_TICK = 0x1111;

    public interface TimerEventListener {
        public void onTimerTick(int tick);
    }

    public SimpleTimer(int intervalMs, TimerEventListener listener) {
        this.intervalMs = intervalMs;
        this.listener = listener;
        this.repeatCount = -1;
        initTask();
    }

    public SimpleTimer(int intervalMs, int repeatCount, TimerEventListener listener) {
        this.intervalMs = intervalMs;
        this.repeatCount = repeatCount;
        this.listener = listener;
        initTask();
    }

    protected void initTask() {
        // With repeatCount 0 the loop body never runs and the thread ends without a tick. With 3,
        // ticks 1, 2 and 3 each arrive about intervalMs apart.
        if (repeatCount >= 0) {
            task = new Runnable() {
                @Override
                public void run() {
                    for (int tick = 1; tick <= repeatCount; ++tick) {
                        try {
                            // stop interrupts this sleep; the catch swallows the
                            // InterruptedException, and the cancelled check below then ends the
                            // loop.
                            Thread.sleep(intervalMs);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }

                        if (isCancelled()) {
                            break;
                        }

                        // handler is assigned later in initTask than this Runnable is built, but
                        // it is only read once the thread runs after start.
                        Message msg = handler.obtainMessage();
                        msg.arg1 = tick;
                        msg.what = MSG_TICK;
                        handler.sendMessage(msg);
                    }
                }
            };
        } else {
            task = new Runnable() {
                @Override
                public void run() {
                    int tick = 0;
                    while (true) {
                        ++tick;
                        try {
                            Thread.sleep(intervalMs);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }

                        if (isCancelled()) {
                            break;
                        }

                        Message msg = handler.obtainMessage();
                        msg.arg1 = tick;
                        msg.what = MSG_TICK;
                        handler.sendMessage(msg);
                    }
                }
            };
        }

        // The no-argument Handler binds to the Looper of the thread that constructs the timer, so
        // construction must happen on a thread with a Looper, such as the main thread; that thread
        // receives every tick.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what)  {
                    case MSG_TICK:
                        if (!cancelled) {
                            listener.onTimerTick(msg.arg1);
                        }
                        break;
                }
            }
        };
    }

    public void start() {
        // A thread starts only while thread is null, so repeated calls do nothing.
        if (thread == null) {
            thread = new Thread(task);
            thread.start();
        }
    }

    /**
     * A stopped timer cannot be restarted: cancelled stays true and task is null.
     */
    public synchronized void stop() {
        cancelled = true;
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
            thread = null;
        }

        if (task != null) {
            task = null;
        }

        if (listener != null) {
            listener = null;
        }
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }
}
