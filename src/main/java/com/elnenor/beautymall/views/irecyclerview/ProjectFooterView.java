/*
 * Footer that inflates its layout into itself and shows or hides an end-of-list text based on a
 * two-value status. Setting the status stores it and immediately updates the text, and
 * construction starts in the hidden state.
 */
package com.elnenor.beautymall.views.irecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnenor.beautymall.R;

public class ProjectFooterView extends FrameLayout {
    private TextView endText;

    public enum Status {
        GONE,
        THE_END,
    }

    private Status status;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
        applyStatus();
    }

    public ProjectFooterView(Context context) {
        this(context, null);
    }

    public ProjectFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProjectFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_irecyclerview_project_load_more_footer_view_bm, this, true);
        // With attachToRoot set to true, inflate returns this frame, so the lookup searches the
        // newly attached children.
        endText = (TextView) view.findViewById(R.id.project_end_footer_bm);
        // applyStatus runs inside this call, so endText must be found before it.
        setStatus(Status.GONE);
    }

    /**
     * GONE hides only the text and leaves the frame's own visibility alone. THE_END shows the text
     * and sets the no-more-data string again on every call.
     */
    private void applyStatus() {
        switch (status) {
            case GONE:
                endText.setVisibility(GONE);
                break;
            case THE_END:
                endText.setVisibility(VISIBLE);
                endText.setText(R.string.bm_no_more_data);
                break;
        }
    }
}
