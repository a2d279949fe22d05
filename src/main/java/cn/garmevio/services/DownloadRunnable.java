package cn.garmevio.services;

import java.io.File;

/**
 * Downloads the new apk into its version folder (state 3 while it runs). Once it is there
 * (state 4) the app is asked to install it (query_install); a failed download reports
 * update_fail and leaves state 5.
 */
class DownloadRunnable implements Runnable
{
	private final ApkUpdateService service;

	DownloadRunnable(ApkUpdateService service)
	{
		this.service = service;
	}

	@Override
	public void run()
	{
		service.state = 3;
		File apk = service.apkPath == null ? null : new File(service.apkPath);
		boolean ok = apk != null && apk.isFile();
		if (!ok && apk != null)
		{
			new File(service.versionDir).mkdirs();
			try
			{
				ok = service.downloadUpdateFile(service.apkUrl, apk) > 0;
			}
			catch (Exception e)
			{
				ok = false;
			}
		}
		if (ok)
		{
			service.state = 4;
			if (!service.exiting) service.sendQueryInstall();
		}
		else
		{
			service.state = 5;
			service.sendUpdateFail();
		}
	}
}
