/*
 * Listens for package-install broadcasts. On ACTION_PACKAGE_ADDED it logs the installed package
 * name. If APIConfig.instance has been set, it also fetches an install credit from LoginBiz and
 * passes it to UserIntegralManager.
 */
package cn.garmevio.userinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.garmevio.api.jane.login.LoginBiz;
import cn.garmevio.api.jane.v1.APIConfig;

public class AppInstallReceiver extends BroadcastReceiver
{
	private static final String logTag = "AppInstallReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        context.getPackageManager();
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED))
        {
            // For a package broadcast the data URI's scheme-specific part is the package name.
            Log.d(logTag, "onReceive: the pkg name -> " + intent.getData().getSchemeSpecificPart());

			// If the API config has not been created yet, the install is only logged and no
			// integral is added.
			if (APIConfig.instance != null)
			{
				// The credit is looked up for "cn.garmevio.jane", whichever package the broadcast
				// names.
				String installedCredit = LoginBiz.getInstalledCredit(context, "cn.garmevio.jane");
				UserIntegralManager.getInstance(context).addIntegralForAction(installedCredit);
			}
        }
    }
}
