/*
 * Static client calls for registration, login, verification codes and passwords. Each method
 * follows the same path: build a JSON body with fixed keys, post it with
 * ServerJsonUtil.requestPost using the given endpoint, version and app, then pass the raw response
 * to the matching entity parser. A JSONException while building the body is only printed, and the
 * request is still sent. login also keeps the raw response in the shared static loginResult.
 */
package cn.garmevio.FCLogin;

import android.util.Log;

import cn.garmevio.FCLogin.entity.FCRegisterInfo;
import cn.garmevio.FCLogin.entity.FCUserInfo;
import cn.garmevio.FCLogin.entity.FCVerifyRespInfo;
import cn.garmevio.api.jane.v1.util.ServerJsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FCLoginBiz {

    /**
     * Overwritten by every login call, with null too if no result came back; nothing here
     * synchronizes access.
     */
    public static String loginResult = null;

    public static FCRegisterInfo register(
            String registerApi,
            String version,
            String app,
            final String phoneNum,
            final String face_number,
            final String pwd,
            final String nickname,
            final String se
    ){
        FCRegisterInfo info = null;
        JSONObject obj = new JSONObject();

        // Logs only whether a phone number was given, but logs face_number and nickname in full.
        Log.w("FCLoginBiz", "phoneNum is set: " + (phoneNum != null));
        Log.w("FCLoginBiz", "face_number is: " + face_number);
        Log.w("FCLoginBiz", "nickname is: " + nickname);

        try {
            // Android's JSONObject.put with a null value removes the key, so null arguments are
            // left out of the body rather than sent as null.
            obj.put("mobile", phoneNum);
            obj.put("pwd", pwd);
            obj.put("nickname", nickname);
            obj.put("face_number", face_number);
            obj.put("sex",se);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String result = ServerJsonUtil.requestPost(registerApi, version, app, obj);
        Log.w("FCLoginBiz", "register: result received: " + (result != null));
        // The response is parsed even when it is null; the result in that case comes from
        // FCRegisterInfo's parser.
        info = FCRegisterInfo.parseRegisterInfo(result);
        return info;
    }

    public static FCUserInfo login(
            String loginApi,
            String version,
            String app,
            final String phoneNum,
            final String pwd
    ) {
        FCUserInfo info = null;
        JSONObject obj = new JSONObject();
        try {
            obj.put("mobile", phoneNum);
            // Login sends the password under "password", while register and changePassword use
            // "pwd".
            obj.put("password", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String result = ServerJsonUtil.requestPost(loginApi, version, app, obj);
        // Stored before parsing, so it holds the raw response even if parsing fails to produce
        // user info.
        loginResult = result;
        Log.w("FCLoginBiz", "login: result received: " + (result != null));
        info = FCUserInfo.parseUserInfo(result);
        return info;
    }

    public static FCVerifyRespInfo getRegisterVerifyCode(
            String vCodeApi,
            String version,
            String app,
            final String phoneNum
    ) {
        FCVerifyRespInfo info = null;
        JSONObject obj = new JSONObject();
        try {
            // Verification-code requests use the key "phone", not "mobile".
            obj.put("phone", phoneNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String result = ServerJsonUtil.requestPost(vCodeApi,version,app,obj);
        // Logs the full response body.
        Log.w("FCLoginBiz", "getRegisterVeriCode: the result json -> " + result);
        info = FCVerifyRespInfo.parseVerifyRespInfo(result);
        return info;
    }

    /**
     * Sends type, mobile and verify_code to whatever endpoint is passed in vCodeApi.
     */
    public static FCVerifyRespInfo checkVerifyCode(
            String vCodeApi,
            String version,
            String app,
            final String type,
            final String mobile,
            final String verifyCode
    ) {
        FCVerifyRespInfo info = null;
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", type);
            obj.put("mobile", mobile);
            obj.put("verify_code", verifyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String result = ServerJsonUtil.requestPost(vCodeApi,version,app,obj);
        Log.w("FCLoginBiz", "checkVerifyCode: the result json -> " + result);
        info = FCVerifyRespInfo.parseVerifyRespInfo(result);
        return info;
    }

	/**
	 * Sends only the current and new passwords, under c_pwd and n_pwd, with no phone number; the
	 * response is read as FCUserInfo.
	 */
	public static FCUserInfo resetPassword(
			String resetPwdApi,
			String version,
			String app,
			final String oldPwd,
			final String newPwd
	) {
		FCUserInfo info = null;

		JSONObject obj = new JSONObject();
		try {
			obj.put("c_pwd", oldPwd);
			obj.put("n_pwd", newPwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String result = ServerJsonUtil.requestPost(resetPwdApi,version,app,obj);
		Log.w("FCLoginBiz", "resetUsrPWD: the result json -> " + result);
		info = FCUserInfo.parseUserInfo(result);
		return info;
	}

	/**
	 * pwd and repeatPwd are both sent as given; this method does not compare them.
	 */
	public static FCUserInfo changePassword(
			final String changePwdApi,
			final String version,
			final String app,
			final String mobile,
			final String pwd,
			final String repeatPwd
	){
		FCUserInfo info = null;
		JSONObject obj = new JSONObject();
		try {
			obj.put("mobile", mobile);
			obj.put("pwd", pwd);
			obj.put("repeat_pwd", repeatPwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String result = ServerJsonUtil.requestPost(changePwdApi,version,app,obj);
		Log.w("FCLoginBiz", "changeUsrPwd: the result json -> " + result);
		info = FCUserInfo.parseUserInfo(result);
		return info;
	}

	public static FCVerifyRespInfo getFindPwdVerifyCode(
			final String getFindPwdVerifyCodeApi,
			final String version,
			final String app,
			final String phone
	) {
		// Builds the same body as getRegisterVerifyCode; only the endpoint argument and the log
		// label differ.
		FCVerifyRespInfo info = null;
		JSONObject obj = new JSONObject();
		try {
			obj.put("phone", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String result = ServerJsonUtil.requestPost(getFindPwdVerifyCodeApi,version,app,obj);
		Log.w("FCLoginBiz", "getFindPWDVCode: the result json -> " + result);
		info = FCVerifyRespInfo.parseVerifyRespInfo(result);
		return info;
	}

}
