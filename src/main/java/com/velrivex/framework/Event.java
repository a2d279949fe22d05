/*
 * Process-wide event bus: listeners register in one static list, and dispatch calls each non-null
 * listener with the event id and arguments on the main thread. Calls made off the main thread are
 * posted to a main-looper handler; calls made on it run immediately.
 */
package com.velrivex.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class Event {

    private static ArrayList<OnEventListener> listeners = new ArrayList<OnEventListener>();

    public static void dispatch(final EventId eventId, final Object... args) {
        // Nothing is posted when the id is null or when no listener is registered at dispatch
        // time.
        if (eventId != null && listeners.size() > 0) {
            if (Looper.getMainLooper() != Looper.myLooper()) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // onEvent must not add or remove listeners, because the loop iterates the
                        // list directly and the lock is reentrant on the same thread.
                        synchronized (listeners) {
                            for (OnEventListener l : listeners) {
                                if (l != null) {
                                    l.onEvent(eventId, args);
                                }
                            }
                        }
                    }

                });
            } else {
                synchronized (listeners) {
                    for (OnEventListener l : listeners) {
                        if (l != null) {
                            l.onEvent(eventId, args);
                        }
                    }
                }
            }
        }
    }

    public static void addListener(OnEventListener listener) {
        synchronized (listeners) {
            // A listener already present by equals is not added again, so it is notified once per
            // dispatch.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public static void clearListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    public static void removeListener(OnEventListener listener) {
        synchronized (listeners) {
            if (listeners.size() > 0) {
                // Compares by identity and removes every match; i-- keeps the next element, which
                // shifts into slot i, from being skipped.
                for (int i = 0; i < listeners.size(); i++) {
                    if (listener == listeners.get(i)) {
                        listeners.remove(i);
                        i--;
                    }
                }
            }
        }
    }

    public interface OnEventListener {
        void onEvent(EventId eventId, Object[] args);
    }

}
