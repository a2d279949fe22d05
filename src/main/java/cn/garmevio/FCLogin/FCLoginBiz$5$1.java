package cn.garmevio.FCLogin;

import cn.garmevio.FCLogin.entity.FCVerifyRespInfo;

/**
 * Delivers the find-password code reply to the callback on the handler's thread.
 */
class FCLoginBiz$5$1
	implements Runnable
{

	@Override
	public void run()
	{
		outer.callback.callback(result);
	}

	final FCLoginBiz$5 outer;
	final FCVerifyRespInfo result;

	FCLoginBiz$5$1(FCLoginBiz$5 outer, FCVerifyRespInfo result)
	{
		this.outer = outer;
		this.result = result;
	}
}
