package cn.garmevio.FCLogin;

import cn.garmevio.FCLogin.entity.FCVerifyRespInfo;

/**
 * Delivers the verify-code check reply to the callback on the handler's thread.
 */
class FCLoginBiz$2$1
	implements Runnable
{

	@Override
	public void run()
	{
		outer.callback.callback(result);
	}

	final FCLoginBiz$2 outer;
	final FCVerifyRespInfo result;

	FCLoginBiz$2$1(FCLoginBiz$2 outer, FCVerifyRespInfo result)
	{
		this.outer = outer;
		this.result = result;
	}
}
