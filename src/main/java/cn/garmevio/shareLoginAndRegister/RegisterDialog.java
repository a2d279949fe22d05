/*
 * Hosts a RegisterFrame in a dialog sized from the screen width, and runs registration for it. The
 * frame validates input and calls onRegister, which shows a spinner, starts PocoWI.registerPocoId
 * and cancels the dialog at once. The result arrives in a callback that closes the spinner and
 * then either notifies the OnRegisterOkListener or toasts the error message. Leaving by back press
 * reports BindFail to the share listener.
 */
package cn.garmevio.shareLoginAndRegister;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.garmevio.shareConfig.PocoWI;
import cn.garmevio.shareConfig.ShareData;
import cn.garmevio.shareWeibo.Share;

public class RegisterDialog extends Dialog
{
	protected RegisterFrame frame;
	protected String userName;
	protected String account;
	protected String password;
	protected OnRegisterOkListener okListener = null;
	protected ProgressDialog progressDialog = null;
	Share.ShareListener shareListener = null;

	public RegisterDialog(Context context)
	{
		super(context);
		this.initView(context);
	}

	public RegisterDialog(Context context, int theme)
	{
		super(context, theme);
		this.initView(context);
	}

	public RegisterDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
		this.initView(context);
	}

	public RegisterDialog(Context context, int theme, Share.ShareListener listener)
	{
		super(context, theme);
		// The listener is set before initView because initView hands it to the new frame. The
		// other constructors leave the frame with no listener.
		this.shareListener = listener;
		this.initView(context);
	}
	
	protected void initView(Context context)
	{
		RelativeLayout.LayoutParams params;
		int width, height;
		// Worked example: a 720-pixel-wide screen with m_resScale 1 gives scale 2, so width and
		// height are twice the PxToDpi_xhdpi values. RegisterFrame repeats this math to size its
		// background.
		float scale = ShareData.m_screenWidth/ShareData.m_resScale/360.0F;
		width = (int)(ShareData.PxToDpi_xhdpi(652) * scale);
		height = (int)(scale * ShareData.PxToDpi_xhdpi(486));
		params = new RelativeLayout.LayoutParams(width, height);
		frame = new RegisterFrame(this.getContext(), shareListener);
		frame.mDialog = this;
		setContentView(frame, params);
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
	
	public void onRegister(String account, String password)
	{
		this.account = account;
		this.password = password;
		
		progressDialog = new ProgressDialog(this.getContext());
		progressDialog.setMessage("注册中...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		
		PocoWI.registerPocoId(this.getContext(), account, password, new PocoWI.OnLoginListener()
		{
			
			@Override
			public void onLogin(boolean isSuccess, String msg)
			{
				if(progressDialog != null)
				{
					progressDialog.cancel();
					progressDialog = null;
				}
				
				if(isSuccess)
				{
					if(okListener != null)
					{
						okListener.onRegisterOk(userName, RegisterDialog.this.account, RegisterDialog.this.password);
					}
				}
				else
				{
					if (msg != null && msg.length() > 0)
					{
						Toast.makeText(RegisterDialog.this.getContext(), msg, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		// The dialog is cancelled right after the request starts, so the callback runs with the
		// dialog already gone. The spinner, built on the same context, stays up until then.
		this.cancel();
	}
	
	@Override
	protected void onStop()
	{
		// This runs whenever the dialog stops, so after dismissal the frame holds no child views.
		frame.clear();
		
		super.onStop();
	}
	
	public void setOnRegisterOkListener(OnRegisterOkListener listener)
	{
		this.okListener = listener;
	}

	public interface OnRegisterOkListener
	{
		void onRegisterOk(String userName, String account, String password);
	}
}
