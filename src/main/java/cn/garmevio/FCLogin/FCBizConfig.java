/*
 * Holds endpoint strings, the app name and the API version. Each getter writes its current value
 * to the warning log under TAG, then returns it unchanged.
 */
package cn.garmevio.FCLogin;

import android.util.Log;

public class FCBizConfig {

    private String registerApi;
    private String resetPwdApi;
    private String loginApi;
    private String vcodeApi;
    private String forgetPwdApi;
    private String checkVCodeApi;
    private String registerApi2;
    private String appName;
    private String apiVer;



    public String getApiVer() {
        Log.w(TAG, "getApiVer: " + this.apiVer);
        return apiVer;
    }

	public String getAppName() {
        Log.w(TAG, "getAppName: " + this.appName);
        return appName;
    }

	public String getResetPwdApi() {
        Log.w(TAG, "getResetPwdApi: " + this.resetPwdApi);
        return resetPwdApi;
    }

	public String getCheckVCodeApi() {
        Log.w(TAG, "getCheckVCodeApi: " + this.checkVCodeApi);
        return checkVCodeApi;
    }

	public String getForgetPwdApi() {
        Log.w(TAG, "getForgetPwdApi: " + this.forgetPwdApi);
        return forgetPwdApi;
    }

	public String getVCodeApi() {
        Log.w(TAG, "getVCodeApi: " + this.vcodeApi);
        return vcodeApi;
    }

	public String getLoginApi() {
        Log.w(TAG, "getLoginApi: " + this.loginApi);
        return loginApi;
    }

	public String getRegisterApi() {
        Log.w(TAG, "getRegisterApi: " + this.registerApi);
        return registerApi;
    }

    /**
     * CheckVerifyCodeTask uses this endpoint to check verify codes.
     */
    public String getRegisterApi2() {
        // This line reuses the getRegisterApi label, so log entries from this getter and
        // getRegisterApi read alike; tell them apart by value.
        Log.w(TAG, "getRegisterApi: " + this.registerApi2);
        return registerApi2;
    }

    /**
     * Although declared after the getters, this instance field is set during construction, so it
     * is already assigned when any getter runs.
     */
    private final String TAG = "FCBizConfig";




}
