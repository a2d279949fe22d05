/*
 * Builds the registration form shown by RegisterDialog: a background sized to the dialog, a title,
 * a close button, e-mail and password fields, a register button and a bottom hint. One click
 * listener handles both buttons. The close path reports BindFail and cancels the dialog. The
 * register path validates both fields, showing a toast and stopping at the first problem, before
 * handing the field text to mDialog.onRegister, so mDialog must be set before any click.
 * Placeholders are real text that a focus listener clears.
 */
package cn.garmevio.shareLoginAndRegister;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.garmevio.R;
import cn.garmevio.shareConfig.ShareData;
import cn.garmevio.shareWeibo.Share;
import cn.garmevio.shareWeibo.ShareFrame;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.jane.common.util.UtilsIni;

public class RegisterFrame extends RelativeLayout
{
	protected ImageButton closeButton;
	protected TextView titleText;
	protected EditText emailEdit;
	protected EditText passwordEdit;
	protected ImageButton registerButton;
	protected TextView hintText;
	protected String emailHint = "E-mail";
	protected String passwordHint = "密  码";
	Share.ShareListener shareListener = null;

	public RegisterDialog mDialog = null;

	public RegisterFrame(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.initView(context);
	}

	public RegisterFrame(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.initView(context);
	}

	public RegisterFrame(Context context)
	{
		super(context);
		this.initView(context);
	}
	
	public RegisterFrame(Context context, Share.ShareListener listener)
	{
		super(context);
		this.shareListener = listener;
		this.initView(context);
	}

	protected void initView(Context context)
	{
		LayoutParams params;
		// The sizing matches RegisterDialog, so the background fills the dialog. editCenter makes
		// each field 91% of that width; for example, a 600 px width gives 546 px fields.
		float scale = ShareData.m_screenWidth/ShareData.m_resScale/360.0F;
		int width = (int)(ShareData.PxToDpi_xhdpi(652) * scale);
		int height = (int)(scale * ShareData.PxToDpi_xhdpi(486));
		int editCenter = (int)(width * 0.91f);
		params = new LayoutParams(width, height);

		ImageView bg = new ImageView(context);
		bg.setBackgroundResource(R.drawable.framework_dialog_bg);
		addView(bg, params);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.topMargin = UtilsIni.getRealPixel(33);
		params.leftMargin = UtilsIni.getRealPixel(18);
		titleText = new TextView(context);
		addView(titleText, params);
		titleText.setTextColor(0xFF7B7B7F);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		titleText.setText("注册PhotoHub");
		// Ids 4, 5 and 6 chain the layout: the e-mail field sits below the title, the password
		// field below the e-mail field, and the register button below the password field.
		titleText.setId(4);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeButton = new ImageButton(context);
		Bitmap closeOutBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.share_bindpoco_exit_out);
		Bitmap closeOnBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.share_bindpoco_exit_on);
		closeButton.setButtonImage(closeOutBitmap, closeOnBitmap);
		closeButton.setOnClickListener(clickListener);
		closeButton.setPadding(UtilsIni.getRealPixel(30), UtilsIni.getRealPixel(9), UtilsIni.getRealPixel(9), UtilsIni.getRealPixel(30));
		addView(closeButton, params);

		params = new LayoutParams(editCenter, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, 4);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = UtilsIni.getRealPixel(21);
		emailEdit = new EditText(context);
		addView(emailEdit, params);
		emailEdit.setSingleLine();
		emailEdit.setText(this.emailHint);
		emailEdit.setTextColor(0xFFCCCCCC);
		emailEdit.setOnFocusChangeListener(focusListener);
		emailEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		emailEdit.setBackgroundResource(R.drawable.framework_edittext_bg);
		emailEdit.setId(5);
		emailEdit.setGravity(Gravity.CENTER_VERTICAL);
		// The left padding indents the text inside the custom field background, and vertical
		// centring keeps it at mid-height.
		emailEdit.setPadding(ShareData.PxToDpi_xhdpi(24), 0, 0, 0);
		
		params = new LayoutParams(editCenter, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, 5);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = UtilsIni.getRealPixel(15);
		passwordEdit = new EditText(context);
		addView(passwordEdit, params);
		passwordEdit.setSingleLine();
		passwordEdit.setTextColor(0xFFCCCCCC);
		passwordEdit.setOnFocusChangeListener(focusListener);
		passwordEdit.setText(this.passwordHint);
		passwordEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		passwordEdit.setBackgroundResource(R.drawable.framework_edittext_bg);
		passwordEdit.setId(6);
		passwordEdit.setGravity(Gravity.CENTER_VERTICAL);
		passwordEdit.setPadding(ShareData.PxToDpi_xhdpi(24), 0, 0, 0);
		
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, 6);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = UtilsIni.getRealPixel(21);
		registerButton = new ImageButton(context);
		// The button bitmaps are scaled with the same screen width and resource scale used to size
		// the frame.
		Bitmap normalBitmap = ShareFrame.makeResourceByScreenScale(getResources(), R.drawable.login_register_fastregisterbtn_normal, ShareData.m_screenWidth, ShareData.m_resScale);
		Bitmap pressBitmap = ShareFrame.makeResourceByScreenScale(getResources(), R.drawable.login_register_fastregisterbtn_press, ShareData.m_screenWidth, ShareData.m_resScale);
		registerButton.setButtonImage(normalBitmap, pressBitmap);
		registerButton.setOnClickListener(clickListener);
		addView(registerButton, params);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.bottomMargin = ShareData.PxToDpi_xhdpi(22);
		hintText = new TextView(context);
		addView(hintText, params);
		hintText.setTextColor(0xFF949498);
		hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		hintText.setText("同时也可以在www.photohub.example登录哦!");
		// Focusing the register button keeps both fields unfocused at start, so their placeholders
		// stay visible.
		registerButton.setFocusable(true);
		registerButton.setFocusableInTouchMode(true);
		registerButton.requestFocus();
	}

	@SuppressLint("DefaultLocale")
	protected OnClickListener clickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if (v == closeButton)
			{
				if (shareListener != null)
				{
					// The close button and RegisterDialog's back press both report BindFail, so
					// each way out without registering notifies the share listener.
					shareListener.BindFail();
				}
				mDialog.cancel();
			} else if (v == registerButton)
			{
				String username = emailEdit.getText().toString();

				// Validation runs on a lowercased copy, but onRegister later re-reads the field,
				// so the address is sent in the case the user typed.
				String s = username.toLowerCase();

				// Empty text, or the placeholder in any letter case, counts as no e-mail.
				if (username == null || username.equals("")
						|| s.equalsIgnoreCase(emailHint))
				{
					Toast.makeText(mDialog.getContext(), "Email不能为空", Toast.LENGTH_SHORT).show();

					return;
				} else
				{
					Matcher matcher1 = Pattern
							.compile(
									".+[!#$%&'*+-/=.?^`|{}~]*\\.?@[A-Za-z0-9.]+[A-Za-z]{2,}$")
							.matcher(s);
					boolean result1 = matcher1.find();
					if (!result1)
					{
						Toast.makeText(mDialog.getContext(), "Email格式不正确",
								Toast.LENGTH_SHORT).show();

						return;
					}
				}

				String password = passwordEdit.getText().toString();

				// Empty text, or the placeholder in any letter case, counts as no password.
				if (password == null || password.equals("")
						|| password.equalsIgnoreCase(passwordHint))
				{
					Toast.makeText(mDialog.getContext(), "密码不能为空", Toast.LENGTH_SHORT).show();

					return;
				} else
				{
					// The pattern matches only when the whole password has no ASCII letter or
					// digit. So '!!!' is rejected, while 'a!' or '12' passes; a single letter or
					// digit is enough.
					Matcher matcher = Pattern.compile("^[^A-Za-z0-9]*$")
							.matcher(password);

					boolean result = matcher.find();

					if (result)
					{
						Toast.makeText(mDialog.getContext(), "密码格式不正确",
								Toast.LENGTH_SHORT).show();

						return;
					}
				}
				
				mDialog.onRegister(emailEdit.getText().toString(),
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
				if (v == emailEdit)
				{
					// Only an exact placeholder match is cleared, so typed text survives
					// refocusing.
					if (emailEdit.getText().toString().equals(emailHint))
					{
						emailEdit.setText("");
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

	/**
	 * Drops the field focus listeners and then every child view. RegisterDialog calls this from
	 * onStop, so the form is empty once the dialog stops.
	 */
	public void clear()
	{
		registerButton.setOnFocusChangeListener(null);
		emailEdit.setOnFocusChangeListener(null);
		passwordEdit.setOnFocusChangeListener(null);

		removeAllViews();
	}
}
