package cn.garmevio.FCLogin;

import android.os.Handler;

import cn.garmevio.FCLogin.entity.FCVerifyRespInfo;
import cn.garmevio.api.jane.v1.RequestCallback;

/**
 * Checks a verify code. With a null handler, the result is dropped and the callback is never
 * called.
 */
final class CheckVerifyCodeTask
	implements Runnable
{

	@Override
	public void run()
	{
		FCVerifyRespInfo info = FCLoginBiz.checkVerifyCode(config.getRegisterApi2(), config.getApiVer(), config.getAppName(), type, mobile, veri_code);
		if(handler != null)
		{
			handler.post(new CheckVerifyCodeDelivery(this, info));
		}
	}

	String type;
	String mobile;
	String veri_code;
	Handler handler;
	RequestCallback callback;
	FCBizConfig config;
}
