package cn.garmevio.FCLogin;

import android.os.Handler;

import cn.garmevio.FCLogin.entity.FCRegisterInfo;
import cn.garmevio.api.jane.v1.RequestCallback;

/**
 * Registers an account. The handler must be non-null, because the result is always posted to it.
 */
final class RegisterTask
	implements Runnable
{

	@Override
	public void run()
	{
		FCRegisterInfo info = FCLoginBiz.register(config.getRegisterApi(), config.getApiVer(), config.getAppName(), mobilePhoneNum, face_number, pwd, nickname, se);
		handler.post(new RegisterDelivery(this, info));
	}

	String mobilePhoneNum;
	String face_number;
	String nickname;
	String pwd;
	String se;
	Handler handler;
	RequestCallback callback;
	FCBizConfig config;
}
