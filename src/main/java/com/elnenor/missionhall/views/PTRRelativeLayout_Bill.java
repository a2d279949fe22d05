package com.elnenor.missionhall.views;

import android.content.Context;
import android.util.AttributeSet;

import com.elnenor.missionhall.ui.fragments.BillListFragment;
import com.elnenor.missionhall.utils.TimeManager;

/** PTRRelativeLayout around the bill list; a release reloads the bill through its fragment. */
public class PTRRelativeLayout_Bill extends PTRRelativeLayout {

    private BillListFragment fragment;

    public PTRRelativeLayout_Bill(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFragment(BillListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPullRefresh() {
        TimeManager.ptr_bill_record = System.currentTimeMillis();
        if (fragment != null) {
            fragment.loadCachedBlurBackground();
        }
    }
}
