/*
 * Generic callback reporting either a loaded result of type T or an error reason.
 */
package com.elnenor.missionhall.callback.mission_info;

public interface MissionInfoListener<T> {
    void onInfoLoaded(T errorMsg);
    void onInfoError(String errorCodeReason);
}
