package cn.garmevio.FCLogin;

import android.os.Handler;

import cn.garmevio.FCLogin.entity.FCVerifyRespInfo;
import cn.garmevio.api.jane.v1.RequestCallback;

/**
 * Requests a find-password code through getCheckVCodeApi. The handler must be non-null.
 */
final class FindPwdVerifyCodeTask
	implements Runnable
{

	@Override
	public void run()
	{
		FCVerifyRespInfo info = FCLoginBiz.getFindPwdVerifyCode(config.getCheckVCodeApi(), config.getApiVer(), config.getAppName(), phone);
		handler.post(new FindPwdVerifyCodeDelivery(this, info));
	}

	String phone;
	Handler handler;
	RequestCallback callback;
	FCBizConfig config;
}
