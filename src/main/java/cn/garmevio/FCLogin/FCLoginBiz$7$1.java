package cn.garmevio.FCLogin;

import cn.garmevio.FCLogin.entity.FCUserInfo;

/**
 * Delivers the reset-password result to the callback on the handler's thread.
 */
class FCLoginBiz$7$1
	implements Runnable
{

	@Override
	public void run()
	{
		outer.callback.callback(result);
	}

	final FCLoginBiz$7 outer;
	final FCUserInfo result;

	FCLoginBiz$7$1(FCLoginBiz$7 outer, FCUserInfo result)
	{
		this.outer = outer;
		this.result = result;
	}
}
