package cn.garmevio.FCLogin;

import cn.garmevio.FCLogin.entity.FCRegisterInfo;

/**
 * Delivers the registration result to the callback on the handler's thread.
 */
class RegisterDelivery
	implements Runnable
{

	@Override
	public void run()
	{
		outer.callback.callback(result);
	}

	final RegisterTask outer;
	final FCRegisterInfo result;

	RegisterDelivery(RegisterTask outer, FCRegisterInfo result)
	{
		this.outer = outer;
		this.result = result;
	}
}
