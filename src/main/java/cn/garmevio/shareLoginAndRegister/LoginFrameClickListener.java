package cn.garmevio.shareLoginAndRegister;

import android.view.View;
import android.widget.Toast;

import cn.garmevio.shareWeibo.Share;

/**
 * Clicks of LoginFrame: exit reports a failed bind and cancels the dialog, login hands the account
 * and password to the dialog, register opens registration, and the qzone, sina and qq buttons
 * switch to that account type.
 */
class LoginFrameClickListener implements View.OnClickListener
{
	final LoginFrame frame;

	LoginFrameClickListener(LoginFrame frame)
	{
		this.frame = frame;
	}

	@Override
	public void onClick(View v)
	{
		if(v == frame.exitButton)
		{
			if(frame.shareListener != null)
			{
				frame.shareListener.BindFail();
			}
			frame.mDialog.cancel();
		}
		else if(v == frame.loginButton)
		{
			String account = frame.accountEdit.getText().toString();
			String password = frame.passwordEdit.getText().toString();
			if(account.length() == 0 || account.equals(frame.accountHint))
			{
				Toast.makeText(frame.getContext(), "帐号不能为空", Toast.LENGTH_SHORT).show();
			}
			else if(password.length() == 0 || password.equals(frame.passwordHint))
			{
				Toast.makeText(frame.getContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
			}
			else
			{
				frame.mDialog.onLogin(account, password);
			}
		}
		else if(v == frame.registerButton)
		{
			frame.mDialog.onRegister(frame.accountEdit.getText().toString(), frame.passwordEdit.getText().toString());
		}
		else if(v == frame.qzoneButton)
		{
			frame.mDialog.useOtherAccount(Share.QZONE);
		}
		else if(v == frame.sinaButton)
		{
			frame.mDialog.useOtherAccount(Share.SINA);
		}
		else if(v == frame.qqButton)
		{
			frame.mDialog.useOtherAccount(Share.QQ);
		}
	}
}
