package com.velrivex.common.chatlist;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that says when it becomes busy (flinging) and idle again, so rows can hold back
 * heavy loading while it scrolls fast.
 */
public class LazyListView extends ListView {

    public interface OnBusyListener {
        void onBusyChanged(boolean busy);
    }

    private OnBusyListener busyListener;
    private boolean busy;

    public LazyListView(Context context) {
        super(context);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                boolean nowBusy = scrollState == SCROLL_STATE_FLING;
                if (nowBusy != busy) {
                    busy = nowBusy;
                    if (busyListener != null) busyListener.onBusyChanged(busy);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
    }

    public void setOnBusyListener(OnBusyListener listener) {
        busyListener = listener;
    }

    public boolean isBusy() {
        return busy;
    }
}
