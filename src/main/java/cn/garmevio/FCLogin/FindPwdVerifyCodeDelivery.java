package cn.garmevio.FCLogin;

import cn.garmevio.FCLogin.entity.FCVerifyRespInfo;

/**
 * Delivers the find-password code reply to the callback on the handler's thread.
 */
class FindPwdVerifyCodeDelivery
	implements Runnable
{

	@Override
	public void run()
	{
		outer.callback.callback(result);
	}

	final FindPwdVerifyCodeTask outer;
	final FCVerifyRespInfo result;

	FindPwdVerifyCodeDelivery(FindPwdVerifyCodeTask outer, FCVerifyRespInfo result)
	{
		this.outer = outer;
		this.result = result;
	}
}
