/*
 * A full-screen page that slides up over a supplied background, offers a WeChat login button and
 * shows progress and result on that button. setData must run before the page is shown, because it
 * builds the views and starts the enter animation. A tap on the button calls LoginWeiXin.login2.
 * Failure paths end in onLoginFail and success ends in a success state, and both then schedule a
 * back press. That back press reaches handleBack, which slides the page out. The slide-out ends
 * with a second back press, where handleBack reports onLoginSuccess if login succeeded.
 * listenerCalled lets onActivityResumed treat a return from WeChat with no callback as a failure.
 */
package cn.garmevio.pageShare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.exception.LeakWatcher;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.wxapi.WXShareCommonManager;
import cn.garmevio.pageframework.IPage;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.jane.util.SoftInputUtils;
import cn.garmevio.jane.util.Utils;

public class LoginWeiXinPage extends RelativeLayout implements IPage {

	private String tag = this.getClass().getName();

	public interface LoginWeiXinListener {
		void onLoginSuccess();
	}

	private ImageButton cancelButton;
	private RelativeLayout loginLayer;

	/**
	 * Bound to the looper of the thread that constructs the page. Login callbacks post their view
	 * changes and the delayed close through it.
	 */
	private Handler handler = new Handler();

	private Drawable background = null;
	private RelativeLayout rootLayout = null;
	private LoginWeiXinListener listener;
	/**
	 * Cleared when a login starts and set once its result has been handled. onActivityResumed uses
	 * it to tell a return from WeChat with no answer from one already handled.
	 */
	private boolean listenerCalled = true;
	/**
	 * Built in initLoginButton and compared by identity in clickListener. It holds the background
	 * image underneath loginLayer.
	 */
	FrameLayout weixinButton = null;
	ImageView buttonBackground = null;
	/**
	 * Shared by the cancel and login buttons, which it tells apart by reference.
	 */
	private View.OnClickListener clickListener = new OnClickListener() {
		boolean enabled = true;
		@Override
		public void onClick(View view) {
			if(enabled) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						enabled = true;
					}
				}, 100 * 256);


				// Cancel goes through the activity's back press, so it reaches handleBack and the
				// slide-out like any other back.
				if(view == cancelButton) {
					MainActivity.instance.onBackPressed();
				} else if(view == weixinButton) {
					// Puts the button into its busy state. Clicks stay off until onLoginFail turns
					// them back on.
					buttonBackground.setAlpha(0.2f);
					statusIcon.setVisibility(View.VISIBLE);
					statusIcon.setImageResource(R.drawable.winxin_login_ing);
					statusIcon.setAlpha(1.0f);
					statusText.setText("正在登录");
					statusText.setAlpha(1.0f);
					weixinButton.setClickable(false);
					// Marks a login as pending so onActivityResumed can detect a return from
					// WeChat with no answer.
					listenerCalled = false;
					// Spins the icon from 0 to 359 degrees about its centre every 800 ms. A repeat
					// count of -1 is Animation.INFINITE, so it runs until a result handler calls
					// clearAnimation.
					RotateAnimation rotateAnimation = new RotateAnimation(0, 359,
							RotateAnimation.RELATIVE_TO_SELF, 0.5f,
							RotateAnimation.RELATIVE_TO_SELF, 0.5f);
					rotateAnimation.setDuration(800);
					rotateAnimation.setRepeatCount(-1);
					rotateAnimation.setFillAfter(true);
					statusIcon.startAnimation(rotateAnimation);
					statusIcon.postInvalidate();
					loginLayer.postInvalidate();

					// Chains login2, printWeiXinCode and prepareLogin. An onFailure at any step
					// goes to onLoginFail, and only the innermost onSuccess records a successful
					// login.
					LoginWeiXin.login2(getContext(), new LoginWeiXin.Listener() {
						@Override
						public void onSuccess() {
							listenerCalled = true;

							LoginWeiXin.printWeiXinCode(new LoginWeiXin.Listener() {
								@Override
								public void onSuccess() {

									LoginWeiXin.prepareLogin(getContext(), new LoginWeiXin.Listener() {
										@Override
										public void onSuccess() {
											// Releases the share manager, then posts the view
											// changes to handler, the same path onLoginFail uses.
											WXShareCommonManager.release();
											PLog.log(tag, "  success()()  ");
											// Read by handleBack once the page has slid out, to
											// decide whether to call onLoginSuccess.
											loginSuccess = true;
											listenerCalled = true;
											handler.post(new Runnable() {
												@Override
												public void run() {
													statusIcon.clearAnimation();
													statusIcon.setImageResource(R.drawable.winxin_login_success);
													statusText.setText("登陆成功");
													buttonBackground.setAlpha(0.2f);

													closeAfterDelay();
												}
											});

										}

										@Override
										public void onFailure() {
											LoginWeiXinPage.this.onLoginFail();
										}
									});
								}

								@Override
								public void onFailure() {
									LoginWeiXinPage.this.onLoginFail();
								}
							});
						}

						@Override
						public void onFailure() {
							LoginWeiXinPage.this.onLoginFail();
						}
					});
				}}
		}
	};


	/**
	 * showing stays true until the slide-out animation finishes. animating is true while that
	 * animation runs, so handleBack does not start a second one.
	 */
	private boolean loginSuccess = false;
	private boolean showing = true;
	private boolean animating = false;
	private Context context;

	/**
	 * Builds no views; setData must be called before the page is shown.
	 */
	public LoginWeiXinPage(Context context) {
		super(context);
		this.context = context;
		SoftInputUtils.hideSoftInput(this);
	}

	public void setData(Bitmap background, LoginWeiXinListener listener) {
		this.background = Utils.bitmapToDrawable(background);
		this.listener = listener;
		initLayout();
	}


	private void initLayout() {

		rootLayout = new RelativeLayout(getContext());
		rootLayout.setBackgroundDrawable(background);

		// Kept invisible until the enter animation starts, so the layout never appears at its
		// final place before sliding in.
		rootLayout.setVisibility(INVISIBLE);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(rootLayout, params);
		initCancelButton();
		initLoginButton();
		startEnterAnimation();
	}

	private void initCancelButton() {

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.topMargin = Utils.scaleSize(38);

		// 取消按钮
		cancelButton = new ImageButton(getContext());
		cancelButton.setButtonImage(R.drawable.cancel, R.drawable.cancel_hover);
		cancelButton.setOnClickListener(clickListener);
		rootLayout.addView(cancelButton, params);
	}

	private void initLoginButton() {

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.bottomMargin = Utils.scaleSize(443);

		// 包含按钮的容器
		RelativeLayout rl = new RelativeLayout(getContext());
		rootLayout.addView(rl, params);

		//下一步,请先登录:
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		TextView text = new TextView(getContext());
		text.setText("下一步,请先登录:");
		// ARGB white with alpha 0x5f, about 37 percent opacity.
		text.setTextColor(0x5fFFFFFF);
		text.setTextSize(17.0f);
		// The ids 28673, 28674 and 28675 exist so that BELOW and RIGHT_OF rules can point at the
		// label, the icon and the status icon. Each must differ from the other ids in the same
		// parent.
		text.setId(28673);
		rl.addView(text, params);

		// weixin_icon

		params = new LayoutParams(Utils.scaleSize(144), Utils.scaleSize(118));
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = Utils.scaleSize(187);
		params.addRule(RelativeLayout.BELOW, 28673);
		ImageView weixinIcon = new ImageView(getContext());
		weixinIcon.setImageResource(R.drawable.loginweixin_icon);
		weixinIcon.setId(28674);
		rl.addView(weixinIcon, params);

		//微信登陆按钮
		params = new LayoutParams(Utils.scaleSize(322), Utils.scaleSize(106));
		params.addRule(RelativeLayout.BELOW, 28674);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		weixinButton = new FrameLayout(context);
		weixinButton.setOnClickListener(clickListener);
		rl.addView(weixinButton, params);

		FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(Utils.scaleSize(322), Utils.scaleSize(106));
		buttonBackground = new ImageView(context);
		buttonBackground.setBackgroundResource(R.drawable.loginweixin_rect);
		weixinButton.addView(buttonBackground, flParams);
		flParams = new FrameLayout.LayoutParams(Utils.scaleSize(322), Utils.scaleSize(106));
		loginLayer = new RelativeLayout(getContext());
		weixinButton.addView(loginLayer, flParams);

		LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_IN_PARENT);

		RelativeLayout statusLayout = new RelativeLayout(context);
		loginLayer.addView(statusLayout, params1);


		params1 = new LayoutParams(Utils.scaleSize(40), Utils.scaleSize(40));
		params1.rightMargin = Utils.scaleSize(14);
		params1.addRule(RelativeLayout.CENTER_VERTICAL);

		statusIcon = new ImageView(context);
		// Starts GONE so the text is centred on its own. The click handler and onLoginFail make it
		// visible.
		statusIcon.setVisibility(GONE);
		statusIcon.setId(28675);
		statusLayout.addView(statusIcon, params1);

		params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_VERTICAL);
		params1.addRule(RelativeLayout.RIGHT_OF, 28675);
		statusText = new TextView(getContext());
		statusText.setText("微信登陆");
		statusText.setGravity(Gravity.CENTER);
		statusText.setTextColor(0xffffffff);
		statusLayout.addView(statusText, params1);
	}

	private ImageView statusIcon;
	private TextView statusText;
	/**
	 * Reached from any failing login callback and from onActivityResumed. Setting listenerCalled
	 * keeps a later resume from reporting the failure again. The button becomes clickable again,
	 * though the page still closes after the delay.
	 */
	private void onLoginFail() {
		WXShareCommonManager.release();
		PLog.log(tag, "  loginFail()  isWeiXinListenerCalled =  " + listenerCalled);
		listenerCalled = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				statusIcon.setVisibility(VISIBLE);
				statusIcon.clearAnimation();
				statusIcon.setImageResource(R.drawable.winxin_login_fail);
				statusText.setText("登陆失败");
				buttonBackground.setAlpha(0.2f);
				weixinButton.setClickable(true);
				closeAfterDelay();
			}
		});
	}

	/**
	 * After 900 ms a back press reaches handleBack, which slides the page out.
	 */
	private void closeAfterDelay() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				MainActivity.instance.onBackPressed();
			}
		}, 9 * 100);
	}

	private void startEnterAnimation() {
		// Starts one screen height below its place and moves to offset 0 in 150 ms, so the page
		// slides up from the bottom.
		TranslateAnimation ta = new TranslateAnimation(0, 0, Utils.screenHeight, 0);
		ta.setDuration(150);
		ta.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				rootLayout.setVisibility(VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing the finished animation leaves the layout at its laid-out position,
				// which is also where the animation ended.
				rootLayout.clearAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		ta.setFillAfter(true);
		rootLayout.startAnimation(ta);
	}

	/**
	 * The arguments are pixel deltas passed straight to TranslateAnimation. handleBack uses 0 to
	 * screenHeight, which slides the view down off screen over 500 ms.
	 */
	public void slideOut(final View view, long duration, float pivotXFrom, float pivotXTo, float pivotYFrom, float pivotYTo) {
		TranslateAnimation ta = new TranslateAnimation(pivotXFrom, pivotXTo, pivotYFrom, pivotYTo);
		ta.setDuration(duration);
		ta.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// showing is set false before the back press so that handleBack takes its closing
				// branch and returns false.
				handler.post(new Runnable() {
					@Override
					public void run() {
						view.clearAnimation();
						showing = false;
						animating = false;
						MainActivity.instance.onBackPressed();
					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		ta.setFillAfter(true);
		view.startAnimation(ta);
	}

	@Override
	public void onRestore() {

	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		PLog.log(tag, " onActivityResult(int requestCode, int resultCode, Intent data) requestCode= " + requestCode + "  resultCode = " + resultCode);
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onActivityResumed() {
		SoftInputUtils.hideSoftInput(this);
		PLog.log(tag, "  onActivityResumed()  ");
		// Returning from WeChat without any callback counts as a failed login
		if(!listenerCalled) {
			listenerCalled = true;
			onLoginFail();
		}
		return false;
	}

	@Override
	public boolean onActivityStarted() {
		return false;
	}

	@Override
	public boolean onActivityStopped() {
		return false;
	}

	/**
	 * Trace of successive back presses. The first, with showing true and no animation running,
	 * starts the slide-out and returns true to consume the press. Presses during the slide return
	 * true and do nothing. The press posted at the end of the slide finds showing false, calls
	 * onLoginSuccess if loginSuccess is set and a listener exists, and returns false.
	 */
	@Override
	public boolean handleBack() {
		if(showing && !animating) {
			slideOut(rootLayout, 500, 0, 0, 0, Utils.screenHeight);
		}
		if(!showing && loginSuccess && listener != null) {
			listener.onLoginSuccess();
		}
		return showing;
	}

	@Override
	public boolean onActivityDestroyed() {
		return false;
	}

	@Override
	public boolean onActivityPaused() {
		return false;
	}

	@Override
	public void onClose() {
		// Hands the closed page to LeakWatcher.
		LeakWatcher.getInstance(getContext()).watch(this);
	}
}
