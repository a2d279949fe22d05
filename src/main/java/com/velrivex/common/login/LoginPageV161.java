/*
 * Implements a phone-and-password login page, plus QQ, WeChat and Weibo sign-in, on top of
 * BasePage. Two text watchers set hasPhoneInput and hasPasswordInput and restyle the login button.
 * A click on that button validates the form and calls login(), which sends the request on a worker
 * thread and posts the reply back through handler. The third-party flows run through ShareCore
 * callbacks and all end in setinfo(). Both success paths store session fields in Configure, then
 * either open a follow-up profile or tag page or report success to the OnLoginListener. Activity
 * results must reach ShareCore through onActivityResult_2 for the third-party flows to complete.
 */
package com.velrivex.common.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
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
import com.velrivex.common.share.ShareCore;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.ImageButton;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.UserPermissionManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers configure it through setOnLoginListener, setIsOpenByRegister, allowOnback and isLogout.
 * It owns its views, one shared click listener and the dialogs created for each login attempt.
 */
public class LoginPageV161 extends BasePage {
	Context pageContext;
	LayoutInflater inflater;

	LinearLayout contentLayout;
	RelativeLayout bottomLayout;
	LinearLayout thirdLayout;
	EditText phoneEdit;
	EditText passwordEdit;
	ImageView showPasswordBtn;
	TextView loginBtn;
	TextView forgetPasswordBtn;
	TextView registerBtn;
	ImageButton backBtn;

	ImageView qqBtn;
	ImageView weixinBtn;
	ImageView weiboBtn;

	/**
	 * Tracks which transformation passwordEdit uses. False means masked, which matches the
	 * password input type set in initView.
	 */
	boolean passwordVisible = false;

	/**
	 * Set only by allowOnback. When loggedOut is false, it lets the back button close this page.
	 */
	private boolean allowBack = false;
	
	private RotateAnimation loadingAnimation;
	
	ImageView loginProgressIcon;

	RelativeLayout zoneLayout;
	TextView zoneNumText;
	TextView thirdLoginTitle;
	
	private OnLoginListener loginListener;

	MyClickListener clickListener;

	ProgressDialog loginDialog;
	ProgressDialog bindDialog;
	
	/**
	 * Set when a third-party bind dialog is shown. onStop checks it before dismissing bindDialog
	 * and then clears it.
	 */
	boolean bindingInProgress = false;

	/**
	 * Updated by the two text watchers. The login click uses them to catch a form left blank, and
	 * the watchers use them to decide when the button gets its active style.
	 */
	boolean hasPhoneInput = false;
	boolean hasPasswordInput = false;
	/**
	 * When true, the register button closes this page instead of opening a register page.
	 */
	boolean isOpenByRegister = false;

	/**
	 * Holds either the blurred bitmap cached on CommunityLayout or a freshly built one. onClose
	 * drops it.
	 */
	Bitmap backgroundBitmap = null;
	IWXAPI wxApi;
	/**
	 * Created with the page, so it is bound to the looper of the constructing thread. Worker
	 * threads post their results through it, so view and Configure updates from those results run
	 * there.
	 */
	Handler handler = new Handler();
	ShareCore shareCore;

	/**
	 * Set through isLogout. When true, both the back button and onBack call closeAfterDelay
	 * instead of closing just this page.
	 */
	boolean loggedOut = false;

	public LoginPageV161(Context context) {
		super(context);
		// weixinLogin uses this instance both to check that the client is installed and to start
		// the authorization.
		wxApi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
		shareCore = ShareCore.getInstance(getContext());
		// Must be assigned before initView, which inflates the layout from pageContext.
		this.pageContext = context;
		initView();
	}

	public void setIsOpenByRegister(boolean isOpenByRegister)
	{
		this.isOpenByRegister = isOpenByRegister;
	}
	
	/**
	 * Inflates the layout, finds the views, wires the listeners and the shared background, then
	 * prefills the account and zone from Configure. The watchers are attached before the prefill,
	 * so setText on phoneEdit already updates hasPhoneInput, provided loginBtn is enabled.
	 */
	private void initView() {
		inflater = LayoutInflater.from(pageContext);
		ScrollView rootView = (ScrollView) inflater.inflate(R.layout.login_main, null);
		this.addView(rootView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		clickListener = new MyClickListener();
		contentLayout = (LinearLayout) rootView.findViewById(R.id.content_layout);
		bottomLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_layout);
		thirdLayout = (LinearLayout) rootView.findViewById(R.id.third_layout);

		phoneEdit = (EditText) rootView.findViewById(R.id.phonenumEdit);
		// Number-only keyboard. The zone code is chosen separately through zoneLayout.
		phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		passwordEdit = (EditText) rootView.findViewById(R.id.passwordEdit);
		passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		showPasswordBtn = (ImageView) rootView.findViewById(R.id.showPassword);
		loginBtn = (TextView) rootView.findViewById(R.id.loginBtn);
		loginProgressIcon = (ImageView) rootView.findViewById(R.id.login_progress_icon);
		forgetPasswordBtn = (TextView) rootView.findViewById(R.id.forgetpswBtn);
		registerBtn = (TextView) rootView.findViewById(R.id.registerBtn);
		backBtn = (ImageButton) rootView.findViewById(R.id.backBtn);
		backBtn.setButtonImage(R.drawable.back_icon, R.drawable.back_icon_clik);
		qqBtn = (ImageView) rootView.findViewById(R.id.QQBtn);
		weixinBtn = (ImageView) rootView.findViewById(R.id.weixinBtn);
		weiboBtn = (ImageView) rootView.findViewById(R.id.weiboBtn);
		thirdLoginTitle = (TextView) rootView.findViewById(R.id.third_login_title);
		zoneLayout = (RelativeLayout) rootView.findViewById(R.id.zonelayout);
		zoneNumText = (TextView) rootView.findViewById(R.id.zonenum);
		
		bindClickListeners();
		
		initBackground();

		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// While login() runs the button is disabled, so edits in that window change
				// neither the flag nor the button style.
				if(loginBtn == null || !loginBtn.isEnabled())
				{
					return;
				}
				// The button gets the active style only when both fields are non-empty. Emptying
				// either field switches it back to the faded style at once.
				if(phoneEdit.getText().toString().length() > 0)
				{
					hasPhoneInput = true;
					if(hasPasswordInput)
					{
						loginBtn.setBackgroundResource(R.drawable.cupid_white_btn_img_selector);
						// Same RGB as the faded text colour, but fully opaque instead of the 0x33
						// alpha used when a field is empty.
						loginBtn.setTextColor(0xff6a8bd5);
					}
				}
				else
				{
					hasPhoneInput = false;
					loginBtn.setBackgroundResource(R.drawable.cupid_match_page_white_btn_unclick);
					loginBtn.setTextColor(0x336a8bd5);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		passwordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Same rule as the phone watcher, mirrored: here hasPasswordInput is written and
				// hasPhoneInput is only read.
				if(loginBtn == null || !loginBtn.isEnabled())
				{
					return;
				}
				if(passwordEdit.getText().toString().length() > 0)
				{
					hasPasswordInput = true;
					if(hasPhoneInput)
					{
						loginBtn.setBackgroundResource(R.drawable.cupid_white_btn_img_selector);
						loginBtn.setTextColor(0xff6a8bd5);
					}
				}
				else
				{
					hasPasswordInput = false;
					loginBtn.setBackgroundResource(R.drawable.cupid_match_page_white_btn_unclick);
					loginBtn.setTextColor(0x336a8bd5);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		setThirdVisible(Configure.isThirdPartyLogin());
		
		// A stored account of "0", "null" or empty shows as an empty field. An empty or "null"
		// zone falls back to "86", which setPhoneNum displays as "+86".
		String loginAccount = Configure.getLoginPhone();
		if("0".equals(loginAccount))
		{
			loginAccount = "";
		}
		String loginZoneNum = Configure.getZoneNum();

		setPhoneNum(TextUtils.isEmpty(loginAccount) || loginAccount.equals("null")?"":loginAccount, 
				TextUtils.isEmpty(loginZoneNum) || loginZoneNum.equals("null")?"86":loginZoneNum);
		// The loaded rotation gets a linear interpolator so the spinner turns at a steady speed.
		// showLoading starts it and hideLoading cancels it.
		loadingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(pageContext, R.anim.rotating);
		LinearInterpolator interpolator = new LinearInterpolator();  
		loadingAnimation.setInterpolator(interpolator);
	}
	
	public void allowOnback()
	{
		allowBack = true;
	}

	public void setThirdVisible(boolean isVisible)
	{
		// third-party login stays hidden regardless of the flag
		thirdLayout.setVisibility(INVISIBLE);
		thirdLoginTitle.setVisibility(INVISIBLE);
	}
	
	public void setOnLoginListener(OnLoginListener listener)
	{
		this.loginListener = listener;
	}
	
	/**
	 * Normalizes the zone to one leading plus sign by removing every plus and then prefixing one,
	 * so "86" and "+86" both display as "+86". login() strips the plus again before sending.
	 */
	public void setPhoneNum(String account, String zone)
	{
		phoneEdit.setText(account);
		String temp = zone.replace("+", "");
		temp = "+"+temp;
		zoneNumText.setText(temp);
	}
	
	/**
	 * Every clickable control shares the single MyClickListener, which dispatches on view id.
	 */
	private void bindClickListeners() {
		showPasswordBtn.setOnClickListener(clickListener);
		loginBtn.setOnClickListener(clickListener);
		forgetPasswordBtn.setOnClickListener(clickListener);
		registerBtn.setOnClickListener(clickListener);
		backBtn.setOnClickListener(clickListener);

		qqBtn.setOnClickListener(clickListener);
		weixinBtn.setOnClickListener(clickListener);
		weiboBtn.setOnClickListener(clickListener);
		zoneLayout.setOnClickListener(clickListener);
	}

	/**
	 * Branches on the clicked view's id. An id matching no branch does nothing.
	 */
	class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.zonelayout){
				// Opens the country picker. The chosen name string is written to zoneNumText as
				// given, without the normalization setPhoneNum applies. login() later removes any
				// plus from it.
				ChooseCountryAreaCodePage page = new ChooseCountryAreaCodePage(pageContext);
				page.setCountryAreaCodeListener(new ChooseCountryAreaCodePage.OnCountryAreaCodeListener() {
					@Override
					public void onCountryAreaCodeSelected(String countryAreaCode, String countryAreaCodeName) {
						zoneNumText.setText(""+countryAreaCodeName);
					}
				});
				CommunityLayout.instance.openPage(page, 3);
				CircleShenCeStat.trackEventRes(R.string.注册登录_注册登录_登录页面_点击选择国家地区);
			} else if (id == R.id.showPassword) {// 显示/隐藏密码按钮
				if (passwordVisible) {
					passwordVisible = false;
					showPasswordBtn.setBackgroundResource(R.drawable.login_shwo_pass_icon);
					passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				} else {
					passwordVisible = true;
					showPasswordBtn.setBackgroundResource(R.drawable.login_has_shwoed_pass);
					passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				passwordEdit.postInvalidate();
				// Switching the transformation redraws the text. Setting the selection to the text
				// length then keeps the caret at the end of the password.
				CharSequence charSequence = passwordEdit.getText();
				if (charSequence instanceof Spannable) {
					Spannable spanText = (Spannable) charSequence;
					Selection.setSelection(spanText, charSequence.length());
				}
			} else if (id == R.id.loginBtn) {// 登录按钮
				// Trims the input and removes every inner space, so " 12 34 " becomes "1234".
				String phone = phoneEdit.getText().toString().trim().replace(" ", "");
				// Both flags false means both watchers last saw their field empty. That case
				// vibrates and shows one combined hint before the per-field checks run.
				if(!hasPhoneInput && !hasPasswordInput)
				{
					Utils.vibrate2(400, pageContext);
					DialogUtils.showTips(getContext(),"是不是忘记填写这里的信息了", 0, 0);
					return;
				}
				else if (phone.length() == 0) {
					DialogUtils.showTips(getContext(),"请正确填写手机号码", 0, 0);
					return;
				}

				// The password is not trimmed. Any password that contains a space is rejected
				// below rather than altered.
				String password = passwordEdit.getText().toString();

				if (password.length() == 0) {
					DialogUtils.showTips(getContext(),"请填写密码", 0, 0);
					return;
				}
				if (password.contains(" ")) {
					DialogUtils.showTips(getContext(),"密码中不能包含空格", 0, 0);
					return;
				}

				// "mobile" is sent as the request's type field. login() returns at once, so the
				// keyboard is hidden right after the request starts.
				login(phone, password, "mobile");
				Utils.hideKeyboard((Activity) getContext());
			} else if (id == R.id.forgetpswBtn) {// 忘记密码按钮
				Utils.hideKeyboard((Activity) getContext());
				TongJi.trackEventById(R.integer.登录页_忘记密码);
				CircleShenCeStat.trackEventRes(R.string.注册登录_注册登录_登录页面_点击忘记密码);
				// Clears the password field before the recovery page opens. The phone, the zone
				// text with its plus and the shared login listener are passed to that page through
				// callMethod.
				passwordEdit.setText("");
				String phone = phoneEdit.getText().toString().trim().replace(" ", "");
				IPage page = PageLoader.loadPage(1280014, pageContext);
				page.callMethod("setAccount", phone);
				page.callMethod("setZoneNum", zoneNumText.getText().toString());
				page.callMethod("setOnLoginListener", loginListener);
				CommunityLayout.instance.openPage(page, true);
			} else if (id == R.id.registerBtn) {// 立即注册按钮
				// When this page was opened from registration, closing it returns to the page
				// beneath. Otherwise a register page is opened with setIsOpenByLogin(true) and the
				// same listener.
				if(isOpenByRegister)
				{
					CommunityLayout.instance.closePage(LoginPageV161.this);
				}
				else
				{
					CircleShenCeStat.trackEventRes(R.string.注册登录_注册登录_登录页面_点击注册);
					IPage page = PageLoader.loadPage(1280004, pageContext);
					page.callMethod("setOnLoginListener", loginListener);
					page.callMethod("setIsOpenByLogin", true);
					CommunityLayout.instance.openPage(page, 1);
				}
			} else if (id == R.id.backBtn) {// 后退键
				// With loggedOut set, closeAfterDelay runs. Otherwise the page closes only if
				// allowOnback was called, and the click is ignored when neither flag is set.
				if(loggedOut)
				{
					CommunityLayout.instance.closeAfterDelay(getContext());
				}
				else if(allowBack)
				{
					CommunityLayout.instance.closePage(LoginPageV161.this);
				}
			} else if (id == R.id.QQBtn) {
				// Each third-party button records a statistics event before starting its flow.
				TongJi.trackEventById(R.integer.登录页_qq登录);
				qqLogin();
			} else if (id == R.id.weixinBtn) {
				TongJi.trackEventById(R.integer.登录页_微信登录);
				weixinLogin();
			} else if (id == R.id.weiboBtn) {
				TongJi.trackEventById(R.integer.登录页_微博登录);
				weiboLogin();
			}
		}

	}

	/**
	 * Checks for the QQ client first. It then registers a bind listener whose success result is
	 * posted to handler and passed to setinfo, starts authorization and shows a cancelable dialog.
	 * The failure callback is empty, so the dialog stays up until the user cancels it or onStop
	 * dismisses it.
	 */
	protected void qqLogin()
	{
		if(!shareCore.isQQInstalled(pageContext))
		{
			String tip = "没有安装QQ客户端";
			DialogUtils.showTips(pageContext,tip, 0, 0);
			return;
		}
		shareCore.setQQBindListener(new ShareCore.OnQQBindListener() {
			@Override
			public void onQQBindFailed(int nErrCode) {

			}

			@Override
			public void onQQBindSuccess(final PageDataInfo.WXLoginInfo info) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						setinfo(info);
					}
				});

			}
		});
		// Authorization starts here before the dialog is created, whereas weixinLogin shows its
		// dialog first.
		shareCore.loginWithQQ();
		bindDialog = new ProgressDialog(getContext());
		bindDialog.setMessage("正在加载QQ授权登录页...");
		bindDialog.setCancelable(true);
		bindDialog.show();

		bindingInProgress = true;
	}

	/**
	 * Same shape as qqLogin, except that the install check uses wxApi and the same wxApi is passed
	 * to loginWithWeiXin once the dialog is showing.
	 */
	protected void weixinLogin()
	{
		if(!wxApi.isWXAppInstalled())
		{
			String tip = "没有安装微信客户端";
			DialogUtils.showTips(pageContext,tip, 0, 0);
			return;
		}
		shareCore.setWeiXinBindListener(new ShareCore.OnWeiXinBindListener() {
			@Override
			public void onWeiXinBindFailed(int errCode) {
			}

			@Override
			public void onWeiXinBindSuccess(final PageDataInfo.WXLoginInfo info) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						setinfo(info);
					}
				});

			}
		});
		bindDialog = new ProgressDialog(getContext());
		bindDialog.setMessage("正在加载微信授权登录页...");
		bindDialog.setCancelable(true);
		bindDialog.show();

		bindingInProgress = true;
		shareCore.loginWithWeiXin(wxApi);
	}

	/**
	 * Unlike the QQ and WeChat flows, the Weibo success callback delivers raw credentials. This
	 * page exchanges openid and access_token for a login result on a worker thread before calling
	 * setinfo.
	 */
	protected void weiboLogin()
	{
		if(!shareCore.isWeiboInstalled(pageContext))
		{
			String tip = "没有安装微博客户端";
			DialogUtils.showTips(pageContext,tip, 0, 0);
			return;
		}
		bindDialog = new ProgressDialog(getContext());
		bindDialog.setMessage("正在加载新浪微博授权登录页...");
		bindDialog.setCancelable(true);
		bindDialog.show();

		bindingInProgress = true;
		shareCore.setOnBindListener(new ShareCore.OnBindListener() {
			@Override
			public void onBindCancel(int errCode) {
				if(bindDialog != null) {
					bindDialog.dismiss();
					bindDialog = null;
				}

			}

			@Override
			public void onBindSuccess(final int resultCode, final String openid, final String access_token, final String expires_in, final String openid2,
						  final String access_token2, final String expires_in2) {
				// Only resultCode 2 proceeds. Any earlier loginDialog is dismissed before a new
				// spinner dialog replaces it.
				if(resultCode == 2) {
					Log.d("cgfstag", "sina uid" + openid);
					if(loginDialog != null) {
						loginDialog.dismiss();
						loginDialog = null;
					}
					loginDialog = ProgressDialog.show(getContext(), "", "正在登录...");
					loginDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					loginDialog.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Only openid and access_token are sent. The second credential set and
							// both expiry values are not used.
							JSONObject jsonRequestData = new JSONObject();
							try {
								jsonRequestData.put("openid", openid);
								jsonRequestData.put("access_token", access_token);
							} catch (JSONException e) {
							e.printStackTrace();
							}
							final PageDataInfo.WXLoginInfo info = ServiceUtils.loginByWeibo(jsonRequestData);
							// The result is handled through handler, so the dialog, Configure and
							// setinfo run on the handler's thread. Login type "4" is stored before
							// setinfo, even when the result turns out to be a failure.
							handler.post(new Runnable() {
								@Override
								public void run() {
									if(loginDialog != null) {
										loginDialog.dismiss();
										loginDialog = null;
									}
									TongJi.trackEventById(R.integer.登录页_微博登录);
									Configure.setLoginType("4");
									Configure.saveConfig(getContext());
									setinfo(info);
								}
							});
						}
					}).start();
				}
			}
		});
		shareCore.loginWithWeibo();

	}

	/**
	 * Handles the results of all three third-party flows. A result is accepted only when errorCode
	 * is 0 and both tokens are non-empty; the profile is then copied into Configure with null
	 * name, phone, secret and tag status stored as empty strings. The page is closed and the next
	 * step chosen. A null info is reported as a network failure, and any other rejection shows
	 * errorMsg or a generic failure text.
	 */
	void setinfo(PageDataInfo.WXLoginInfo info){
		System.out.println("---进来啦");
		if (info != null) {
			if (info.errorCode == 0 && info.refreshToken != null && info.refreshToken.length() > 0 && info.accessToken != null && info.accessToken.length() > 0) {
				Configure.setUid(String.valueOf(info.userId));
				Configure.setRefreshToken(info.refreshToken);
				Configure.setToken(info.accessToken);
				Configure.setTokenExpireIn(String.valueOf(info.expireTime));
				Configure.setUserState(info.userState);
				Configure.setRegisterTime(info.registerTime);

				if(info.userName == null)
				{
					info.userName = "";
				}
				Configure.setUserName(info.userName);
				if (info.phone == null){
					info.phone = "";
				}
				Configure.setLoginPhone( info.phone);
				if(info.secretId == null)
					info.secretId = "";
				Configure.setSecretId(info.secretId);
				if(info.tagStatus == null)
					info.tagStatus = "";
				// imId and inviteCode overwrite stored values only when non-empty, so an earlier
				// value survives a result that lacks them.
				if (!android.text.TextUtils.isEmpty(info.imId))
				{
					Configure.setImId(info.imId);
				}
				Configure.setTagStatus(info.tagStatus);
				Configure.setIcon(info.avatar);
				Configure.setNewMessageNum(info.newMessageNum);
				Configure.setFansNum(info.fansNum);
				Configure.setFollowNum(info.followNum);
				Configure.setNick(info.nickName != null?info.nickName:"");

				if (!android.text.TextUtils.isEmpty(info.inviteCode))
				{
					Configure.setInviteCode(info.inviteCode);
				}
				Configure.setAttach(info.attach != null?info.attach:"");
				Configure.setUserRole(info.permissionGroup);

				// Saved before this page closes and before any follow-up page opens.
				Configure.saveConfig(getContext());
				CommunityLayout.instance.closePage(this);//删除登录页
				// Branch order matters. A new user goes to the profile page after the page stack
				// is cleared. An existing user with infoStatus "0" goes to the same page without
				// clearing. infoStatus "1" with tagChooseStatus "0" opens the tag page as step 2
				// of 2. Anything else reports success.
				if (info.isNewUser == 1) {
					CommunityLayout.instance.clearPopups();  //删除整个栈的页面只剩第一页
					IPage insertPhonePage = PageLoader.loadPage(1280334, getContext());
					insertPhonePage.callMethod("setRegisterUserId", String.valueOf(info.userId),info.phone,info.userName,info.imId,info.regNickName, info.regAvatar, info.regSex);
					insertPhonePage.callMethod("setOnLoginListener", loginListener);
					insertPhonePage.callMethod("setStep", 1, 2);
					insertPhonePage.callMethod("allowClose", true);
					CommunityLayout.instance.openPage(insertPhonePage, true);
				}else if("0".equals(info.infoStatus)){
					System.out.println("进入完善个人信息页面");
					IPage insertPhonePage = PageLoader.loadPage(1280334, getContext());
					insertPhonePage.callMethod("setRegisterUserId", String.valueOf(info.userId),info.phone,info.userName,info.imId,info.regNickName,  info.regAvatar,info.regSex);
					insertPhonePage.callMethod("setOnLoginListener", loginListener);
					insertPhonePage.callMethod("setStep", 1, 2);
					insertPhonePage.callMethod("allowClose", true);
					CommunityLayout.instance.openPage(insertPhonePage, true);
				}else if("1".equals(info.infoStatus) && "0".equals(info.tagChooseStatus)){
					System.out.println("进入选择Tag页面");
					IPage firstTagPage = PageLoader.loadPage(1280327, getContext());
					firstTagPage.callMethod("setRegisterUserId",Configure.getSecretId());
					firstTagPage.callMethod("setOnLoginListener", loginListener);
					firstTagPage.callMethod("setStep", 2, 2);
					firstTagPage.callMethod("setData",2);
					firstTagPage.callMethod("allowClose", true);
					CommunityLayout.instance.openPage(firstTagPage, true);
				} else {
					// A pending lastAddress is handled once and then reset to empty, so a later
					// login does not replay it. Without a listener, nothing further happens,
					// though the page is already closed above.
					if(loginListener != null){
						Configure.setLoginState("login");
						Configure.saveConfig(getContext());
						loginListener.onLoginSuccess();
						if(CommunityLayout.lastAddress != null
								&& CommunityLayout.lastAddress.length() > 0) {
							CommunityLayout.instance.handleUrl(CommunityLayout.lastAddress);
							CommunityLayout.lastAddress = "";
						}
					}
				}

				// Drops the shared blurred background on success, so the next login page builds a
				// fresh one in initBackground.
				CommunityLayout.backgroundBitmap = null;

			} else {
				String text = "登录失败";
				if (info.errorMsg != null && info.errorMsg.length() > 0) {
					text = info.errorMsg;
				}
				DialogUtils.showTips(getContext(),text, 0, 0);
			}
		} else {
			DialogUtils.showTips(getContext(),"登录失败，网络异常", 0, 0);
		}
	}
	
	/**
	 * Reuses the blurred bitmap cached on CommunityLayout when there is one. Otherwise it decodes
	 * the resource, runs applyFakeGlassWithColor on it and caches the result for later instances.
	 * Successful logins clear that cache.
	 */
	@SuppressWarnings("deprecation")
	private void initBackground() {				
			if(CommunityLayout.backgroundBitmap!=null){
				backgroundBitmap = CommunityLayout.backgroundBitmap;
			}else{
				backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gaosi_bgk);
				backgroundBitmap = BitmapUtil.applyFakeGlassWithColor(backgroundBitmap, 10, 0x9a4d5d88, 0x09000000);
				CommunityLayout.backgroundBitmap = backgroundBitmap;
			}
			BitmapDrawable tempPanelDrawable = new BitmapDrawable(backgroundBitmap);
			contentLayout.setBackgroundDrawable(tempPanelDrawable);
			// The bottom area height is a width-scaled pixel value: 432 on normal screens and 532
			// when isTallScreen reports a tall one.
			LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
			if(!Utils.isTallScreen())
			{
				bottomParams.height = Utils.scaleWidthPx(432);
			}
			else
			{
				bottomParams.height = Utils.scaleWidthPx(532);
			}
		
		
	}
	
	/**
	 * Disables the button and starts the spinner, then sends username, password, type and zone_num
	 * from a worker thread. The reply is posted to handler, which restores the button before
	 * applying the reply. Success requires errorCode 0 and a non-empty userId, refresh token and
	 * access token.
	 */
	private void login(final String phone, final String psd, final String type) {

		showLoading();
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonRequestData = new JSONObject();
				try {
					jsonRequestData.put("username", phone);
					jsonRequestData.put("password", psd);
					jsonRequestData.put("type", type);

					// zone_num comes from the displayed zone with every plus removed, so "+86" is
					// sent as "86".
					String temp = zoneNumText.getText().toString();
					temp = temp.replace("+", "");
					jsonRequestData.put("zone_num", temp);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final PageDataInfo.LoginInfo info = ServiceUtils.login(jsonRequestData);
				handler.post(new Runnable() {
					@Override
					public void run() {
						hideLoading();
						if (info != null) {
							if (info.errorCode == 0 && info.userId != null && info.userId.length() > 0 && info.refreshToken != null && info.refreshToken.length() > 0
									&& info.accessToken != null && info.accessToken.length() > 0) {
								TongJi.trackEventById(R.integer.登录页_登录操作);
								CircleShenCeStat.trackEventRes(R.string.注册登录_注册登录_登录页面_点击登录);
								Configure.setLoginType("1");
								Configure.setRegisterTime(info.registerTime);
								Configure.setUserState(info.userState);
								Configure.setUid(info.userId);
								Configure.setRefreshToken(info.refreshToken);
								Configure.setToken(info.accessToken);
								// A missing expiry is stored as an empty string, and a missing
								// userName falls back to userId.
								if(info.expireTime == null)
								{
									info.expireTime = "";
								}
								Configure.setTokenExpireIn(info.expireTime);
								if(info.userName == null) {
									info.userName = info.userId;
								}
								Configure.setUserName(info.userName);

								if(info.phone == null)
								{
									info.phone = "";
								}
								Configure.setTagStatus(info.tagStatus);
								Configure.setSecretId(info.secretId);
								Configure.setLoginPhone(info.phone);

								Configure.setImId(info.imId);
								Configure.setNick(info.nickName != null?info.nickName:"");

								if (!android.text.TextUtils.isEmpty(info.inviteCode))
								{
									Configure.setInviteCode(info.inviteCode);
								}
								Configure.setUserRole(info.permissionGroup);
								Configure.setAttach(info.attach != null?info.attach:"");
								System.out.println("info.attach->"+ info.attach);
								Configure.setIcon(info.avatar);
								Configure.setNewMessageNum(info.newMessageNum);
								Configure.setFansNum(info.fansNum);
								Configure.setFollowNum(info.followNum);
								Configure.saveConfig(getContext());
								// After saving, the user id is sent to the layout's callback.
								// getUserInfo then starts a second background fetch whose results
								// reach Configure independently of the routing below.
								CommunityLayout.instance.sendCallbackMessage(info.userId);
								getUserInfo();

								// Routing mirrors setinfo without the isNewUser case. Here this
								// page closes inside each branch, and in the final branch only
								// when no listener is set.
								if ("0".equals(info.infoStatus)) {
									CommunityLayout.instance.closePage(LoginPageV161.this);
									IPage insertPhonePage = PageLoader.loadPage(1280334, getContext());
									insertPhonePage.callMethod("setRegisterUserId", info.userId, info.phone, info.userName, info.imId, info.regNickName,  info.regAvatar, info.regSex);
									insertPhonePage.callMethod("setOnLoginListener", loginListener);
									insertPhonePage.callMethod("setStep", 1, 2);
									insertPhonePage.callMethod("allowClose", true);
									CommunityLayout.instance.openPage(insertPhonePage, true);
								} else if ("1".equals(info.infoStatus) && "0".equals(info.tagChooseStatus)) {
									CommunityLayout.instance.closePage(LoginPageV161.this);
									IPage firstTagPage = PageLoader.loadPage(1280327, getContext());
									firstTagPage.callMethod("setRegisterUserId",Configure.getSecretId());
									firstTagPage.callMethod("setOnLoginListener", loginListener);
									firstTagPage.callMethod("setStep", 2, 2);
									firstTagPage.callMethod("setData",2);
									firstTagPage.callMethod("allowClose", true);
									CommunityLayout.instance.openPage(firstTagPage, true);

								} else {
									if(loginListener != null){
										Configure.setLoginState("login");
										Configure.saveConfig(getContext());
										loginListener.onLoginSuccess();
										if(CommunityLayout.lastAddress != null
											&& CommunityLayout.lastAddress.length() > 0) {
											CommunityLayout.instance.handleUrl(CommunityLayout.lastAddress);
											CommunityLayout.lastAddress = "";
										}
									}else {
										CommunityLayout.instance.closePage(LoginPageV161.this);
									}
								}
								CommunityLayout.backgroundBitmap = null;
							} else {
								String errorText = "登录失败";
								if (info.errorMsg != null && info.errorMsg.length() > 0) {
									errorText = info.errorMsg;
								}
								DialogUtils.showTips(getContext(),errorText, 0, 0);
							}
						} else {
							DialogUtils.showTips(getContext(),"登录失败，网络异常", 0, 0);
						}
					}
				});

			}
		}).start();
	}

	/**
	 * Sends an empty request for extra user data and copies each non-empty field into Configure,
	 * leaving stored values untouched for empty ones. Everything, including the save, runs on the
	 * worker thread.
	 */
	private void getUserInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonRequestData = new JSONObject();
				final PageDataInfo.TongjiUserInfo info = ServiceUtils.getTongjiUserInfo(jsonRequestData);
				if (info != null) {
					if (!android.text.TextUtils.isEmpty(info.flagSend)) {
						// flagSend is parsed as a decimal int.
						final int flag_send = Integer.valueOf(info.flagSend).intValue();
						Configure.setFlagSend(flag_send);
					}
					if (!android.text.TextUtils.isEmpty(info.imId)) {
						final String im_id = info.imId;
						Configure.setImId(im_id);
					}
					if (!android.text.TextUtils.isEmpty(info.newFans))
					{
						final String new_fans = info.newFans;
						Configure.setNewFans(new_fans);
					}
					if (!android.text.TextUtils.isEmpty(info.newWatch))
					{
						final String new_watch = info.newWatch;
						Configure.setNewWatch(new_watch);
					}
					if(!android.text.TextUtils.isEmpty(info.fansCount))
					{
						final String fans_count = info.fansCount;
						Configure.setFansCount(fans_count);
					}

					if(!android.text.TextUtils.isEmpty(info.secretId))
					{
						String secret_id = info.secretId;
						Configure.setSecretId(secret_id);
					}
					if(!android.text.TextUtils.isEmpty(info.tagStatus))
					{
						String tag_status = info.tagStatus;
						Configure.setTagStatus(tag_status);
					}
					if (!android.text.TextUtils.isEmpty(info.regTime))
					{
						// regTime is read as seconds and stored as milliseconds in decimal text,
						// so "1500" becomes "1500000". The multiplication by 1000L is done in long
						// arithmetic.
						String reg_time = "" + (Integer.valueOf(info.regTime).intValue()) * 1000L;//时间戳
						Configure.setRegisterTime(reg_time);
					}
					Configure.saveConfig(CommunityLayout.appContext);
				}
			}

		}).start();
	}

	/**
	 * Shows the rotating icon and disables the button. That also makes both text watchers return
	 * early until hideLoading re-enables it.
	 */
	private void showLoading() {
		loginProgressIcon.setVisibility(View.VISIBLE);
		loginBtn.setTextColor(0x6A8BD5);
		if(loginProgressIcon != null)
		{
			loginProgressIcon.startAnimation(loadingAnimation);
		}
		loginBtn.setEnabled(false);
	}
	
	/**
	 * Reverses showLoading and restores the opaque text colour. login()'s result runnable calls it
	 * first, whatever the outcome.
	 */
	private void hideLoading() {
		loginProgressIcon.clearAnimation();
		loginProgressIcon.setVisibility(View.GONE);
		loginBtn.setTextColor(0xff6a8bd5);
		if(loadingAnimation != null)
		{
			loadingAnimation.cancel();
		}
		loginBtn.setEnabled(true);

	}

	/**
	 * Sets loggedOut, which changes how both the back button and onBack close the page.
	 */
	public void isLogout(boolean loggedOut) {
		this.loggedOut = loggedOut;
	}
	
	/**
	 * With loggedOut set, the back key is consumed and closeAfterDelay runs. Otherwise BasePage
	 * decides, regardless of allowBack.
	 */
	@Override
	public boolean onBack() {
		if(loggedOut)
		{
			CommunityLayout.instance.closeAfterDelay(getContext());
			return true;
			
		}
		else 
		{
			return super.onBack();
		}
	}

	/**
	 * Passes every activity result to ShareCore so an authorization started here can complete.
	 * Returning false leaves the result unconsumed.
	 */
	@Override
	public boolean onActivityResult_2(int requestCode,
									  int resultCode, Intent data) {
		if(shareCore != null) {
			shareCore.onActivityResult(requestCode, resultCode, data);
		}
		return false;
	}

	/**
	 * Removes callbacks already queued on handler, so pending login or bind results do not run
	 * after close. It also drops pageContext and this page's bitmap reference, leaving the copy
	 * cached on CommunityLayout in place.
	 */
	@Override
	public void onClose() {
		super.onClose();
		Utils.hideKeyboard((Activity)getContext());
		handler.removeCallbacksAndMessages(null);
		pageContext = null;
		backgroundBitmap = null;
	}

	/**
	 * Dismisses the bind dialog only while a third-party attempt is marked in progress, and clears
	 * that mark before handing off to BasePage.
	 */
	@Override
	public void onStop(){
		if(bindDialog != null && bindingInProgress) {
			bindDialog.dismiss();
			bindingInProgress = false;
		}
		super.onStop();
	}
}
