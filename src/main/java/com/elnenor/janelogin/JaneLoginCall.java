/*
 * Holds one shared instance that keeps two callbacks: a share listener and a login-success
 * listener. JaneLoginActivity reads the login-success listener after each successful login and
 * skips the call when it is null. The holder class creates the instance on the first getInstance()
 * call, and each setter replaces the stored listener, so passing null clears it.
 */
package com.elnenor.janelogin;

import android.content.Context;

import com.elnenor.hzbeautycommonlib.ShareValueHZCommon;

public class JaneLoginCall {

    private JaneLoginCall() {
    }

    /**
     * Loaded only on first access to getInstance, which creates the single instance at that point.
     */
    private static class JaneLoginCallHolder {
        private static final JaneLoginCall instance = new JaneLoginCall();
    }

    public static JaneLoginCall getInstance() {
        return JaneLoginCallHolder.instance;
    }

    private OnShareListenter_JaneLogin onShareListenter_janeLogin;


    public void setOnShareListenter_janeLogin(OnShareListenter_JaneLogin onShareListenter_janeLogin) {
        this.onShareListenter_janeLogin = onShareListenter_janeLogin;
    }

    public OnShareListenter_JaneLogin getOnShareListenter_janeLogin() {
        return onShareListenter_janeLogin;
    }

    public interface OnShareListenter_JaneLogin {
        void onShare(Context context, ShareValueHZCommon shareValue);
    }

    /**
     * May be null; callers check before calling loginSuccess.
     */
    private OnLoginSuccessListener mOnLoginSuccessListener;

    public void setmOnLoginSuccessListener(OnLoginSuccessListener mOnLoginSuccessListener) {
        this.mOnLoginSuccessListener = mOnLoginSuccessListener;
    }

    public OnLoginSuccessListener getmOnLoginSuccessListener() {
        return mOnLoginSuccessListener;
    }

    public interface OnLoginSuccessListener {
        /**
         * JaneLoginActivity passes the userId as result; phone is null after a third-party login
         * that still needs binding.
         */
        void loginSuccess(String result, String phone);
    }

}
