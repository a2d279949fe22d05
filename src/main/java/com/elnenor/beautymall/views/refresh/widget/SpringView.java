package com.elnenor.beautymall.views.refresh.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elnenor.beautymall.views.pullrefreshlayout.PullRefreshLayout;
import com.elnenor.beautymall.views.refresh.header.ProjectRefreshHeader;

/**
 * Pull-down refresh around one list, with a header object that makes its view; callFresh starts a
 * refresh as a pull would, onFinishFreshAndLoad ends it. Pulling up to load more is not offered.
 */
public class SpringView extends PullRefreshLayout {

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    public SpringView(Context context) {
        super(context);
    }

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeader(ProjectRefreshHeader header) {
        setHeaderView(header.getView(this));
    }

    public void setListener(final OnFreshListener listener) {
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    public void callFresh() {
        startRefresh();
    }

    public void onFinishFreshAndLoad() {
        finishRefresh();
    }
}
