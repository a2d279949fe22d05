/*
 * Gives every IPage hook a do-nothing body on a LinearLayout built from a Context. The two void
 * hooks are empty, and each boolean hook for back, activity lifecycle, activity result and key
 * events returns false, so a subclass overrides only what it uses.
 */
package cn.garmevio.pageframework.simplepage;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import cn.garmevio.pageframework.IPage;

public class SimpleLinearLayoutPage extends LinearLayout implements IPage
{
	public SimpleLinearLayoutPage(@NonNull Context context)
	{
		super(context);
		// LinearLayout lays children out horizontally by default, so this makes them stack top to
		// bottom unless a subclass changes it.
		this.setOrientation(VERTICAL);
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
