package com.cyretro.jane.data.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Where DataManager hands its callbacks: the main thread.
 */
public final class Platform implements Executor {

    private static final Platform PLATFORM = new Platform();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static Platform get() {
        return PLATFORM;
    }

    public Executor callbackExecutor() {
        return this;
    }

    @Override
    public void execute(Runnable runnable) {
        handler.post(runnable);
    }
}
