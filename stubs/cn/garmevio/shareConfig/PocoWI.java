package cn.garmevio.shareConfig;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Account calls of the older share and login dialogs (log in, register, bind a Sina account to the
 * app's account). They go to the app's account server, which can't be had here: each call answers
 * on the main thread as it does offline, with a failure and its message.
 */
public class PocoWI {

	public static final int REGISTE_OK = 0;
	public static final int REGISTE_FAIL = -1;
	private static final String OFFLINE = "网络异常,请稍后再试";

	public interface OnLoginListener {
		void onLogin(boolean isSuccess, String msg);
	}

	public interface OnGetPocoFinish {
		void onFinish(String name, String pwd, int result);
	}

	public interface OnBindListener {
		/**
		 * The account fields are set only when isSuccess is true.
		 */
		void onBind(boolean isSuccess, String msg, String session, String organization, String username, String avatar, String title);
	}

	private static void answer(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static void login(Context context, String phone, String account, String password, final OnLoginListener listener) {
		answer(new Runnable() {
			@Override
			public void run() {
				if(listener != null) {
					listener.onLogin(false, OFFLINE);
				}
			}
		});
	}

	public static void registerPocoId(Context context, String account, String password, final OnLoginListener listener) {
		login(context, "", account, password, listener);
	}

	public static void registerPocoId(Context context, final String name, final String password, final OnGetPocoFinish listener) {
		answer(new Runnable() {
			@Override
			public void run() {
				if(listener != null) {
					listener.onFinish(name, password, REGISTE_FAIL);
				}
			}
		});
	}

	public static void bindAccount(Context context, String account, String password, final OnBindListener listener, boolean bindSina, boolean autoLogin) {
		answer(new Runnable() {
			@Override
			public void run() {
				if(listener != null) {
					listener.onBind(false, OFFLINE, null, null, null, null, null);
				}
			}
		});
	}
}
