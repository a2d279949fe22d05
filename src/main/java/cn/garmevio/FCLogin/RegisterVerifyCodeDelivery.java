package cn.garmevio.FCLogin;

import cn.garmevio.FCLogin.entity.FCVerifyRespInfo;

/**
 * Delivers the register verify-code reply to the callback on the handler's thread.
 */
class RegisterVerifyCodeDelivery
	implements Runnable
{

	@Override
	public void run()
	{
		outer.callback.callback(result);
	}

	final RegisterVerifyCodeTask outer;
	final FCVerifyRespInfo result;

	RegisterVerifyCodeDelivery(RegisterVerifyCodeTask outer, FCVerifyRespInfo result)
	{
		this.outer = outer;
		this.result = result;
	}
}
