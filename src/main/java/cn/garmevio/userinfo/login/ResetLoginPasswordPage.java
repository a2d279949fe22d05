/*
 * Builds the forgotten-password overlay entirely in code and takes the user through two server
 * calls: first requesting a verification code for a phone number, then checking the code they
 * type. The area code starts at 86, the country picker page replaces it, and both requests send
 * that shared field. A get-code click clears canRequestCode, and only a failed send or the end of
 * the 60-second countdown started by a successful send sets it back to true. A successful check
 * saves the phone number and code, hands them with the area code and login listener to
 * ResetPasswordPage, and closes this page. Request callbacks check the closed flag set by onClose
 * and drop their result once the page is gone.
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
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.api.jane.login.VerifyCodeHelper;
import cn.garmevio.api.jane.login.entity.VerifyCodeInfo;
import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.api.jane.v1.RequestTask;
import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.util.UtilsIni;
import cn.garmevio.jane.common.widget.EditTextWithDel;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.PageActivity;
import cn.garmevio.pageframework.simplepage.SimpleRelativeLayoutPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.userinfo.areacode.ChooseCountryAreaCodePage;
import cn.garmevio.widget.CustomDialog;
import cn.garmevio.widget.LoadingDialog;

// 忘记登录密码页面
public class ResetLoginPasswordPage extends SimpleRelativeLayoutPage {

	// 标题条
	private RelativeLayout titleBar;
	// 后退按钮
	private ImageView backButton;

	// 用于添加其他组件的纵向布局，从上到下依次是国家地区、电话号码、验证码和确定按钮。
	private LinearLayout contentLayout;

	// 国家地区一行的RelativeLayout。
	private RelativeLayout countryRow;
	// 国家地区 标题
	private TextView countryLabel;
	// 标题的宽度
	private int labelWidth;
	// 国家地区 点击范围
	private RelativeLayout countryLayout;
	// 国家地区名称显示区
	private TextView countryNameText;
	// 国家地区右侧箭头
	private ImageView countryArrow;

	// 电话一行RelativeLayout。国家地区下边。
	private RelativeLayout phoneRow;
	// 电话前缀显示区域
	private RelativeLayout phonePrefixLayout;
	// 电话图标
	private ImageView phoneIcon;
	// 国家地区代码显示区域
	private TextView areaCodeText;
	// 电话输入框
	private EditTextWithDel phoneInput;
	// 电话输入框下边的下划线
	private ImageView phoneUnderline;

	// 验证码一行RelativeLayout。电话下边。
	private RelativeLayout codeRow;
	// 验证码图标显示区域
	private RelativeLayout codeIconLayout;
	// 验证码图标
	private ImageView codeIcon;
	// 验证码输入框
	private EditTextWithDel codeInput;
	// 获取验证码按钮左边的竖线
	private ImageView codeDivider;
	// 获取验证码 按钮
	private TextView getCodeButton;
	// 验证码输入框下边的下划线
	private ImageView codeUnderline;

	// 确定 按钮
	private TextView okButton;

	// 标题条高度
	private int headerHeight = UtilsIni.getRealPixel(74);

	// 页面上下文
	private Context pageContext;
	// 页面背景
	private Bitmap backgroundBitmap;
	// 登录监听
	private OnLoginListener loginListener;

	// 国家地区页面
	private ChooseCountryAreaCodePage countryAreaCodePage;
	// 国家区号，默认中国86
	private String areaCode = "86";

	// 主线程 Handler，请求结果在主线程回调
	private Handler handler = new Handler(Looper.getMainLooper());
	// 请求任务
	private RequestTask requestTask;
	// 页面是否已关闭
	private boolean closed = false;

	// 点击按钮改变透明度按钮的按下抬起效果监听。
	private OnTouchListener alphaTouchListener = new OnTouchListener() {
		// On press, dims the back button, country row or get-code button to half opacity; on
		// release, restores full opacity. Returning false leaves the event unconsumed, so the
		// click listener on the same view still fires.
		@Override
		public boolean onTouch (View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (view == backButton) {
					backButton.setAlpha(0.5F);
				} else if (view == countryLayout) {
					countryLayout.setAlpha(0.5F);
				} else if (view == getCodeButton) {
					getCodeButton.setAlpha(0.5F);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (view == backButton) {
					backButton.setAlpha(1F);
				} else if (view == countryLayout) {
					countryLayout.setAlpha(1F);
				} else if (view == getCodeButton) {
					getCodeButton.setAlpha(1F);
				}
			}
			return false;
		}
	};

	// 点击监听
	private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
		// Routes clicks from the back button, country row, OK button and get-code button. The OK
		// and get-code branches each check the phone input again rather than relying on the OK
		// button's enabled state.
		@Override
		public void onDebouncedClick (View view) {
			if (view == backButton) {
				hideKeyboard();
				// 返回
				MainActivity.instance.onBackPressed();
			} else if (view == countryLayout) {
				// 选择地区
				countryAreaCodePage = new ChooseCountryAreaCodePage(getContext(), backgroundBitmap);
				// A new picker page is built on every click and given countryAreaCodeListener,
				// which writes the chosen country name and code back into this page.
				countryAreaCodePage.setCountryAreaCodeListener(countryAreaCodeListener);

				hideKeyboard();
				MainActivity.instance.showOverlay(countryAreaCodePage);
			} else if (view == okButton) {
				// 确定按钮
				Utils.hideSoftInput(getContext(), getApplicationWindowToken());

				// Spaces are stripped after trimming, so input typed as 138 0013 8000 is sent as
				// 13800138000. Text made only of spaces becomes empty here, even though the text
				// watchers counted it as non-empty.
				String phoneNumber = phoneInput.getText().toString().trim();
				phoneNumber = phoneNumber.replace(" ", "");

				// 判断电话号码是否为空。
				if (phoneNumber.length() == 0) {
					// On this path the empty-phone dialog gets a screen capture from
					// ScreenCutUtils as its bitmap, whereas the get-code path below passes a copy
					// of the page background.
					Bitmap bitmap = ScreenCutUtils.captureThumbnailEighth((Activity) getContext());
					CustomDialog dialog = new CustomDialog(getContext(), bitmap,
							ChangeLanguageHelper.getString(R.string.homeloginpage_input_mobile_number_), null,
							ChangeLanguageHelper.getString(R.string.homeloginpage_ok), null);
					MainActivity.instance.showOverlay(dialog);
				} else {
					// 手机号不为空，继续判断验证码。
					String verifyCode = codeInput.getText().toString();
					// Only emptiness is checked here; any other judgement of the code is left to
					// checkVerifyCode.
					if (verifyCode.length() == 0) {
						ToastUtils.showToast(getContext(), ChangeLanguageHelper.getString(R.string.resetloginpswpage_please_input_verification_code));
					} else {
						// 验证码和电话号码都不为空。提交验证。
						submitVerifyCode(phoneNumber, verifyCode, areaCode);
					}
				}

			} else if (view == getCodeButton) {
				// 获取验证码
				hideKeyboard();
				// canRequestCode is false while a send is pending and for the whole countdown, so
				// a click in that window only hides the keyboard.
				if (canRequestCode) {
					// 可以获取验证码时检查电话号码
					String phoneNumber = phoneInput.getText().toString().trim();
					phoneNumber = phoneNumber.replace(" ", "");
					// 判断电话号码是否为空。
					if (phoneNumber.length() == 0) {
						CustomDialog dialog = null;
						// The dialog gets its own copy of the background, so it never holds the
						// bitmap that onClose recycles. With no background, the dialog gets null.
						if (null != backgroundBitmap) {
							dialog = new CustomDialog(getContext(), backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true), ChangeLanguageHelper.getString(R.string.homeloginpage_input_mobile_number_), null, ChangeLanguageHelper.getString(R.string.homeloginpage_ok), null);
						} else {
							dialog = new CustomDialog(getContext(), null, ChangeLanguageHelper.getString(R.string.homeloginpage_input_mobile_number_), null, ChangeLanguageHelper.getString(R.string.homeloginpage_ok), null);
						}
						MainActivity.instance.showOverlay(dialog);
					} else {
						// 手机号不为空。发送验证码
						canRequestCode = false;
						getCodeButton.setFocusable(false);
						sendVerifyCode(phoneNumber, areaCode);
					}
				}
			}
		}
	};

	// 地区代码选择监听
	private ChooseCountryAreaCodePage.OnCountryAreaCodeListener countryAreaCodeListener = new ChooseCountryAreaCodePage.OnCountryAreaCodeListener() {
		// Stores the picked code in the areaCode field, which later get-code and OK clicks send,
		// and shows it as the phone prefix. For example, a selected code of 1 makes the prefix
		// read +1.
		@Override
		public void onCountryAreaCodeSelected (String countryName, String selectCountryAreaCode) {
			// 国家地区名称
			countryNameText.setText(countryName);
			areaCode = selectCountryAreaCode;
			// 号码前缀区号。
			areaCodeText.setText("+" + areaCode);
		}
	};

	// 请求发送验证码
	private void sendVerifyCode (final String phoneNumber, final String areaCode) {
		// Hides the keyboard and switches the button label to the requesting text. That label
		// stays until the result callback replaces it or the countdown starts ticking.
		Utils.hideSoftInput(getContext(), getApplicationWindowToken());

		getCodeButton.setText(R.string.resetloginpswpage_requesting);
		// Passes the same find purpose string that submitVerifyCode sends with its check, so the
		// two calls use one value.
		VerifyCodeHelper.getVerifyCode(areaCode, phoneNumber, "find", handler, new RequestCallback() {
			@Override
			public void callback (Object data) {
				onSendResult((VerifyCodeInfo) data);
			}

			// 请求回调
			public void onSendResult (VerifyCodeInfo info) {
				// Code 0 starts the countdown and shows the success toast. Code 10101 shows a
				// re-enter dialog instead of a toast. Any other code shows the server's mNotice,
				// and a null info is treated as a network error. Each failure path restores the
				// reget label and sets canRequestCode back to true.
				requestTask = null;
				// After onClose the countdown has been cancelled and set to null, so the result is
				// dropped without touching views or showing a toast.
				if (closed) {
					return;
				}
				String notice = ChangeLanguageHelper.getString(R.string.resetloginpswpage_get_fail);
				if (info != null) {
					switch (info.mCode) {
						case 0:  // 发送验证码成功
							notice = ChangeLanguageHelper.getString(R.string.resetloginpswpage_succuess_send);
							// The null check matters because onClose sets countDownTimer to null.
							// Once started, the timer's ticks overwrite the requesting label with
							// the seconds left.
							if (countDownTimer != null) {
								countDownTimer.start();
							}
							break;
						case 10101: // 提示重新输入
							CustomDialog dialog = null;
							if (null != backgroundBitmap) {
								dialog = new CustomDialog(getContext(), backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true), ChangeLanguageHelper.getString(R.string.resetloginpswpage_enter_again), null, ChangeLanguageHelper.getString(R.string.homeloginpage_ok), null);
							} else {
								dialog = new CustomDialog(getContext(), null, ChangeLanguageHelper.getString(R.string.resetloginpswpage_enter_again), null, ChangeLanguageHelper.getString(R.string.homeloginpage_ok), null);
							}
							MainActivity.instance.showOverlay(dialog);
							getCodeButton.setText(R.string.resetloginpswpage_reget);
							canRequestCode = true;
							// Returning here skips the shared toast at the end, so this case shows
							// only the dialog and leaves the button free for another request.
							return;
						default:
							notice = info.mNotice;
							getCodeButton.setText(R.string.resetloginpswpage_reget);
							canRequestCode = true;
							break;
					}
				} else {
					notice = ChangeLanguageHelper.getString(R.string.resetloginpswpage_net_error);
					getCodeButton.setText(R.string.resetloginpswpage_reget);
					canRequestCode = true;
				}
				// 提示Toast
				ToastUtils.showToast(getContext(), notice);
			}
		});

	}

	// 提交验证码验证
	private void submitVerifyCode (final String phoneNumber, final String verifyCode, final String areaCode) {
		// Any loading dialog left from an earlier submit is dismissed first, so loadingDialog
		// refers to at most one dialog.
		dismissLoadingDialog();
		loadingDialog = new LoadingDialog(getContext());
		loadingDialog.setMessage(ChangeLanguageHelper.getString(R.string.resetloginpswpage_wait));
		loadingDialog.show();

		VerifyCodeHelper.checkVerifyCode(areaCode, phoneNumber, verifyCode, "find", handler, new RequestCallback() {
			@Override
			public void callback (Object data) {
				onCheckResult((VerifyCodeInfo) data);
			}

			// The loading dialog is dismissed before the closed check, so it never outlives the
			// page. Code 0 saves the inputs and moves on without a toast. Any other code shows the
			// server's mNotice, and a null info shows the network-error text.
			public void onCheckResult (VerifyCodeInfo info) {
				dismissLoadingDialog();
				if (closed) {
					return;
				}
				String notice = ChangeLanguageHelper.getString(R.string.resetloginpswpage_check_fail);
				if (info != null) {
					switch (info.mCode) {
						case 0:
							// The fields are written before openResetPasswordPage runs because
							// that method reads them rather than taking parameters.
							ResetLoginPasswordPage.this.phoneNumber = phoneNumber;
							ResetLoginPasswordPage.this.verifyCode = verifyCode;
							// 验证通过，跳转
							openResetPasswordPage();
							return;
						default:
							notice = info.mNotice;
							break;
					}
				} else {
					notice = ChangeLanguageHelper.getString(R.string.resetloginpswpage_check_fail_net_error);
				}
				// 提示Toast
				ToastUtils.showToast(getContext(), notice);
			}
		});
	}

	// 加载对话框
	private LoadingDialog loadingDialog;

	// 关闭 Dialog 结束loading动画
	private void dismissLoadingDialog () {
		// Setting the reference to null makes a second call do nothing. submitVerifyCode and
		// onCheckResult both call this unconditionally.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	// 验证码校验成功，跳转重置密码页面。
	private void openResetPasswordPage () {
		// The next page gets its own copy of the background, because this page's bitmap is
		// recycled in onClose. It gets null when there is no background.
		ResetPasswordPage resetPasswordPage = new ResetPasswordPage(getContext(), null != backgroundBitmap ? backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true) : null);
		// 设置电话号码和验证码到下一页。
		resetPasswordPage.setPhoneNumAndVerityCode(phoneNumber, verifyCode, areaCode);
		// 设置监听
		resetPasswordPage.setOnLoginListener(loginListener);
		// The new page is shown before this one is closed. It receives the phone number and code
		// saved by onCheckResult and the current value of the areaCode field.
		MainActivity.instance.showOverlay(resetPasswordPage);

		// 关闭当前页面
		MainActivity.instance.closeOverlay(this);
	}

	// 临时保存电话号码
	private String phoneNumber;
	// 临时保存验证码;
	private String verifyCode;

	// 控制再次获取验证码显示。true可以获取验证码；false 不能获取
	private boolean canRequestCode = true;

	// 60秒倒计时，每秒1次回调
	private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
		// Each tick keeps canRequestCode false and shows whole seconds left followed by the
		// seconds and reget strings. For example, 59400 ms remaining divides down to 59.
		@Override
		public void onTick (long millisUntilFinished) {
			canRequestCode = false;
			getCodeButton.setText(millisUntilFinished / 1000 + ChangeLanguageHelper.getString(R.string.resetloginpswpage_second) + ChangeLanguageHelper.getString(R.string.resetloginpswpage_reget));
		}

		// When the countdown ends, the flag is set back to true and the button shows the plain
		// reget label again, so the next click can request a new code.
		@Override
		public void onFinish () {
			canRequestCode = true;
			getCodeButton.setEnabled(true);
			getCodeButton.setText(R.string.resetloginpswpage_reget);
		}
	};

	/**
	 * Does nothing and returns false. The on-screen back button goes through
	 * MainActivity.instance.onBackPressed directly instead.
	 */
	@Override
	public boolean handleBack () {
		return false;
	}

	// 创建页面并显示
	public static void show (PageActivity activity, Bitmap bitmap, OnLoginListener listener) {
		// Builds the page on the given activity, attaches the listener that is later handed to
		// ResetPasswordPage, and shows the page as an overlay.
		ResetLoginPasswordPage page = new ResetLoginPasswordPage(activity, bitmap);
		page.setOnLoginListener(listener);
		activity.showOverlay(page);
	}

	// 初始化方法
	public ResetLoginPasswordPage (Context context, Bitmap bitmap) {
		super(context);

		// A null bitmap falls back to Utils.loadDefaultBackground. Whichever bitmap is kept
		// becomes backgroundBitmap, which onClose recycles, so a bitmap passed in here is recycled
		// when the page closes.
		if (bitmap == null) {
			// 页面背景
			backgroundBitmap = Utils.loadDefaultBackground(getContext());
		} else {
			backgroundBitmap = bitmap;
		}
		// Views are built only after backgroundBitmap is set, because initViews applies it as the
		// page background.
		initViews(context);
	}

	/**
	 * Views get small literal ids. A RelativeLayout resolves rules such as RIGHT_OF and LEFT_OF
	 * among the children of that same layout, so each row resolves the repeated ids 1001 and 1002
	 * separately.
	 */
	@SuppressLint("ResourceType")
	public void initViews (Context context) {

		// 页面内容区域
		pageContext = context;

		// Skipped when no background could be loaded, which leaves the view's own default
		// background in place.
		if (backgroundBitmap != null) {
			setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
		}

		// 页面打开统计
		ThirdStatistics.onPageStart(pageContext, "忘记密码");

		//// 顶部标题条背景
		LayoutParams titleLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
		titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleBar = new RelativeLayout(getContext());
		// contentLayout's BELOW rule refers to id 1, which places the whole form under the title
		// bar.
		titleBar.setId(1);
		addView(titleBar, titleLayoutParams);

		// 后退按钮
		backButton = new ImageView(getContext());
		backButton.setImageResource(R.drawable.home_login_page_back_normal);
		LayoutParams backButtonLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		backButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		backButtonLayoutParams.leftMargin = ShareData.scalePixel(10);
		backButton.setLayoutParams(backButtonLayoutParams);
		backButton.setOnClickListener(clickListener);

		backButton.setOnTouchListener(alphaTouchListener);
		titleBar.addView(backButton);

		// 一个布局，用于添加其他的布局。
		LayoutParams contentLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		contentLayoutParams.leftMargin = UtilsIni.getScaledPixel(20 + 51);
		contentLayoutParams.rightMargin = UtilsIni.getScaledPixel(20 + 51);
		contentLayoutParams.addRule(RelativeLayout.BELOW, 1);
		contentLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		contentLayoutParams.topMargin = UtilsIni.getScaledPixel(55 + 56);
		contentLayout = new LinearLayout(getContext());
		contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		addView(contentLayout, contentLayoutParams);

		// 国家地区一行的布局
		LinearLayout.LayoutParams countryRowLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UtilsIni.getScaledPixel(90 + 10));
		countryRow = new RelativeLayout(getContext());
		contentLayout.addView(countryRow, countryRowLayoutParams);

		// 国家及地区标题
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
		countryLabel = new TextView(getContext());
		countryRow.addView(countryLabel, titleParams);
		countryLabel.setText(R.string.homeloginpage_country_region);
		countryLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5F);
		countryLabel.setTextColor(Color.WHITE);
		// Id 1001 lets countryLayout sit RIGHT_OF this label within countryRow. In codeRow, the
		// same id belongs to getCodeButton.
		countryLabel.setId(1001);
		// This measured width of the Chinese label text is reused as the width of the phone and
		// code prefix areas. That way the phone and code inputs start near the column where the
		// country name begins.
		labelWidth = Utils.measureTextWidth(countryLabel, "国家/地区");

		// 地区代码和名称的点击范围，当前选中地区
		LayoutParams countryLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		countryLayoutParams.addRule(RelativeLayout.RIGHT_OF, 1001);
		countryLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// The country name's left margin is 60 scaled units in Chinese and 58 otherwise. The phone
		// and code inputs below always use 60.
		if (ChangeLanguageHelper.isChinese()) {
			countryLayoutParams.leftMargin = UtilsIni.getScaledPixel(20 + 40);
		} else {
			countryLayoutParams.leftMargin = UtilsIni.getScaledPixel(20 + 38);
		}
		countryLayout = new RelativeLayout(getContext());
		countryRow.addView(countryLayout, countryLayoutParams);
		// Id 1002 only has meaning inside countryRow. phoneRow and codeRow each reuse 1002 for one
		// of their own children.
		countryLayout.setId(1002);
		countryLayout.setOnClickListener(clickListener);
		countryLayout.setOnTouchListener(alphaTouchListener);

		// 国家/地区名称，左居中
		LayoutParams countryNameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		countryNameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		countryNameParams.addRule(RelativeLayout.CENTER_VERTICAL);
		countryNameText = new TextView(getContext());
		countryLayout.addView(countryNameText, countryNameParams);
		// The default name matches the initial areaCode of 86 until the picker replaces both.
		if (ChangeLanguageHelper.isChinese()) {
			countryNameText.setText("中国");
		} else {
			countryNameText.setText("CHINA");
		}
		countryNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5F);
		countryNameText.setSingleLine();
		countryNameText.setTextColor(Color.WHITE);

		// 地区代码和名称的点击范围向右的箭头
		LayoutParams countryArrowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		countryArrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		countryArrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
		countryArrowParams.rightMargin = UtilsIni.getScaledPixel(10);
		countryArrow = new ImageView(getContext());
		countryLayout.addView(countryArrow, countryArrowParams);
		countryArrow.setBackgroundResource(R.drawable.home_login_page_choose_country_arrow);

		// 地区或国家分割线
		LayoutParams bottomLineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		bottomLineParams.addRule(ALIGN_PARENT_BOTTOM);
		View segmentationLine = new View(getContext());
		countryRow.addView(segmentationLine, bottomLineParams);
		segmentationLine.setBackgroundResource(R.drawable.login_edit_bottom_line);

		// 电话输入框布局
		LinearLayout.LayoutParams phoneRowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UtilsIni.getScaledPixel(90));
		phoneRow = new RelativeLayout(getContext());
		contentLayout.addView(phoneRow, phoneRowLayoutParams);

		/** 电话号码前边的 */
		LayoutParams phoneIconAreaParams = new LayoutParams(labelWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		phonePrefixLayout = new RelativeLayout(getContext());
		phoneRow.addView(phonePrefixLayout, phoneIconAreaParams);
		// phoneInput's RIGHT_OF 1002 rule resolves to this prefix area, because it is the only
		// child with id 1002 inside phoneRow.
		phonePrefixLayout.setId(1002);

		// 电话图标
		LayoutParams phoneIconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		phoneIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		phoneIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		phoneIcon = new ImageView(getContext());
		phoneIcon.setScaleType(ScaleType.CENTER_INSIDE);
		phoneIcon.setImageResource(R.drawable.home_login_page_user_phone);
		phonePrefixLayout.addView(phoneIcon, phoneIconParams);
		phoneIcon.setId(1000);

		// 国家区号
		LayoutParams codeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		codeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		codeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		areaCodeText = new TextView(getContext());
		phonePrefixLayout.addView(areaCodeText, codeParams);
		areaCodeText.setText("+" + areaCode);
		areaCodeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5F);
		areaCodeText.setTextColor(Color.WHITE);

		/** 电话号码输入框 */
		LayoutParams centerTelParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		centerTelParams.leftMargin = UtilsIni.getScaledPixel(20 + 40);
		centerTelParams.addRule(RelativeLayout.RIGHT_OF, 1002);
		phoneInput = new EditTextWithDel(getContext(), -1, R.drawable.home_login_page_edit_delete);
		phoneInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		phoneInput.setBackgroundColor(Color.TRANSPARENT);
		phoneInput.setPadding(0, 0, UtilsIni.getScaledPixel(5), 0);
		phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5F);
		phoneInput.setTextColor(getContext().getResources().getColor(android.R.color.white));
		phoneInput.setHintTextColor(0x7fffffff);
		phoneInput.setHint(R.string.homeloginpage_input_mobile_number);
		phoneInput.setSingleLine();
		phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		phoneInput.setCursorDrawable(R.drawable.color_cursor);
		phoneRow.addView(phoneInput, centerTelParams);
		// Clears the field's compound drawables when it loses focus and calls setDrawable when it
		// gains focus, so the drawables change with focus.
		phoneInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange (View v, boolean hasFocus) {
				if (!hasFocus) {
					if (v instanceof EditTextWithDel) {
						((EditTextWithDel) v).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					}
				} else {
					if (v instanceof EditTextWithDel) {
						((EditTextWithDel) v).setDrawable();
					}
				}
			}
		});

		// 输入变化时，根据电话号码和验证码是否为空更新确定按钮状态
		phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged (CharSequence s, int start, int count, int after) {
			}

			// Both onTextChanged and afterTextChanged apply one rule. The OK button is enabled
			// with the normal and hover selector only when the phone text and code text are both
			// non-empty. Otherwise it is disabled with the hover drawable in both slots. The null
			// checks cover any change fired before okButton and codeInput exist.
			@Override
			public void onTextChanged (CharSequence s, int start, int before, int count) {
				if (okButton != null && codeInput != null) {
					// Raw length is used here, so a phone field holding only spaces counts as
					// filled; the click handler catches that case.
					if (s.toString().length() > 0 && codeInput.getText().toString().length() > 0) {
						okButton.setEnabled(true);
						//改变背景
						okButton.setBackgroundDrawable(UtilsIni.createSelector(getContext(), normalBtnDrawable, hoverBtnDrawable));
					} else {
						//改变背景
						okButton.setEnabled(false);
						okButton.setBackgroundDrawable(UtilsIni.createSelector(getContext(), hoverBtnDrawable, hoverBtnDrawable));
					}
				}
			}

			@Override
			public void afterTextChanged (Editable s) {
				Log.d("LoginPage", "centerTelInput.afterTextChanged");
				if (okButton != null && codeInput != null) {
					if (s.toString().length() > 0 && codeInput.getText().toString().length() > 0) {
						okButton.setEnabled(true);
						//改变背景
						okButton.setBackgroundDrawable(UtilsIni.createSelector(getContext(), normalBtnDrawable, hoverBtnDrawable));
					} else {
						//改变背景
						okButton.setEnabled(false);
						okButton.setBackgroundDrawable(UtilsIni.createSelector(getContext(), hoverBtnDrawable, hoverBtnDrawable));
					}
				}
			}
		});

		//电话输入框入底部的直线
		LayoutParams segmentationLineLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		segmentationLineLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
		phoneUnderline = new ImageView(getContext());
		phoneUnderline.setScaleType(ScaleType.FIT_XY);
		phoneUnderline.setImageResource(R.drawable.login_edit_bottom_line);
		phoneRow.addView(phoneUnderline, segmentationLineLayoutParams);

		// 验证码输入框布局
		LinearLayout.LayoutParams codeRowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UtilsIni.getScaledPixel(90 + 10));
		codeRowLayoutParams.bottomMargin = UtilsIni.getScaledPixel(50 + 10);
		codeRow = new RelativeLayout(getContext());
		contentLayout.addView(codeRow, codeRowLayoutParams);

		/*** 验证码前边的图标区 */
		LayoutParams codeIconAreaParams = new LayoutParams(labelWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		codeIconLayout = new RelativeLayout(getContext());
		codeRow.addView(codeIconLayout, codeIconAreaParams);
		// Id 1003 is the anchor for codeInput's RIGHT_OF rule in this row.
		codeIconLayout.setId(1003);

		// 验证码图标
		LinearLayout.LayoutParams codeIconParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		codeIcon = new ImageView(getContext());
		codeIcon.setScaleType(ScaleType.CENTER_INSIDE);
		codeIcon.setImageResource(R.drawable.home_login_page_identifying_code);
		codeIconLayout.addView(codeIcon, codeIconParams);

		/*** 验证码输入框 */
		LayoutParams codeParams2 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		codeParams2.addRule(RelativeLayout.RIGHT_OF, 1003);
		codeParams2.leftMargin = UtilsIni.getScaledPixel(20 + 40);
		// Within codeRow, LEFT_OF 1002 refers to codeDivider, so the input stretches between the
		// icon area and the divider.
		codeParams2.addRule(RelativeLayout.LEFT_OF, 1002);
		codeInput = new EditTextWithDel(getContext(), -1, -1);
		codeInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		codeInput.setBackgroundColor(Color.TRANSPARENT);
		codeInput.setPadding(0, 0, UtilsIni.getScaledPixel(5), 0);
		codeInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5F);
		codeInput.setTextColor(getContext().getResources().getColor(android.R.color.white));
		codeInput.setHintTextColor(0x7fffffff);
		codeInput.setHint(R.string.resetloginpswpage_verification_code);
		codeInput.setSingleLine();
		// The value 6 passed to setMaxLengthLimit applies only to this field. The OK click accepts
		// any non-empty code.
		codeInput.setMaxLengthLimit(6);
		codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		codeInput.setCursorDrawable(R.drawable.color_cursor);
		codeRow.addView(codeInput, codeParams2);
		codeInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange (View v, boolean hasFocus) {
				if (!hasFocus) {
					if (v instanceof EditTextWithDel) {
						((EditTextWithDel) v).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					}
				} else {
					if (v instanceof EditTextWithDel) {
						((EditTextWithDel) v).setDrawable();
					}
				}
			}
		});

		// 输入变化时，根据电话号码和验证码是否为空更新确定按钮状态
		codeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged (CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged (CharSequence s, int start, int before, int count) {
				if (okButton != null && phoneInput != null) {
					if (phoneInput.getText().toString().length() > 0 && s.toString().length() > 0) {
						okButton.setEnabled(true);
						//改变背景
						okButton.setBackgroundDrawable(UtilsIni.createSelector(getContext(), normalBtnDrawable, hoverBtnDrawable));
					} else {
						//改变背景
						okButton.setEnabled(false);
						okButton.setBackgroundDrawable(UtilsIni.createSelector(getContext(), hoverBtnDrawable, hoverBtnDrawable));
					}
				}
			}

			@Override
			public void afterTextChanged (Editable s) {
				if (okButton != null && phoneInput != null) {
					if (phoneInput.getText().toString().length() > 0 && s.toString().length() > 0) {
						okButton.setEnabled(true);
						//改变背景
						okButton.setBackgroundDrawable(UtilsIni.createSelector(getContext(), normalBtnDrawable, hoverBtnDrawable));
					} else {
						//改变背景
						okButton.setEnabled(false);
						okButton.setBackgroundDrawable(UtilsIni.createSelector(getContext(), hoverBtnDrawable, hoverBtnDrawable));
					}
				}
			}
		});

		// 获取验证码按钮的分割线
		LayoutParams codeDividerParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// LEFT_OF 1001 refers to getCodeButton in this row, which places the divider just left of
		// the button with a 17-unit gap.
		codeDividerParams.addRule(RelativeLayout.LEFT_OF, 1001);
		codeDividerParams.addRule(RelativeLayout.CENTER_VERTICAL);
		codeDividerParams.rightMargin = UtilsIni.getScaledPixel(17);
		codeDivider = new ImageView(getContext());
		codeDivider.setScaleType(ScaleType.CENTER_INSIDE);
		codeDivider.setImageResource(R.drawable.home_login_page_vertical_line);
		codeDivider.setId(1002);
		codeRow.addView(codeDivider, codeDividerParams);

		// 获取验证码按钮
		getCodeButton = new TextView(getContext());
		getCodeButton.setGravity(Gravity.CENTER);
		getCodeButton.setTextColor(Color.rgb(0xff, 0xff, 0xff));
		getCodeButton.setText(R.string.resetloginpswpage_get);
		getCodeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		getCodeButton.setId(1001);
		getCodeButton.setOnClickListener(clickListener);
		getCodeButton.setOnTouchListener(alphaTouchListener);
		// The button width is fixed once, from the measured width of the Chinese get-code text. It
		// does not change later when the requesting, countdown or reget labels are set.
		LayoutParams registCodeParams = new LayoutParams(Utils.measureTextWidth(getCodeButton, "获取验证码"), ViewGroup.LayoutParams.WRAP_CONTENT);
		registCodeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		registCodeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		codeRow.addView(getCodeButton, registCodeParams);

		//验证码输入框入底部的直线
		LayoutParams segmentationCodeLineLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		segmentationCodeLineLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
		codeUnderline = new ImageView(getContext());
		codeUnderline.setScaleType(ScaleType.FIT_XY);
		codeUnderline.setImageResource(R.drawable.login_edit_bottom_line);
		codeRow.addView(codeUnderline, segmentationCodeLineLayoutParams);

		//// 确定按钮
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 确定按钮
		okButton = new TextView(getContext());
		okButton.setGravity(Gravity.CENTER);
		okButton.setText(R.string.homeloginpage_ok);
		okButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
		okButton.setTextColor(0xfff5808e);
		// The button starts disabled, and only the text watchers enable it. The selector set here
		// has the same arguments the watchers use for the enabled state.
		okButton.setEnabled(false);
		// Both drawables must be loaded here, before any text change, because the watchers read
		// them.
		normalBtnDrawable = getContext().getResources().getDrawable(R.drawable.login_btn_bg);
		hoverBtnDrawable = getContext().getResources().getDrawable(R.drawable.login_btn_bg_hover);
		okButton.setBackgroundDrawable(UtilsIni.createSelector(getContext(), normalBtnDrawable, hoverBtnDrawable));
		okButton.setOnClickListener(clickListener);
		contentLayout.addView(okButton, linearLayoutParams);

	}

	// 设置登录监听，方便回传返回
	public void setOnLoginListener (OnLoginListener listener) {
		// The listener is only stored here and forwarded to ResetPasswordPage in
		// openResetPasswordPage.
		loginListener = listener;
	}

	/**
	 * Normal and hover drawables that initViews and the text watchers pass to
	 * UtilsIni.createSelector. Passing hover for both arguments gives the disabled look.
	 */
	private Drawable normalBtnDrawable;
	private Drawable hoverBtnDrawable;

	/**
	 * Hides the soft keyboard for this view's window token. It is used by the back, country and
	 * get-code clicks; the OK click and sendVerifyCode call Utils.hideSoftInput instead.
	 */
	private void hideKeyboard () {
		InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
	}

	@Override
	public void onClose () {
		// Setting closed first makes any request callback that arrives afterwards return early.
		closed = true;
		if (requestTask != null) {
			requestTask.stopTask();
		}
		requestTask = null;

		// The timer is cancelled and set to null so a running countdown stops updating the button.
		// onSendResult's null check then skips starting it.
		if (null != countDownTimer) {
			countDownTimer.cancel();
		}
		countDownTimer = null;
		// The isRecycled check, together with setting the field to null, keeps a second onClose
		// from recycling the bitmap twice. Dialogs and the next page were given copies of it.
		if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		// 页面关闭统计
		ThirdStatistics.onPageEnd(pageContext, "忘记密码");
	}
}
