package com.elnenor.missionhall.callback.mission_record;

import android.widget.ImageView;

import com.elnenor.missionhall.model.record_mission.RecordData;

/** A tap on a mission record row, with the row's red dot. */
public interface RecordOnItemClickListener {
    void onItemClick(RecordData.DataBeanX.DataBean dataBean, int pos, ImageView ivRed);
}
