/*
 * Parses the common response envelope: a top-level code and, when that code is 200, a data object
 * whose ret_code, ret_msg and ret_notice become mCode, mMsg and mNotice. create builds a bare
 * success or failure result without parsing anything.
 */
package cn.garmevio.api.jane.v1;

import org.json.JSONObject;

/**
 * 通用返回基础数据类
 */

public class BaseResponseInfo {

    public static int RESPONSE_SUCCESS = 200;
    public static int AUTHORIZATION_EXPIRES = 205;  //授权过期

    public static int REFRESH_TOKEN_INVALID = 216;   //refreshtoken失效
    public static int RETURN_SUCCESS = 0;

    //code 响应code
    //msg 响应提示
    //notice 响应通知
    public int mCode = -1 ;
    public String mMsg;
    public String mNotice;

    /**
     * 创建返回实例
     */
    public static BaseResponseInfo create(boolean isSuccess){
        BaseResponseInfo baseResponseInfo = new BaseResponseInfo();
        // Success is 0, which matches RETURN_SUCCESS, not RESPONSE_SUCCESS; failure is -1, the
        // same as the field's default.
        baseResponseInfo.mCode = isSuccess ? 0 : -1;
        return baseResponseInfo;
    }

    @Override
    public String toString() {
        return "BaseResponseInfo{" +
                "mCode=" + mCode +
                ", mMsg='" + mMsg + '\'' +
                ", mNotice='" + mNotice + '\'' +
                '}';
    }

    /**
     * 解析通用数据，解析失败返回null
     */
    public static BaseResponseInfo decodeBaseResponseInfo(String responseStr){
        BaseResponseInfo baseResponseInfo;
        try {
            JSONObject jsonObject =  new JSONObject(responseStr);
            int responseCode = jsonObject.getInt("code");
            // Example: {"code":200,"data":{"ret_code":0,"ret_msg":"ok","ret_notice":"n"}} gives
            // mCode 0 with both texts, while {"code":205} gives mCode 205, equal to
            // AUTHORIZATION_EXPIRES, with mMsg and mNotice left null.
            if (responseCode == 200){
                JSONObject data = jsonObject.getJSONObject("data");
                baseResponseInfo = new BaseResponseInfo();
                baseResponseInfo.mCode = data.getInt(BaseResponseEntry.RET_CODE);
                baseResponseInfo.mMsg = data.getString(BaseResponseEntry.RET_MSG);
                baseResponseInfo.mNotice = data.getString(BaseResponseEntry.RET_NOTICE);
            }else {
                baseResponseInfo = new BaseResponseInfo();
                baseResponseInfo.mCode = jsonObject.getInt("code");
            }
        } catch (Throwable e){
            baseResponseInfo = null;
            e.printStackTrace();
        }
        return baseResponseInfo;
    }

    public static final class BaseResponseEntry{
        public static final String RET_CODE = "ret_code";
        public static final String RET_MSG = "ret_msg";
        public static final String RET_NOTICE = "ret_notice";
    }
}
