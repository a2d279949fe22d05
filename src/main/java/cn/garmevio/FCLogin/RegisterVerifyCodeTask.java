package cn.garmevio.FCLogin;

import android.os.Handler;

import cn.garmevio.FCLogin.entity.FCVerifyRespInfo;
import cn.garmevio.api.jane.v1.RequestCallback;

/**
 * Requests a register verify code. With a null handler, the callback runs directly on this thread.
 */
final class RegisterVerifyCodeTask
	implements Runnable
{

	@Override
	public void run()
	{
		FCVerifyRespInfo info = FCLoginBiz.getRegisterVerifyCode(config.getVCodeApi(), config.getApiVer(), config.getAppName(), mobilePhoneNum);
		if(handler != null)
		{
			handler.post(new RegisterVerifyCodeDelivery(this, info));
		} else
		{
			callback.callback(info);
		}
	}

	String mobilePhoneNum;
	Handler handler;
	RequestCallback callback;
	FCBizConfig config;
}
