package cn.garmevio.FCLogin;

import android.os.Handler;

import cn.garmevio.FCLogin.entity.FCUserInfo;
import cn.garmevio.api.jane.v1.RequestCallback;

/**
 * Changes the password through getForgetPwdApi. With a null handler, the callback is never called.
 */
final class ChangePasswordTask
	implements Runnable
{

	@Override
	public void run()
	{
		FCUserInfo info = FCLoginBiz.changePassword(config.getForgetPwdApi(), config.getApiVer(), config.getAppName(), mobile, pwd, repeat_pwd);
		if(handler != null)
		{
			handler.post(new ChangePasswordDelivery(this, info));
		}
	}

	String mobile;
	String pwd;
	String repeat_pwd;
	Handler handler;
	RequestCallback callback;
	FCBizConfig config;
}
