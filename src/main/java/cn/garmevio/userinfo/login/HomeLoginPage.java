/*
 * Builds a full-screen phone-and-password login overlay in code and routes its taps to phone
 * login, country selection, password reset, signup and WeChat or Sina login. The static show
 * methods build the page, wrap the caller's OnLoginListener and put the page on MainActivity's
 * overlay stack. The constructors set the animation, pay-note and background fields before
 * initViews reads them to lay out the views. One debounced click listener handles the page, its
 * buttons and its links; input is checked here before LoginStyle runs the actual login.
 * handleBack, onActivityResumed, onActivityResult_2 and onClose tie the page to activity events,
 * and onClose recycles the background bitmap, so the reset, signup and dialog pages are given
 * copies of it.
 */
package cn.garmevio.userinfo.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.config.Configure;
import cn.garmevio.dockingHangzhou.MissionHelper;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.anim.SimpleAnimationListener;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.common.util.UtilsIni;
import cn.garmevio.jane.common.widget.EditTextWithDel;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.common.widget.PasswordEditText;
import cn.garmevio.jane.event.MissionHallLoginEvent;
import cn.garmevio.jane.share.ShareManager;
import cn.garmevio.jane.util.SystemUI;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.simplepage.SimpleRelativeLayoutPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.userinfo.UserInfoLoader;
import cn.garmevio.userinfo.UserInfoManager;
import cn.garmevio.userinfo.areacode.ChooseCountryAreaCodePage;
import cn.garmevio.widget.CustomDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 首页登陆界面
 */
public class HomeLoginPage extends SimpleRelativeLayoutPage {

	/**
	 * Runs the phone, WeChat and Sina logins and holds the login listener and bind callback; every
	 * constructor creates it before initViews, so clicks can always reach it.
	 */
	private LoginStyle loginStyle;

	private Context context = null;
	/**
	 * Owned by this page: onClose recycles it. When it is null or already recycled, initViews
	 * falls back to a solid background colour.
	 */
	private Bitmap backgroundBitmap;

	private int topBarHeight = UtilsIni.getRealPixelHeight(74);

	private RelativeLayout titleBar;
	private EffectiveImageButton backButton;

	private ImageView logoView;

	private LinearLayout formLayout;

	private RelativeLayout phoneRow;
	private RelativeLayout countrySelector;
	private TextView countryLabel;
	private TextView countryNameView;
	private ImageView countryArrow;
	/**
	 * Width of a fixed label text, reused as the width of the phone and password icon columns so
	 * that all three rows start their input column at the same x.
	 */
	private int countryLabelWidth;

	private RelativeLayout phoneInputRow;
	private RelativeLayout phoneIconLayout;
	private ImageView phoneIcon;
	private TextView areaCodeView;
	private EditTextWithDel phoneEditText;
	private ImageView phoneUnderline;

	private RelativeLayout passwordRow;
	private RelativeLayout passwordIconLayout;
	private ImageView passwordIcon;
	private PasswordEditText passwordEditText;
	private ImageView passwordUnderline;
	private TextView loginButton;

	private FrameLayout forgotSignupLayout;
	private TextView forgotPasswordView;
	private TextView signupView;

	private RelativeLayout orDividerLayout;
	private ImageView leftDivider;
	private TextView orText;
	private ImageView rightDivider;
	private LinearLayout socialButtonsLayout;
	private EffectiveImageButton wechatLoginButton;
	private EffectiveImageButton sinaLoginButton;
	private LinearLayout thirdPartyContainer;

	private boolean flagVisible = true;
	private boolean flagEnabled = true;

	/**
	 * Area code without the "+" sign. It is shown as "+" plus the code and sent to
	 * loginStyle.login, and only countryAreaCodeListener changes it.
	 */
	private String countryCode = "86";

	private ChooseCountryAreaCodePage countryAreaCodePage;

	private Drawable loginBtnBg;
	private Drawable loginBtnBgHover;
	private StateListDrawable loginBtnStateDrawable;
	/**
	 * True makes initViews slide the page in and handleBack slide it out; the pay-note constructor
	 * forces it to false.
	 */
	private boolean hasAnimation = true;
	/**
	 * When true, initViews adds the pay-note row and uses smaller margins for the logo and the
	 * login button.
	 */
	private boolean showPayNote = false;

	/**
	 * Uses the default background and the enter/exit animation.
	 */
	public static void show(Context context, OnLoginListener onLoginListener)
	{
		show(context, Utils.loadDefaultBackground(context), onLoginListener, null, true);
	}

	public static void show(Context context, Bitmap backgroundBitmap, OnLoginListener loginListener)
	{
		show(context, backgroundBitmap, loginListener, null, true);
	}

	public static void show(Context context, Bitmap backgroundBitmap, OnLoginListener loginListener, boolean flag)
	{
		show(context, backgroundBitmap, loginListener, null, flag);
	}

	/**
	 * The boolean becomes hasAnimation. The overlay is tagged with the class's simple name so
	 * MainActivity can find it by tag.
	 */
	public static void show(Context context, Bitmap backgroundBitmap, final OnLoginListener loginListener, final UserInfoLoader.UpdateUserInfoListener listener, boolean bool)
	{
		HomeLoginPage page = new HomeLoginPage(context, backgroundBitmap, bool);
		page.setOnLoginListener(wrapLoginListener(loginListener, listener));
		MainActivity.instance.showOverlayWithTag(page, HomeLoginPage.class.getSimpleName());
	}

	/**
	 * Goes through the pay-note constructor, so there is no slide animation, and passes no
	 * user-info listener to the wrapper.
	 */
	public static void showPayNote(Context context, Bitmap backgroundBitmap, OnLoginListener loginListener)
	{
		HomeLoginPage page = new HomeLoginPage(context, true, backgroundBitmap);
		page.setOnLoginListener(wrapLoginListener(loginListener, null));
		MainActivity.instance.showOverlayWithTag(page, HomeLoginPage.class.getSimpleName());
	}

	/**
	 * A null listener stays null; handleBack checks loginListener for null before calling it.
	 * Otherwise, success first triggers a silent user-info refresh and then forwards the call,
	 * while failure and cancel are forwarded unchanged.
	 */
	private static OnLoginListener wrapLoginListener(final OnLoginListener onLoginListener, final UserInfoLoader.UpdateUserInfoListener listener)
	{
		if(onLoginListener == null)
		{
			return null;
		}
		else
		{
			return new OnLoginListener()
			{
				@Override
				public void onLoginSuccess()
				{
					UserInfoManager.refreshUserInfoSilently();
					onLoginListener.onLoginSuccess();
				}

				@Override
				public void onLoginFailed()
				{
					onLoginListener.onLoginFailed();
				}

				@Override
				public void onCancel()
				{
					onLoginListener.onCancel();
				}
			};
		}
	}


	/**
	 * The fields must be assigned before initViews, because it reads backgroundBitmap and
	 * hasAnimation. The listener fields are initialised before this body runs, after super, so
	 * they are already non-null when initViews attaches them.
	 */
	public HomeLoginPage(Context context, Bitmap backgroundBitmap)
	{
		super(context);
		this.context = context;
		this.backgroundBitmap = backgroundBitmap;
		loginStyle = new LoginStyle(getContext(), this);

		initViews();
	}

	/**
	 * flag becomes hasAnimation: false skips both the enter slide and the animated exit in
	 * handleBack.
	 */
	public HomeLoginPage(Context context, Bitmap backgroundBitmap, boolean flag)
	{
		super(context);
		hasAnimation = flag;
		this.context = context;
		this.backgroundBitmap = backgroundBitmap;
		loginStyle = new LoginStyle(getContext(), this);

		initViews();
	}

	/**
	 * The parameter order (Context, boolean, Bitmap) is what tells this pay-note constructor apart
	 * from the animation one.
	 */
	public HomeLoginPage(Context context, boolean showPayNote, Bitmap backgroundBitmap)
	{
		super(context);
		this.showPayNote = showPayNote;
		this.context = context;
		this.backgroundBitmap = backgroundBitmap;
		this.hasAnimation = false;
		loginStyle = new LoginStyle(getContext(), this);

		initViews();
	}

	/**
	 * A null background makes initViews use the fallback colour.
	 */
	public HomeLoginPage(Context context)
	{
		this(context, null);
	}

	/**
	 * Builds the whole view tree in code. RelativeLayout resolves id rules only among its own
	 * children, so ids 1 and 2 are page-level anchors while 1001–1003, 1000 and 10 are resolved
	 * within the nested row layouts.
	 */
	@SuppressLint("ResourceType")
	public void initViews()
	{
		SystemUI.setFullscreen(MainActivity.getInstance());
		ThirdStatistics.onPageStart(context, "登录界面");
		// Slides the page from one full height below into place over 500 ms.
		if(hasAnimation)
		{
			TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
			translateAnimation.setDuration(500);
			startAnimation(translateAnimation);
		}
		TongJi.godpolicy.trackScreenView(R.string.页面_登录_登录页_主页面, context);
		if(backgroundBitmap != null && !backgroundBitmap.isRecycled())
		{
			setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
		}
		else
		{
			setBackgroundColor(0xfff7afb2);
		}
		// Taps on empty page area reach the final else of clickListener, which hides the soft
		// keyboard.
		setOnClickListener(clickListener);

		RelativeLayout.LayoutParams params;

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, topBarHeight);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleBar = new RelativeLayout(getContext());
		// Id 1 is the anchor that places the logo BELOW the title bar.
		titleBar.setId(1);
		addView(titleBar, params);
		// 返回按钮
		backButton = new EffectiveImageButton(getContext());
		backButton.setButtonImage(R.drawable.home_login_page_back_normal, R.drawable.home_login_page_back_hover);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.leftMargin = ShareData.getRealPixel(10);
		backButton.setLayoutParams(params);
		backButton.setOnClickListener(clickListener);
		backButton.setOnTouchListener(alphaTouchListener);
		titleBar.addView(backButton);

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// With the pay note the logo moves up by 28 scaled pixels instead of down by 30, which
		// offsets the extra note row.
		if(showPayNote)
		{
			params.topMargin = Utils.getRealPixel(-28);
		}
		else
		{
			params.topMargin = Utils.getRealPixel(30);
		}
		params.addRule(RelativeLayout.BELOW, 1);
		logoView = new ImageView(getContext());
		addView(logoView, params);
		logoView.setImageResource(R.drawable.home_login_page_logo);
		logoView.setId(2);

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The 95-pixel side margins match the width given to thirdPartyContainer further down, so
		// the form and the social area line up.
		params.leftMargin = UtilsIni.getRealPixel(95);
		params.rightMargin = params.leftMargin;
		params.addRule(RelativeLayout.BELOW, 2);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = UtilsIni.getRealPixel(35);
		formLayout = new LinearLayout(getContext());
		formLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		formLayout.setOrientation(LinearLayout.VERTICAL);
		addView(formLayout, params);

		// 国家码栏
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UtilsIni.getRealPixel(100));
		phoneRow = new RelativeLayout(getContext());
		formLayout.addView(phoneRow, linearParams);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout countrySelectorWidth = new RelativeLayout(getContext());
		phoneRow.addView(countrySelectorWidth, params);
		// Id 1001 anchors countrySelector RIGHT_OF this label holder within phoneRow.
		countrySelectorWidth.setId(1001);

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		countryLabel = new TextView(getContext());
		countrySelectorWidth.addView(countryLabel, params);
		countryLabel.setText(R.string.homeloginpage_country_region);
		countryLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
		countryLabel.setTextColor(Color.WHITE);
		// The width is measured from a fixed literal, not from the localized label, so the column
		// width does not change with the language.
		countryLabelWidth = Utils.measureTextWidth(countryLabel, "国家/地区");

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.RIGHT_OF, 1001);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		// The gap after the label is 60 scaled pixels in Chinese and 58 otherwise; the input rows
		// always use 60.
		if(ChangeLanguageHelper.isChinese())
			params.leftMargin = UtilsIni.getRealPixel(60);
		else
		{
			params.leftMargin = UtilsIni.getRealPixel(58);
		}
		countrySelector = new RelativeLayout(getContext());
		phoneRow.addView(countrySelector, params);
		countrySelector.setId(1002);
		countrySelector.setOnClickListener(clickListener);
		countrySelector.setOnTouchListener(alphaTouchListener);

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		countryNameView = new TextView(getContext());
		countrySelector.addView(countryNameView, params);
		// This initial name matches the default countryCode and is replaced when a country is
		// chosen.
		if(ChangeLanguageHelper.isChinese())
			countryNameView.setText("中国");
		else
			countryNameView.setText("CHINA");
		countryNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
		countryNameView.setSingleLine();
		countryNameView.setTextColor(Color.WHITE);

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.rightMargin = UtilsIni.getRealPixel(10);
		countryArrow = new ImageView(getContext());
		countrySelector.addView(countryArrow, params);
		countryArrow.setBackgroundResource(R.drawable.home_login_page_choose_country_arrow);

		// 国家码栏底线
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		View line = new View(getContext());
		phoneRow.addView(line, params);
		line.setBackgroundResource(R.drawable.login_edit_bottom_line);

		// 电话输入栏
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UtilsIni.getRealPixel(100));
		phoneInputRow = new RelativeLayout(getContext());
		formLayout.addView(phoneInputRow, linearParams);

		// Fixed to countryLabelWidth so that the phone field starts where the country name starts.
		params = new RelativeLayout.LayoutParams(countryLabelWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
		phoneIconLayout = new RelativeLayout(getContext());
		phoneInputRow.addView(phoneIconLayout, params);
		// Id 1002 is also set on countrySelector, but that view lives in phoneRow; phoneEditText's
		// RIGHT_OF 1002 rule resolves within phoneInputRow, so it points to this layout.
		phoneIconLayout.setId(1002);

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		phoneIcon = new ImageView(getContext());
		phoneIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		phoneIcon.setImageResource(R.drawable.home_login_page_user_phone);
		phoneIconLayout.addView(phoneIcon, params);
		phoneIcon.setId(1000);

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		areaCodeView = new TextView(getContext());
		phoneIconLayout.addView(areaCodeView, params);
		areaCodeView.setText("+" + countryCode);
		areaCodeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
		areaCodeView.setTextColor(Color.WHITE);

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// A 60-pixel margin after the icon column, the same gap the Chinese layout uses after the
		// country label.
		params.leftMargin = UtilsIni.getRealPixel(60);
		params.addRule(RelativeLayout.RIGHT_OF, 1002);

		phoneEditText = new EditTextWithDel(getContext(), Color.WHITE, R.drawable.home_login_page_edit_delete);
		phoneEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		phoneEditText.setBackgroundColor(0);
		phoneEditText.setPadding(0, 0, UtilsIni.getRealPixel(5), 0);
		phoneEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
		phoneEditText.setTextColor(getContext().getResources().getColor(android.R.color.white));
		phoneEditText.setHintTextColor(0x7fffffff);
		phoneEditText.setHint(R.string.homeloginpage_input_mobile_number);
		phoneEditText.setSingleLine();
		// Number input only, yet clickListener still strips spaces before the value is used.
		phoneEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		phoneEditText.setCursorDrawable(R.drawable.color_cursor);
		phoneInputRow.addView(phoneEditText, params);
		// The delete icon is shown only while the field has focus: losing focus clears the
		// compound drawables and gaining it restores them with setDrawable.
		phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(!hasFocus)
				{
					if(v instanceof EditTextWithDel)
						((EditTextWithDel) v).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
				else if(v instanceof EditTextWithDel)
				{
					((EditTextWithDel) v).setDrawable();
				}
			}
		});

		// 电话输入框底线
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		phoneUnderline = new ImageView(getContext());
		phoneUnderline.setScaleType(ImageView.ScaleType.FIT_XY);
		phoneUnderline.setImageResource(R.drawable.login_edit_bottom_line);
		phoneInputRow.addView(phoneUnderline, params);

		// 密码输入栏
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UtilsIni.getRealPixel(100));
		passwordRow = new RelativeLayout(getContext());
		formLayout.addView(passwordRow, linearParams);

		params = new RelativeLayout.LayoutParams(countryLabelWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
		passwordIconLayout = new RelativeLayout(getContext());
		passwordRow.addView(passwordIconLayout, params);
		passwordIconLayout.setId(1003);

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		passwordIcon = new ImageView(getContext());
		passwordIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		passwordIcon.setImageResource(R.drawable.home_login_page_password);
		passwordIconLayout.addView(passwordIcon, params);

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.leftMargin = UtilsIni.getRealPixel(60);
		params.addRule(RelativeLayout.RIGHT_OF, 1003);

		passwordEditText = new PasswordEditText(getContext(), R.drawable.home_login_page_password_show, R.drawable.home_login_page_password_hide);
		passwordEditText.setPadding(0, 0, UtilsIni.getRealPixel(30), 0);
		passwordEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
		passwordEditText.setTextColor(getContext().getResources().getColor(android.R.color.white));
		passwordEditText.setHintTextColor(0x7fffffff);
		passwordEditText.setHint(R.string.homeloginpage_password);
		passwordEditText.setCursorDrawable(R.drawable.color_cursor);
		passwordRow.addView(passwordEditText, params);

		// 密码输入框底线
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		passwordUnderline = new ImageView(getContext());
		passwordUnderline.setScaleType(ImageView.ScaleType.FIT_XY);
		passwordUnderline.setImageResource(R.drawable.login_edit_bottom_line);
		passwordRow.addView(passwordUnderline, params);
		// Pay-note row, inserted between the password row and the login button.
		if(showPayNote)
		{
			linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			linearParams.topMargin = Utils.getRealPixel(26);
			LinearLayout noteLayout = new LinearLayout(getContext());
			formLayout.addView(noteLayout, linearParams);
			noteLayout.setOrientation(LinearLayout.HORIZONTAL);

			// 支付提示语
			linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			TextView textView = new TextView(getContext());
			noteLayout.addView(textView, linearParams);
			String payTipString = ChangeLanguageHelper.getString(R.string.homeloginpage_pay_note_tip);
			Spannable payTipSpannable = new SpannableString(payTipString);
			// Bolds the first 2 characters of the localized tip in Chinese and the first 6
			// otherwise; the tip string must be at least that long, or setSpan throws.
			if(ChangeLanguageHelper.isChinese())
			{
				payTipSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
			else
			{
				payTipSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
			textView.setText(payTipSpannable);
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		}

		// 登录按钮
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if(showPayNote)
		{
			linearParams.topMargin = UtilsIni.getRealPixel(54);
		}
		else
		{
			linearParams.topMargin = UtilsIni.getRealPixel(60);
		}
		loginButton = new TextView(getContext());
		loginButton.setGravity(Gravity.CENTER);
		loginButton.setText(R.string.homeloginpage_login);
		loginButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
		loginButton.setTextColor(0xfff5808e);
		loginBtnBg = getContext().getResources().getDrawable(R.drawable.login_btn_bg);
		loginBtnBgHover = getContext().getResources().getDrawable(R.drawable.login_btn_bg_hover);
		// Normal and hover backgrounds in one selector. The login button has no
		// alphaTouchListener, so its pressed look comes only from this drawable.
		loginBtnStateDrawable = UtilsIni.newSelector(getContext(), loginBtnBg, loginBtnBgHover);
		loginButton.setBackgroundDrawable(loginBtnStateDrawable);
		loginButton.setOnClickListener(clickListener);
		formLayout.addView(loginButton, linearParams);

		// 忘记密码/注册账号
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearParams.topMargin = UtilsIni.getRealPixel(21);
		forgotSignupLayout = new FrameLayout(getContext());
		formLayout.addView(forgotSignupLayout, linearParams);

		// 忘记密码
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.LEFT;
		forgotPasswordView = new TextView(getContext());
		forgotPasswordView.setPadding(UtilsIni.getRealPixel(40), UtilsIni.getRealPixel(10), UtilsIni.getRealPixel(10), UtilsIni.getRealPixel(10));
		forgotPasswordView.setGravity(Gravity.CENTER);
		forgotPasswordView.setTextColor(Color.rgb(255, 255, 255));
		forgotPasswordView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
		forgotPasswordView.setText(R.string.homeloginpage_forgot_password);
		forgotPasswordView.setOnClickListener(clickListener);
		forgotPasswordView.setOnTouchListener(alphaTouchListener);
		forgotSignupLayout.addView(forgotPasswordView, layoutParams);

		// 注册账号
		layoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.RIGHT;
		signupView = new TextView(getContext());
		signupView.setPadding(UtilsIni.getRealPixel(10), UtilsIni.getRealPixel(10), UtilsIni.getRealPixel(40), UtilsIni.getRealPixel(10));
		signupView.setGravity(Gravity.CENTER);
		signupView.setTextColor(Color.rgb(255, 255, 255));
		signupView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
		signupView.setText(R.string.homeloginpage_signup);
		signupView.setOnClickListener(clickListener);
		signupView.setOnTouchListener(alphaTouchListener);
		forgotSignupLayout.addView(signupView, layoutParams);

		// 第三方登录区域
		params = new RelativeLayout.LayoutParams(Utils.getScreenWidth() - UtilsIni.getRealPixel(95) * 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.bottomMargin = UtilsIni.getRealPixel(75);
		thirdPartyContainer = new LinearLayout(getContext());
		thirdPartyContainer.setOrientation(LinearLayout.VERTICAL);
		addView(thirdPartyContainer, params);

		// 分割线布局
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		orDividerLayout = new RelativeLayout(getContext());
		thirdPartyContainer.addView(orDividerLayout, linearParams);

		// 居中的文本
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		orText = new TextView(getContext());
		orText.setPadding(UtilsIni.getRealPixel(5), 0, UtilsIni.getRealPixel(5), 0);
		orText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12); // 12dp文字大小
		orText.setTextColor(Color.argb(200, 255, 255, 255));
		orText.setText("or");
		orText.setId(10);
		orDividerLayout.addView(orText, params);

		// 左侧的线
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.LEFT_OF, 10);
		leftDivider = new ImageView(getContext());
		leftDivider.setScaleType(ImageView.ScaleType.FIT_XY);
		leftDivider.setImageResource(R.drawable.login_edit_bottom_line);
		orDividerLayout.addView(leftDivider, params);

		// 右侧的线
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.RIGHT_OF, 10);
		rightDivider = new ImageView(getContext());
		rightDivider.setScaleType(ImageView.ScaleType.FIT_XY);
		rightDivider.setImageResource(R.drawable.login_edit_bottom_line);
		orDividerLayout.addView(rightDivider, params);

		// 社交按钮布局（微信、微博）
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearParams.topMargin = UtilsIni.getRealPixel(50);
		linearParams.gravity = Gravity.CENTER_HORIZONTAL;
		socialButtonsLayout = new LinearLayout(getContext());
		thirdPartyContainer.addView(socialButtonsLayout, linearParams);

		// 微信按钮
		linearParams = new LinearLayout.LayoutParams(Utils.dpToPxFloat(60f), Utils.dpToPxFloat(60f));
		linearParams.rightMargin = Utils.getRealPixel(49);
		wechatLoginButton = new EffectiveImageButton(getContext());
		wechatLoginButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		wechatLoginButton.setButtonImage(R.drawable.home_login_page_weixin_normal, R.drawable.home_login_page_weixin_hover);
		wechatLoginButton.setOnClickListener(clickListener);
		wechatLoginButton.setOnTouchListener(alphaTouchListener);
		socialButtonsLayout.addView(wechatLoginButton, linearParams);

		// 微博按钮
		linearParams = new LinearLayout.LayoutParams(Utils.dpToPxFloat(60f), Utils.dpToPxFloat(60f));
		linearParams.leftMargin = Utils.getRealPixel(49);
		sinaLoginButton = new EffectiveImageButton(getContext());
		sinaLoginButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		sinaLoginButton.setButtonImage(R.drawable.home_login_page_sina_normal, R.drawable.home_login_page_sina_hover);
		sinaLoginButton.setOnClickListener(clickListener);
		sinaLoginButton.setOnTouchListener(alphaTouchListener);
		socialButtonsLayout.addView(sinaLoginButton, linearParams);
	}

	/**
	 * Updates the displayed name, the stored code and the "+code" label together, so the values
	 * shown and the values sent to loginStyle.login stay in step.
	 */
	private ChooseCountryAreaCodePage.OnCountryAreaCodeListener countryAreaCodeListener = new ChooseCountryAreaCodePage.OnCountryAreaCodeListener()
	{
		@Override
		public void onCountryAreaCodeSelected(String countryName, String countryAreaCode)
		{
			countryNameView.setText(countryName);
			countryCode = countryAreaCode;
			areaCodeView.setText("+" + countryAreaCode);
		}
	};

	private OnLoginListener loginListener;

	/**
	 * The same listener is also handed to LoginStyle and later passed on to the reset and signup
	 * pages; the show methods call this right after construction.
	 */
	public void setOnLoginListener(OnLoginListener loginListener)
	{
		this.loginListener = loginListener;
		loginStyle.setOnLoginListener(this.loginListener);
	}

	/**
	 * Prefills the phone field; the text still goes through the same stripping and checks when the
	 * user logs in.
	 */
	public void setPhoneNum(String phoneNum)
	{
		phoneEditText.setText(phoneNum);
	}

	/**
	 * Dims a pressed view to half alpha on ACTION_DOWN and restores it on ACTION_UP. Views not
	 * listed are ignored, and returning false lets the touch go on to the click listener.
	 */
	private OnTouchListener alphaTouchListener = new OnTouchListener()
	{

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				if(v == backButton)
				{
					backButton.setAlpha(0.5f);
				}
				else if(v == countrySelector)
				{
					countrySelector.setAlpha(0.5f);
				}
				else if(v == forgotPasswordView)
				{
					forgotPasswordView.setAlpha(0.5f);
				}
				else if(v == signupView)
				{
					signupView.setAlpha(0.5f);
				}
				else if(v == wechatLoginButton)
				{
					wechatLoginButton.setAlpha(0.5f);
				}
				else if(v == sinaLoginButton)
				{
					sinaLoginButton.setAlpha(0.5f);
				}
			}
			else if(event.getAction() == MotionEvent.ACTION_UP)
			{
				if(v == backButton)
				{
					backButton.setAlpha(1f);
				}
				else if(v == countrySelector)
				{
					countrySelector.setAlpha(1f);
				}
				else if(v == forgotPasswordView)
				{
					forgotPasswordView.setAlpha(1f);
				}
				else if(v == signupView)
				{
					signupView.setAlpha(1f);
				}
				else if(v == wechatLoginButton)
				{
					wechatLoginButton.setAlpha(1f);
				}
				else if(v == sinaLoginButton)
				{
					sinaLoginButton.setAlpha(1f);
				}
			}
			return false;
		}
	};

	/**
	 * Uses the window token of the view tree this page is attached to.
	 */
	private void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
	}

	/**
	 * Debounced, so rapid repeated taps do not open duplicate overlays or start duplicate logins.
	 */
	private NoDoubleClickListener clickListener = new NoDoubleClickListener()
	{

		@Override
		public void onDebouncedClick(View v)
		{
			if(v == backButton)
			{
				hideKeyboard();
				TongJi.godpolicy.trackClickById(R.string.登录_登录页_主页面_返回, context);
				// Goes through the activity's back handling, which includes this page's
				// handleBack.
				MainActivity.instance.onBackPressed();
			}
			else if(v == countrySelector)
			{
				TongJi.godpolicy.trackClickById(R.string.登录_登录页_主页面_选择国家和地区, context);
				countryAreaCodePage = new ChooseCountryAreaCodePage(HomeLoginPage.this.getContext(), backgroundBitmap);
				countryAreaCodePage.setCountryAreaCodeListener(countryAreaCodeListener);
				hideKeyboard();
				MainActivity.instance.showOverlay(countryAreaCodePage);
			}
			else if(v == loginButton)
			{
				// Without a network connection, only a toast is shown: no tracking and no input
				// checks.
				if(NetWorkUtils.isNetworkAvailable(context))
				{
					TongJi.godpolicy.trackClickById(R.string.登录_登录页_主页面_手机号_登录, context);
					hideKeyboard();
					// Trims the phone text and removes inner spaces: " 12 34 " becomes "1234". An
					// empty result shows a dialog and stops.
					String name = phoneEditText.getText().toString().trim().replace(" ", "");
					if(name.length() == 0)
					{
						// The dialog gets its own copy of the background, or null, so that
						// recycling this page's bitmap in onClose does not affect it.
						CustomDialog dialog = new CustomDialog(HomeLoginPage.this.getContext(), backgroundBitmap != null ? backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true) : null, ChangeLanguageHelper.getString(R.string.homeloginpage_input_mobile_number_), null, ChangeLanguageHelper.getString(R.string.homeloginpage_ok), null);
						MainActivity.instance.showOverlay(dialog);
					}
					else
					{
						// The password is not trimmed, so a value made only of spaces passes the
						// empty check.
						String password = passwordEditText.getText().toString();
						if(password.length() == 0)
						{
							CustomDialog dialog = new CustomDialog(HomeLoginPage.this.getContext(), backgroundBitmap != null ? backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true) : null, ChangeLanguageHelper.getString(R.string.homeloginpage_password_), null, ChangeLanguageHelper.getString(R.string.homeloginpage_ok), null);
							MainActivity.instance.showOverlay(dialog);
						}
						else
						{
							// A bind callback is handed over only when one was set; otherwise
							// LoginStyle keeps whatever it already holds.
							if(bindCallback != null)
							{
								loginStyle.setBindCallback(bindCallback);
							}
							// Sends the country name as currently displayed, along with the stored
							// area code.
							loginStyle.login(name, password, countryCode, countryNameView.getText().toString(), backgroundBitmap);
						}
					}
				}
				else
				{
					ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.homeloginpage_neterror));
				}
			}
			else if(v == forgotPasswordView)
			{
				TongJi.trackEvent("首页/登录/忘记密码");
				TongJi.godpolicy.trackClickById(R.string.登录_登录页_主页面_忘记密码, context);
				// Passes a copy when the bitmap is still usable and null otherwise; the reset page
				// also reports to the same login listener.
				ResetLoginPasswordPage page = new ResetLoginPasswordPage(getContext(), backgroundBitmap == null || backgroundBitmap.isRecycled() ? null : backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true));
				page.setOnLoginListener(loginListener);
				MainActivity.instance.showOverlayWithTag(page, ResetLoginPasswordPage.class.getSimpleName());
			}
			else if(v == signupView)
			{
				// The signup page gets its own copy of this page's bitmap, and then this
				// overlay is closed.
				RegisterLoginPage.show(MainActivity.getInstance(), backgroundBitmap == null || backgroundBitmap.isRecycled() ? null : backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true), loginListener);
				MainActivity.instance.closeOverlay(HomeLoginPage.this);

			}
			else if(v == wechatLoginButton)
			{
				TongJi.godpolicy.trackClickById(R.string.登录_登录页_主页面_微信登录, context);

				ShareManager shareManager = new ShareManager(context);
				// Opens the WeChat dialog only when the share manager reports the platform
				// installed; otherwise the tap does nothing more here.
				if(shareManager.checkPlatformInstalled(10000))
				{
					loginStyle.showWechatLoginDialog();
				}
			}
			else if(v == sinaLoginButton)
			{
				TongJi.godpolicy.trackClickById(R.string.登录_登录页_主页面_微博登录, context);

				ShareManager shareManager = new ShareManager(context);
				// Same guard for Sina, using a different platform constant.
				if(shareManager.checkPlatformInstalled(1005))
				{
					loginStyle.showSinaLoginDialog();
				}
			}
			else
			{
				// Reached by taps on the page itself, the only other view using this listener.
				Utils.hideSoftInput(HomeLoginPage.this.getContext(), HomeLoginPage.this.getApplicationWindowToken());
			}
		}
	};

	public void setBindCallback(BindCallback bindCallback)
	{
		this.bindCallback = bindCallback;
	}

	/**
	 * After construction this affects only the exit in handleBack, because the enter animation was
	 * already started in initViews.
	 */
	public void setmHasAnimation(boolean hasAnimation)
	{
		this.hasAnimation = hasAnimation;
	}


	private BindCallback bindCallback;
	/**
	 * Set once no more exit steps are pending. It keeps the cancel callback and logoutIfNoPhone
	 * from running a second time when handleBack is entered again.
	 */
	private boolean isClosed = false;

	@Override
	public boolean handleBack()
	{
		if(!isClosed)
		{
			if(loginListener != null)
				loginListener.onCancel();
			Configure.logoutIfNoPhone(getContext());
		}
		// Slides the page down by one full height over 500 ms before closing.
		if(!isClosed && hasAnimation)
		{
			TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1f);
			animation.setDuration(500);
			animation.setAnimationListener(new SimpleAnimationListener()
			{
				@Override
				public void onAnimationEnd(Animation animation)
				{
					isClosed = true;
					MainActivity.instance.onBackPressed();
				}
			});
			startAnimation(animation);
		}
		else if(!isClosed && (MissionHelper.waitingLogin && !hasAnimation))
		{
			EventBus.getDefault().post(MissionHallLoginEvent.FAIL);
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					isClosed = true;
					MainActivity.instance.onBackPressed();
				}
			}, 500);
		}
		else
		{
			// No exit step is needed, so the page is marked closed at once and the back press is
			// not consumed.
			isClosed = true;
		}
		// True while an exit is still in progress, false once the page may close.
		return !isClosed;
	}

	@Override
	public boolean onActivityResumed()
	{
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				Utils.hideSoftInput(HomeLoginPage.this.getContext(), HomeLoginPage.this.getApplicationWindowToken());
			}
		}, 100);
		if(ShareManager.LAST_SHARE_TAG != null && ShareManager.LAST_SHARE_TAG.length() > 0)
		{
			loginStyle.bindWechat(ShareManager.LAST_SHARE_TAG);
			ShareManager.LAST_SHARE_TAG = null;
			return true;
		}
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		// Forwards the result to the Sina handler only once LoginStyle has created it; false
		// leaves the result unconsumed.
		if(loginStyle.getSinaBlog() != null)
			loginStyle.getSinaBlog().onActivityResult(requestCode, resultCode, data, 28784);
		return false;
	}

	@Override
	public void onClose()
	{
		clearAnimation();
		if(backgroundBitmap != null && !backgroundBitmap.isRecycled())
		{
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		ThirdStatistics.onPageEnd(context, "登录界面");
		Configure.logoutIfNoPhone(getContext());
	}
}
