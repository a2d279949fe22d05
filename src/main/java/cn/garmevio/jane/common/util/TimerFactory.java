/*
 * Runs repeating callbacks on the scheduling thread's Looper by pairing a java.util.Timer, whose
 * background thread fires a TimerTaskEx, with a Handler to which that task posts the listener
 * call. scheduleTimer builds a TimerInfo for each timer, stores it in the static timers list and
 * returns its id. cancelTimer looks the id up, cancels the Timer and its task, and clears their
 * references. Each scheduled timer keeps its own Timer thread until it is cancelled.
 */
package cn.garmevio.jane.common.util;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Desc: 计时器工厂
 */

public class TimerFactory {

    public static class TimerTaskEx extends TimerTask {
        public Handler handler = null;
        public TimerFactory.OnTimerListener listener = null;

        @Override
        public void run() {
            // Copied to a local so that cancelTimer clearing the field between the null check and
            // post cannot cause a NullPointerException.
            Handler handler = this.handler;
            if(handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // listener is read when the posted Runnable runs, so a call posted just
                        // before cancelTimer is skipped once cancelTimer has cleared the field.
                        if(listener != null) {
                            listener.onTimer();
                        }
                    }
                });
            }
        }
    }
    public static class TimerInfo {
        public TimerFactory.OnTimerListener listener = null;
        public int intervalMs = 0;
        public int id = 0;
        public Timer timer = null;
        public Handler handler = null;
        public TimerFactory.TimerTaskEx task = null;
        public int getId() {
            return id;
        }
    }



    //下一个计时器的id
    private static int idCounter = 1;

    private static ArrayList<TimerInfo> timers = new ArrayList<TimerInfo>();

    /**
     * Returns -1 and schedules nothing when listener is null or intervalMs is not positive. The
     * Handler is created here, so the caller's thread needs a Looper, and it receives every
     * onTimer call.
     */
    public static int scheduleTimer(TimerFactory.OnTimerListener listener, int intervalMs) {
        int timerId = -1;
        if(listener != null && intervalMs > 0) {
            TimerInfo info = new TimerInfo();
            info.listener = listener;
            info.intervalMs = intervalMs;
            info.id = idCounter;
            info.handler = new Handler();

            info.timer = new Timer();
            TimerFactory.TimerTaskEx task = info.task = new TimerFactory.TimerTaskEx();
            task.handler = info.handler;
            task.listener = info.listener;
            // schedule with a period uses fixed delay: the first run comes after intervalMs, and
            // each later run comes intervalMs after the previous run actually started.
            info.timer.schedule(task, intervalMs, intervalMs);

            // Ids run from 1 up to Integer.MAX_VALUE - 1 and then wrap to 0.
            idCounter  = (idCounter + 1) % Integer.MAX_VALUE;
            timers.add(info);
            timerId = info.id;
        }
        return timerId;
    }
    /**
     * Negative ids, including the -1 failure value, are ignored, and an unknown id does nothing.
     * Only the first matching entry is cancelled and removed.
     */
    public static void cancelTimer(int id) {
        if(id >= 0) {
            int count = timers.size();
            for(int i=0; i<count; ++i) {
                TimerInfo info = timers.get(i);
                if(info.id == id) {
                    if(info.timer != null) {
                        info.timer.cancel();
                        info.task.cancel();
                        info.task.listener = null;
                        info.task.handler = null;
                        info.timer = null;
                        info.listener = null;
                        info.id = -1;
                    }
                    timers.remove(i);
                    break;
                }
            }
        }
    }

    public interface OnTimerListener {
        void onTimer();
    }

}
