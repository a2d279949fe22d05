/*
 * Callback that receives a record count once it is known.
 */
package com.elnenor.missionhall.callback.mission_record;

public interface MissionRecordCallback {
    void onRecordCount(int count);
}
