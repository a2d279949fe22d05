package cn.garmevio.FCLogin;

import cn.garmevio.FCLogin.entity.FCRegisterInfo;

/**
 * Delivers the registration result to the callback on the handler's thread.
 */
class FCLoginBiz$3$1
	implements Runnable
{

	@Override
	public void run()
	{
		outer.callback.callback(result);
	}

	final FCLoginBiz$3 outer;
	final FCRegisterInfo result;

	FCLoginBiz$3$1(FCLoginBiz$3 outer, FCRegisterInfo result)
	{
		this.outer = outer;
		this.result = result;
	}
}
