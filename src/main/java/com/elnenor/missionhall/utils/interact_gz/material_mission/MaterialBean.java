package com.elnenor.missionhall.utils.interact_gz.material_mission;

/** Reply telling whether filling in the profile finished its mission. */
public class MaterialBean {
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
