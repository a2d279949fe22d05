/*
 * Builds a page that binds a mobile number to the account from a phone number, an SMS verification
 * code and a password. The constructor decodes and processes one background bitmap, builds the
 * whole view tree in code, then wires the listeners. The get-code button starts a 60-second
 * countdown at once and sends the code request in parallel. The next button checks the fields and
 * runs a background bind request. The countdown and countdownStopped fields are shared by a
 * self-reposting Runnable, the request callbacks and resetCountdown, and onClose must drop the
 * pending tick and recycle the bitmap.
 */
package com.velrivex.common.mypage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.common.countrychoose.ChooseCountryAreaCodePage;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.login.OnLoginListener;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;

import java.util.HashMap;

/**
 * 绑定手机号
 */
public class BindMobilePage extends BasePage{

	
	private ScrollView scrollView;
	private LinearLayout contentLayout;
	
	/**
	 * One bitmap, drawn both as the scroll content's background and inside the title bar. It is
	 * recycled in onClose, so it must not be used after the page closes.
	 */
	private Bitmap background;
	private LinearLayout formLayout;
	private LinearLayout titleLayout;
	private TextView introText;
	private TextView hintText;
	private TextView loginText;
	
	private LinearLayout phoneRow;
	private ImageView phoneIcon, codeIcon, passwordIcon;
	private TextView areaCodeText;
	private ImageView areaCodeArrow;
	private EditText phoneInput, codeInput, passwordInput;
	private TextView getCodeButton;
	private ImageView passwordToggle;
	private RelativeLayout nextButton;
	private TextView nextText;
	private ImageView loadingIcon;
	private ProgressDialog progressDialog;
	private LinearLayout loginRow;
	
	private TextView divider1,codeDivider,divider2,divider3;
	private LinearLayout codeRow;
	private LinearLayout passwordRow;
	
	private FrameLayout titleBar;
	private ImageView backButton;
	private RelativeLayout titleCenter;
	private TextView titleText, stepText;
	private ImageView titleBackground;
	/**
	 * Spinner animation for loadingIcon, loaded in loadPids after the views exist and started by
	 * showLoading.
	 */
	private RotateAnimation rotateAnimation;
	/**
	 * These match Android's LayoutParams values: WC is WRAP_CONTENT (-2) and MP is MATCH_PARENT
	 * (-1). They are used as shorthand when building the views below.
	 */
	public static final int WC = -2;
	public static final int MP = -1;
	
	/**
	 * step is this page's position in a multi-page flow and totalStep is the flow's length. Both
	 * come from setParams, and a successful bind passes step + 1 and totalStep on to the next
	 * page.
	 */
	int step = 0, totalStep = 0;
	
	@Override
	public void setParams(HashMap<String, String> params)
	{
		// Both "step" and "cstep" must be present and numeric. Integer.valueOf throws
		// NumberFormatException on a missing (null) or non-numeric value, and nothing here catches
		// it.
		step = Integer.valueOf(params.get("step"));
		totalStep = Integer.valueOf(params.get("cstep"));
		String steptext ="";
		// The counter shows only when both values are positive. For example, step 1 and cstep 4
		// give "1/4", while step 0 leaves the text empty.
		if (step > 0 && totalStep > 0)
		{
			steptext = step + "/" + totalStep;
		}
		stepText.setText(steptext);
	}
	
	/**
	 * Each constructor goes through loadPids, so the views and listeners exist whichever inflation
	 * path creates the page.
	 */
	public BindMobilePage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadPids(context);
	}
	
	public BindMobilePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadPids(context);
	}
	
	public BindMobilePage(Context context) {
		super(context);
		loadPids(context);
	}


	/**
	 * The order matters. buildLayout reads background, and bindListeners needs the views that
	 * buildLayout creates. rotateAnimation only has to be ready before the first showLoading.
	 */
	private void loadPids(Context context)
	{
		background = BitmapFactory.decodeResource(getResources(), R.drawable.gaosi_bgk);
		// The processed bitmap replaces the decoded one, so this single object is the one both
		// background views draw.
		background = BitmapUtil.applyFakeGlassWithColor(background, 25, 0x9A4D5D88, 0x09000000);
		buildLayout(context);
		bindListeners(context);
		rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.rotating);
		LinearInterpolator interpolator = new LinearInterpolator();
		rotateAnimation.setInterpolator(interpolator);
	}
	
	/**
	 * Puts the caret at the end of the text. The toggle handler calls this after swapping the
	 * transformation method, so the caret stays after the last typed character.
	 */
	private void setSelection(EditText p_passwd) {
		CharSequence text = p_passwd.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	private void buildLayout(Context context) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// One cancelable progress dialog is created here with a fixed message.
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("请稍后.....");
		progressDialog.setCancelable(true);
		
		scrollView = new ScrollView(context);
		// With fillViewport set, the content fills the screen even when it is shorter than the
		// viewport. That lets the weighted form push the login row to the bottom.
		scrollView.setFillViewport(true);
		RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(scrollView,scrollParams);
		
		contentLayout = new LinearLayout(context);
		// API 16 added setBackground. Older devices need the deprecated setBackgroundDrawable, so
		// the SDK check picks the call that exists on the running device.
		if (Build.VERSION.SDK_INT >= 16) {
			contentLayout.setBackground(new BitmapDrawable(getResources(), background));
		} else {
			contentLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), background));
		}
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		contentLayout.setGravity(Gravity.CENTER);
		scrollView.addView(contentLayout,contentParams);
		
		// Zero height with weight 1 makes the form take all the vertical space the login row
		// leaves. The login row therefore sits at the bottom of the content.
		LinearLayout.LayoutParams formParams = new LinearLayout.LayoutParams(-1, 0);
		formParams.weight = 1f;
		formParams.bottomMargin = Utils.getRealPixel(100);
		formLayout = new LinearLayout(context);
		formLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.addView(formLayout,formParams);
		
		LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleLayoutParams.topMargin = Utils.getRealPixel(96);
		titleLayout = new LinearLayout(context);
		titleLayout.setOrientation(LinearLayout.VERTICAL);
		titleLayout.setGravity(Gravity.CENTER);
		formLayout.addView(titleLayout,titleLayoutParams);
		
		LinearLayout.LayoutParams introParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		introParams.topMargin = Utils.getRealPixel(47);
		introParams.bottomMargin = Utils.getRealPixel(40);
		introParams.leftMargin = Utils.getRealPixel(120);
		introParams.rightMargin = Utils.getRealPixel(120);
		introText = new TextView(context);
		introText.setLineSpacing(Utils.getRealPixel(11), 1);
		introText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		introText.setTextColor(0xffffffff);
		introText.setText("手机号绑定与完善资料后能进行更多\n操作，查看更多内容");
		introText.setGravity(Gravity.CENTER);
		titleLayout.addView(introText,introParams);
		
		LinearLayout.LayoutParams phoneRowParams = new LinearLayout.LayoutParams(Utils.getRealPixel(650), Utils.getRealPixel(88));
		phoneRowParams.gravity = Gravity.CENTER_HORIZONTAL;
		phoneRowParams.topMargin = Utils.getRealPixel(16);
		phoneRow = new LinearLayout(context);
		phoneRow.setGravity(Gravity.CENTER_VERTICAL);
		phoneRow.setLayoutParams(phoneRowParams);
		phoneRow.setOrientation(LinearLayout.HORIZONTAL);
		formLayout.addView(phoneRow);
		
		LinearLayout.LayoutParams phoneIconParams = new LinearLayout.LayoutParams(WC, WC);
		phoneIconParams.gravity = Gravity.CENTER_VERTICAL;
		phoneIcon = new ImageView(context);
		phoneIcon.setImageResource(R.drawable.login_phone_icon);
		phoneRow.addView(phoneIcon,phoneIconParams);
		
		LinearLayout.LayoutParams areaCodeParams = new LinearLayout.LayoutParams(Utils.getRealPixel(95), WC);
		areaCodeParams.leftMargin = Utils.getRealPixel(8);
		areaCodeParams.rightMargin = Utils.getRealPixel(10);
		areaCodeParams.gravity = Gravity.CENTER_VERTICAL;
		areaCodeText = new TextView(context);
		areaCodeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		areaCodeText.setTextColor(0xffffffff);
		areaCodeText.setText("+86");
		phoneRow.addView(areaCodeText,areaCodeParams);
		
		LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(WC, WC);
		arrowParams.gravity = Gravity.CENTER_VERTICAL;
		areaCodeArrow = new ImageView(context);
		areaCodeArrow.setImageResource(R.drawable.phone_down_img_selector);
		phoneRow.addView(areaCodeArrow,arrowParams);
		
		LinearLayout.LayoutParams phoneInputParams = new LinearLayout.LayoutParams(0, WC);
		phoneInputParams.weight = 1f;
		phoneInputParams.gravity = Gravity.CENTER_VERTICAL;
		// Each input is inflated from the shared login_edittext layout with no parent. Its layout
		// params are then supplied by addView.
		phoneInput = (EditText) inflater.inflate(R.layout.login_edittext, null);
		phoneInput.setPadding(Utils.getRealPixel(30), 0, 0, 0);
		phoneInput.setHint("手机号");
		phoneInput.setSingleLine(true);
		phoneInput.setHintTextColor(0x80ffffff);
		phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		phoneInput.setTextColor(0xffffffff);
		// The phone keypad is requested. The area code is picked separately through areaCodeText.
		phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
		phoneRow.addView(phoneInput,phoneInputParams);
		
		LinearLayout.LayoutParams divider1Params = new LinearLayout.LayoutParams(Utils.getRealPixel(650), 1);
		divider1Params.gravity = Gravity.CENTER_HORIZONTAL;
		divider1 = new TextView(context);
		divider1.setAlpha(0.3f);
		divider1.setBackgroundResource(R.drawable.mypage_vertival_line);
		formLayout.addView(divider1,divider1Params);
		
		LinearLayout.LayoutParams code = new LinearLayout.LayoutParams(Utils.getRealPixel(650), Utils.getRealPixel(88));
		code.gravity = Gravity.CENTER_HORIZONTAL;
		codeRow = new LinearLayout(context);
		codeRow.setGravity(Gravity.CENTER_VERTICAL);
		codeRow.setLayoutParams(code);
		codeRow.setOrientation(LinearLayout.HORIZONTAL);
		formLayout.addView(codeRow);
		
		LinearLayout.LayoutParams codeIconParams = new LinearLayout.LayoutParams(WC, WC);
		codeIconParams.gravity = Gravity.CENTER_VERTICAL;
		codeIcon = new ImageView(context);
		codeIcon.setImageResource(R.drawable.verification_code_icon);
		codeRow.addView(codeIcon,codeIconParams);
		
		LinearLayout.LayoutParams codeInputParams = new LinearLayout.LayoutParams(0, WC);
		codeInputParams.leftMargin = Utils.getRealPixel(130);
		codeInputParams.weight = 1f;
		codeInputParams.gravity = Gravity.CENTER_VERTICAL;
		codeInput = (EditText) inflater.inflate(R.layout.login_edittext, null);
		codeInput.setPadding(Utils.getRealPixel(30), 0, 0, 0);
		codeInput.setHint("验证码");
		codeInput.setSingleLine(true);
		codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		codeInput.setHintTextColor(0x80ffffff);
		codeInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		// Caps the verification code at 6 characters. With the number input type, only digits can
		// be typed.
		InputFilter[] filters = { new InputFilter.LengthFilter(6) };
		codeInput.setFilters(filters);
		codeInput.setTextColor(0xffffffff);
		codeRow.addView(codeInput,codeInputParams);
		
		LinearLayout.LayoutParams codeDividerParams = new LinearLayout.LayoutParams(Utils.getRealPixel(1), Utils.getRealPixel(60));
		codeDivider = new TextView(context);
		codeDivider.setBackgroundResource(R.drawable.verification_code_line);
		codeRow.addView(codeDivider,codeDividerParams);
		
		LinearLayout.LayoutParams getCodeParams = new LinearLayout.LayoutParams(Utils.getRealPixel(174), WC);
		getCodeButton = new TextView(context);
		getCodeButton.setGravity(Gravity.CENTER);
		getCodeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		getCodeButton.setTextColor(0xffffffff);
		getCodeButton.getPaint().setFakeBoldText(true);
		getCodeButton.setText("获取验证码");
		codeRow.addView(getCodeButton,getCodeParams);
		
		LinearLayout.LayoutParams divider2Params = new LinearLayout.LayoutParams(Utils.getRealPixel(650), 1);
		divider2Params.gravity = Gravity.CENTER_HORIZONTAL;
		divider2 = new TextView(context);
		divider2.setAlpha(0.3f);
		divider2.setBackgroundResource(R.drawable.mypage_vertival_line);
		formLayout.addView(divider2,divider2Params);
		
		LinearLayout.LayoutParams password = new LinearLayout.LayoutParams(Utils.getRealPixel(650), Utils.getRealPixel(88));
		password.gravity = Gravity.CENTER_HORIZONTAL;
		passwordRow = new LinearLayout(context);
		passwordRow.setGravity(Gravity.CENTER_VERTICAL);
		passwordRow.setLayoutParams(password);
		passwordRow.setOrientation(LinearLayout.HORIZONTAL);
		formLayout.addView(passwordRow);
		
		LinearLayout.LayoutParams passwordIconParams = new LinearLayout.LayoutParams(WC, WC);
		passwordIconParams.gravity = Gravity.CENTER_VERTICAL;
		passwordIcon = new ImageView(context);
		passwordIcon.setImageResource(R.drawable.login_password_icon);
		passwordRow.addView(passwordIcon,passwordIconParams);
		
		LinearLayout.LayoutParams passwordInputParams = new LinearLayout.LayoutParams(0, WC);
		passwordInputParams.leftMargin = Utils.getRealPixel(130);
		passwordInputParams.weight = 1f;
		passwordInputParams.gravity = Gravity.CENTER_VERTICAL;
		passwordInput = (EditText) inflater.inflate(R.layout.login_edittext, null);
		passwordInput.setPadding(Utils.getRealPixel(30), 0, 0, 0);
		passwordInput.setHint("密码");
		passwordInput.setSingleLine(true);
		// Starts masked. The visibility toggle later swaps only the transformation method, not
		// this input type.
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordInput.setHintTextColor(0x80ffffff);
		passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		passwordInput.setTextColor(0xffffffff);
		passwordRow.addView(passwordInput,passwordInputParams);
		
		LinearLayout.LayoutParams toggleParams = new LinearLayout.LayoutParams(WC, WC);
		toggleParams.rightMargin = Utils.getRealPixel(30);
		passwordToggle = new ImageView(context);
		passwordToggle.setImageResource(R.drawable.login_shwo_pass_icon);
		passwordRow.addView(passwordToggle,toggleParams);
		
		LinearLayout.LayoutParams divider3Params = new LinearLayout.LayoutParams(Utils.getRealPixel(650), 1);
		divider3Params.gravity = Gravity.CENTER_HORIZONTAL;
		divider3 = new TextView(context);
		divider3.setAlpha(0.3f);
		divider3.setBackgroundResource(R.drawable.mypage_vertival_line);
		formLayout.addView(divider3,divider3Params);
		
		LinearLayout.LayoutParams nextParams = new LinearLayout.LayoutParams(Utils.getRealPixel(650), WC);
		nextParams.topMargin = Utils.getRealPixel(90);
		nextParams.gravity = Gravity.CENTER_HORIZONTAL;
		nextButton = new RelativeLayout(context);
		nextButton.setBackgroundResource(R.drawable.cupid_white_btn_img_selector);
		formLayout.addView(nextButton,nextParams);
		
		RelativeLayout.LayoutParams nextTextParams = new RelativeLayout.LayoutParams(WC, WC);
		nextTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		nextText = new TextView(context);
		nextText.setText("下一步");
		// Drawn faint at first. The codeInput watcher makes it full strength once a code has been
		// typed.
		nextText.setTextColor(0x336A8BD5);
		nextText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
		nextButton.addView(nextText,nextTextParams);
		
		RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(WC, WC);
		loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingIcon = new ImageView(context);
		// Hidden until showLoading swaps it in for nextText while a bind request runs.
		loadingIcon.setVisibility(View.GONE);
		loadingIcon.setImageResource(R.drawable.register_load_icon);
		nextButton.addView(loadingIcon,loadingParams);
		
		LinearLayout.LayoutParams loginRowParams = new LinearLayout.LayoutParams(MP, WC);
		loginRow = new LinearLayout(context);
		loginRow.setOrientation(LinearLayout.HORIZONTAL);
		// Long screens get a larger gap (337 versus 237 scaled pixels) above the login row.
		if(!Utils.isLongScreen())
		{
			loginRowParams.topMargin = Utils.getRealPixel(237); 
		}
		else
		{
			loginRowParams.topMargin = Utils.getRealPixel(337); 
		}
		loginRowParams.gravity = Gravity.BOTTOM;
		loginRowParams.bottomMargin = Utils.getRealPixel(40);
		loginRow.setGravity(Gravity.CENTER);
		contentLayout.addView(loginRow,loginRowParams);
		
		LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(WC, WC);
		hintText = new TextView(context);
		hintText.setText("若手机已注册示例通行证，请");
		hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
		hintText.setTextColor(0xFFEEEEEE);
		loginRow.addView(hintText,hintParams);
		
		 LinearLayout.LayoutParams loginTextParams = new LinearLayout.LayoutParams(WC, WC);
		loginText = new TextView(context);
		loginText.setText("直接登录");
		loginText.setTextColor(0xffffffff);
		loginText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
		loginRow.addView(loginText,loginTextParams);
		
		RelativeLayout.LayoutParams titleBarParams = new RelativeLayout.LayoutParams(MP,Utils.getRealPixel(96));
		titleBar = new FrameLayout(context);
		addView(titleBar,titleBarParams);
		
		// The image view is as tall as the screen but clipped by the 96-pixel bar. The bar shows
		// the top band of the same bitmap used behind the content.
		FrameLayout.LayoutParams titleBgParams = new FrameLayout.LayoutParams(MP, Utils.getScreenHeight());
		titleBackground = new ImageView(context);
		titleBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
		titleBackground.setImageBitmap(background);
		titleBar.addView(titleBackground,titleBgParams);
		
		FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(WC,WC);
		backParams.gravity = Gravity.LEFT;
		backParams.gravity = Gravity.CENTER_VERTICAL;
		backButton = new ImageView(context);
		backButton.setImageResource(R.drawable.back_btn_img_selector);
		titleBar.addView(backButton,backParams);
		
		FrameLayout.LayoutParams titleCenterParams = new FrameLayout.LayoutParams(WC, WC);
		titleCenterParams.gravity = Gravity.CENTER;
		titleCenter = new RelativeLayout(context);
		titleBar.addView(titleCenter,titleCenterParams);
		
		titleText = new TextView(context);
		// The id is needed because the step text is placed BELOW this view by id.
		titleText.setId(R.id.bindmobilepage_titletext_id);
		RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(WC, WC);
		titleTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleText.setTextColor(0xffffffff);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		titleText.setText("绑定手机号");
		titleCenter.addView(titleText,titleTextParams);
		
		stepText = new TextView(context);
		RelativeLayout.LayoutParams stepParam = new RelativeLayout.LayoutParams(WC, WC);
		stepParam.addRule(RelativeLayout.BELOW, titleText.getId());
		stepParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The negative margin pulls the step counter up, tucking it under the title.
		stepParam.topMargin = -Utils.getRealPixel(10);
		// Starts hidden. setParams only changes its text.
		stepText.setVisibility(View.GONE);
		stepText.setTextColor(0xffffffff);
		stepText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		stepText.setText("1/4");
		titleCenter.addView(stepText,stepParam);
	}
	
	private void bindListeners(final Context context) {
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String phone = phoneInput.getText().toString().trim();
				String password = passwordInput.getText().toString().trim();
				String code = codeInput.getText().toString().trim();
				// Checks run in a fixed order, and each failure shows one tip and stops. All three
				// fields empty vibrates and shows a generic reminder. Otherwise the first empty
				// field (phone, then code, then password) is named.
				if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(code) && TextUtils.isEmpty(password)) {
					Utils.vibrate(400, context);
					DialogUtils.showTips(getContext(),"是不是忘记填写这里的信息了",0, 0);
					return;
				}

				if (TextUtils.isEmpty(phone)) {
					DialogUtils.showTips(getContext(),"请输入手机号",0, 0);
					return;
				}

				if (TextUtils.isEmpty(code)) {
					DialogUtils.showTips(getContext(),"请输入验证码",0, 0);
					return;
				}

				if (TextUtils.isEmpty(password)) {
					DialogUtils.showTips(getContext(),"请输入密码",0, 0);
					return;
				}

				// trim has already removed leading and trailing spaces. This check therefore
				// rejects only spaces inside the password.
				if (password.contains(" ")) {
					DialogUtils.showTips(getContext(),"密码中不能包含空格",0, 0);
					return;
				}

				// The argument order (phone, password, code, area code) must match the index order
				// requestBind passes to ReqData.bindMobile.
				new BindPhoneTask().execute(phone, password, code, getAreaCode());
			}
		});
		
		areaCodeText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View p_view) {
				ChooseCountryAreaCodePage page = new ChooseCountryAreaCodePage(context);
				page.setCountryAreaCodeListener(new ChooseCountryAreaCodePage.OnCountryAreaCodeListener() {
					@Override
					public void onCountryAreaCodeSelected(String contryName, String areaCode) {
						// getAreaCode later drops the first character of this text. The value set
						// here is expected to carry a leading sign, as the default "+86" does.
						areaCodeText.setText(areaCode);
					}
				});
				
				// The country chooser opens as a popup over this page, and the callback above
				// updates the label when a code is picked.
				CommunityLayout.main.popupPage(page, 3);
			}
		});
		
		passwordToggle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View p_view) {
				// Message 3 masks the password and message 4 reveals it. The handler also flips
				// passwordVisible, so each tap alternates between the two.
				if (passwordVisible) {
					uiHandler.sendEmptyMessage(3);
				} else {
					uiHandler.sendEmptyMessage(4);
				}
			}
		});
		
		codeInput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the code field drives the next button's look: full-strength text when it
				// holds at least one character, faint text when it is empty. The other fields do
				// not affect it.
				if (s.length() > 0) {
					nextText.setTextColor(0xff6A8BD5);
				} else {
					nextText.setTextColor(0x336A8BD5);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		
		getCodeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored in a field because loginWithPhone later passes this number to the login
				// call.
				phoneNumber = phoneInput.getText().toString().trim();
				if (TextUtils.isEmpty(phoneNumber)) {
					Toast.makeText(getContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
					return;
				}
				// The countdown starts before the request is sent. A failed request stops it
				// through countdownStopped or resetCountdown in onCodeResult.
				uiHandler.postDelayed(countdownTask, 0);
				new GetBindPhoneCodeTask().execute(phoneNumber, getAreaCode());
			}
		});

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Hides the keyboard first, while the Activity context is still attached, then
				// closes the page.
				Utils.hideInput((Activity)getContext())	;						
				CommunityLayout.main.closePage(BindMobilePage.this);
			}
		
		});

		loginRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				loginWithPhone();
			}
		});
	}
	
	private void loginWithPhone()
	{
		// The saved login phone and password come from Configure. The uid is cleared and saved
		// before the login attempt starts.
		String user = Configure.getLoginPhone();
		String pwd = Configure.getPassword();
		Configure.setUid("");
		Configure.saveConfig(CommunityLayout.appContext);
		// phoneNumber is set only by a get-code tap. If that button was never tapped, the value
		// passed here is null.
		CommunityLayout.main.handleLoginState(
				user,
				pwd,
				phoneNumber,
				4,
				new OnLoginListener() {
					@Override
					public void onLoginSuccess() {
						// After a successful login, every popup is closed, the my-page refresh
						// event is dispatched and the layout refreshes with the logged-in state. A
						// failed login changes nothing here.
						CommunityLayout.main.clearPopups();
						Event.dispatch(EventId.REFRESH_MYPAGE);
						CommunityLayout.main.refreshAfterLogin(getContext());
					}

					@Override
					public void onLoginFailure() {

					}
				});
	}
	
	/**
	 * Swaps the next label for the spinning icon while a bind request runs. hideLoading reverses
	 * this.
	 */
	private void showLoading() {
		nextText.setVisibility(View.GONE);
		loadingIcon.setVisibility(View.VISIBLE);
		if (loadingIcon != null) {
			loadingIcon.startAnimation(rotateAnimation);
		}

	}

	private void hideLoading() {
		loadingIcon.clearAnimation();
		loadingIcon.setVisibility(View.GONE);
		nextText.setVisibility(View.VISIBLE);

		// Cancelling after clearAnimation also stops the shared animation object, so the next
		// showLoading starts it fresh.
		if (rotateAnimation != null) {
			rotateAnimation.cancel();
		}
	}
	
	/**
	 * Created without a Looper argument, so it uses the Looper of the thread that builds the page.
	 * Messages 3 and 4 switch the password between masked and shown. Message 5 disables the
	 * get-code button. Message 6 performs one countdown step, and at zero it first resets to 60,
	 * so the label then shows "59s".
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 3) {
				passwordVisible = false;
				passwordToggle.setImageResource(R.drawable.login_shwo_pass_icon);
				passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
				setSelection(passwordInput);
			} else if (msg.what == 4) {
				passwordVisible = true;
				passwordToggle.setImageResource(R.drawable.login_has_shwoed_pass);
				passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				setSelection(passwordInput);
			} else if (msg.what == 5) {
				getCodeButton.setClickable(false);
			} else if (msg.what == 6) {
				if (countdown == 0) {
					resetCountdown();
				}
				countdown--;
				getCodeButton.setText(countdown + "s");
			}
		}
	};
	
	/**
	 * True while the password is shown in plain text. The toggle click reads it and the handler
	 * writes it.
	 */
	private boolean passwordVisible = false;
	
	/**
	 * Holds the verifyCode value from the last successful code request.
	 */
	private String serverCode = "";
	
	private String  phoneNumber;
	
	private String getAreaCode(){
		// Falls back to "86" if reading the label fails. For example, an empty label makes
		// substring(1) throw, and the fallback is kept. "+86" becomes "86".
		String areaCode = "86";
		try{
			areaCode = areaCodeText.getText().toString().substring(1);
		}catch(Exception e){
			e.printStackTrace();
		}
		return areaCode;
	}
	
	/**
	 * The request runs on a background thread. showLoading runs before it, and onBindResult runs
	 * on the UI thread with the result, which may be null.
	 */
	class BindPhoneTask extends AsyncTask<String, Integer, PageDataInfo.ResultMessage> {
		@Override
		protected PageDataInfo.ResultMessage doInBackground(String... args) {
			return requestBind(args);
		}
		@Override
		protected void onPostExecute(PageDataInfo.ResultMessage result) {

			onBindResult(result);
		}
		@Override
		protected void onPreExecute() {
			showLoading();
			super.onPreExecute();
		}

		protected PageDataInfo.ResultMessage requestBind(String... args) {
			return ReqData.bindMobile(args[0], args[1], args[2], args[3]);
		}

		protected void onBindResult(PageDataInfo.ResultMessage result) {
			hideLoading();
			// Stops any countdown that is running, whether the bind succeeded or failed.
			// The pending tick is removed, and resetCountdown restores the label and countdown now.
			uiHandler.removeCallbacks(countdownTask);
			resetCountdown();
			
			// Three outcomes: a null result means no response and shows a network tip, a nonzero
			// errorCode shows the server's message, and zero means the bind succeeded.
			if (result == null) {
				DialogUtils.showTips(getContext(),"绑定失败,请检查网络",0, 0);
			}
			else if(result.errorCode != 0)
			{
				DialogUtils.showTips(getContext(),result.errorMsg,0, 0);
			}
			else {
				Utils.hideInput((Activity)getContext())	;
				DialogUtils.showTips(getContext(),result.errorMsg,0, 1);
				Configure.setLoginPhone(phoneInput.getText().toString());
				Configure.setZoneNum(getAreaCode());
				// The stored token is replaced only when the server returns a non-empty one.
				// Otherwise the previous token is kept.
				if(result.token != null && result.token.length() > 0)
				{
					Configure.setToken(result.token);
				}
				Configure.setUserType("2");
				// Phone, area code, token and user type are saved before the refresh event is
				// dispatched, so listeners read the new values.
				Configure.saveConfig(getContext());
				Event.dispatch(EventId.REFRESH_BINDMOBILE);
				CommunityLayout.main.closePage(BindMobilePage.this);
				TongJi.addCount(R.integer.游客模式_确认_绑定手机号第二页);
				// The next page in the flow receives the registered phone and the advanced step.
				// For example, step 1 of 4 here gives setStep(2, 4).
				IPage page = PageLoader.loadPage(1280334, getContext());
				page.callMethod("setRegisterUserId", Configure.getLoginPhone(), "", "","","","","");
				page.callMethod("setStep", step + 1, totalStep);
				page.callMethod("allowClose", true);
				CommunityLayout.main.openPage(page,true);
				super.onPostExecute(result);
			}
		}
	}
	
	/**
	 * Seconds left on the get-code countdown. It is 60 at rest, and resetCountdown restores that
	 * value.
	 */
	private int countdown = 60;
	
	/**
	 * When set, the next countdown tick clears the flag, resets the button and ends the loop. This
	 * lets a failed code request stop the countdown from the callback.
	 */
	private boolean countdownStopped = false;
	
	class GetBindPhoneCodeTask extends AsyncTask<String, Integer, PageDataInfo.ResultMessage> {
		@Override
		protected PageDataInfo.ResultMessage doInBackground(String... args) {
			return requestCode(args);
		}

		@Override
		protected void onPostExecute(PageDataInfo.ResultMessage result) {
			onCodeResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected PageDataInfo.ResultMessage requestCode(String... args) {
			// args are the phone number and the area code, in the order the get-code click passes
			// them.
			return ReqData.sendVerifyCode(args[0], args[1]);
		}

		protected void onCodeResult(PageDataInfo.ResultMessage result) {
			
			Utils.hideInput((Activity)getContext())	;
			if (result == null) {
				// Setting the flag and resetting right away restores the button now. The pending
				// tick then sees the flag and stops without counting further.
				countdownStopped = true;
				resetCountdown();
				
				DialogUtils.showTips(getContext(),"网络君已阵亡",0, 0);
			}
			else if(result.errorCode !=0){
				
				countdownStopped = true;
				resetCountdown();
				if(!TextUtils.isEmpty(result.tips))
				{
					// Turns literal backslash-n sequences in the server text into real line breaks
					// for the dialog.
					result.tips =  result.tips.replace("\\n", "\n");
					final CustomGenericDialog dialog = new CustomGenericDialog(getContext());
					dialog.setTitleAndMessage("", result.tips);
					// Confirming runs the direct-login path with the saved credentials. Cancelling
					// only dismisses the dialog.
					dialog.setConfirmButton(getContext().getString(R.string.ensure), new OnClickListener() {
		                @Override
		                public void onClick(View view)
		                {
		                	loginWithPhone();
		                }
		            });
					
					dialog.setCancelButton(getContext().getString(R.string.cancel), new OnClickListener() {
		                @Override
		                public void onClick(View view)
		                {
		                	dialog.dismiss();
		                }
		            });
					dialog.show();
				}
				else
				{
					// With no tips text, the plain error message is shown as a tip.
					DialogUtils.showTips(getContext(),result.errorMsg,0, 0);
				}
			}
			else {
				// On success the button stays untappable while the countdown runs and the server's
				// code is kept in serverCode.
				getCodeButton.setClickable(countdown == 60);
				serverCode = result.verifyCode;
				super.onPostExecute(result);
			}
		}
	}
	
	private Runnable countdownTask = new Runnable() {
		public void run() {
			// Stops on either condition, clears the flag so the next get-code tap starts cleanly,
			// and restores the label. Starting from 60, runs show "59s" down to "0s" one second
			// apart, and the run after "0s" resets.
			if (countdown == 0 || countdownStopped) {
				countdownStopped = false;
				resetCountdown();
				uiHandler.removeCallbacks(countdownTask);
				return;
			}

			// Disabled while counting, so extra taps cannot start a second countdown loop.
			if (getCodeButton.isClickable()) {
				getCodeButton.setClickable(false);
			}

			countdown--;
			getCodeButton.setText(countdown + "s");
			uiHandler.postDelayed(this, 1000);
		}
	};
	
	/**
	 * Restores the count, clickability and label only. It does not remove a pending tick, so
	 * callers that need the loop to end also remove the callback or set countdownStopped.
	 */
	private void resetCountdown() {
		countdown = 60;
		getCodeButton.setClickable(true);
		getCodeButton.setText("获取验证码");
	}
	
	@Override
	public boolean onBack() {
		// Hides the keyboard before the base class handles the back press.
		Utils.hideInput((Activity)getContext());
		return super.onBack();
	}
	
	@Override
	public void onClose()
	{
		// Drops any pending countdown tick so it cannot touch the views after the page closes. The
		// shared bitmap is then recycled and the field nulled.
		uiHandler.removeCallbacks(countdownTask);
		if(background != null)
		{
			background.recycle();
			background = null;
		}
		super.onClose();
	}
}
