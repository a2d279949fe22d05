package cn.garmevio.shareLoginAndRegister;

import android.view.View;
import android.widget.Toast;

/**
 * Clicks of BindSinaFrame: close cancels the dialog, the bottom image switches automatic login
 * (its tag), and bind hands the account and password to the dialog.
 */
class BindSinaFrameClickListener implements View.OnClickListener
{
	final BindSinaFrame frame;

	BindSinaFrameClickListener(BindSinaFrame frame)
	{
		this.frame = frame;
	}

	@Override
	public void onClick(View v)
	{
		if(v == frame.closeButton)
		{
			frame.mDialog.cancel();
		}
		else if(v == frame.bottomImage)
		{
			frame.bottomImage.setTag(!Boolean.TRUE.equals(frame.bottomImage.getTag()));
		}
		else if(v == frame.bindButton)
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
				frame.mDialog.onLogin(account, password, Boolean.TRUE.equals(frame.bottomImage.getTag()));
			}
		}
	}
}
