package cn.garmevio.FCLogin;

import android.os.Handler;

import cn.garmevio.FCLogin.entity.FCVerifyRespInfo;
import cn.garmevio.api.jane.v1.RequestCallback;

/**
 * Requests a find-password code through getCheckVCodeApi. The handler must be non-null.
 */
final class FCLoginBiz$5
	implements Runnable
{

	@Override
	public void run()
	{
		FCVerifyRespInfo info = FCLoginBiz.getFindPwdVerifyCode(config.getCheckVCodeApi(), config.getApiVer(), config.getAppName(), phone);
		handler.post(new FCLoginBiz$5$1(this, info));
	}

	String phone;
	Handler handler;
	RequestCallback callback;
	FCBizConfig config;
}
