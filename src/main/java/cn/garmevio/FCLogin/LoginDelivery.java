package cn.garmevio.FCLogin;

import cn.garmevio.FCLogin.entity.FCUserInfo;

/**
 * Delivers the login result to the callback on the handler's thread.
 */
class LoginDelivery
	implements Runnable
{

	@Override
	public void run()
	{
		outer.callback.callback(result);
	}

	final LoginTask outer;
	final FCUserInfo result;

	LoginDelivery(LoginTask outer, FCUserInfo result)
	{
		this.outer = outer;
		this.result = result;
	}
}
