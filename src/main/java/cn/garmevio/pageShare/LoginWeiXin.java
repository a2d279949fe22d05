/*
 * Starts a WeChat authorization through a WeiXinBlog and reports its outcome to a Listener. login2
 * registers a WXShareInterface on the WXShareCommonManager singleton before it sends the auth
 * request, so the callbacks arrive through that interface. Success is decided in onAuthComplete
 * from the auth code that WXEntryActivity2 holds statically.
 */
package cn.garmevio.pageShare;

import android.content.Context;
import android.widget.Toast;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.blogcore.WeiXinBlog;
import cn.garmevio.jane.wxapi.WXEntryActivity2;
import cn.garmevio.jane.wxapi.WXShareCommonManager;
import cn.garmevio.jane.wxapi.WXShareInterface;

public class LoginWeiXin {

	public static interface Listener {
		void onSuccess();
		void onFailure();
	}

	public static void prepareLogin(Context context, Listener listener) {
	}

	/**
	 * Created on the first login2 call with that call's context, then reused by every later call.
	 */
	private static WeiXinBlog blog;

	public static void login2(Context context, final Listener listener) {
		if(blog == null) {
			blog = new WeiXinBlog(context);
		}
		// Each call replaces the listener on the singleton. onShareSuccess only logs, so a plain
		// share success never reaches the Listener.
		WXShareCommonManager.getInstance().setShareListener(new WXShareInterface() {
			@Override
			public void onShareSuccess() {
				PLog.log("weixin11", "WXShareSuccess ");
			}

			@Override
			public void onShareCancel() {
				PLog.log("weixin11", "WXShareCancel ");
				if(listener != null) {
					listener.onFailure();
				}
			}

			@Override
			public void onShareAuthDenied() {
				PLog.log("weixin11", "WXShareAuthDenied ");
				if(listener != null) {
					listener.onFailure();
				}
			}

			@Override
			public void onShareUnknown() {
				PLog.log("weixin11", "WXShareUnknow ");
				if(listener != null) {
					listener.onFailure();
				}
			}

			@Override
			public void onAuthComplete() {
				PLog.log("weixin11",
						"WXEntryActivity.mWeiXinCode " + WXEntryActivity2.authCode);
				// A null or empty code counts as a failure even though authorization completed.
				if(WXEntryActivity2.authCode != null
						&& !WXEntryActivity2.authCode.isEmpty()) {
					if(listener != null) {
						listener.onSuccess();
					}
				} else {
					if(listener != null) {
						listener.onFailure();
					}
				}

			}
		});

		// Start the WeChat authorization only when the app is installed
		if(blog.isInstalled()) {
			blog.sendAuthRequest();
		} else {
			// Without WeChat installed, the failure is reported at once and no request is sent.
			Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
			if(listener != null) {
				listener.onFailure();
			}
		}
	}

	public static void printWeiXinCode(Listener listener) {
		PLog.log("weixin11", "login() " + "mWeiXinCode " + WXEntryActivity2.authCode);
	}
}
