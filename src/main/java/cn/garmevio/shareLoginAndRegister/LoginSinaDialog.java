package cn.garmevio.shareLoginAndRegister;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Plain dialog with no content of its own. Only the cancelable constructor is provided.
 */
public class LoginSinaDialog extends Dialog
{

	public LoginSinaDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
	}

}
