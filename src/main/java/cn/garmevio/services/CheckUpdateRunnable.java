package cn.garmevio.services;

/**
 * Asks the update server, off the main thread, whether a newer version than the running one
 * (appUpdateVersion) is out, and tells the app: query_update with the news, update_no, or
 * update_fail. Afterwards appLive is set, so a later app_live gets the answer again.
 */
class CheckUpdateRunnable implements Runnable
{
	private final ApkUpdateService service;

	CheckUpdateRunnable(ApkUpdateService service)
	{
		this.service = service;
	}

	@Override
	public void run()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String[] result = service.checkUpdate(service.updateUrl, service.appUpdateVersion);
				service.appLive = true;
				if ("yes".equals(result[0]))
				{
					service.updateInfo = result[1];
					service.queryUpdate = true;
					service.sendQueryUpdate();
				}
				else
				{
					if ("fail".equals(result[0])) service.sendUpdateFail();
					else service.sendUpdateNo();
					service.stopUpdate();
				}
			}
		}).start();
	}
}
