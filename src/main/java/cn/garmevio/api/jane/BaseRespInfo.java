package cn.garmevio.api.jane;

import com.google.gson.annotations.SerializedName;

/**
 * 接口返回业务数据的基类：ret_code 为 0 表示成功，其余为失败，ret_msg 为提示。
 */
public class BaseRespInfo {
    @SerializedName("ret_code")
    private int retCode;
    @SerializedName("ret_msg")
    private String retMsg;
    @SerializedName("ret_notice")
    private String retNotice;

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    public String getRetNotice() {
        return retNotice;
    }

    public void setRetNotice(String retNotice) {
        this.retNotice = retNotice;
    }
}
