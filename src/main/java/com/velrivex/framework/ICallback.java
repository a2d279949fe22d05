/*
 * Callback for the outcome of an operation, with one method per kind of result: success flag,
 * error, timeout, warnings, data, progress, codes, user and share info.
 */
package com.velrivex.framework;

import com.velrivex.common.serverapi.PageDataInfo;

import java.util.HashMap;

public interface ICallback{
	void onResult(boolean success);
	void onError(String errorMessage);
	void onFailure(String timeoutMessage);
	void onLogin(OnOutSiteLoginListener listener);
	void onBindPhone(OnOutSiteLoginListener listener);
	void onMessage(String message);
	void onExtraData(HashMap<String, Object> extraData);
	void onWarning(String warningMessage);
	void onArgs(Object... args);
	void onData(HashMap<String,Object> data);
	void onProgress(int value, int max);
	void onCode(int code);
	void onSuccess();
	void onUserInfo(PageDataInfo.UserInfo userInfo);
	void onShareInfo(int type, PageDataInfo.ShareInfo2 info);
}
