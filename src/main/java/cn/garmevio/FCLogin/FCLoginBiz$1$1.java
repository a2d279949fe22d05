package cn.garmevio.FCLogin;

import cn.garmevio.FCLogin.entity.FCVerifyRespInfo;

/**
 * Delivers the register verify-code reply to the callback on the handler's thread.
 */
class FCLoginBiz$1$1
	implements Runnable
{

	@Override
	public void run()
	{
		outer.callback.callback(result);
	}

	final FCLoginBiz$1 outer;
	final FCVerifyRespInfo result;

	FCLoginBiz$1$1(FCLoginBiz$1 outer, FCVerifyRespInfo result)
	{
		this.outer = outer;
		this.result = result;
	}
}
