/*
 * Shows a RegisterOkFrame in a fixed-size dialog and, through onLogin, signs in with the account
 * details it is given. setAccountInfo stores the name, password and mail and passes them to the
 * frame, which exists from the constructor on. onLogin cancels the dialog, shows a spinner and
 * calls PocoWI.login. Its callback closes the spinner and calls OnOkListener.onOk.
 */
package cn.garmevio.shareLoginAndRegister;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.RelativeLayout;

import cn.garmevio.shareConfig.PocoWI;
import cn.garmevio.jane.common.util.UtilsIni;

public class RegisterOkDialog extends Dialog
{
	protected RegisterOkFrame frame;
	protected String accountName;
	protected String accountMail;
	protected String accountPassword;
	protected OnOkListener okListener;
	protected ProgressDialog progressDialog = null;

	public RegisterOkDialog(Context context, int theme)
	{
		super(context, theme);
		this.initView(context);
	}

	public RegisterOkDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
		this.initView(context);
	}

	public RegisterOkDialog(Context context)
	{
		super(context);
		this.initView(context);
	}

	protected void initView(Context context)
	{
		RelativeLayout.LayoutParams params;
		params = new RelativeLayout.LayoutParams(UtilsIni.getRealPixel(437),
				UtilsIni.getRealPixel(370));
		frame = new RegisterOkFrame(getContext());
		frame.mDialog = this;
		setContentView(frame, params);
	}

	public void onLogin(String account, String password)
	{
		// The dialog is cancelled first, even when a null account or password then skips the
		// login.
		this.cancel();
		
		String userName;
				
		if(account != null && password != null)
		{
			// An account containing '@' is an e-mail, otherwise it is a user name
			if(account.indexOf('@') != -1)
			{
				userName = "";
			}
			else
			{
				userName = account;
				account = "";
			}
			
			progressDialog = new ProgressDialog(this.getContext());
			progressDialog.setMessage("正在登录...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
			
			PocoWI.login(this.getContext(), userName, account, password, new PocoWI.OnLoginListener()
			{
				
				@Override
				public void onLogin(boolean isSuccess, String msg)
				{
					if(progressDialog != null)
					{
						progressDialog.cancel();
						progressDialog = null;
					}
					
					// onOk fires on success and failure alike, and msg is not shown.
					if(okListener != null)
					{
						okListener.onOk();
					}
				}
			});
		}
	}

	public void setAccountInfo(String name, String password, String mail)
	{
		this.accountName = name;
		this.accountPassword = password;
		this.accountMail = mail;
		frame.setAccountInfo(name, password, mail);
	}

	public void setOkListener(OnOkListener listener)
	{
		this.okListener = listener;
	}

	public interface OnOkListener
	{
		public void onOk();
	}
}
