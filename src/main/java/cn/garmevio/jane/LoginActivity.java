/*
 * Opens a login overlay page chosen by the "type" string in the launching intent's "login_action"
 * bundle, and closes itself when that page succeeds, is cancelled, or when back navigation has
 * nothing left to pop. The static current field is set in onCreate and cleared in onDestroy.
 */
package cn.garmevio.jane;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.userinfo.login.HomeLoginPage;
import cn.garmevio.userinfo.login.OnLoginListener;

public class LoginActivity extends DebugActivity
{
	/**
	 * Points at the last created instance; its onDestroy sets it back to null.
	 */
	public static LoginActivity current = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
		current = this;
		
		// An empty type, or any value other than "login" or "bind", shows no page.
		String type = getIntent().getBundleExtra("login_action").getString("type");
		if(!TextUtils.isEmpty(type) && type.equals("login"))
		{
			showLoginPage();
		}
		else if(!TextUtils.isEmpty(type) && type.equals("bind"))
		{
			showBindPage();
		}
		
		
	}
	
	private void showLoginPage()
	{
		TongJi.trackEvent("首页/登录");
	
		// The screen is captured before the overlay is added, and the bitmap is passed to the
		// login page.
		Bitmap bmp = Utils.getScreenBitmap(this);
		HomeLoginPage page = new HomeLoginPage(this, bmp);

		// Success and cancel both close the activity; after a failure the page stays for another try.
		page.setOnLoginListener(new OnLoginListener() {
			@Override
			public void onLoginSuccess() {
				finish();
			}

			@Override
			public void onLoginFailed() {
			}

			@Override
			public void onCancel() {
				finish();
			}
		});
		showOverlayWithTag(page, HomeLoginPage.class.getSimpleName());
	}
	
	@Override
	protected IPage createPage(int page_id) {
		return null;
	}

	@Override
	protected IPage createPageWithArgs(int page_id, Object[] params){
		return null;
	}

	@Override
	protected void onExitRequested() {
		// When navigateBack returns false, nothing was popped, so the activity closes instead.
		if (!navigateBack()) {
			finish();
		}
	}

	private void showBindPage()
	{
	
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// The check keeps a newer instance's reference when an older instance is destroyed after
		// the newer one was created.
		if (current == this) {
			current = null;
		}
	}
}
