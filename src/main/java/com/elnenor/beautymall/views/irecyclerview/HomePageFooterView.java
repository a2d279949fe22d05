/*
 * Footer for a paged list. It inflates loading, error and end child views into itself and shows at
 * most one of them, chosen by a Status value that starts as GONE. setStatus stores the status and
 * immediately updates visibility. Tapping the error view calls the retry listener, and tapping the
 * end view calls the end listener, each only when one is set.
 */
package com.elnenor.beautymall.views.irecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.elnenor.beautymall.R;

/**
 * 专题的recycleview的底部视图
 *
 */

public class HomePageFooterView extends FrameLayout {

    private View loadingView,errorView,theEndView;
    /**
     * Never null after construction. setStatus must not be given null, because the switch in
     * updateViews would throw NullPointerException.
     */
    private Status status;

    private OnRetryListener retryListener;

    private OnEndListener endListener;

    public HomePageFooterView(Context context) {
        this(context, null);
    }

    public HomePageFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomePageFooterView(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, the returned view is this FrameLayout itself, and the lookups
        // search the children just inflated into it.
        View view = inflater.inflate(R.layout.layout_irecyclerview_load_more_footer_view_bm, this, true);
        loadingView = view.findViewById(R.id.loadingView_mall);
        errorView = view.findViewById(R.id.errorView_mall);
        theEndView = view.findViewById(R.id.theEndView_mall);
        // The listener fields are read at click time, so listeners may be set at any point after
        // construction.
        theEndView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(endListener != null){
                    endListener.onEnd(HomePageFooterView.this);
                }
            }
        });
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(retryListener != null){
                    retryListener.onRetry(HomePageFooterView.this);
                }
            }
        });
        setStatus(Status.GONE);
    }

    public void setOnRetryListener(OnRetryListener listener){
        this.retryListener = listener;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
        updateViews();
    }

    private void updateViews(){
        // In the case labels GONE is the enum constant. Inside setVisibility, GONE and VISIBLE
        // resolve to the int constants inherited from View.
        switch (status){
            case GONE:
                loadingView.setVisibility(GONE);
                errorView.setVisibility(GONE);
                theEndView.setVisibility(GONE);
                break;
            case LOADING:
                loadingView.setVisibility(VISIBLE);
                errorView.setVisibility(GONE);
                theEndView.setVisibility(GONE);
                break;
            case ERROR:
                loadingView.setVisibility(GONE);
                errorView.setVisibility(VISIBLE);
                theEndView.setVisibility(GONE);
                break;
            case THE_END:
                loadingView.setVisibility(GONE);
                errorView.setVisibility(GONE);
                theEndView.setVisibility(VISIBLE);
                break;
        }
    }

    public void setOnEndListener(OnEndListener endListener) {
        this.endListener = endListener;
    }

    public interface OnRetryListener {
        void onRetry(HomePageFooterView view);
    }
    public interface OnEndListener {
        void onEnd(HomePageFooterView view);
    }

    /**
     * Each status makes exactly one child visible, except GONE, which hides all three.
     */
    public enum Status {
        GONE,
        LOADING,
        ERROR,
        THE_END
    }

}
