/*
 * Builds the POCO login dialog's content in code and holds its widgets. These are a scaled
 * background, a title, an exit button, an other-account row of Qzone, Sina and QQ buttons at the
 * bottom, account and password edits, and login and register buttons side by side below the
 * password edit. One click listener serves the exit, login, register and three other-account
 * buttons, and one focus listener serves both edits; the login button also gets a touch listener.
 * LoginDialog assigns mDialog only after construction, and clear undoes the wiring when the dialog
 * stops.
 */
package cn.garmevio.shareLoginAndRegister;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.R;
import cn.garmevio.shareConfig.ShareData;
import cn.garmevio.shareWeibo.Share;
import cn.garmevio.shareWeibo.ShareFrame;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.jane.common.util.UtilsIni;

/**
 * 登录对话框内容
 */
public class LoginFrame extends RelativeLayout
{
	//控件
	protected ImageButton exitButton;
	protected ImageButton loginButton;
	protected TextView titleView;
	protected EditText accountEdit;
	protected EditText passwordEdit;
	protected ImageButton registerButton;
	protected LinearLayout otherLoginLayout;
	protected ImageButton qzoneButton;
	protected ImageButton sinaButton;
	protected ImageButton qqButton;
	/**
	 * Set only by the three-argument constructor, before buildLayout runs; the other constructors
	 * leave it null.
	 */
	Share.ShareListener shareListener = null;
	//其它
	protected String accountHint = "用户名/E-mail/POCO号";
	protected String passwordHint = "密  码";
	/**
	 * Null while buildLayout runs; LoginDialog.buildContent assigns it after constructing the
	 * frame.
	 */
	public LoginDialog mDialog = null;
	private String tag = "Share";
	//事件
	protected View.OnClickListener clickListener = new LoginFrameClickListener(this);
	protected View.OnFocusChangeListener focusListener = new LoginFrameFocusListener(this);

	public LoginFrame(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.buildLayout(context);
	}

	public LoginFrame(Context context)
	{
		super(context);
		this.buildLayout(context);
	}

	public LoginFrame(Context context, Share.ShareListener shareListener_)
	{
		super(context);
		this.shareListener = shareListener_;
		this.buildLayout(context);
	}

	protected void buildLayout(Context context)
	{
		// Same formula as LoginDialog.buildContent, which gives the dialog window these w and h.
		// Changing one without the other makes the background and window sizes differ.
		float fRecommScale = ShareData.m_screenWidth / ShareData.m_resScale / 360.0f;
		int w = (int)(ShareData.PxToDpi_xhdpi(652)*fRecommScale);
		int h = (int)(ShareData.PxToDpi_xhdpi(556)*fRecommScale);
		// The edits take 91% of the background width; for example, a w of 600 gives 546.
		int editWidth = (int) (w*0.91f);
		// 界面内容
		LayoutParams params = new LayoutParams(w, h);
		ImageView bgView = new ImageView(context);
		bgView.setBackgroundResource(R.drawable.framework_dialog_bg);
		addView(bgView, params);
		// 标题
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.topMargin = UtilsIni.getRealPixel(33);
		params.leftMargin = UtilsIni.getRealPixel(18);
		titleView = new TextView(context);
		addView(titleView, params);
		titleView.setTextColor(0xff7b7b7f);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
		titleView.setText("登录POCO");
		titleView.setId(4);
		// 退出按钮
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		exitButton = new ImageButton(context);
		Bitmap exitOutBM = BitmapFactory.decodeResource(getResources(), R.drawable.share_bindpoco_exit_out);
		Bitmap exitOnBM = BitmapFactory.decodeResource(getResources(), R.drawable.share_bindpoco_exit_on);
		exitButton.setButtonImage(exitOutBM, exitOnBM);
		exitButton.setOnClickListener(clickListener);
		exitButton.setPadding(UtilsIni.getRealPixel(30), UtilsIni.getRealPixel(9), UtilsIni.getRealPixel(9), UtilsIni.getRealPixel(30));
		addView(exitButton, params);
		// 其他帐号登录
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.leftMargin = UtilsIni.getRealPixel(24);
		// The bottom margin goes through ShareData.PxToDpi_xhdpi while the left margin goes
		// through UtilsIni.getRealPixel; the two scalers are mixed throughout this layout.
		params.bottomMargin = ShareData.PxToDpi_xhdpi(44);
		otherLoginLayout = new LinearLayout(context);
		addView(otherLoginLayout, params);
		otherLoginLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Id 11 is set, but no layout rule here refers to it.
		otherLoginLayout.setId(11);
		TextView invalidTextView = new TextView(context);
		invalidTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
		invalidTextView.setTextColor(0xffa7a7a7);
		invalidTextView.setText("其他帐号登录：");
		LinearLayout.LayoutParams linearparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linearparams.gravity = Gravity.CENTER_VERTICAL;
		otherLoginLayout.addView(invalidTextView, linearparams);
		// qzone空间
		qzoneButton = new ImageButton(context);
		// The same drawable is passed for both images, as it is for the Sina and QQ buttons.
		qzoneButton.setButtonImage(R.drawable.share_bindpoco_qzone_out, R.drawable.share_bindpoco_qzone_out);
		LinearLayout.LayoutParams qzonelp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		qzonelp.leftMargin = UtilsIni.getRealPixel(21);
		otherLoginLayout.addView(qzoneButton, qzonelp);
		// The three buttons get no ids, so they differ only as the objects held in qzoneButton,
		// sinaButton and qqButton.
		qzoneButton.setOnClickListener(clickListener);
		// 新浪
		sinaButton = new ImageButton(context);
		sinaButton.setButtonImage(R.drawable.share_bindpoco_sina_out, R.drawable.share_bindpoco_sina_out);
		LinearLayout.LayoutParams sinap = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		sinap.leftMargin = UtilsIni.getRealPixel(30);
		otherLoginLayout.addView(sinaButton, sinap);
		sinaButton.setOnClickListener(clickListener);
		// QQ
		qqButton = new ImageButton(context);
		qqButton.setButtonImage(R.drawable.share_bindpoco_qq_out, R.drawable.share_bindpoco_qq_out);
		LinearLayout.LayoutParams qqp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		qqp.leftMargin = UtilsIni.getRealPixel(30);
		otherLoginLayout.addView(qqButton, qqp);
		qqButton.setOnClickListener(clickListener);
		// 帐号输入框
		params = new LayoutParams(editWidth, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, 4);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = UtilsIni.getRealPixel(18);
		accountEdit = new EditText(context);
		addView(accountEdit, params);
		accountEdit.setSingleLine();
		accountEdit.setText(accountHint);
		accountEdit.setTextColor(0xffcccccc);
		accountEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
		accountEdit.setOnFocusChangeListener(focusListener);
		accountEdit.setBackgroundResource(R.drawable.framework_edittext_bg);
		accountEdit.setId(5);
		accountEdit.setGravity(Gravity.CENTER_VERTICAL);
		// Padding is set after setBackgroundResource because setting a background can replace the
		// view's padding with the drawable's own; this order keeps the left inset of 24.
		accountEdit.setPadding(ShareData.PxToDpi_xhdpi(24), 0, 0, 0);
		// 密码输入框
		params = new LayoutParams(editWidth, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, 5);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = UtilsIni.getRealPixel(15);
		passwordEdit = new EditText(context);
		addView(passwordEdit, params);
		passwordEdit.setSingleLine();
		passwordEdit.setTextColor(0xffcccccc);
		passwordEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
		passwordEdit.setOnFocusChangeListener(focusListener);
		passwordEdit.setText(passwordHint);
		passwordEdit.setBackgroundResource(R.drawable.framework_edittext_bg);
		passwordEdit.setId(6);
		passwordEdit.setGravity(Gravity.CENTER_VERTICAL);
		passwordEdit.setPadding(ShareData.PxToDpi_xhdpi(24), 0, 0, 0);
		// 登录按钮
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, 6);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Login sits at the left and register at the right, both below the password edit with the
		// same top margin and mirrored side margins of 34.
		params.leftMargin = ShareData.PxToDpi_xhdpi(34);
		params.topMargin = UtilsIni.getRealPixel(18);
		loginButton = new ImageButton(context);
		// Button bitmaps are built from the screen width and m_resScale, the same inputs as
		// fRecommScale.
		Bitmap btnN = ShareFrame.makeResourceByScreenScale(getResources(), R.drawable.login_register_loginbtn_normal, 
				ShareData.m_screenWidth, ShareData.m_resScale);
		Bitmap btnP = ShareFrame.makeResourceByScreenScale(getResources(), R.drawable.login_register_loginbtn_press, 
				ShareData.m_screenWidth, ShareData.m_resScale);
		loginButton.setButtonImage(btnN, btnP);
		loginButton.setOnClickListener(clickListener);
		loginButton.setOnTouchListener(new LoginFrameTouchListener(this));
		addView(loginButton, params);
		// Id 7 is set, but no layout rule here refers to it.
		loginButton.setId(7);
		// 注册按钮
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, 6);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.rightMargin = ShareData.PxToDpi_xhdpi(34);
		params.topMargin = UtilsIni.getRealPixel(18);
		registerButton = new ImageButton(context);
		btnN = ShareFrame.makeResourceByScreenScale(getResources(), R.drawable.login_register_registerbtn_normal, 
				ShareData.m_screenWidth, ShareData.m_resScale);
		btnP = ShareFrame.makeResourceByScreenScale(getResources(), R.drawable.login_register_registerbtn_press, 
				ShareData.m_screenWidth, ShareData.m_resScale);
		registerButton.setButtonImage(btnN, btnP);
		registerButton.setOnClickListener(clickListener);
		addView(registerButton, params);
		loginButton.setFocusable(true);
		loginButton.setFocusableInTouchMode(true);
		// Focus is requested last, after every view is added, so neither edit starts with focus.
		loginButton.requestFocus();
	}

	public void clear()
	{
		// Detaches the listeners set on the register, exit and login buttons and on both edits,
		// then removes all views, taking the other-account row with them.
		registerButton.setOnClickListener(null);
		exitButton.setOnClickListener(null);
		loginButton.setOnClickListener(null);
		accountEdit.setOnFocusChangeListener(null);
		passwordEdit.setOnFocusChangeListener(null);

		this.removeAllViews();
	}

	public void hideOtherBlogButton()
	{
		// GONE frees the row's space. The row is anchored to the bottom and no other view is
		// positioned against it, so the other views don't move.
		otherLoginLayout.setVisibility(View.GONE);
	}
}
