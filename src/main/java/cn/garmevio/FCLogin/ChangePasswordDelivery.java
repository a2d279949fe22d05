package cn.garmevio.FCLogin;

import cn.garmevio.FCLogin.entity.FCUserInfo;

/**
 * Delivers the change-password result to the callback on the handler's thread.
 */
class ChangePasswordDelivery
	implements Runnable
{

	@Override
	public void run()
	{
		outer.callback.callback(result);
	}

	final ChangePasswordTask outer;
	final FCUserInfo result;

	ChangePasswordDelivery(ChangePasswordTask outer, FCUserInfo result)
	{
		this.outer = outer;
		this.result = result;
	}
}
