package com.elnenor.missionhall.model.mission_hall;

/** Reply telling whether a reward is left (data). */
public class CnachholbarMission {
    private int code;
    private boolean success;
    private boolean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isData() {
        return data;
    }

    public void setData(boolean data) {
        this.data = data;
    }
}
