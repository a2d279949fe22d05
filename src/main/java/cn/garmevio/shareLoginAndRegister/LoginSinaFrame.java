/*
 * Builds, in code, a RelativeLayout form for binding a Sina account: a title, a close button,
 * account and password fields, a login button, and a hint line pinned to the bottom. Both buttons
 * share one click listener that forwards to the LoginSinaDialog in mDialog, which must be assigned
 * before any click. The fields start with placeholder text set as real content, and a shared focus
 * listener wipes it when a field gains focus. clear() detaches the focus listeners and empties the
 * layout.
 */
package cn.garmevio.shareLoginAndRegister;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.ctrls.ImageButton;
import cn.garmevio.jane.common.util.UtilsIni;

public class LoginSinaFrame extends RelativeLayout
{
	protected ImageButton closeButton;
	protected TextView titleText;
	protected EditText accountEdit;
	protected EditText passwordEdit;
	protected ImageButton loginButton;
	protected TextView hintText;
	/**
	 * The placeholders are written into the fields as real text, and the focus listener compares
	 * against these exact strings, so changing one here also changes what gets cleared.
	 */
	protected String accountHint = "新浪帐号";
	protected String passwordHint = "密  码";

	/**
	 * Receives the close and login callbacks. It stays null until the owner assigns it, and a
	 * click before that throws a NullPointerException.
	 */
	public LoginSinaDialog mDialog = null;

	public LoginSinaFrame(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.initView(context);
	}

	public LoginSinaFrame(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.initView(context);
	}

	public LoginSinaFrame(Context context)
	{
		super(context);
		this.initView(context);
	}

	/**
	 * Children are tied together by the ids 4, 5 and 6 used in the BELOW and ALIGN_LEFT rules:
	 * account sits under the title, password under account, and the login button under password.
	 * Changing one id without its rules breaks that chain.
	 */
	protected void initView(Context context)
	{
		LayoutParams params;

		ImageView bg = new ImageView(context);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, UtilsIni.getRealPixel(420));
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(bg, params);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.leftMargin = UtilsIni.getRealPixel(40);
		params.topMargin = UtilsIni.getRealPixel(35);
		titleText = new TextView(context);
		addView(titleText, params);
		titleText.setTextColor(0xFF48AF09);
		titleText.setTextSize(18);
		titleText.setText("绑定新浪账号");
		titleText.setId(4);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.rightMargin = UtilsIni.getRealPixel(10);
		// The negative top margin lifts the close button above the frame's top edge.
		params.topMargin = UtilsIni.getRealPixel(-10);
		closeButton = new ImageButton(context);
		closeButton.setOnClickListener(clickListener);
		addView(closeButton, params);

		params = new LayoutParams(UtilsIni.getRealPixel(340), LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, 4);
		params.addRule(RelativeLayout.ALIGN_LEFT, 4);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = UtilsIni.getRealPixel(20);
		accountEdit = new EditText(context);
		addView(accountEdit, params);
		accountEdit.setSingleLine();
		accountEdit.setText(this.accountHint);
		accountEdit.setTextColor(0xFFCCCCCC);
		accountEdit.setOnFocusChangeListener(focusListener);
		accountEdit.setId(5);

		params = new LayoutParams(UtilsIni.getRealPixel(340), LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, 5);
		params.addRule(RelativeLayout.ALIGN_LEFT, 4);
		params.topMargin = UtilsIni.getRealPixel(10);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		passwordEdit = new EditText(context);
		addView(passwordEdit, params);
		passwordEdit.setSingleLine();
		passwordEdit.setTextColor(0xFFCCCCCC);
		passwordEdit.setOnFocusChangeListener(focusListener);
		passwordEdit.setText(this.passwordHint);
		passwordEdit.setId(6);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, 6);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		loginButton = new ImageButton(context);
		loginButton.setOnClickListener(clickListener);
		addView(loginButton, params);
		loginButton.setId(7);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.bottomMargin = UtilsIni.getRealPixel(30);
		hintText = new TextView(context);
		addView(hintText, params);
		hintText.setText("同时也可以在www.photohub.example登录哦!");
		hintText.setId(11);
		// Giving the login button focus keeps both fields unfocused at start, so their
		// placeholders stay until the user taps into one.
		loginButton.setFocusable(true);
		loginButton.setFocusableInTouchMode(true);
		loginButton.requestFocus();
	}

	protected OnClickListener clickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if (v == closeButton)
			{
				mDialog.onCloseButtonClick();
			} else if (v == loginButton)
			{
				// The field text is passed as is, with no check, so an untouched field still sends
				// its placeholder.
				mDialog.onBinding(accountEdit.getText().toString(),
						passwordEdit.getText().toString());
			}
		}
	};

	// Clears the placeholder text when a field gains focus
	protected OnFocusChangeListener focusListener = new OnFocusChangeListener()
	{
		public void onFocusChange(View v, boolean hasFocus)
		{
			if (hasFocus)
			{
				if (v == accountEdit)
				{
					// Only an exact placeholder match is cleared, so text the user typed survives
					// refocusing.
					if (accountEdit.getText().toString().equals(accountHint))
					{
						accountEdit.setText("");
					}
				} else if (v == passwordEdit)
				{
					if (passwordEdit.getText().toString().equals(passwordHint))
					{
						passwordEdit.setText("");
					}
				}
			}
		}
	};

	public void clear()
	{
		// Drops the field focus listeners and then every child view. The fields stay referenced by
		// this frame but are no longer shown.
		accountEdit.setOnFocusChangeListener(null);
		passwordEdit.setOnFocusChangeListener(null);

		removeAllViews();
	}
}
