package com.elnenor.missionhall.model.missioninfo.responsebean;

/** Reply to moving earlier missions into the hall. */
public class TransferToJoinMission {
    private int code;
    private boolean success;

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
}
