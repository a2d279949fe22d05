package cn.garmevio.shareLoginAndRegister;

import android.widget.Toast;

import cn.garmevio.shareConfig.PocoWI;

/**
 * Answer to BindSinaDialog's bind request: closes the progress dialog, then hands a bound
 * account to the dialog's listener and closes the dialog, or shows the failure and keeps it open.
 */
class BindSinaDialogBindCallback implements PocoWI.OnBindListener
{
	final BindSinaDialog dialog;

	BindSinaDialogBindCallback(BindSinaDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onBind(boolean isSuccess, String msg, String session, String organization, String username, String avatar, String title)
	{
		if(dialog.progressDialog != null)
		{
			dialog.progressDialog.cancel();
			dialog.progressDialog = null;
		}
		if(isSuccess)
		{
			if(dialog.okListener != null)
			{
				dialog.okListener.onBindOk(session, organization, username, avatar, title);
			}
			dialog.dismiss();
		}
		else if(msg != null && msg.length() > 0)
		{
			Toast.makeText(dialog.getContext(), msg, Toast.LENGTH_SHORT).show();
		}
	}
}
