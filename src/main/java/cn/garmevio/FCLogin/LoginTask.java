package cn.garmevio.FCLogin;

import android.os.Handler;

import cn.garmevio.FCLogin.entity.FCUserInfo;
import cn.garmevio.api.jane.v1.RequestCallback;

/**
 * Logs in. The handler must be non-null, because the result is always posted.
 */
final class LoginTask
	implements Runnable
{

	@Override
	public void run()
	{
		FCUserInfo info = FCLoginBiz.login(config.getLoginApi(), config.getApiVer(), config.getAppName(), mobilePhoneNum, pwd);
		handler.post(new LoginDelivery(this, info));
	}

	String mobilePhoneNum;
	String pwd;
	Handler handler;
	RequestCallback callback;
	FCBizConfig config;
}
