package cn.garmevio.FCLogin;

import cn.garmevio.FCLogin.entity.FCVerifyRespInfo;

/**
 * Delivers the verify-code check reply to the callback on the handler's thread.
 */
class CheckVerifyCodeDelivery
	implements Runnable
{

	@Override
	public void run()
	{
		outer.callback.callback(result);
	}

	final CheckVerifyCodeTask outer;
	final FCVerifyRespInfo result;

	CheckVerifyCodeDelivery(CheckVerifyCodeTask outer, FCVerifyRespInfo result)
	{
		this.outer = outer;
		this.result = result;
	}
}
