package com.elnenor.beautymall.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnenor.beautymall.R;

/**
 * Covers a page that could not load: nothing (NONE), "loading failed" (FAILURE) or "no network"
 * (NONET).
 */
public class ErrorLayout extends FrameLayout {

    public enum Status {
        NONE, FAILURE, NONET
    }

    private final TextView message;

    public ErrorLayout(Context context) {
        this(context, null);
    }

    public ErrorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        message.setTextColor(0xFF666666);
        addView(message, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(0xFFFFFFFF);
        setStatus(Status.NONE);
    }

    public void setStatus(Status status) {
        switch (status) {
            case FAILURE:
                message.setText(R.string.bm_loading_failed);
                setVisibility(VISIBLE);
                break;
            case NONET:
                message.setText(R.string.bm_loading_err_no_internet);
                setVisibility(VISIBLE);
                break;
            default:
                setVisibility(GONE);
                break;
        }
    }
}
