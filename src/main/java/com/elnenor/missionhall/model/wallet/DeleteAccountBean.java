package com.elnenor.missionhall.model.wallet;

/** Reply to removing a withdraw account. */
public class DeleteAccountBean {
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
