/*
 * Builds, entirely in code, a full-screen overlay page where the user picks a country area code,
 * types a phone number and receives and enters an SMS verification code. The page either registers
 * a new account or, when mWithHead is set, binds a phone to an existing account. The static show
 * helpers create the page and push it onto the activity, and the debounced click listener routes
 * taps to the country picker, the code request, the code check and the user agreement. A
 * successful request starts a 60 second countdown that gates re-requests through mAgain. A
 * successful check hands the verified phone, code and area code to the next page and closes this
 * one. handleBack and onClose handle the exit animation, the mission-hall wait and the timer.
 */
package cn.garmevio.userinfo.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.api.jane.login.VerifyCodeHelper;
import cn.garmevio.api.jane.login.entity.VerifyCodeInfo;
import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.config.Configure;
import cn.garmevio.dockingHangzhou.MissionHelper;
import cn.garmevio.getJson.TokenInfo;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.anim.SimpleAnimationListener;
import cn.garmevio.jane.common.util.UtilsIni;
import cn.garmevio.jane.common.widget.EditTextWithDel;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.event.MissionHallLoginEvent;
import cn.garmevio.jane.share.PromotionAppView;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.PageActivity;
import cn.garmevio.pageframework.simplepage.SimpleRelativeLayoutPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.userinfo.UserProtocolPage;
import cn.garmevio.userinfo.areacode.ChooseCountryAreaCodePage;
import cn.garmevio.widget.CustomDialog;
import cn.garmevio.widget.LoadingDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 注册登录
 * 手机号 验证码 登录
 */
@SuppressLint("ViewConstructor")
public class RegisterLoginPage extends SimpleRelativeLayoutPage
{
	/**
	 * Created anew on each tap of the country selector; the picked country comes back through
	 * mCountryAreaCodeListener.
	 */
	private ChooseCountryAreaCodePage mCountryPage;

	//标题
	private RelativeLayout mTitleBar;
	//高度
	private int           mTitleH  = UtilsIni.scaleHeight(74);
	//返回按钮
	private ImageView     mBackBtn;
	//提示
	private TextView      mTipTv;
	//主内容
	private LinearLayout  mContent;

	//国家行
	private RelativeLayout mCountryBtn;
	//国家码标题
	private TextView       mCountryBtnTitle;
	//国家码标题 宽度
	private int            mTitleTvWidth;
	//国家码
	private String         mAreaCodeStr = "86";
	//区域码行
	private RelativeLayout mAreaCodeBtn;

	//国家控件区域
	private RelativeLayout mTitleContainer;
	//国家名
	private TextView       mCountryNameTv;
	//箭头
	private ImageView      mArrowIv;

	//区域码控件
	private RelativeLayout  mAreaCodeLayout;
	//国家码控件
	private TextView        mAreaCodeTv;
	//手机图标
	private ImageView       mAccountIcon;
	//手机号码编辑框
	private EditTextWithDel mPhoneNumET;
	//手机号码下划线
	private ImageView       mPhoneNumBottomLine;

	//验证码输入
	private RelativeLayout  mPasswordLayout;
	//验证码前面的图标
	private ImageView       mPasswordIcon;
	//验证码前面图标的父控件
	private RelativeLayout  mPasswordIconLayout;
	//验证码输入框
	private EditTextWithDel mPasswordET;
	//获取验证码按钮
	private TextView        mGetCodeBtn;
	//竖线
	private ImageView       mCountdownLine;
	//验证码下划线
	private ImageView       mBottomLine;

	//确定按钮
	private TextView mEnterBtn;
	//背景图
	private Bitmap   mBgBmp;
	//用户协议
	private TextView mAgressTv;
	/**
	 * Filled only when the server accepts the code in checkVerifyCode, then read by goToNextPage
	 * to seed the following page.
	 */
	private String mVerifiedPhoneNum;
	private String mVerifiedCode;

	/**
	 * Set by showBindWithToken; in bind mode its userId goes with the code request when present,
	 * and the whole object is passed to SetupPasswordPage.
	 */
	private TokenInfo      mTokenInfo;
	/**
	 * Forwarded to RegisterLoginInfoPage on the register path, and to the home login page when the
	 * user leaves through the already-registered dialog.
	 */
	private OnLoginListener mOnLoginListener;
	/**
	 * Bind callback stored by setBindCallback and handed to SetupPasswordPage in goToNextPage.
	 */
	private BindCallback   mModifyPhoneNumListener;
	/**
	 * Opens the register page without the slide-in animation.
	 */
	public static void show(PageActivity activity, Bitmap bgBmp, OnLoginListener listener)
	{
		showAnimated(activity, bgBmp, listener, false);
	}

	/**
	 * Records the entry statistics, then gives the page its own mutable ARGB_8888 copy of the
	 * background, so the caller's bitmap is left alone. A null background is allowed; initView
	 * then sets no background. The page is shown under its class name as tag.
	 */
	public static void showAnimated(PageActivity activity, Bitmap bgBmp, OnLoginListener listener, boolean animated)
	{
		TongJi.trackEvent("首页/登录/创建账号");
		TongJi.godpolicy.trackClickById(R.string.登录_登录页_主页面_创建帐号,activity);

		if(bgBmp != null)
		{
			bgBmp = bgBmp.copy(Bitmap.Config.ARGB_8888, true);
		}
		RegisterLoginPage page = new RegisterLoginPage(activity, bgBmp, animated);
		page.setOnLoginListener(listener);
		activity.showOverlayWithTag(page,RegisterLoginPage.class.getSimpleName());
	}

	/**
	 * True selects the bind-phone flow: both requests use the bind_mobile type, success leads to
	 * SetupPasswordPage, and back handling skips the mission-hall branch.
	 */
	private boolean mWithHead  = false;//是否有导航
	/**
	 * Read by initView, so it has to be set before initView runs; only the three-argument
	 * constructor does that.
	 */
	private boolean mAnimated  = false;

	//国家码 选择监听
	private ChooseCountryAreaCodePage.OnCountryAreaCodeListener mCountryAreaCodeListener = new ChooseCountryAreaCodePage.OnCountryAreaCodeListener()
	{
		@Override
		public void onCountryAreaCodeSelected(String countryName, String areaCode)
		{
			// Shows the picked country name and stores its area code, which is displayed with a
			// plus sign, e.g. 852 becomes +852; the stored code is what both server requests send.
			mCountryNameTv.setText(countryName);
			mAreaCodeStr = areaCode;
			mAreaCodeTv.setText("+" + mAreaCodeStr);
		}
	};

	/**
	 * Dims the back button, country selector or get-code button to half opacity on press and
	 * restores full opacity on release. Returning false leaves the event unconsumed, so the click
	 * listener still fires.
	 */
	private View.OnTouchListener mAlphaTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				if(v == mBackBtn)
				{
					mBackBtn.setAlpha(0.5f);
				}
				else if(v == mTitleContainer)
				{
					mTitleContainer.setAlpha(0.5f);
				}
				else if(v == mGetCodeBtn)
				{
					mGetCodeBtn.setAlpha(0.5f);
				}
			}
			else if(event.getAction() == MotionEvent.ACTION_UP)
			{
				if(v == mBackBtn)
				{
					mBackBtn.setAlpha(1.0f);
				}
				else if(v == mTitleContainer)
				{
					mTitleContainer.setAlpha(1.0f);
				}
				else if(v == mGetCodeBtn)
				{
					mGetCodeBtn.setAlpha(1.0f);
				}
			}
			return false;
		}
	};

	private Context   mHostContext;
	/**
	 * Debounced handler for every tappable view; each branch hides the soft keyboard before moving
	 * on or showing something over the page.
	 */
	private NoDoubleClickListener mClickListener = new NoDoubleClickListener()
	{
		@Override
		public void onDebouncedClick(View v)
		{
			if(v == mBackBtn)
			{
				Utils.hideSoftInput(getContext(), getApplicationWindowToken());

				TongJi.godpolicy.trackClickById(R.string.注册_注册页_主页面_返回,mHostContext);
				// Leaves through the activity's back handling rather than closing the overlay
				// directly.
				MainActivity.instance.onBackPressed();
			}
			else  if(v == mTitleContainer)
			{
				TongJi.godpolicy.trackClickById(R.string.注册_注册页_主页面_选择国家和地区,mHostContext);

				// A fresh picker on every tap, given this page's own background bitmap rather than
				// a copy.
				mCountryPage = new ChooseCountryAreaCodePage(getContext(), mBgBmp);
				mCountryPage.setCountryAreaCodeListener(mCountryAreaCodeListener);
				Utils.hideSoftInput(getContext(), getApplicationWindowToken());
				MainActivity.instance.showOverlay(mCountryPage);
			}
			else if(v == mEnterBtn)
			{
				// 确认按钮
				Utils.hideSoftInput(getContext(), getApplicationWindowToken());
				String phoneNumber = mPhoneNumET.getText().toString().trim();
				// Spaces are removed after trimming, e.g. " 138 0013 " becomes "1380013".
				phoneNumber = phoneNumber.replace(" ","");
				// An empty number shows a one-button dialog, built over a captured screen
				// thumbnail, and sends nothing; the code is looked at only after the number
				// passes.
				if(phoneNumber.length() == 0)
				{
					Bitmap bmp = ScreenCutUtils.captureThumbnailEighth((Activity) getContext());
					CustomDialog dialog = new CustomDialog(getContext(), bmp, ChangeLanguageHelper.getString(R.string.homeloginpage_input_mobile_number_), null, ChangeLanguageHelper.getString(R.string.homeloginpage_ok), null);
					MainActivity.instance.showOverlay(dialog);
				}
				else
				{
					// The code is taken as typed, without trimming; an empty code gets a short
					// toast instead of a request.
					String code = mPasswordET.getText().toString();
					if(code.length() == 0)
					{
						Toast toast = Toast.makeText(getContext(), ChangeLanguageHelper.getString(R.string.resetloginpswpage_please_input_verification_code), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CLIP_VERTICAL, 0, 0);
						toast.show();
					}
					else
					{
						TongJi.godpolicy.trackClickById(R.string.注册_注册页_验证码_输入验证码_确定,mHostContext);
						// The current area code is sent, so a country change made after requesting
						// the code is used here too.
						checkVerifyCode(phoneNumber,code,mAreaCodeStr);
					}
				}
			}
			else if(v == mGetCodeBtn)
			{
				// 获取验证码按钮
				Utils.hideSoftInput(getContext(), getApplicationWindowToken());
				// mAgain is false while a request is in flight and while the countdown runs, so
				// taps in that time do nothing.
				if(mAgain)
				{
					String mPhoneNumber = mPhoneNumET.getText().toString().trim();
					mPhoneNumber = mPhoneNumber.replace(" ","");
					if(mPhoneNumber.length() == 0)
					{
						//弹出框
						Bitmap bmp = ScreenCutUtils.captureThumbnailEighth((Activity) getContext());
						CustomDialog dialog = new CustomDialog(getContext(), bmp, ChangeLanguageHelper.getString(R.string.homeloginpage_input_mobile_number_), null, ChangeLanguageHelper.getString(R.string.homeloginpage_ok), null);
						MainActivity.instance.showOverlay(dialog);
					}
					else
					{
						// Cleared before the request so a second tap cannot send another one; the
						// result callback, the dialog or the countdown sets it back.
						mAgain = false;
						mGetCodeBtn.setFocusable(false);
						requestVerifyCode(mPhoneNumber, mAreaCodeStr);
						TongJi.godpolicy.trackClickById(R.string.注册_注册页_主页面_获取验证码,mHostContext);
					}
				}
			}
			else if(v == mAgressTv)
			{
				TongJi.godpolicy.trackClickById(R.string.注册_注册页_主页面_查看用户协议,mHostContext);
				Utils.hideSoftInput(getContext(), getApplicationWindowToken());

				// Opens the user agreement as its own tagged overlay on top of this page.
				UserProtocolPage page = new UserProtocolPage(getContext());
				MainActivity.instance.showOverlayWithTag(page,UserProtocolPage.class.getSimpleName());
			}
		}
	};

	public boolean isWithHead()
	{
		return mWithHead;
	}

	public void setWithHead(boolean withHead)
	{
		mWithHead = withHead;
	}

	public void setTokenInfo(TokenInfo tokenInfo)
	{
		mTokenInfo = tokenInfo;
	}

	public TokenInfo getTokenInfo()
	{
		return mTokenInfo;
	}

	public void setOnLoginListener(OnLoginListener onLoginListener)
	{
		mOnLoginListener = onLoginListener;
	}

	/**
	 * This form leaves mAnimated false, so the page appears and closes without the slide
	 * animation; the bind path uses it.
	 */
	public RegisterLoginPage(Context context,Bitmap bgBmp)
	{
		super(context);
		mBgBmp = bgBmp;
		initView(context);
	}

	public RegisterLoginPage(Context context,Bitmap bgBmp, boolean animated)
	{
		super(context);
		// mAnimated is assigned before initView, which decides on the entry animation.
		mAnimated = animated;
		mBgBmp = bgBmp;
		initView(context);
	}

	/**
	 * Bind entry point that reads the stored user id and access token from Configure and passes
	 * them on in that order.
	 */
	public static void showBind(final PageActivity activity,BindCallback callback)
	{
		String accessToken = Configure.getPocoUid();
		String fresh_token = Configure.getPocoAccessToken();
		showBindWithToken(activity,accessToken,fresh_token,callback);
	}

	/**
	 * Builds a bind-mode page over the default background and sets the bind tip text, which later
	 * also picks the already-registered dialog's message. It stores the token info and callback
	 * before showing the page.
	 */
	public static void showBindWithToken(final PageActivity activity, final String accessToken, final String fresh_token, BindCallback callback)
	{
		Bitmap bgBmp = Utils.loadDefaultBackground(activity);
		RegisterLoginPage page = new RegisterLoginPage(activity,bgBmp);
		page.setTipTv(R.string.settingapppage_bind_phone_tip);
		page.setWithHead(true);
		TokenInfo tokenInfo = new TokenInfo();
		// the callers hand the user id first and the access token second
		tokenInfo.userId = accessToken;
		tokenInfo.accessToken = fresh_token;
		page.setTokenInfo(tokenInfo);
		page.setBindCallback(callback);
		activity.showOverlay(page);
	}


	/**
	 * 初始化控件
	 * @param context context
	 */
	@SuppressLint("ResourceType")
	public void initView(Context context)
	{
		// Called from both constructors, so every view exists before any setter such as setTipTv
		// or setPhoneNum can run. The page-start statistic is paired with onPageEnd in onClose.
		mHostContext = context;
		ThirdStatistics.onPageStart(mHostContext,"创建账号");

		//背景移动动画
		if(mAnimated)
		{
			// Slides the whole page up from one full height below its final place over 500 ms.
			TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			animation.setDuration(500);
			startAnimation(animation);
		}

		TongJi.godpolicy.trackScreenView(R.string.页面_注册_注册页_主页面,mHostContext);
		// A recycled bitmap is skipped, leaving the page without a background rather than drawing
		// it.
		if(mBgBmp != null && !mBgBmp.isRecycled())
		{
			BitmapDrawable bd = new BitmapDrawable(mBgBmp);
			setBackgroundDrawable(bd);
		}

		//标题

		{
			LayoutParams tlp = new LayoutParams(LayoutParams.MATCH_PARENT, mTitleH);
			tlp.addRule(ALIGN_PARENT_TOP);

			mTitleBar = new RelativeLayout(getContext());
			// Id 1 is the anchor that both the tip text and the main content are placed BELOW.
			mTitleBar.setId(1);
			addView(mTitleBar,tlp);

			{
				mBackBtn = new ImageView(getContext());
				mBackBtn.setImageResource(R.drawable.home_login_page_back_normal);
				LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				lp.addRule(ALIGN_PARENT_LEFT);
				lp.addRule(CENTER_VERTICAL);
				lp.leftMargin = ShareData.scaleSize(10);
				mBackBtn.setLayoutParams(lp);
				mBackBtn.setOnClickListener(mClickListener);
				mBackBtn.setOnTouchListener(mAlphaTouchListener);
				mTitleBar.addView(mBackBtn);
			}
		}

		//提示
		{
			LayoutParams tippl = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			tippl.topMargin = Utils.dpToPx(7);
			tippl.addRule(BELOW,1);

			mTipTv = new TextView(getContext());
			mTipTv.setGravity(Gravity.CENTER);
			mTipTv.setTextColor(Color.WHITE);
			mTipTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
			addView(mTipTv, tippl);
		}

		//主内容
		{
			LayoutParams llp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			llp.leftMargin = UtilsIni.scaleWidth(95);
			llp.rightMargin = UtilsIni.scaleWidth(95);
			llp.addRule(BELOW,1);
			llp.addRule(CENTER_HORIZONTAL);
			llp.topMargin = UtilsIni.scaleWidth(91);

			mContent = new LinearLayout(getContext());
			mContent.setGravity(Gravity.CENTER_HORIZONTAL);
			mContent.setOrientation(LinearLayout.VERTICAL);
			// Id 2 lets the user agreement text sit below the whole form.
			mContent.setId(2);
			addView(mContent, llp);
		}

		//国家码

		{
			// 地区布局
			mCountryBtn = new RelativeLayout(getContext());
			// Same scaled height of 100 as the phone and code rows, so the three rows line up.
			LinearLayout.LayoutParams countryPl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UtilsIni.scaleWidth(100));
			mContent.addView(mCountryBtn, countryPl);

			RelativeLayout.LayoutParams countryTvLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			countryTvLp.addRule(ALIGN_PARENT_LEFT);
			countryTvLp.addRule(CENTER_VERTICAL);

			// 地区标题
			mCountryBtnTitle = new TextView(getContext());
			mCountryBtn.addView(mCountryBtnTitle, countryTvLp);

			// 文字
			mCountryBtnTitle.setText(R.string.homeloginpage_country_region);
			mCountryBtnTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
			mCountryBtnTitle.setTextColor(Color.WHITE);
			// Ids only need to be unique within each row's RelativeLayout, since layout rules
			// resolve against siblings; the code row reuses 1001 and 1002 for other views.
			mCountryBtnTitle.setId(1001);
			// Width of the country label text, reused as the fixed width of the icon column in the
			// phone and code rows, so both input fields start at the same x.
			mTitleTvWidth = Utils.measureTextWidth(mCountryBtnTitle,"国家/地区");

			LayoutParams titlecontainerPl = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// The selector sits right of the label and fills the rest of the row; its left margin
			// differs slightly between Chinese and other languages.
			titlecontainerPl.addRule(RIGHT_OF,1001);
			titlecontainerPl.addRule(CENTER_VERTICAL);
			if(ChangeLanguageHelper.isChinese())
			{
				titlecontainerPl.leftMargin = UtilsIni.scaleWidth(60);
			}
			else
			{
				titlecontainerPl.leftMargin = UtilsIni.scaleWidth(58);
			}
			// 标题布局
			mTitleContainer = new RelativeLayout(getContext());
			mCountryBtn.addView(mTitleContainer, titlecontainerPl);
			mTitleContainer.setId(1002);
			mTitleContainer.setOnClickListener(mClickListener);
			mTitleContainer.setOnTouchListener(mAlphaTouchListener);

			{
				// 国家名称控件
				LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.addRule(ALIGN_PARENT_LEFT);
				lp.addRule(CENTER_VERTICAL);
				mCountryNameTv = new TextView(getContext());
				mTitleContainer.addView(mCountryNameTv, lp);
				// The default country name matches the starting area code 86.
				if(ChangeLanguageHelper.isChinese())
				{
					mCountryNameTv.setText("中国");
				}
				else
				{
					mCountryNameTv.setText("CHINA");
				}
				mCountryNameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
				mCountryNameTv.setSingleLine();
				mCountryNameTv.setTextColor(Color.WHITE);

				// 国家名称后面的 ">" 箭头
				LayoutParams arrowLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				arrowLp.addRule(ALIGN_PARENT_RIGHT);
				arrowLp.addRule(CENTER_VERTICAL);
				arrowLp.rightMargin = UtilsIni.scaleWidth(10);
				mArrowIv = new ImageView(getContext());
				mTitleContainer.addView(mArrowIv, arrowLp);
				mArrowIv.setBackgroundResource(R.drawable.home_login_page_choose_country_arrow);
			}

			LayoutParams linePl = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
			linePl.addRule(ALIGN_PARENT_BOTTOM);
			View line = new View(getContext());
			mCountryBtn.addView(line, linePl);
			line.setBackgroundResource(R.drawable.login_edit_bottom_line);

		}

		{
			//手机号
			mAreaCodeBtn = new RelativeLayout(getContext());
			LinearLayout.LayoutParams accountPl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UtilsIni.scaleWidth(100));
			mContent.addView(mAreaCodeBtn, accountPl);

			// Column as wide as the country label, holding the phone icon at its left edge and the
			// area code at its right edge.
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(mTitleTvWidth, LayoutParams.MATCH_PARENT);
			mAreaCodeLayout = new RelativeLayout(getContext());
			mAreaCodeBtn.addView(mAreaCodeLayout, rl);
			mAreaCodeLayout.setId(1002);

			LayoutParams iconPl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			iconPl.addRule(CENTER_VERTICAL);
			iconPl.addRule(ALIGN_PARENT_LEFT);
			mAccountIcon = new ImageView(getContext());
			mAccountIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			mAccountIcon.setImageResource(R.drawable.home_login_page_user_phone);
			mAreaCodeLayout.addView(mAccountIcon, iconPl);
			mAccountIcon.setId(1000);

			LayoutParams tvlp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			tvlp.addRule(ALIGN_PARENT_RIGHT);
			tvlp.addRule(CENTER_VERTICAL);
			mAreaCodeTv = new TextView(getContext());
			mAreaCodeLayout.addView(mAreaCodeTv, tvlp);
			// Shows the starting area code with a plus sign; the picker listener replaces it
			// later.
			mAreaCodeTv.setText("+" + mAreaCodeStr);
			mAreaCodeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
			mAreaCodeTv.setTextColor(Color.WHITE);


			LayoutParams accountLayoutPl = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			accountLayoutPl.leftMargin = UtilsIni.scaleWidth(60);
			// Id 1002 here resolves to mAreaCodeLayout in this row, not to the country selector in
			// the row above.
			accountLayoutPl.addRule(RIGHT_OF,1002);
			mPhoneNumET = new EditTextWithDel(getContext(), LayoutParams.MATCH_PARENT, R.drawable.home_login_page_edit_delete);
			mPhoneNumET.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			mPhoneNumET.setBackgroundColor(Color.TRANSPARENT);
			mPhoneNumET.setPadding(0, 0, UtilsIni.scaleWidth(5), 0);
			mPhoneNumET.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
			mPhoneNumET.setTextColor(getContext().getResources().getColor(android.R.color.white));
			mPhoneNumET.setHintTextColor(Integer.MAX_VALUE);
			mPhoneNumET.setHint(R.string.homeloginpage_input_mobile_number);
			mPhoneNumET.setSingleLine();
			mPhoneNumET.setInputType(InputType.TYPE_CLASS_NUMBER);
			mPhoneNumET.setCursorDrawable(R.drawable.color_cursor);
			mAreaCodeBtn.addView(mPhoneNumET, accountLayoutPl);
			// Clears the compound drawables when the field loses focus and restores them through
			// setDrawable when it gains focus, so only the focused field carries them.
			mPhoneNumET.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					if(!hasFocus)
					{
						if(v instanceof EditTextWithDel)
						{
							((EditTextWithDel) v).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						}
					}
					else
					{
						if(v instanceof EditTextWithDel)
						{
							((EditTextWithDel) v).setDrawable();
						}
					}
				}
			});

			// Both watchers on this field enable the confirm button only when the phone and the
			// code both have text, and swap its background pair to match. For example, phone 138
			// with an empty code leaves it disabled. The null checks guard against text events
			// that arrive before initView has built the confirm button.
			mPhoneNumET.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					if(mEnterBtn == null || mPasswordET == null)
					{
						return;
					}
					String length = s.toString();
					if(length.length() > 0 && mPasswordET.getText().toString().length() > 0)
					{
						mEnterBtn.setEnabled(true);
						mEnterBtn.setBackgroundDrawable(UtilsIni.createStateDrawable(getContext(), mEnterBg_0, mEnterBg_1));
					}
					else
					{
						mEnterBtn.setEnabled(false);
						mEnterBtn.setBackgroundDrawable(UtilsIni.createStateDrawable(getContext(), mEnterBg_1, mEnterBg_1));
					}
				}

				// Runs the same check again once the edit has been applied.
				@Override
				public void afterTextChanged(Editable s)
				{
					if(mEnterBtn == null || mPasswordET == null)
					{
						return;
					}
					String length = s.toString();
					if(length.length() > 0 && mPasswordET.getText().toString().length() > 0)
					{
						mEnterBtn.setEnabled(true);
						mEnterBtn.setBackgroundDrawable(UtilsIni.createStateDrawable(getContext(), mEnterBg_0, mEnterBg_1));
					}
					else
					{
						mEnterBtn.setEnabled(false);
						mEnterBtn.setBackgroundDrawable(UtilsIni.createStateDrawable(getContext(), mEnterBg_1, mEnterBg_1));
					}
				}
			});

			LayoutParams ep = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
			ep.addRule(ALIGN_PARENT_BOTTOM);
			mPhoneNumBottomLine = new ImageView(getContext());
			mPhoneNumBottomLine.setScaleType(ImageView.ScaleType.FIT_XY);
			mPhoneNumBottomLine.setImageResource(R.drawable.login_edit_bottom_line);
			mAreaCodeBtn.addView(mPhoneNumBottomLine, ep);
		}

		{
			//验证码
			LinearLayout.LayoutParams passwordPl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  UtilsIni.scaleWidth(100));
			// Bottom margin separates the code row from the confirm button below.
			passwordPl.bottomMargin = UtilsIni.scaleWidth(60);
			mPasswordLayout = new RelativeLayout(getContext());
			mContent.addView(mPasswordLayout, passwordPl);

			// Same width as the country label, like the phone row's icon column.
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(mTitleTvWidth, LayoutParams.MATCH_PARENT);
			mPasswordIconLayout = new RelativeLayout(getContext());
			mPasswordLayout.addView(mPasswordIconLayout, rl);
			mPasswordIconLayout.setId(1003);

			LinearLayout.LayoutParams iconPl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			mPasswordIcon = new ImageView(getContext());
			mPasswordIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			mPasswordIcon.setImageResource(R.drawable.home_login_page_identifying_code);
			mPasswordIconLayout.addView(mPasswordIcon, iconPl);

			LayoutParams etPl = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// The code field spans from the icon column to the divider line (id 1002 in this row),
			// which in turn sits left of the get-code button (id 1001).
			etPl.addRule(RIGHT_OF,1003);
			etPl.leftMargin = UtilsIni.scaleWidth(60);
			etPl.addRule(LEFT_OF,1002);
			mPasswordET = new EditTextWithDel(getContext(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mPasswordET.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			mPasswordET.setBackgroundColor(Color.TRANSPARENT);
			mPasswordET.setPadding(0, 0, UtilsIni.scaleWidth(5), 0);
			mPasswordET.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
			mPasswordET.setTextColor(getContext().getResources().getColor(android.R.color.white));
			mPasswordET.setHintTextColor(Integer.MAX_VALUE);
			mPasswordET.setHint(R.string.resetloginpswpage_verification_code);
			mPasswordET.setSingleLine();
			mPasswordET.setMaxLengthLimit(6);
			mPasswordET.setInputType(InputType.TYPE_CLASS_NUMBER);
			mPasswordET.setCursorDrawable(R.drawable.color_cursor);
			mPasswordLayout.addView(mPasswordET, etPl);
			// Same focus handling as the phone field.
			mPasswordET.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					if(!hasFocus)
					{
						if(v instanceof EditTextWithDel)
						{
							((EditTextWithDel) v).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						}
					}
					else
					{
						if(v instanceof EditTextWithDel)
						{
							((EditTextWithDel) v).setDrawable();
						}
					}
				}
			});

			// Mirror of the phone watchers, with the code length now coming from the event and the
			// phone length read from the other field.
			mPasswordET.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					if(mEnterBtn == null || mPhoneNumET == null)
					{
						return;
					}
					String length = s.toString();
					if(mPhoneNumET.getText().toString().length() > 0 && length.length() > 0)
					{
						mEnterBtn.setEnabled(true);
						mEnterBtn.setBackgroundDrawable(UtilsIni.createStateDrawable(getContext(), mEnterBg_0, mEnterBg_1));
					}
					else
					{
						mEnterBtn.setEnabled(false);
						mEnterBtn.setBackgroundDrawable(UtilsIni.createStateDrawable(getContext(), mEnterBg_1, mEnterBg_1));
					}
				}

				@Override
				public void afterTextChanged(Editable s)
				{
					if(mEnterBtn == null || mPhoneNumET == null)
					{
						return;
					}
					String length = s.toString();
					if(mPhoneNumET.getText().toString().length() > 0 && length.length() > 0)
					{
						mEnterBtn.setEnabled(true);
						mEnterBtn.setBackgroundDrawable(UtilsIni.createStateDrawable(getContext(), mEnterBg_0, mEnterBg_1));
					}
					else
					{
						mEnterBtn.setEnabled(false);
						mEnterBtn.setBackgroundDrawable(UtilsIni.createStateDrawable(getContext(), mEnterBg_1, mEnterBg_1));
					}
				}
			});

			{
				LayoutParams countdownPl = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				countdownPl.addRule(LEFT_OF,1001);
				countdownPl.addRule(CENTER_VERTICAL);
				countdownPl.rightMargin = UtilsIni.scaleWidth(17);
				mCountdownLine = new ImageView(getContext());
				mCountdownLine.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				mCountdownLine.setImageResource(R.drawable.home_login_page_vertical_line);
				mCountdownLine.setId(1002);
				mPasswordLayout.addView(mCountdownLine, countdownPl);
			}

			{
				// In Chinese the get-code button wraps its text; other languages get a fixed 100
				// dp width.
				RelativeLayout.LayoutParams counddownPl = new RelativeLayout.LayoutParams(ChangeLanguageHelper.isChinese() ? LayoutParams.WRAP_CONTENT : Utils.dpToPxInt(100),LayoutParams.WRAP_CONTENT);
				counddownPl.addRule(ALIGN_PARENT_RIGHT);
				counddownPl.addRule(CENTER_VERTICAL);

				// 验证码按钮
				mGetCodeBtn = new TextView(getContext());
				mGetCodeBtn.setGravity(Gravity.CENTER);
				mGetCodeBtn.setTextColor(Color.rgb(255, 255, 255));
				mGetCodeBtn.setText(R.string.resetloginpswpage_get);
				mGetCodeBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				// Id 1001 is what the divider line is placed LEFT_OF.
				mGetCodeBtn.setId(1001);
				mGetCodeBtn.setOnClickListener(mClickListener);
				mGetCodeBtn.setOnTouchListener(mAlphaTouchListener);
				mPasswordLayout.addView(mGetCodeBtn, counddownPl);
			}

			LayoutParams linePl = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
			linePl.addRule(ALIGN_PARENT_BOTTOM);
			mBottomLine = new ImageView(getContext());
			mBottomLine.setScaleType(ImageView.ScaleType.FIT_XY);
			mBottomLine.setImageResource(R.drawable.login_edit_bottom_line);
			mPasswordLayout.addView(mBottomLine, linePl);
		}

		//确认按钮
		{
			LinearLayout.LayoutParams enterpl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mEnterBtn = new TextView(getContext());
			mEnterBtn.setGravity(Gravity.CENTER);
			mEnterBtn.setText(R.string.homeloginpage_ok);
			mEnterBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
			mEnterBtn.setTextColor(0xfff5808e);
			// Starts disabled; the text watchers enable it once both fields hold text.
			mEnterBtn.setEnabled(false);

			// Kept in fields so the text watchers can rebuild the state drawable whenever the
			// enabled state flips.
			mEnterBg_0 = getContext().getResources().getDrawable(R.drawable.login_btn_bg);
			mEnterBg_1 =  getContext().getResources().getDrawable(R.drawable.login_btn_bg_hover);
			mEnterBtn.setBackgroundDrawable(UtilsIni.createStateDrawable(getContext(), mEnterBg_0, mEnterBg_1));

			mEnterBtn.setOnClickListener(mClickListener);
			mContent.addView(mEnterBtn, enterpl);
		}

		//用户协议
		{
			LayoutParams agreelp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			agreelp.addRule(CENTER_HORIZONTAL);
			// Placed below the form (id 2) and centred horizontally.
			agreelp.addRule(BELOW,2);
			agreelp.topMargin = Utils.dpToPxInt(30);

			mAgressTv = new TextView(getContext());
			mAgressTv.setTextColor(Color.WHITE);
			mAgressTv.setText(R.string.registerloginpage_useragress);
			mAgressTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
			mAgressTv.setPadding(Utils.dpToPx(5),Utils.dpToPx(5),Utils.dpToPx(5),Utils.dpToPx(5));
			mAgressTv.setOnClickListener(mClickListener);
			addView(mAgressTv, agreelp);
		}

		{
			LayoutParams promotionPl = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			promotionPl.addRule(CENTER_HORIZONTAL);
			promotionPl.addRule(ALIGN_PARENT_BOTTOM);
			PromotionAppView view = new PromotionAppView(getContext());
			// The promotion strip at the bottom is shown only when Configure's app icon switch is
			// on.
			if(Configure.isAppIconSwitchOn())
			{
				view.setVisibility(VISIBLE);
			}
			else
			{
				view.setVisibility(GONE);
			}
			addView(view, promotionPl);
		}
	}

	public void setTipTv(String text)
	{
		// The null check covers calls made before the tip view exists.
		if(mTipTv != null)
		{
			mTipTv.setText(text);
		}
	}

	public void setTipTv(int resId)
	{
		if(mTipTv != null)
		{
			mTipTv.setText(resId);
		}
	}

	public void setPhoneNum(String phone)
	{
		// Relies on initView having run, which both constructors ensure.
		mPhoneNumET.setText(phone);
	}

	// 表示是否时再次请求验证码
	private boolean mAgain = true;
	private Drawable mEnterBg_0,mEnterBg_1;

	/**
	 * 获取验证码
	 */
	private void requestVerifyCode(final String phoneNum, String areaCode)
	{
		// Shows the requesting label at once; the callback later replaces it with the countdown or
		// the reget label, or leaves it to the registered dialog.
		Utils.hideSoftInput(getContext(), getApplicationWindowToken());
		mGetCodeBtn.setText(R.string.resetloginpswpage_requesting);
		final RequestCallback callback = new RequestCallback()
		{
			@Override
			public void callback(Object extra)
			{
				onVerifyCodeResult((VerifyCodeInfo) extra);
			}

			public void onVerifyCodeResult(VerifyCodeInfo info)
			{
				// Starts as the generic failure text and is overwritten by each branch before the
				// toast.
				String tipStr = ChangeLanguageHelper.getString(R.string.resetloginpswpage_get_fail);
				if(info != null)
				{
					switch(info.mCode)
					{
						// Success starts the 60 second countdown, unless onClose has already
						// cleared the timer, so a late reply does not tick on a closed page.
						case 0:
							tipStr = ChangeLanguageHelper.getString(R.string.resetloginpswpage_succuess_send);
							if(mCountDownTimer != null)
							{
								mCountDownTimer.start();
							}
							TongJi.godpolicy.trackClickById(R.string.注册_注册页_验证码_获取验证码_获取成功,mHostContext);
							break;
						// This code opens the already-registered dialog. The early return skips
						// the toast and leaves mAgain false until the dialog's confirm callback
						// resets it.
						case 55033:
							showRegisteredDialog();
							return;
						// Any other server code shows the server's own notice and lets the button
						// be tapped again.
						default:
							tipStr = info.mNotice;
							mGetCodeBtn.setText(R.string.resetloginpswpage_reget);
							mAgain = true;
							break;
					}
				}
				else
				{
					// A null reply is treated as a network error and also lets the button be
					// tapped again.
					tipStr = ChangeLanguageHelper.getString(R.string.resetloginpswpage_net_error);
					mGetCodeBtn.setText(R.string.resetloginpswpage_reget);
					mAgain = true;
				}
				ToastUtils.showToast(getContext(), tipStr);
			}
		};
		// The request type is bind_mobile in bind mode and register otherwise. Only bind mode
		// sends a user id, taken from mTokenInfo when it is set and from Configure otherwise. The
		// main-looper handler goes along with the callback.
		VerifyCodeHelper.getVerifyCode(areaCode, phoneNum,mWithHead?"bind_mobile":"register",mWithHead?(mTokenInfo != null ? mTokenInfo.userId : Configure.getPocoUid()) : null,mHandler,callback);
	}

	/**
	 * 手机号码已经注册
	 */
	private void showRegisteredDialog()
	{
		// Captures a screen thumbnail for the dialog, as the other dialogs on this page do.
		Bitmap bmp = ScreenCutUtils.captureThumbnailEighth((Activity) getContext());
		String str = ChangeLanguageHelper.getString(R.string.registerloginpage_registered);
		// A non-empty tip, which here only the bind path sets, switches to the message variant
		// that also mentions logging out.
		if(mTipTv != null && mTipTv.getText().length() > 0)
		{
			str = ChangeLanguageHelper.getString(R.string.registerloginpage_registered_logout);
		}
		CustomDialog dialog = new CustomDialog(getContext(), bmp, str, ChangeLanguageHelper.getString(R.string.registerloginpage_cancel), ChangeLanguageHelper.getString(R.string.homeloginpage_login), new CustomDialog.Listener()
		{
			@Override
			public void onConfirm()
			{
				// Puts the get-code button back to its first label and state, so a new request can
				// be made.
				mGetCodeBtn.setText(R.string.resetloginpswpage_get);
				mAgain = true;
			}

			@Override
			public void onCancel()
			{
				// Logs out, reopens the home login page with a fresh background copy unless this
				// is the bind flow, then closes this page.
				Configure.logout(getContext());
				if(!mWithHead)
				{
					HomeLoginPage.show(MainActivity.getInstance(), mBgBmp != null ? mBgBmp.copy(Bitmap.Config.ARGB_8888,true):null,mOnLoginListener, false);
				}
				MainActivity.instance.closeOverlay(RegisterLoginPage.this);
			}
		});
		MainActivity.instance.showOverlay(dialog);
	}

	/**
	 * At most one loading dialog is kept; dismissLoading dismisses it and sets the field to null.
	 */
	protected LoadingDialog mLoadingDlg = null;
	//主线程回调
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * 验证验证码
	 */
	private void checkVerifyCode(final String phoneNum, final String code, String areaCode)
	{
		// Dismisses any earlier loading dialog first, so repeated confirms do not stack them.
		dismissLoading();
		mLoadingDlg = new LoadingDialog(getContext());
		mLoadingDlg.setMessage(ChangeLanguageHelper.getString(R.string.resetloginpswpage_wait));
		mLoadingDlg.show();

		RequestCallback callback = new RequestCallback()
		{
			@Override
			public void callback(Object extra)
			{
				onCheckResult((VerifyCodeInfo) extra);
			}

			public void onCheckResult(VerifyCodeInfo info)
			{
				// The loading dialog goes away on every result, before branching.
				dismissLoading();
				String tipStr;
				if(info != null)
				{
					switch(info.mCode)
					{
						case 0:
							//验证成功，这里进行页面跳转
							mVerifiedPhoneNum = phoneNum;
							mVerifiedCode = code;
							goToNextPage();
							return;
						default:
							tipStr = info.mNotice;
							break;
					}
				}
				else
				{
					// A null reply means the check failed on the network side.
					tipStr = ChangeLanguageHelper.getString(R.string.resetloginpswpage_check_fail_net_error);
				}
				ToastUtils.showToast(getContext(), tipStr);

			}
		};
		// Uses the same request type as the code request, chosen by mWithHead.
		VerifyCodeHelper.checkVerifyCode(areaCode, phoneNum, code,mWithHead?"bind_mobile":"register",mHandler,callback);
	}

	private void dismissLoading()
	{
		if(mLoadingDlg != null)
		{
			mLoadingDlg.dismiss();
			mLoadingDlg = null;
		}
	}

	/**
	 * 跳转到下一步
	 */
	private void goToNextPage()
	{
		// Each next page gets its own copy of the background, so this page's bitmap stays with
		// this page. The next page is shown before this overlay is closed.
		if(mWithHead)
		{
			//设置密码
			SetupPasswordPage setupPasswordPage = new SetupPasswordPage(getContext(), mBgBmp != null ? mBgBmp.copy(Bitmap.Config.ARGB_8888,true):null);
			// Bind flow passes the verified number, code, area code and token info on to set a
			// password.
			setupPasswordPage.setPhoneNumAndVerityCodeToken(mVerifiedPhoneNum, mVerifiedCode, mAreaCodeStr, mTokenInfo);
			setupPasswordPage.setBindCallback(mModifyPhoneNumListener);
			MainActivity.instance.showOverlayWithTag(setupPasswordPage,SetupPasswordPage.class.getSimpleName());
			MainActivity.instance.closeOverlay(this);
		}
		else
		{
			//注册页
			RegisterLoginInfoPage registerLoginInfoPage = new RegisterLoginInfoPage(getContext(), mBgBmp != null ? mBgBmp.copy(Bitmap.Config.ARGB_8888,true):null);
			// Register flow passes the same verified data plus the login listener.
			registerLoginInfoPage.setPhoneNumAndVerityCode(mVerifiedPhoneNum, mVerifiedCode, mAreaCodeStr);
			registerLoginInfoPage.setOnLoginListener(mOnLoginListener);
			MainActivity.instance.showOverlayWithTag(registerLoginInfoPage,RegisterLoginInfoPage.class.getSimpleName());
			MainActivity.instance.closeOverlay(this);
		}
	}

	public void setBindCallback(BindCallback bindCallback)
	{
		mModifyPhoneNumListener = bindCallback;
	}

	//验证码 倒计时处理
	private boolean mFinish = false;
	/**
	 * 60 second countdown ticking once a second. Each tick keeps mAgain false and shows the
	 * remaining whole seconds before the reget text, e.g. 45000 ms left gives 45. onClose cancels
	 * it and sets the field to null.
	 */
	private CountDownTimer mCountDownTimer = new CountDownTimer(60000, 1000)
	{
		@Override
		public void onTick(long millisUntilFinished)
		{
			mAgain = false;
			mGetCodeBtn.setText((millisUntilFinished / 1000) + ChangeLanguageHelper.getString(R.string.resetloginpswpage_second) + ChangeLanguageHelper.getString(R.string.resetloginpswpage_reget));
		}

		@Override
		public void onFinish()
		{
			// When the countdown ends, the button takes taps again and shows the reget label.
			mAgain = true;
			mGetCodeBtn.setEnabled(true);
			mGetCodeBtn.setText(R.string.resetloginpswpage_reget);
		}
	};

	@Override
	public boolean handleBack()
	{
		// Returns true while closing has to wait. On an animated page the first back press starts
		// a 500 ms slide down, and only when it ends does it set mFinish and call back again, so
		// the next call skips this branch.
		if(!mFinish && mAnimated)
		{
			TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
			animation.setDuration(500);
			animation.setAnimationListener(new SimpleAnimationListener()
			{
				@Override
				public void onAnimationEnd(Animation animation)
				{
					mFinish = true;
					MainActivity.instance.onBackPressed();
				}
			});
			startAnimation(animation);
		}
		else if(MissionHelper.waitingLogin && !mWithHead)
		{
			// While the mission hall waits for a login outside bind mode, a FAIL event is posted
			// and the real back call is delayed by 500 ms, with true returned for now.
			mFinish = false;
			EventBus.getDefault().post(MissionHallLoginEvent.FAIL);
			//延迟执行
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mFinish = true;
					MainActivity.instance.onBackPressed();
				}
			},500);
		}
		else
		{
			// In any other case the page may close at once.
			mFinish = true;
		}
		return !mFinish;
	}

	@Override
	public void onClose()
	{
		// Cancelling and clearing the timer stops ticks from updating a closed page and makes a
		// late code reply skip starting it.
		if(mCountDownTimer != null)
		{
			mCountDownTimer.cancel();
		}
		mCountDownTimer = null;
		// Pairs with onPageStart in initView under the same page name.
		ThirdStatistics.onPageEnd(mHostContext,"创建账号");
	}
}
