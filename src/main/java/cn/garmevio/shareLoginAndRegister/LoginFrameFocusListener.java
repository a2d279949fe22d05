package cn.garmevio.shareLoginAndRegister;

import android.view.View;

/**
 * Clears a field's placeholder text (written as real text) when the field gains focus.
 */
class LoginFrameFocusListener implements View.OnFocusChangeListener
{
	final LoginFrame frame;

	LoginFrameFocusListener(LoginFrame frame)
	{
		this.frame = frame;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if(!hasFocus)
		{
			return;
		}
		if(v == frame.accountEdit && frame.accountEdit.getText().toString().equals(frame.accountHint))
		{
			frame.accountEdit.setText("");
		}
		else if(v == frame.passwordEdit && frame.passwordEdit.getText().toString().equals(frame.passwordHint))
		{
			frame.passwordEdit.setText("");
		}
	}
}
