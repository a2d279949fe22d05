package cn.garmevio.FCLogin;

import cn.garmevio.FCLogin.entity.FCUserInfo;

/**
 * Delivers the reset-password result to the callback on the handler's thread.
 */
class ResetPasswordDelivery
	implements Runnable
{

	@Override
	public void run()
	{
		outer.callback.callback(result);
	}

	final ResetPasswordTask outer;
	final FCUserInfo result;

	ResetPasswordDelivery(ResetPasswordTask outer, FCUserInfo result)
	{
		this.outer = outer;
		this.result = result;
	}
}
