/*
 * Re-enables clicks on the stored view when run, so a click handler can lock a view and unlock it
 * later; a null view is skipped.
 */
package cn.garmevio.pageMain;

import android.view.View;

class ButtonUnlockRunnable implements Runnable
{
	final MainButtonClickListener listener;
	final View view;
	
	ButtonUnlockRunnable(MainButtonClickListener thiz, View view)
	{
		this.listener = thiz;
		this.view = view;
	}
	
	@Override
	public void run()
	{
		if(view != null)
			view.setClickable(true);
	}
}
