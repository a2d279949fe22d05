/*
 * Builds, in code, a password-reset page with three input rows and a submit button: a phone row
 * with a country-code picker, a verification-code row with a countdown request button, and a
 * new-password row with a show/hide toggle. Three TextWatchers keep the phoneFilled, codeFilled
 * and passwordFilled flags, and restyle the submit button so it looks active only when all three
 * are set. One click listener picks its branch by comparing the clicked view with the stored
 * views. Code requests and the reset call each build a JSON object on a new thread, call
 * ServiceUtils there, and post the result back through handler. canRequestCode is shared by the
 * click handler, requestVerifyCode and the countdown timer, and stops code requests from
 * overlapping; onClose cancels the timer and any pending handler posts.
 */
package com.velrivex.common.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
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

import cn.garmevio.communitylib.R;

import com.velrivex.common.countrychoose.ChooseCountryAreaCodePage;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.ImageButton;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.TongJi;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordPage extends BasePage
{
	/**
	 * These mirror the ViewGroup.LayoutParams constants: WRAP_CONTENT is -2 and MATCH_PARENT is
	 * -1. They are reused for every params object built in loadPids.
	 */
	private static final int WRAP_CONTENT = -2;
	private static final int MATCH_PARENT = -1;
	private RelativeLayout				titleLayout;
	private ImageButton					backButton;
	private LinearLayout			contentLayout;

	private EditText					phoneEdit;
	private EditText					codeEdit;
	private EditText					passwordEdit;
	private TextView getCodeButton;
	private TextView submitText;
	RelativeLayout submitButton;
	ImageView loadingIcon;
	private RotateAnimation	loadingAnimation;
	private GradientDrawable            enabledDrawable;
	private GradientDrawable            disabledDrawable;
	Bitmap backgroundBitmap;
	private ProgressDialog progressDialog;
	private OnLoginListener loginListener;

	private TextView titleText;
	private ImageView showPasswordIcon;
	/**
	 * Created while the page is constructed, so it is bound to that thread's Looper. Runnables
	 * posted from the worker threads in resetPassword and requestVerifyCode run there, and onClose
	 * clears its queue.
	 */
	private Handler handler =new Handler();

	/**
	 * Starts true to match the password input type set on passwordEdit. Each tap on
	 * showPasswordIcon flips it after swapping the transformation method.
	 */
	private boolean passwordMasked = true;

	RelativeLayout countryCodeLayout;
	TextView zoneNumText;
	/**
	 * Each is true while its field is non-empty. Each watcher sets only its own flag and reads the
	 * other two to decide how the submit button looks.
	 */
	boolean phoneFilled =false;boolean codeFilled =false;boolean passwordFilled =false;
	public ResetPasswordPage(Context context)
	{
		super(context);
		// Field initializers, including clickListener and codeCountDownTimer, run after
		// super(context) and before this call. The listener that loadPids wires to the buttons is
		// therefore already non-null.
		loadPids(context);
	}

	/**
	 * False while a code request is in flight or the countdown is running. The getCodeButton
	 * branch ignores taps until the flag is true again.
	 */
	private boolean canRequestCode = true;
	/**
	 * Runs for 60 seconds with a tick every second. Each tick shows the whole seconds left: for
	 * example, millisUntilFinished of 45900 shows "45s".
	 */
	private CountDownTimer codeCountDownTimer =new CountDownTimer(60*1000,1000)
	{
		@Override public void onTick(long millisUntilFinished)
		{
			// Kept false on every tick, so the button stays blocked for the full countdown even if
			// the flag was changed elsewhere.
			canRequestCode = false;
			getCodeButton.setTextColor(0xffffffff);
			getCodeButton.setText(millisUntilFinished/1000+"s");
		}

		@Override public void onFinish()
		{
			// Re-enables requests once the 60 seconds have passed and switches the label to the
			// retry text. requestVerifyCode reads that label to tell a retry from a first request.
			canRequestCode = true;
			getCodeButton.setTextColor(0xffffffff);
			getCodeButton.setText("重新获取");
		}
	};

	private void loadPids(Context context){

		loadingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.rotating);
		LinearInterpolator lin = new LinearInterpolator();
		// A linear interpolator makes the loading icon spin at a constant speed and not ease in
		// and out on each turn.
		loadingAnimation.setInterpolator(lin);

		// The blurred background is built once from the resource and kept in the static
		// CommunityLayout.backgroundBitmap. Later pages reuse it instead of blurring again.
		if(CommunityLayout.backgroundBitmap!=null){
			backgroundBitmap = CommunityLayout.backgroundBitmap;
		}else{
			backgroundBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.gaosi_bgk);
			backgroundBitmap = BitmapUtil.applyFakeGlassWithColor(backgroundBitmap,10,0x9a4d5d88,0x09000000 );
			CommunityLayout.backgroundBitmap = backgroundBitmap;
		}

		this.setBackgroundColor(Color.WHITE);

		ScrollView mRootView = new ScrollView(context);
		mRootView.setFillViewport(true);
		mRootView.setVerticalScrollBarEnabled(false);
		RelativeLayout.LayoutParams pl_root = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
		super.addView(mRootView,pl_root);

		RelativeLayout.LayoutParams pl = new RelativeLayout.LayoutParams(MATCH_PARENT, Utils.realPixel(96));
		titleLayout = new RelativeLayout(context);
		titleLayout.setBackgroundColor(0x96a8d0);
		addView(titleLayout,pl);

		pl = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		pl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		pl.addRule(RelativeLayout.CENTER_VERTICAL);
		backButton = new ImageButton(getContext());
		backButton.setButtonImage(R.drawable.back_icon, R.drawable.back_icon_clik);
		backButton.setOnClickListener(this.clickListener);
		titleLayout.addView(backButton,pl);

		pl = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		pl.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleText = new TextView(context);
		titleText.setTextColor(Color.WHITE);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
		titleText.setText("密码重置");
		titleLayout.addView(titleText,pl);

		// The title bar takes the top strip of the blurred bitmap, realPixel(48) high, so it
		// matches the top of the content background. Bitmap.createBitmap throws if that height is
		// taller than the bitmap.
		Bitmap titleBitmap = Bitmap.createBitmap(backgroundBitmap, 0, 0,backgroundBitmap.getWidth(),Utils.realPixel(48));
		titleLayout.setBackgroundDrawable(new BitmapDrawable(titleBitmap));

		RelativeLayout subContent = new RelativeLayout(context);
		// The content height is the screen's long side minus 96. With setFillViewport on the
		// ScrollView, this lets the page scroll when the keyboard shrinks the window.
		pl = new RelativeLayout.LayoutParams(MATCH_PARENT, Utils.getLongSide()-96);
		subContent.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
		mRootView.addView(subContent,pl);


		FrameLayout.LayoutParams pl_fl = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
		LinearLayout centerLayout = new LinearLayout(context);
		centerLayout.setOrientation(LinearLayout.VERTICAL);
		subContent.addView(centerLayout,pl_fl);

		LinearLayout.LayoutParams l_pl = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
		// realPixel(72+24) is realPixel(96), so the form starts below the title bar area.
		l_pl.topMargin = Utils.realPixel(72+24);
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		centerLayout.addView(container,l_pl);

		LinearLayout context_layout = new LinearLayout(context);
		context_layout.setOrientation(LinearLayout.VERTICAL);
		l_pl = new LinearLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT);
		l_pl.topMargin = Utils.realPixel(90);
		l_pl.gravity = Gravity.CENTER_HORIZONTAL;
		container.addView(context_layout,l_pl);

		l_pl = new LinearLayout.LayoutParams(Utils.realPixel(640), Utils.realPixel(90));
		l_pl.gravity = Gravity.CENTER_HORIZONTAL;
		LinearLayout phone_layout = new LinearLayout(context);
		phone_layout.setOrientation(LinearLayout.HORIZONTAL);
		context_layout.addView(phone_layout,l_pl );

		l_pl = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		ImageView phoneNumberIcon = new ImageView(context);
		l_pl.gravity = Gravity.CENTER_VERTICAL;
		phoneNumberIcon.setImageResource(R.drawable.login_phone_icon);
		phone_layout.addView(phoneNumberIcon, l_pl);

		l_pl = new LinearLayout.LayoutParams(Utils.scalePixel(120), WRAP_CONTENT);
		l_pl.gravity = Gravity.CENTER_VERTICAL;
		countryCodeLayout = new RelativeLayout(context);
		countryCodeLayout.setOnClickListener(clickListener);
		phone_layout.addView(countryCodeLayout,l_pl);

		pl = new RelativeLayout.LayoutParams(WRAP_CONTENT,MATCH_PARENT);
		zoneNumText = new TextView(context);
		zoneNumText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		zoneNumText.setTextColor(Color.WHITE);
		zoneNumText.setText("+86");
		zoneNumText.setGravity(Gravity.CENTER_VERTICAL);
		countryCodeLayout.addView(zoneNumText, pl);


		pl = new RelativeLayout.LayoutParams(WRAP_CONTENT,WRAP_CONTENT);
		pl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		pl.addRule(RelativeLayout.CENTER_VERTICAL);
		ImageView jiantou = new ImageView(context);
		jiantou.setBackgroundResource(R.drawable.phone_down_img_selector);
		countryCodeLayout.addView(jiantou,pl);

		l_pl = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		l_pl.leftMargin = Utils.realPixel(30);
		l_pl.gravity = Gravity.CENTER_VERTICAL;
		l_pl.weight = 1.0f;
		// Inflated with a null parent, so the layout XML supplies only the view's attributes; the
		// l_pl params applied in addView decide its size and weight.
		phoneEdit = (EditText)LayoutInflater.from(context).inflate(R.layout.login_edittext,null);
		phoneEdit.setBackgroundDrawable(null);
		phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		phoneEdit.setTextColor(Color.WHITE);
		phoneEdit.setHintTextColor(0x80ffffff);
		phoneEdit.setSingleLine();
		phoneEdit.setHint("手机号");
		phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		Utils.showKeyboard(phoneEdit);
		phoneEdit.addTextChangedListener(new TextWatcher()
		{
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Reads the field again rather than using s. Both hold the same text, so the flag
				// tracks whether the phone field is empty after each edit.
				if(phoneEdit.getText().length()>0)
				{
					phoneFilled =true;
					if(codeFilled&&passwordFilled)
					{
						// The active style is used only when all three flags are true; otherwise
						// the button gets the unclickable background and text with 0x33 alpha. The
						// click handler does not read these flags together, so this changes only
						// the look.
						submitButton.setBackgroundResource(R.drawable.cupid_white_btn_img_selector);
						submitText.setTextColor(0xff6a8bd5);
					}else{
						submitButton.setBackgroundResource(R.drawable.cupid_match_page_white_btn_unclick);
						submitText.setTextColor(0x336a8bd5);
					}
				}else{
					phoneFilled =false;
					submitButton.setBackgroundResource(R.drawable.cupid_match_page_white_btn_unclick);
					submitText.setTextColor(0x336a8bd5);
				}
			}

			@Override public void afterTextChanged(Editable s)
			{

			}
		});
		phone_layout.addView(phoneEdit, l_pl);

		l_pl = new LinearLayout.LayoutParams(Utils.realPixel(650), 1);
		l_pl.gravity = Gravity.CENTER_HORIZONTAL;
		ImageView mLine0 = new ImageView(context);
		mLine0.setBackgroundColor(0x4bffffff);
		context_layout.addView(mLine0,l_pl );

		l_pl = new LinearLayout.LayoutParams(Utils.realPixel(640), Utils.realPixel(90));
		l_pl.gravity = Gravity.CENTER_HORIZONTAL;
		LinearLayout confirm_code_layout = new LinearLayout(context);
		confirm_code_layout.setOrientation(LinearLayout.HORIZONTAL);
		context_layout.addView(confirm_code_layout,l_pl );

		l_pl = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		ImageView confirmCodeIcon = new ImageView(context);
		l_pl.gravity = Gravity.CENTER_VERTICAL;
		confirmCodeIcon.setImageResource(R.drawable.verification_code_icon);
		confirm_code_layout.addView(confirmCodeIcon, l_pl);

		l_pl = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		l_pl.leftMargin = Utils.realPixel(147);
		l_pl.gravity = Gravity.CENTER_VERTICAL;
		l_pl.weight = 1.0f;
		codeEdit = (EditText)LayoutInflater.from(context).inflate(R.layout.login_edittext,null);
		codeEdit.setBackgroundDrawable(null);
		codeEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		codeEdit.setTextColor(Color.WHITE);
		codeEdit.setHintTextColor(0x80ffffff);
		codeEdit.setSingleLine();
		codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Limits the code to 6 characters, the same upper bound the submit branch checks.
		codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		codeEdit.setHint("验证码");
		codeEdit.addTextChangedListener(new TextWatcher()
		{
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if(codeEdit.getText().length()>0)
				{
					codeFilled =true;
					if(phoneFilled&&passwordFilled)
					{
						submitButton.setBackgroundResource(R.drawable.cupid_white_btn_img_selector);
						submitText.setTextColor(0xff6a8bd5);
					}else{
						submitButton.setBackgroundResource(R.drawable.cupid_match_page_white_btn_unclick);
						submitText.setTextColor(0x336a8bd5);
					}
				}else{
					codeFilled =false;
					submitButton.setBackgroundResource(R.drawable.cupid_match_page_white_btn_unclick);
					submitText.setTextColor(0x336a8bd5);
				}
			}

			@Override public void afterTextChanged(Editable s)
			{
			}
		});
		confirm_code_layout.addView(codeEdit, l_pl);

		l_pl = new LinearLayout.LayoutParams(Utils.realPixel(174), WRAP_CONTENT);
		l_pl.gravity = Gravity.CENTER_VERTICAL;
		LinearLayout confirmCode = new LinearLayout(context);
		confirmCode.setOrientation(LinearLayout.HORIZONTAL);
		confirm_code_layout.addView(confirmCode, l_pl);

		l_pl = new LinearLayout.LayoutParams(1, Utils.realPixel(52));
		l_pl.gravity = Gravity.CENTER_VERTICAL;
		l_pl.leftMargin = Utils.realPixel(4);
		ImageView code_line = new ImageView(context);
		code_line.setBackgroundColor(0x89ffffff);
		confirmCode.addView(code_line, l_pl);

		l_pl = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		l_pl.gravity = Gravity.CENTER;
		l_pl.weight = 1.0f;
		getCodeButton = new TextView(context);
		getCodeButton.setGravity(Gravity.CENTER);
		getCodeButton.getPaint().setFakeBoldText(true);
		getCodeButton.setText("获取验证码");
		getCodeButton.setTextColor(Color.WHITE);
		getCodeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
		getCodeButton.setOnClickListener(clickListener);
		confirmCode.addView(getCodeButton, l_pl);

		l_pl = new LinearLayout.LayoutParams(Utils.realPixel(650), 1);
		l_pl.gravity = Gravity.CENTER_HORIZONTAL;
		ImageView mLine1 = new ImageView(context);
		mLine1.setBackgroundColor(0x4bffffff);
		context_layout.addView(mLine1, l_pl);

		l_pl = new LinearLayout.LayoutParams(Utils.realPixel(640), Utils.realPixel(90));
		l_pl.gravity = Gravity.CENTER_HORIZONTAL;
		LinearLayout password_layout = new LinearLayout(context);
		password_layout.setOrientation(LinearLayout.HORIZONTAL);
		context_layout.addView(password_layout, l_pl);

		l_pl = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		ImageView passwordIcon = new ImageView(context);
		l_pl.gravity = Gravity.CENTER_VERTICAL;
		passwordIcon.setImageResource(R.drawable.login_password_icon);
		password_layout.addView(passwordIcon, l_pl);

		l_pl = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		l_pl.leftMargin = Utils.realPixel(147);
		l_pl.gravity = Gravity.CENTER_VERTICAL;
		l_pl.weight = 1.0f;
		passwordEdit = (EditText)LayoutInflater.from(context).inflate(R.layout.login_edittext,null);
		// Caps the new password at 22 characters while typing.
		passwordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(22)});
		passwordEdit.setBackgroundDrawable(null);
		passwordEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		passwordEdit.setTextColor(Color.WHITE);
		passwordEdit.setHintTextColor(0x80ffffff);
		passwordEdit.setSingleLine();
		passwordEdit.setHint("请输入新密码");
		passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		password_layout.addView(passwordEdit, l_pl);

		l_pl = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		l_pl.gravity = Gravity.CENTER_VERTICAL;
		l_pl.rightMargin = Utils.realPixel(9);
		showPasswordIcon = new ImageView(context);
		showPasswordIcon.setImageResource(R.drawable.login_shwo_pass_icon);
		showPasswordIcon.setOnClickListener(this.clickListener);
		password_layout.addView(showPasswordIcon, l_pl);

		l_pl = new LinearLayout.LayoutParams(Utils.realPixel(650), 1);
		l_pl.gravity = Gravity.CENTER_HORIZONTAL;
		ImageView mLine3 = new ImageView(context);
		mLine3.setBackgroundColor(0x4bffffff);
		context_layout.addView(mLine3, l_pl);
		submitButton = new RelativeLayout(context);
		l_pl = new LinearLayout.LayoutParams(Utils.realPixel(650), WRAP_CONTENT);
		l_pl.topMargin = Utils.realPixel(80);
		l_pl.gravity = Gravity.CENTER_HORIZONTAL;
		// Starts with the active background but the dim text color. The first edit in any field
		// sets a matching background and text color.
		submitButton.setBackgroundResource(R.drawable.cupid_white_btn_img_selector);
		submitButton.setOnClickListener(this.clickListener);
		container.addView(submitButton,l_pl);
		{
			//submit按钮的内容
			submitText = new TextView(context);
			pl = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
			pl.addRule(RelativeLayout.CENTER_IN_PARENT);
			submitText.setText("完成");
			submitText.setTextColor(0x336a8bd5);
			submitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
			submitButton.addView(submitText,pl);

			loadingIcon = new ImageView(context);
			pl = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
			pl.addRule(RelativeLayout.CENTER_IN_PARENT);
			// Hidden until showLoading runs. Its visibility also marks a reset request in flight,
			// because the submit branch ignores taps while it is VISIBLE.
			loadingIcon.setVisibility(View.GONE);
			loadingIcon.setImageResource(R.drawable.register_load_icon);
			submitButton.addView(loadingIcon,pl);
		}

		l_pl = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
		// Tall screens get a larger gap above the bottom area: 324 scaled pixels instead of 224.
		if(!Utils.isTallScreen()){
			l_pl.topMargin = Utils.realPixel(224);
		}else{
			l_pl.topMargin = Utils.realPixel(324);
		}
		l_pl.gravity = Gravity.BOTTOM;
		LinearLayout bottomLayout = new LinearLayout(context);
		centerLayout.addView(bottomLayout,l_pl);

		l_pl = new LinearLayout.LayoutParams(MATCH_PARENT, Utils.realPixel(218));
		bottomLayout = new LinearLayout(context);
		bottomLayout.setOrientation(LinearLayout.VERTICAL);
		centerLayout.addView(bottomLayout,l_pl);


		// Added after submitText exists. Unlike the phone and code watchers, it trims first, so a
		// password of only spaces, such as "   ", trims to "" and leaves passwordFilled false.
		passwordEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s,int start,int before,int count){
				if(submitText!=null){
					String passWord= passwordEdit.getText().toString().trim();
					if(passWord.length()>0)
					{
						passwordFilled =true;
						if(codeFilled&&phoneFilled)
						{
							submitButton.setBackgroundResource(R.drawable.cupid_white_btn_img_selector);
							submitText.setTextColor(0xff6a8bd5);
						}else{
							submitButton.setBackgroundResource(R.drawable.cupid_match_page_white_btn_unclick);
							submitText.setTextColor(0x336a8bd5);
						}
					}else{
						passwordFilled =false;
						submitButton.setBackgroundResource(R.drawable.cupid_match_page_white_btn_unclick);
						submitText.setTextColor(0x336a8bd5);
					}
				}
			}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override public void afterTextChanged(Editable s)
			{

			}
		});

	}

	/**
	 * Setting the text fires the phone TextWatcher, so phoneFilled and the submit button look
	 * update as though the user had typed it.
	 */
	public void setAccount(String phone)
	{
		this.phoneEdit.setText(phone
		);
	}

	/**
	 * The text is shown as given. Both request threads strip "+" from it when they build zone_num,
	 * so "+86" and "86" send the same value.
	 */
	public void setZoneNum(String zoneNum){
		zoneNumText.setText(""+zoneNum);
	}

	@Override
	public void setParams(HashMap<String, String> params)
	{
		super.setParams(params);
	}

	public void setOnLoginListener(OnLoginListener l)
	{
		this.loginListener=l;
	}

	/**
	 * Branches on the identity of the clicked view. The country-code test is a separate if ahead
	 * of the else-if chain, but only one branch matches a given view.
	 */
	private View.OnClickListener clickListener=new View.OnClickListener(){
		public void onClick(View v)
		{
			if(v==countryCodeLayout){
				// The picker reports back through the listener, which writes the chosen code into
				// zoneNumText; both requests later read it from there.
				ChooseCountryAreaCodePage itemPage = new ChooseCountryAreaCodePage(getContext());
				itemPage.setCountryAreaCodeListener(new ChooseCountryAreaCodePage.OnCountryAreaCodeListener()
				{
					@Override public void onCountryAreaCodeSelected(String name, String code)
					{
						zoneNumText.setText(""+code);
					}
				});
				CommunityLayout.instance.showPopupWithAnimId(itemPage,3);
				CircleShenCeStat.trackEventRes(R.string.注册登录_注册登录_登录_密码重置页面_点击选择国家地区);
			}

			if (v == backButton)
			{
				((Activity)getContext()).onBackPressed();
			}else if (v == getCodeButton)
			{
				if(canRequestCode)
				{
					// Spaces are stripped so a formatted number works: "138 0013 8000" becomes
					// "13800138000".
					String account = phoneEdit.getText().toString().trim().replace(" ","");
					if(account.length() != 0)
					{
						// Cleared before the network call, so a second tap during the request is
						// ignored. requestVerifyCode sets it back to true on failure, or starts
						// the countdown on success.
						canRequestCode = false;
						requestVerifyCode(account);//发送短信验证码
					}else{
						DialogUtils.showTips(getContext(),"请正确填写手机号码",0,0);
					}
				}

			}
			else if (v == submitButton && loadingIcon.getVisibility() != View.VISIBLE)
			{
				// The same space stripping as the code-request branch, so the reset sends the same
				// account string.
				String account = phoneEdit.getText().toString().trim().replace(" ","");
				// Passes if any one of the three fields is non-empty. The checks below then reject
				// an empty phone, an empty password or one containing a space, or a code outside
				// 1 to 6 characters. Only when all three fields are empty does the page vibrate and
				// prompt.
				if(phoneFilled||passwordFilled||codeFilled){
					if(account.length() == 0)
					{
						DialogUtils.showTips(getContext(),"请正确填写手机号码",0,0);
					}else
					{
						// Not trimmed here, so the space check below catches leading and trailing
						// spaces as well as inner ones.
						String pwd = passwordEdit.getText().toString();
						if(pwd.length() == 0){
							DialogUtils.showTips(getContext(),"请填写密码",0,0);
						}else if(pwd.contains(" ")){
							DialogUtils.showTips(getContext(),"密码不能含空格！",0,0);
						}else{
							String code=codeEdit.getText().toString();
							// The code must be 1 to 6 characters; an empty code and an over-long
							// code get different tips.
							if(code.length()!=0&&code.length()<=6){
								resetPassword(account,code,pwd);//重置密码
							}else{
								if(code.length()==0){
									DialogUtils.showTips(getContext(),"请填写验证码",0,0);
								}else{
									DialogUtils.showTips(getContext(),"验证码错误",0,0);
								}
							}
						}
					}
				}else{
					Utils.vibrate(400,getContext());
					DialogUtils.showTips(getContext(),"是不是忘记填写这里的信息了",0,0);
				}
			}
			else if (v == showPasswordIcon)
			{
				// The true branch shows the password in plain text and the false branch masks it
				// again. The flag is flipped only after the swap, so it always describes the state
				// before the tap.
				if (passwordMasked)
				{
					CircleShenCeStat.trackEventRes(R.string.注册登录_注册登录_登录_密码重置页面_点击显示密码明文);
					passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					showPasswordIcon.setImageResource(R.drawable.login_has_shwoed_pass);
				} else
				{
					CircleShenCeStat.trackEventRes(R.string.注册登录_注册登录_登录_密码重置页面_点击显示密码密文);
					passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
					showPasswordIcon.setImageResource(R.drawable.login_shwo_pass_icon);
				}
				passwordMasked = !passwordMasked;
				// Changing the transformation method redraws the text. Setting the selection to
				// the text length keeps the caret after the last character.
				passwordEdit.postInvalidate();
				Editable etable = passwordEdit.getText();
				Selection.setSelection(etable, etable.length());
			}
		}
	};

	private void resetPassword(final String account,final String code, final String pwd)
	{
		// Shows the spinner before the worker thread starts; hideLoading runs in the posted
		// runnable once the call returns.
		showLoading();
		Thread thread = new Thread(new Runnable()
		{
			@Override public void run()
			{
				JSONObject param = new JSONObject();
				try{
					param.put("mobile",account);
					param.put("password",pwd);
					param.put("verify_code", code);
					// Removes the "+" from the displayed zone, so "+86" is sent as "86".
					param.put("zone_num", zoneNumText.getText().toString().replace("+",""));
				}catch(JSONException e)
				{
					// A JSONException is only printed; the request still goes out with the fields
					// that were put before it.
					e.printStackTrace();
				}
				// A blocking server call; it runs on this worker thread, not the UI thread.
				final PageDataInfo.LoginInfo  result = ServiceUtils.resetPassword(param);
				// Posts the result back to the handler's thread so views are touched only there.
				// If onClose has cleared the handler, a pending post is dropped.
				handler.post(new Runnable()
				{
					@Override public void run()
					{
						hideLoading();
						// errorCode 0 means success: a tip is shown and the page leaves through
						// hidePopup. A non-zero code shows requestId as the message. A null result
						// only hides the spinner.
						if (result != null && result.errorCode == 0)
						{
							CircleShenCeStat.trackEventRes(R.string.注册登录_注册登录_登录_密码重置页面_点击完成);
							DialogUtils.showTips(getContext(),"修改成功，重新登录",0,1);
							CommunityLayout.instance.hidePopup(ResetPasswordPage.this);
						}else if(result!=null)
						{
							DialogUtils.showTips(getContext(),""+result.requestId,0,0);
						}
					}
				});
			}
		});
		thread.start();
	}

	private void requestVerifyCode(final String account)//发送验证码
	{
		// Compares the label to the first-request text to pick which statistics event to log, a
		// first request or a retry.
		if("获取验证码".equals(getCodeButton.getText())){
			TongJi.trackEventById(R.integer.登录_密码重置页_点击获取验证码);
			CircleShenCeStat.trackEventRes(R.string.注册登录_注册登录_登录_密码重置页面_点击获取验证码);
		}else{
			TongJi.trackEventById(R.integer.登录_密码重置页_点击重新获取);
		}
		// The label stays at the in-progress text until the posted result either starts the
		// countdown or sets the retry label.
		getCodeButton.setText("正在获取...");
		Thread thread = new Thread(new Runnable()
		{
			@Override public void run()
			{
				JSONObject param = new JSONObject();
				try{
					param.put("phone",account);
					param.put("zone_num",zoneNumText.getText().toString().replace("+",""));
				}catch(JSONException e)
				{
					e.printStackTrace();
				}
				final PageDataInfo.ResultMessage result = ServiceUtils.getVerifyCode(param);
				handler.post(new Runnable()
				{
					@Override public void run()
					{
						if (result != null)
						{
							String res= "获取验证码失败";
							if(result.errorCode == 0)
							{
								// On success, a non-empty requestId is shown as the message;
								// otherwise the default success text is used. The failure branch
								// uses the same rule with the failure text.
								res = result.requestId != null && result.requestId.length() > 0 ? result.requestId : "验证码发送成功";
								DialogUtils.showTips(getContext(),res,0,1);
							}else
							{
								res = result.requestId != null && result.requestId.length() > 0 ? result.requestId : res;
								DialogUtils.showTips(getContext(),res,0,0);
							}
						}else
						{
							DialogUtils.showTips(getContext(), "获取验证码失败，网络异常", 0, 0);
						}
						// Success starts the 60-second countdown, which keeps canRequestCode
						// false. Any failure, including a null result, sets the retry label and
						// allows a new request at once.
						if(result != null && result.errorCode == 0)
						{
							codeCountDownTimer.start();
						}else
						{
							getCodeButton.setText("重新获取");
							canRequestCode = true;
						}
					}
				});
			}
		});
		thread.start();
	}

	private void showLoading(){
		// Swaps the label for the spinning icon inside the same button.
		submitText.setVisibility(GONE);
		loadingIcon.setVisibility(VISIBLE);
		if(loadingIcon != null)
			loadingIcon.startAnimation(loadingAnimation);
	}

	private void hideLoading(){
		// Stops the spin and puts the label back, undoing showLoading in reverse order.
		loadingIcon.clearAnimation();
		loadingIcon.setVisibility(GONE);
		submitText.setVisibility(VISIBLE);
		if(loadingAnimation != null)
			loadingAnimation.cancel();
	}

	@Override public boolean onActivityKeyUp(int keyCode, KeyEvent event)
	{
		// Returns false for every key, so this page never consumes key-up events.
		return false;
	}

	@Override public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	@Override
	public boolean onBack()
	{
		// Leaving with back tells the listener the flow did not finish. The method then returns
		// false whatever the listener does.
		if(loginListener != null){
			loginListener.onLoginFailure();
		}
		return false;
	}

	@Override
	public void onClose()
	{

		// Cancels the timer so no tick or finish callback writes to getCodeButton after the page
		// closes.
		Utils.hideKeyboard((Activity)getContext());
		codeCountDownTimer.cancel();
		// Drops only this page's reference; the static CommunityLayout.backgroundBitmap still
		// holds the bitmap for later pages.
		backgroundBitmap=null;
		if(handler!=null)
		{
			// A null token removes every pending runnable, so network results that arrive late
			// never update this page's views.
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onRestore()
	{

	}

	@Override public boolean onActivityKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}
}
