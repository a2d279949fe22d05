package cn.garmevio.shareLoginAndRegister;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.common.util.UtilsIni;

/**
 * Content of RegisterOkDialog: tells the new account and logs in with it (the e-mail when there
 * is one, else the name).
 */
public class RegisterOkFrame extends RelativeLayout
{
	protected TextView titleView;
	protected TextView accountView;
	protected Button loginButton;
	protected String name;
	protected String password;
	protected String mail;
	public RegisterOkDialog mDialog = null;

	public RegisterOkFrame(Context context)
	{
		super(context);
		buildLayout(context);
	}

	protected void buildLayout(Context context)
	{
		setBackgroundColor(0xffffffff);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = UtilsIni.getRealPixel(35);
		titleView = new TextView(context);
		titleView.setTextColor(0xff48af09);
		titleView.setTextSize(18.0f);
		titleView.setText("注册成功");
		titleView.setId(4);
		addView(titleView, params);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, 4);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = UtilsIni.getRealPixel(30);
		accountView = new TextView(context);
		accountView.setTextColor(0xff333333);
		accountView.setId(5);
		addView(accountView, params);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, 5);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = UtilsIni.getRealPixel(40);
		loginButton = new Button(context);
		loginButton.setText("立即登录");
		loginButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(mDialog != null)
				{
					mDialog.onLogin(mail != null && mail.length() > 0 ? mail : name, password);
				}
			}
		});
		addView(loginButton, params);
	}

	public void setAccountInfo(String name, String password, String mail)
	{
		this.name = name;
		this.password = password;
		this.mail = mail;
		accountView.setText("帐号: " + (mail != null && mail.length() > 0 ? mail : name));
	}
}
