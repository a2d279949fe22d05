// Stand-in for the legacy WeChat SDK (com.tencent.mm.sdk.modelbase.BaseResp): WeChat's answer.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    public abstract int getType();

    public boolean checkArgs() {
        return true;
    }
}
