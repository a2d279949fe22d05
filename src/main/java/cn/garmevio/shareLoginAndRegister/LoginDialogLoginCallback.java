package cn.garmevio.shareLoginAndRegister;

import android.widget.Toast;

import cn.garmevio.shareConfig.PocoWI;
import cn.garmevio.shareWeibo.Share;

/**
 * Answer to LoginDialog's login request: closes the progress dialog, then hands the logged-in POCO
 * account to the dialog's listener and closes the dialog, or shows the failure and brings the
 * hidden dialog back.
 */
class LoginDialogLoginCallback implements PocoWI.OnLoginListener
{
	final LoginDialog dialog;

	LoginDialogLoginCallback(LoginDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onLogin(boolean isSuccess, String msg)
	{
		if(dialog.progressDialog != null)
		{
			dialog.progressDialog.cancel();
			dialog.progressDialog = null;
		}
		if(isSuccess)
		{
			if(dialog.loginOkListener != null)
			{
				dialog.loginOkListener.onLoginOk(Share.POCO, dialog.account, dialog.password, null, null);
			}
			dialog.dismiss();
		}
		else
		{
			if(msg != null && msg.length() > 0)
			{
				Toast.makeText(dialog.getContext(), msg, Toast.LENGTH_SHORT).show();
			}
			dialog.show();
		}
	}
}
