/*
 * Full-screen login dialog that hosts a LoginFrameBg form and, like the bind dialog, slides it in
 * from above after a 200 ms delay and off the bottom on exit. The form reports back through
 * LoginFrameListener. onLogin shows a spinner and calls PocoWI.login with a LoginResultCallback,
 * storing the account and password in fields. onRegister replaces this dialog with a
 * RegisterDialogBg, and useOtherAccount reports the share type to the login-ok listener and
 * cancels.
 */
package cn.garmevio.shareUI;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.R;
import cn.garmevio.shareConfig.PocoWI;
import cn.garmevio.shareWeibo.Share;
import cn.garmevio.jane.common.util.UtilsIni;

public class LoginDialogBg extends Dialog {

	Context context = null;
	private RelativeLayout rootLayout = null;
	private EditText accountInput = null;
	private RelativeLayout.LayoutParams layoutParams = null;
	ImageView backButton = null;
	/**
	 * This is initialized before the constructor body runs, so it already exists when
	 * initBackButton attaches it.
	 */
	private View.OnClickListener backClickListener = new LoginBackClickListener(this);

	Share.ShareListener shareListener = null;

	protected LoginFrameBg frame;
	protected LoginDialogBg$OnLoginOkListener loginOkListener = null;
	protected String account;
	protected String password;
	protected String extraText;
	protected ProgressDialog progressDialog = null;
	private String logTag = "Share";

	public LoginDialogBg(Context context, int theme, Share.ShareListener shareListener) {
		super(context, theme);
		this.context = context;
		this.shareListener = shareListener;
		initLayout();
	}

	private void initLayout() {
		int w = UtilsIni.getScreenW();
		int h = UtilsIni.getScreenH();

		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(w, h);
		rootLayout = new RelativeLayout(context);
		rootLayout.setBackgroundResource(R.drawable.shareview_bg);

		setContentView(rootLayout, rootParams);
		setupFrame();
		initBackButton();
	}

	private void initBackButton() {
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.bottomMargin = UtilsIni.getRealPixel(150);

		backButton = new ImageView(context);
		backButton.setImageResource(R.drawable.choosepreviewbackbuttonimage);
		backButton.setOnClickListener(backClickListener);
		// setOnClickListener makes a view clickable, so this call must come after it for the
		// button to start out not clickable.
		backButton.setClickable(false);
		rootLayout.addView(backButton, layoutParams);
	}

	final void animateIn() {
		AnimationSet set = new AnimationSet(true);
		frame.setVisibility(View.VISIBLE);
		// The frame starts above its place by its height plus top and slides down over 500 ms. It
		// must already be laid out, because getHeight and getTop are zero before layout.
		TranslateAnimation animation = new TranslateAnimation(0, 0, -frame.getHeight() - frame.getTop(), 0);
		animation.setDuration(500);
		animation.setInterpolator(new LinearInterpolator());
		set.addAnimation(animation);
		animation.setAnimationListener(new LoginEnterAnimationListener(this));
		frame.startAnimation(set);
	}

	Handler handler = new Handler();

	protected void setupFrame() {
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		frame = new LoginFrameBg(context, shareListener);
		frame.setLoginDialogBgListener(new LoginFrameListener(this));
		frame.setVisibility(View.INVISIBLE);
		rootLayout.addView(frame, layoutParams);
		Runnable runnable = new LoginShowFrameRunnable(this);
		handler.postDelayed(runnable, 200);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	public void exitLoginFrame() {
		AnimationSet set = new AnimationSet(true);
		// Moves the frame's top edge to the bottom of the screen over 300 ms.
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, UtilsIni.getScreenH() - frame.getTop());
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(300);
		set.addAnimation(animation);
		animation.setAnimationListener(new LoginExitAnimationListener(this));
		frame.startAnimation(set);
	}

	boolean backHandled = false;

	@Override
	public void onBackPressed() {
		// Acts only once. While the frame is visible the first press is treated as a back-button
		// tap; otherwise the default behavior runs, and later presses do nothing.
		if (!backHandled) {
			backHandled = true;
			if (backClickListener != null && frame != null && frame.getVisibility() == View.VISIBLE) {
				backClickListener.onClick(backButton);
			} else {
				super.onBackPressed();
			}
		}
	}

	public void onLogin(String account, String password) {
		// an account that starts and ends with a digit is treated as a phone number
		char first = account.charAt(0);
		char last = account.charAt(account.length() - 1);
		// The account must be non-empty, because charAt(0) throws on an empty string. "13800" is
		// sent as the phone argument with an empty account, while "a123" or "123a" is sent as the
		// account with an empty phone. Either way, this.account keeps the typed text.
		String phone = "";
		if (first >= '0' && first <= '9' && last >= '0' && last <= '9') {
			phone = account;
			this.account = phone;
			account = "";
		} else {
			this.account = account;
		}
		// show progress dialog
		progressDialog = new ProgressDialog(LoginDialogBg.this.getContext());
		progressDialog.setMessage("正在登录...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		this.password = password;
		// The spinner is shown before the request starts, and the result goes to
		// LoginResultCallback, which holds this dialog.
		PocoWI.login(LoginDialogBg.this.getContext(), phone, account, password, new LoginResultCallback(this));
	}

	public void onRegister(String phoneNum, String passward) {
		// The register dialog is shown before this one is dismissed, and LoginRegisterOkListener
		// links its result back to this dialog.
		RegisterDialogBg registerDialog = new RegisterDialogBg(getContext(), R.style.dialogfullscreen, shareListener);
		registerDialog.setOnRegisterOkListener(new LoginRegisterOkListener(this));
		registerDialog.show();
		dismiss();
	}

	@Override
	protected void onStop() {
		// Clears the form before the base class stops the dialog.
		frame.clear();
		super.onStop();
	}

	public void setOnLoginOkListener(LoginDialogBg$OnLoginOkListener listener) {
		this.loginOkListener = listener;
	}

	public void useOtherAccount(int shareType) {
		if (loginOkListener != null) {
			// Every value except the share type is null here.
			loginOkListener.onLoginOk(shareType, null, null, null, null);
		}
		// Unlike dismiss, cancel also fires any cancel listener that is set.
		this.cancel();
	}
}
