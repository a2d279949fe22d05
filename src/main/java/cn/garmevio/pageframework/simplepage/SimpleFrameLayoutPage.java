/*
 * Gives every IPage hook a do-nothing body on top of a FrameLayout built from a Context. The two
 * void hooks are empty, and each boolean hook for back handling, activity lifecycle, activity
 * result and key events returns false. A subclass therefore overrides only the hooks it needs and
 * inherits the rest unchanged.
 */
package cn.garmevio.pageframework.simplepage;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import cn.garmevio.pageframework.IPage;

public class SimpleFrameLayoutPage extends FrameLayout implements IPage
{
	public SimpleFrameLayoutPage(@NonNull Context context)
	{
		super(context);
	}

	@Override
	public void onRestore()
	{

	}

	@Override
	public void onClose()
	{

	}

	@Override
	public boolean handleBack()
	{
		return false;
	}

	@Override
	public boolean onActivityStarted()
	{
		return false;
	}

	@Override
	public boolean onActivityResumed()
	{
		return false;
	}

	@Override
	public boolean onActivityPaused()
	{
		return false;
	}

	@Override
	public boolean onActivityStopped()
	{
		return false;
	}

	@Override
	public boolean onActivityDestroyed()
	{
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}
}
