package com.elnenor.missionhall.callback.mission_record;

import com.elnenor.missionhall.model.record_mission.ParentOfRecord;

import java.util.ArrayList;

/** The result of a mission record request: the rows to show, or a message on failure. */
public interface RecordCallBack {
    void onSuccess(ArrayList<ParentOfRecord> parentList);

    void onFail(String message);
}
