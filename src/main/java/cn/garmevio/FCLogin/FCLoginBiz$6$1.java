package cn.garmevio.FCLogin;

import cn.garmevio.FCLogin.entity.FCUserInfo;

/**
 * Delivers the change-password result to the callback on the handler's thread.
 */
class FCLoginBiz$6$1
	implements Runnable
{

	@Override
	public void run()
	{
		outer.callback.callback(result);
	}

	final FCLoginBiz$6 outer;
	final FCUserInfo result;

	FCLoginBiz$6$1(FCLoginBiz$6 outer, FCUserInfo result)
	{
		this.outer = outer;
		this.result = result;
	}
}
