package cn.garmevio.shareLoginAndRegister;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * A press on the login button closes the soft keyboard of the account and password fields. The
 * touch is not consumed, so the click still reaches the button.
 */
class LoginFrameTouchListener implements View.OnTouchListener
{
	final LoginFrame frame;

	LoginFrameTouchListener(LoginFrame frame)
	{
		this.frame = frame;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			InputMethodManager imm = (InputMethodManager) frame.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imm != null)
			{
				imm.hideSoftInputFromWindow(frame.getWindowToken(), 0);
			}
		}
		return false;
	}
}
