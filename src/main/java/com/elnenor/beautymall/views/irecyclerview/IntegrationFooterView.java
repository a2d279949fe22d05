package com.elnenor.beautymall.views.irecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.elnenor.beautymall.R;

/**
 * The load-more footer of IRecyclerView: loading, error, the end or nothing.
 */
public class IntegrationFooterView extends FrameLayout {

    public enum Status {
        GONE, LOADING, ERROR, THE_END, VISIBLE_END
    }

    private final View loadingView, errorView, theEndView;
    private Status status;

    public IntegrationFooterView(Context context) {
        this(context, null);
    }

    public IntegrationFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_irecyclerview_load_more_footer_view_bm, this, true);
        loadingView = view.findViewById(R.id.loadingView_mall);
        errorView = view.findViewById(R.id.errorView_mall);
        theEndView = view.findViewById(R.id.theEndView_mall);
        setStatus(Status.GONE);
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
        loadingView.setVisibility(status == Status.LOADING ? VISIBLE : GONE);
        errorView.setVisibility(status == Status.ERROR ? VISIBLE : GONE);
        theEndView.setVisibility(status == Status.THE_END || status == Status.VISIBLE_END ? VISIBLE : GONE);
    }

    /**
     * A new page may be asked for unless one is loading or the list has ended.
     */
    public boolean canLoadMore() {
        return status == Status.GONE || status == Status.ERROR;
    }
}
