package com.elnenor.missionhall.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.elnenor.missionhall.R;
import com.elnenor.missionhall.ui.activities.MissionRecordActivity;
import com.elnenor.missionhall.utils.TimeManager;

/**
 * Pull to refresh around the mission record's list. The list's adapter starts a pull
 * (setTopMargin(1, true) with the touch's raw Y); the content then follows the finger at half
 * speed, and a release past the threshold reloads the record. The screen calls
 * setTopMargin(0, false) when the reload is over.
 */
public class PTRRelativeLayout extends RelativeLayout {

    private float downRawY;
    private float initRawY;
    private boolean pulling;

    public PTRRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getDownRawY() {
        return downRawY;
    }

    public void setInitRawY(float rawY) {
        initRawY = rawY;
    }

    /** Moves the content down by margin pixels; pulling says whether a pull is under way. */
    public void setTopMargin(int margin, boolean pulling) {
        this.pulling = pulling;
        setPadding(getPaddingLeft(), margin, getPaddingRight(), getPaddingBottom());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pulling) {
                    setPadding(getPaddingLeft(), (int) Math.max(1, (ev.getRawY() - initRawY) / 2), getPaddingRight(), getPaddingBottom());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    if (getPaddingTop() >= getResources().getDimension(R.dimen.threshold_show_enable) / 2) {
                        pulling = false;
                        onPullRefresh();
                    } else {
                        setTopMargin(0, false);
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** The pull was released far enough: reload. */
    protected void onPullRefresh() {
        TimeManager.ptr_mission_record = System.currentTimeMillis();
        if (getContext() instanceof MissionRecordActivity) {
            ((MissionRecordActivity) getContext()).initMyData();
        }
    }
}
