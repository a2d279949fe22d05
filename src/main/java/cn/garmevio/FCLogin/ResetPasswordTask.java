package cn.garmevio.FCLogin;

import android.os.Handler;

import cn.garmevio.FCLogin.entity.FCUserInfo;
import cn.garmevio.api.jane.v1.RequestCallback;

/**
 * Resets the password through getResetPwdApi. The handler must be non-null.
 */
final class ResetPasswordTask
	implements Runnable
{

	@Override
	public void run()
	{
		FCUserInfo info = FCLoginBiz.resetPassword(config.getResetPwdApi(), config.getApiVer(), config.getAppName(), c_pwd, n_pwd);
		handler.post(new ResetPasswordDelivery(this, info));
	}

	String c_pwd;
	String n_pwd;
	Handler handler;
	RequestCallback callback;
	FCBizConfig config;
}
