/*
 * Callback counterpart to ICallback whose methods each receive a Context, adding open and close
 * notifications; it has no timeout, code or plain success method.
 */
package com.velrivex.framework;

import android.content.Context;

import com.velrivex.common.serverapi.PageDataInfo;

import java.util.HashMap;

public interface ICallbackForActivity {
	void onOpen(Context context);
	void onClose(Context context);
	void onResult(Context context, boolean success);
	void onMessage(Context context, String message);
	void onError(Context context, String errorMessage);
	/**
	 * Login and phone-binding requests hand over a listener so the result of that flow can be
	 * reported back.
	 */
	void onLoginRequest(Context context, OnOutSiteLoginListener listener);
	void onBindPhoneRequest(Context context, OnOutSiteLoginListener listener);
	void onWarning(Context context, String warningMessage);
	void onExtraData(Context context, HashMap<String, Object> extraData);
	void onArgs(Context context, Object... args);
	void onData(Context context, HashMap<String,Object> data);
	void onProgress(Context context, int value, int max);
	void onUserInfo(Context context, PageDataInfo.UserInfo userInfo);
	void onShareInfo(Context context, int type, PageDataInfo.ShareInfo2 shareInfo);
}
