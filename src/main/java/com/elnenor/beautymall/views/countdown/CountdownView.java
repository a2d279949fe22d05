package com.elnenor.beautymall.views.countdown;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * Counts down to zero and shows the time left as "[d天] HH:MM:SS" (the fields the config asks
 * for). Listeners hear every interval that passes and the end.
 */
public class CountdownView extends AppCompatTextView {
    private static final long TICK = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CountdownConfig config = new CountdownConfig.Builder().build();
    private long endAt;
    private boolean running;
    private long interval;
    private long lastIntervalMark;
    private OnCountdownIntervalListener intervalListener;
    private OnCountdownEndListener endListener;

    public interface OnCountdownEndListener {
        void onEnd(CountdownView cv);
    }

    public interface OnCountdownIntervalListener {
        void onInterval(CountdownView cv, long remainTime);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long remain = endAt - SystemClock.elapsedRealtime();
            if (remain <= 0) {
                running = false;
                show(0);
                if (endListener != null) {
                    endListener.onEnd(CountdownView.this);
                }
                return;
            }
            show(remain);
            if (intervalListener != null && interval > 0 && lastIntervalMark - remain >= interval) {
                lastIntervalMark = remain;
                intervalListener.onInterval(CountdownView.this, remain);
            }
            handler.postDelayed(this, TICK);
        }
    };

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void applyConfig(CountdownConfig config) {
        this.config = config;
    }

    public void start(long millis) {
        handler.removeCallbacks(tick);
        endAt = SystemClock.elapsedRealtime() + millis;
        lastIntervalMark = millis;
        running = true;
        show(millis);
        handler.postDelayed(tick, TICK);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public void showZero() {
        show(0);
    }

    public void setOnCountdownIntervalListener(long interval, OnCountdownIntervalListener listener) {
        this.interval = interval;
        this.intervalListener = listener;
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        this.endListener = listener;
    }

    private void show(long millis) {
        long seconds = millis / 1000;
        long days = seconds / 86400;
        long hours = config.showDay ? (seconds / 3600) % 24 : seconds / 3600;
        long minutes = (seconds / 60) % 60;
        StringBuilder text = new StringBuilder();
        if (config.showDay) {
            text.append(days).append("天 ");
        }
        if (config.showHour) {
            text.append(String.format(Locale.US, "%02d", hours));
        }
        if (config.showMinute) {
            text.append(text.length() > 0 && config.showHour ? ":" : "").append(String.format(Locale.US, "%02d", minutes));
        }
        if (config.showSecond) {
            text.append(text.length() > 0 ? ":" : "").append(String.format(Locale.US, "%02d", seconds % 60));
        }
        setText(text);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(tick);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            handler.post(tick);
        }
    }
}
