/*
 * Login dialog that hosts a LoginFrame sized from the screen width and routes the frame's actions.
 * onLogin sorts the id into a phone number or an account, shows a spinner and hands the result to
 * a LoginDialogLoginCallback built around this dialog. onRegister swaps to a RegisterDialog that
 * shares the same shareListener, and useOtherAccount reports the chosen type to loginOkListener. A
 * back press reports BindFail to shareListener before the normal cancel.
 */
package cn.garmevio.shareLoginAndRegister;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.RelativeLayout;

import cn.garmevio.R;
import cn.garmevio.shareConfig.PocoWI;
import cn.garmevio.shareConfig.ShareData;
import cn.garmevio.shareWeibo.Share;

/**
 * 登录对话框
 */
public class LoginDialog extends Dialog
{
	//内容
	protected LoginFrame frame;
	Context context = null;

	//数据
	private Share.ShareListener shareListener = null;
	//事件
	protected LoginDialog$OnLoginOkListener loginOkListener = null;
	protected ProgressDialog progressDialog = null;

	protected String loginId;
	protected String account;
	protected String password;

	private String tag = "Share";

	public LoginDialog(Context context, int theme)
	{
		super(context, theme);
		this.context = context;
		this.shareListener = null;
		buildContent();
	}

	public LoginDialog(Context context, int theme, Share.ShareListener shareListener)
	{
		super(context, theme);
		this.context = context;
		this.shareListener = shareListener;
		buildContent();
	}

	protected void buildContent()
	{
		// 设置自定义大小
		float fRecommScale = ShareData.m_screenWidth / ShareData.m_resScale / 360.0f;
		int w = (int)(ShareData.PxToDpi_xhdpi(652)*fRecommScale);
		int h = (int)(ShareData.PxToDpi_xhdpi(556)*fRecommScale);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
		// 添加界面
		frame = new LoginFrame(this.context, this.shareListener);
		frame.mDialog = this;
		this.setContentView(frame, layoutParams);
	}

	@Override
	public void dismiss()
	{
		super.dismiss();
	}

	@Override
	public void onBackPressed()
	{
		if(shareListener != null)
		{
			shareListener.BindFail();
		}
		super.onBackPressed();
	}

	@Override
	protected void onStop()
	{
		frame.clear();
		super.onStop();
	}

	/** ******************************* 事件处理 ***************************** */
	public void onLogin(final String loginId, final String password)
	{
		// loginId must be non-empty, since charAt(0) throws on an empty string.
		final char fst = loginId.charAt(0);
		final char lst = loginId.charAt(loginId.length()-1);
		String phoneNumber = "";//手机号
		String account = "";
		// Only the end characters are checked: "12345" and "1abc2" go through as a phone number
		// and "ab12" as an account. One of phoneNumber and account always stays empty.
		if((fst>='0' && fst<='9') && (lst>='0' && lst<='9'))		//手机
		{
			phoneNumber = loginId;
			this.account = loginId;
		}
		else
		{
			account = loginId;
			this.account = loginId;
		}
		this.progressDialog = new ProgressDialog(getContext());
		this.progressDialog.setMessage("正在登录...");
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.progressDialog.show();
		this.password = password;
		//执行登录
		PocoWI.login(this.getContext(), phoneNumber, account, password, new LoginDialogLoginCallback(this));
		// hide, rather than dismiss, keeps the dialog and its frame alive during the login,
		// because onStop and frame.clear run only on dismiss.
		this.hide();
	}

	public void onRegister(String account, String password)
	{
		RegisterDialog registerDialog = new RegisterDialog(this.getContext(), R.style.dialog, this.shareListener);
		registerDialog.setOnRegisterOkListener(new LoginDialogRegisterOkListener(this));
		registerDialog.show();
		// Cancelling dismisses this dialog, which runs onStop and clears the frame, while the new
		// RegisterDialog stays on screen.
		this.cancel();
	}

	/** ******************************* 公共方法 ***************************** */
	public void useOtherAccount(int type)
	{
		if(this.loginOkListener!=null)
		{
			// Only the type is passed; the account, password, session and organization arguments
			// are all null.
			this.loginOkListener.onLoginOk(type, null, null, null, null);
		}
		this.cancel();
	}

	public void setOnLoginOkListener(LoginDialog$OnLoginOkListener listener)
	{
		this.loginOkListener = listener;
	}
}
