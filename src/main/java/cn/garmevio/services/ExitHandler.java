package cn.garmevio.services;

import android.os.Handler;
import android.os.Message;

/** Stops the update service on message 2 (the app's "exit" command), on the main thread. */
class ExitHandler extends Handler
{
	private final ApkUpdateService service;

	ExitHandler(ApkUpdateService service)
	{
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg)
	{
		if (msg.what == 2)
		{
			service.stopUpdate();
		}
	}
}
