package cn.garmevio.shareLoginAndRegister;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import cn.garmevio.shareConfig.PocoWI;

/**
 * Plain dialog with no content of its own. Only the cancelable constructor is provided.
 */
public class LoginSinaDialog extends Dialog
{

	public LoginSinaDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
	}

	public void onCloseButtonClick()
	{
		cancel();
	}

	/**
	 * Binds the Sina account through PocoWI: a bound account closes the dialog, a failure shows
	 * its message and keeps the dialog open.
	 */
	public void onBinding(String account, String password)
	{
		PocoWI.bindAccount(getContext(), account, password, new PocoWI.OnBindListener()
		{
			@Override
			public void onBind(boolean isSuccess, String msg, String session, String organization, String username, String avatar, String title)
			{
				if(isSuccess)
				{
					dismiss();
				}
				else if(msg != null && msg.length() > 0)
				{
					Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
				}
			}
		}, true, true);
	}
}
