package cn.garmevio.cloudAlbum;

import android.view.MotionEvent;
import android.view.View;

class MenuDismissTouchListener2
	implements View.OnTouchListener
{
	final MoreFunctionWindow2 window;

	MenuDismissTouchListener2(MoreFunctionWindow2 moreFunctionwindow2)
	{
		window = moreFunctionwindow2;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionevent)
	{
		// onClose runs on every touch event, and runs again when the popup is dismissed.
		window.callback.onClose();
		int top = window.menuView.findViewById(CloudAlbumConfig.moreWindowPanel).getTop();
		int y = (int)motionevent.getY();
		// Lifting a finger above the panel's top edge closes the popup.
		if(motionevent.getAction() == MotionEvent.ACTION_UP && y < top)
		{
			window.dismiss();
			window.callback.onClose();
		}
		// Always consumes the touch, so nothing under the menu view receives it.
		return true;
	}
}
