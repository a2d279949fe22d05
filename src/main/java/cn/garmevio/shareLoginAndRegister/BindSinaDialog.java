/*
 * Dialog that hosts a BindSinaFrame and starts a Sina account bind through PocoWI.bindAccount,
 * showing a spinner while the bind runs. The frame gets a back-reference to this dialog so that
 * its listeners can reach onLogin. onLogin keeps the account and the progress dialog on protected
 * fields and hands the bind result to a BindSinaDialogBindCallback built around this dialog.
 */
package cn.garmevio.shareLoginAndRegister;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.garmevio.shareConfig.PocoWI;

/**
 * 绑定新浪帐号对话窗口
 */
public class BindSinaDialog extends Dialog
{
	//内容
	protected BindSinaFrame frame;

	//事件
	protected BindSinaDialog$OnBindOkListener okListener = null;
	protected ProgressDialog progressDialog = null;

	protected String account;

	/** ******************************* 基方法 ***************************** */
	public BindSinaDialog(Context context)
	{
		super(context);
		initialize(context);
	}

	public BindSinaDialog(Context context, int theme)
	{
		super(context, theme);
		initialize(context);
	}

	public BindSinaDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
		initialize(context);
	}

	protected void initialize(Context context)
	{
		frame = new BindSinaFrame(context);
		// Set before setContentView so the frame's listeners already see the dialog when it first
		// shows.
		frame.mDialog = this;
		setContentView(frame);
	}

	@Override
	protected void onStop()
	{
		// Detaches the frame's listeners and removes its views when the dialog stops.
		frame.clear();
		super.onStop();
	}

	/** ******************************* 事件处理 ***************************** */
	public void onLogin(String account, String password, boolean autoLogin)
	{
		this.account = account;

		this.progressDialog = new ProgressDialog(getContext());
		this.progressDialog.setMessage("正在登录...");
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.progressDialog.show();

		PocoWI.bindAccount(this.getContext(), account, password, new BindSinaDialogBindCallback(this), true, autoLogin);
	}

	/** ******************************* 公共方法 ***************************** */
	public void setOnBindOkListener(BindSinaDialog$OnBindOkListener listener)
	{
		this.okListener = listener;
	}
}
