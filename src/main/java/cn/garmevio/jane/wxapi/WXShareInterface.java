package cn.garmevio.jane.wxapi;

/**
 * Receives the WeChat reply that WXEntryActivity2 hands on: a share's outcome, or a finished
 * login (its code is in WXEntryActivity2.authCode).
 */
public interface WXShareInterface {
	void onShareSuccess();
	void onShareCancel();
	void onShareAuthDenied();
	void onShareUnknown();
	void onAuthComplete();
}
