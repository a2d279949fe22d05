package cn.garmevio.pageMain;

import android.view.View;

/**
 * Turns the clicked button back on once the 1500 ms lockout has passed.
 */
class MainPage_new$3$1 implements Runnable
{
	final MainPage_new$3 listener;
	final View view;
	
	MainPage_new$3$1(MainPage_new$3 thiz, View view)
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
