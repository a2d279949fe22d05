package com.elnenor.missionhall.model.missioninfo.responsebean;

/** Reply telling whether the user has bound a phone (data). */
public class BindMobileBean {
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
