package cn.garmevio.FCLogin;

import cn.garmevio.FCLogin.entity.FCUserInfo;

/**
 * Delivers the login result to the callback on the handler's thread.
 */
class FCLoginBiz$4$1
	implements Runnable
{

	@Override
	public void run()
	{
		outer.callback.callback(result);
	}

	final FCLoginBiz$4 outer;
	final FCUserInfo result;

	FCLoginBiz$4$1(FCLoginBiz$4 outer, FCUserInfo result)
	{
		this.outer = outer;
		this.result = result;
	}
}
