/*
 * An about screen that opens by splitting a screenshot into two halves that slide apart, revealing
 * a centered panel with logo, name, version, description, share and setting entries, plus a hidden
 * SettingPage above it. setScreenBmp must be called after construction: it builds the views and
 * starts the slide. Back is handled twice: the first back slides the halves shut, and the slide's
 * end sends back again with canExit set, which frees the bitmaps and lets the host close. Ten logo
 * taps toggle debug mode, while a single tap followed by a pause closes the page.
 */
package cn.garmevio.jane.page.about;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.data.wrapper.TemplateManager;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.anim.SimpleAnimationListener;
import cn.garmevio.jane.common.util.AssertManagerUtils;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.jane.common.widget.pullrefreshlibrary.internal.ViewCompat;
import cn.garmevio.jane.event.AppEvent;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageSetting.SettingPage;
import cn.garmevio.pageShare.ShareButtonsPage;
import cn.garmevio.pageframework.simplepage.SimpleRelativeLayoutPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AboutPage extends SimpleRelativeLayoutPage {
	private static final int logoButtonId = 1;
	private static final int appNameId = 2;
	private static final int descriptionId = 3;
	private static final int shareButtonId = 4;
	private static final int shareTextId = 5;
	/**
	 * Width in pixels of each screenshot half still showing after the opening slide; the centered
	 * panel is narrower than the screen by twice this.
	 */
	private static final int slideOffset = Utils.toPixel(70);
	/**
	 * Base vertical gap; the panel's margins are multiples or fractions of it.
	 */
	private static final int spacing = Utils.toPixel(50);
	private EffectiveImageButton settingButton;
	private TextView settingText;
	private EffectiveImageButton shareButton;
	private TextView shareText;
	private SettingPage settingPage;
	private RelativeLayout contentLayout;
	private Context context;
	/**
	 * Runs the delayed close, exit and tap-reset tasks on the thread that created the page.
	 */
	private Handler handler =  new Handler();
	/**
	 * Set when the hide slide starts, so repeated backs during it do nothing more.
	 */
	private boolean closing = false;
	/**
	 * False until the hide slide has finished; after that handleBack does cleanup instead of
	 * animating.
	 */
	private boolean canExit = false;
	private Bitmap screenBitmap;
	private Bitmap leftBitmap;
	private Bitmap rightBitmap;
	private Drawable leftDrawable;
	private Drawable rightDrawable;
	private ImageView leftHalfView;
	private ImageView rightHalfView;
	private EffectiveImageButton logoButton;
	private ImageView appNameImage;
	private ImageView descriptionImage;
	private EditText passwordInput;
	private TextView versionText;
	/**
	 * Compared against the dialog input after that input is lowercased and trimmed.
	 */
	static final String debugPassword = "ganchaoniuhe";

	/**
	 * 0 when idle, the time of the latest logo tap while counting, and -1 for five seconds after
	 * debug mode is toggled, which stops taps from scheduling a close.
	 */
	private long lastTapTime = 0;
	/**
	 * Logo taps so far; reset only by a mode toggle or by the password dialog's buttons.
	 */
	private int tapCount = 0;

	/**
	 * Routes every click on the page. A click that sends back sets handled, so the next click is
	 * swallowed and only clears it; clicks are also swallowed while tapCount has reached 10 and
	 * the password dialog is open.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		boolean handled;
		@Override
		public void onClick(View v) {
			if(!handled && tapCount <10) {
				if (v == logoButton) {
					onLogoTapped();
				} else if (v == contentLayout) {
					handled = true;
					MainActivity.instance.onBackPressed();
				} else if (v == shareButton || v == shareText) {
					Activity activity = (Activity) context;
					// Captures the current activity's screen as a thumbnail and hands it to a
					// share page shown as an overlay.
					Bitmap shareImage = ScreenCutUtils.captureThumbnailEighth(activity);
					ShareButtonsPage shareButtonsPage = new ShareButtonsPage(context, -1, shareImage, null);
					MainActivity.instance.showOverlay(shareButtonsPage);
				} else if (v == settingText || v == settingButton) {
					// The setting page starts GONE, so it must be made visible before its show
					// animation runs.
					settingPage.setVisibility(VISIBLE);
					settingPage.showWithAnimation();
				} else {
					handled = true;
					MainActivity.instance.onBackPressed();
				}
			} else{handled = false;}
		}
	};

	/**
	 * Registers for EventBus events at once; onClose is the matching unregister, and no views
	 * exist until setScreenBmp runs.
	 */
	public AboutPage(Context context){
		super(context);
		this.context = context;
		EventBus.getDefault().register(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void updateLanguage(AppEvent.ChangeLanguage event){
		refreshStrings();
	}

	/**
	 * Entry point after construction: records the page view, builds every view from the given
	 * screenshot and starts the opening slide. The screenshot is recycled inside initViews, so the
	 * caller must not use it afterwards.
	 */
	public void setScreenBmp(Bitmap bmp){
		this.screenBitmap = bmp;
		TongJi.trackEvent("关于");
		ThirdStatistics.onPageStart(context, "关于页");
		initViews();
		playShowAnimation();
	}

	/**
	 * Reapplies each text and localized image; the views are created in initViews, so this relies
	 * on setScreenBmp having run first.
	 */
	private void refreshStrings() {
		logoButton.setButtonImage(R.drawable.about_page_app_logo, R.drawable.about_page_app_logo);
		appNameImage.setImageResource(R.drawable.about_page_app_name);
		descriptionImage.setImageResource(R.drawable.about_page_app_description);
		shareText.setText(R.string.aboutpage_share);
		settingText.setText(R.string.usersettingpage_setting);
	}

	/**
	 * Moves the left half left and the right half right, each by half the screen minus
	 * slideOffset, and holds them there with fill-after. Example: on a 1080-pixel screen with
	 * slideOffset 140, each 540-pixel half moves 400 pixels, leaving 140 pixels of each at the
	 * edges around the 800-pixel panel.
	 */
	private void playShowAnimation(){
		this.leftHalfView.setVisibility(VISIBLE);
		TranslateAnimation leftShowAnimation = new TranslateAnimation(0, slideOffset - Utils.getScreenWidth() / 2f, 0, 0);
		leftShowAnimation.setDuration(300);
		AnimationSet animSet = new AnimationSet(true);
		animSet.addAnimation(leftShowAnimation);
		animSet.setFillAfter(true);
		leftHalfView.startAnimation(animSet);
		TranslateAnimation rightShowAnimation = new TranslateAnimation(0, Utils.getScreenWidth() / 2f - slideOffset, 0, 0);
		rightShowAnimation.setDuration(300);
		rightShowAnimation.setFillAfter(true);
		new AnimationSet(true).addAnimation(rightShowAnimation);
		rightHalfView.startAnimation(rightShowAnimation);
	}

	/**
	 * Slides both halves back from their open offsets to their laid-out place, covering the panel
	 * again.
	 */
	private void playHideAnimation(){
		if(!closing) {
			closing = true;
			TranslateAnimation leftShowAnimation = new TranslateAnimation(slideOffset - Utils.getScreenWidth() / 2f, 0, 0, 0);
			// The end listener is attached to this 310 ms slide, so it fires after the 300 ms
			// right slide has also ended.
			leftShowAnimation.setDuration(310);
			AnimationSet animSet = new AnimationSet(true);
			animSet.addAnimation(leftShowAnimation);
			animSet.setFillAfter(true);
			TranslateAnimation rightShowAnimation = new TranslateAnimation(Utils.getScreenWidth() / 2f - slideOffset, 0, 0, 0);
			rightShowAnimation.setDuration(300);
			rightShowAnimation.setFillAfter(true);
			leftShowAnimation.setAnimationListener(new SimpleAnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// Stops the share and setting entries from reacting while the halves close.
					settingButton.setClickable(false);
					shareButton.setClickable(false);
					settingText.setClickable(false);
					shareText.setClickable(false);
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Hides the panel, then after 50 ms sets canExit and sends back again; that
					// second back reaches the cleanup branch of handleBack.
					contentLayout.setVisibility(GONE);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							canExit = true;
							MainActivity.instance.onBackPressed();
						}
					}, 50);
				}
			});
			new AnimationSet(true).addAnimation(rightShowAnimation);
			leftHalfView.startAnimation(animSet);
			rightHalfView.startAnimation(rightShowAnimation);
		}
	}

	/**
	 * Counts logo taps. The tenth tap toggles debug mode, directly when already in it and through
	 * the password dialog otherwise. Any earlier tap, unless lastTapTime is -1, records its time
	 * and schedules a check 800 ms later that closes the page only if no further tap came in
	 * between.
	 */
	private void onLogoTapped(){
		tapCount+=1;
		if(tapCount == 10) {
			if (!Configure.isDebugMode()) {
				showPasswordDialog();
			} else {
				enterDebugMode();
			}
		} else if(lastTapTime >= 0) {
			lastTapTime = System.currentTimeMillis();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Each tap posts its own check and only the last sees 800 ms passed. Example:
					// taps at 0 and 500 ms post checks at 800 and 1300 ms; the first sees 300 ms
					// since the latest tap and does nothing, the second sees 800 and closes. A
					// negative lastTapTime or a clickListener nulled by cleanup also stops it.
					if (lastTapTime > 0 && clickListener != null && contentLayout != null &&
							System.currentTimeMillis() - lastTapTime >= 800)
					{
						clickListener.onClick(contentLayout);
					}
				}
			}, 800);
		}
	}

	/**
	 * Asks for a password before switching to debug mode; passwordInput is kept across calls and
	 * dropped only by the cancel button or a correct entry.
	 */
	public void showPasswordDialog() {
		if(passwordInput == null) passwordInput = new EditText(context);
		passwordInput.setHint("请输入密码");
		// Back and outside touches cannot dismiss this dialog, and the positive button gets a null
		// listener here so its real handler can be set below.
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle("提示").
				setMessage("正常模式跳转至调试模式").setView(passwordInput).setCancelable(false).
				setPositiveButton("确定", null).
				setNegativeButton("取消", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel resets the tap count, so ten new taps are needed, and drops the
						// input view.
						tapCount = 0;
						passwordInput = null;
					}
				}).
				show();
		// The button exists only after show(); replacing its view click listener bypasses the
		// dialog's auto-dismiss, so a wrong password leaves the dialog open.
		Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				String input = passwordInput.getText().toString().toLowerCase().trim();
				if(debugPassword.equals(input)){
					enterDebugMode();
					tapCount = 0;
					passwordInput = null;
					dialog.dismiss();
				} else {
					// Only the hint changes; it shows once the typed text is cleared.
					passwordInput.setHint("密码错误, 请重新输入密码");
				}
			}
		});
	}

	@SuppressLint("SetTextI18n")
	private void enterDebugMode(){
		tapCount = 0;
		// Blocks the pause-close for five seconds and makes checks already posted by earlier taps
		// do nothing, since they require a positive lastTapTime.
		lastTapTime = -1;

		Configure.setDebugMode(!Configure.isDebugMode());

		// maxCount stays 0 in debug mode and is set to 4 below for normal mode.
		Constant.maxCount = 0;
		TemplateManager.reloadTemplatesFromServer(MainActivity.instance, true);
		if(FileUtils.exists(FileUtils.getSdcardPath() + "PocoJane/appdata/objs/")){
			FileUtils.deleteFolder(FileUtils.getSdcardPath() + "PocoJane/appdata/objs/");
		}

		if(Configure.isDebugMode())
		{	//测试版本
			AssertManagerUtils.copyAssetFile(context, "PocoJane/appdata/ShareAboutPic/about_share_pic.img", "resource/share_about_pic/about_share_pic.img");
			MainActivity.instance.setDebugVisible(true);
			Toast.makeText(getContext(), "进入调试模式!", Toast.LENGTH_LONG).show();
		}
		else
		{  // 正式版本
			Constant.maxCount = 4;
			MainActivity.instance.setDebugVisible(false);
			Toast.makeText(getContext(), "进入正常模式!", Toast.LENGTH_LONG).show();
		}
		// Refreshes the version label after the mode switch.
		versionText.setText("v" + Utils.getVersionName(getContext()));
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Re-enables the pause-close for later logo taps.
				lastTapTime = 0;
			}
		}, 5000);
	}

	@Override
	public boolean handleBack() {
		boolean handle = false;
		if(settingPage.isShowSetting()){
			handle = settingPage.closeSetting();
		} else if(!canExit){
			playHideAnimation();
			handle = true;
		} else{
			recycleSplitBitmaps();
			recycleDrawables();
			clickListener = null;
		}
		return handle;
	}

	private void recycleSplitBitmaps(){
		if(leftBitmap != null && !leftBitmap.isRecycled()){
			leftBitmap.recycle();
			leftBitmap = null;
		}
		if(rightBitmap != null && !rightBitmap.isRecycled()){
			rightBitmap.recycle();
			rightBitmap = null;
		}
	}

	private void recycleScreenBitmap(){
		if(screenBitmap != null && !screenBitmap.isRecycled()){
			screenBitmap.recycle();
			screenBitmap = null;
		}
	}

	/**
	 * Frees the bitmaps inside the two half drawables, cast to BitmapDrawable; the isRecycled
	 * checks skip any already freed.
	 */
	private void recycleDrawables(){
		if(leftDrawable != null){
			Bitmap bitmap = ((BitmapDrawable) leftDrawable).getBitmap();
			if(bitmap != null && !bitmap.isRecycled()){
				bitmap.recycle();
			}
		}
		if(rightDrawable != null){
			Bitmap bitmap = ((BitmapDrawable) rightDrawable).getBitmap();
			if(bitmap != null && !bitmap.isRecycled()){
				bitmap.recycle();
			}
		}
	}

	@SuppressLint("SetTextI18n")
	private void initViews() {
		// The panel frame is the screen width minus slideOffset on each side, matching the strip
		// the opened halves leave uncovered.
		LayoutParams contentLayoutParams = new LayoutParams(Utils.getScreenWidth() - slideOffset*2, LayoutParams.MATCH_PARENT);
		FrameLayout containLayout = new FrameLayout(getContext());
		contentLayoutParams.addRule(CENTER_HORIZONTAL);
		addView(containLayout, contentLayoutParams);

		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		contentLayout = new RelativeLayout(context);
		contentLayout.setBackgroundResource(R.drawable.aboutbg);
		containLayout.addView(contentLayout, frameParams);
		// A tap on the panel's background goes back through the shared listener.
		contentLayout.setOnClickListener(clickListener);

		LayoutParams params;
		{
			params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			logoButton = new EffectiveImageButton(context);
			logoButton.setButtonImage(R.drawable.about_page_app_logo, R.drawable.about_page_app_logo);
			logoButton.setId(logoButtonId);
			logoButton.setOnClickListener(clickListener);
			params.topMargin = spacing*3;
			contentLayout.addView(logoButton, params);
		}

		{
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			appNameImage = new ImageView(context);
			appNameImage.setImageResource(R.drawable.about_page_app_name);
			params.addRule(BELOW, logoButtonId);
			params.addRule(CENTER_HORIZONTAL);
			appNameImage.setId(appNameId);
			params.topMargin = spacing;
			contentLayout.addView(appNameImage, params);
		}

		{
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			versionText = new TextView(context);
			versionText.setText("v" + Utils.getVersionName(getContext()));
			versionText.setTextColor(Color.WHITE);
			versionText.setTextSize(10);
			// The version label sits to the right of the app name, aligned with its top.
			params.addRule(ALIGN_TOP, appNameId);
			params.addRule(RIGHT_OF, appNameId);
			params.leftMargin = spacing / 10;
			contentLayout.addView(versionText, params);
		}
		{
			params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			descriptionImage = new ImageView(context);
			descriptionImage.setImageResource(R.drawable.about_page_app_description);
			params.addRule(BELOW, appNameId);
			descriptionImage.setId(descriptionId);
			params.topMargin = spacing;
			contentLayout.addView(descriptionImage, params);
		}
		{
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			shareButton = new EffectiveImageButton(context);
			shareButton.setButtonImage(R.drawable.about_sharefriend_normal, R.drawable.about_sharefriend_highlight);
			shareButton.setId(shareButtonId);
			shareButton.setOnClickListener(clickListener);
			params.addRule(BELOW, descriptionId);
			params.addRule(CENTER_HORIZONTAL);
			params.topMargin = (int) (spacing*1.5);
			contentLayout.addView(shareButton, params);
		}
		{
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			shareText = new TextView(context);
			shareText.setId(shareTextId);
			shareText.setText(R.string.aboutpage_share);
			shareText.setGravity(Gravity.CENTER);
			shareText.setOnClickListener(clickListener);
			shareText.setTextColor(Color.WHITE);
			params.addRule(BELOW, shareButtonId);
			params.addRule(CENTER_HORIZONTAL);
			params.topMargin = spacing/4;
			contentLayout.addView(shareText, params);
		}
		{
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(BELOW, shareTextId);
			params.addRule(CENTER_HORIZONTAL);
			params.topMargin = spacing;
			settingButton = new EffectiveImageButton(getContext());
			settingButton.setButtonImage(R.drawable.setting, R.drawable.setting_hover);
			// Setting button and text use fixed ids 9 and 10 for the BELOW rules that follow.
			settingButton.setId(9);
			settingButton.setOnClickListener(clickListener);
			contentLayout.addView(settingButton, params);
		}
		{
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			settingText = new TextView(context);
			settingText.setText(R.string.usersettingpage_setting);
			settingText.setTextColor(Color.WHITE);
			settingText.setOnClickListener(clickListener);
			settingText.setGravity(Gravity.CENTER);
			settingText.setId(10);
			params.addRule(BELOW, 9);
			params.addRule(CENTER_HORIZONTAL);
			params.topMargin = spacing/4;
			contentLayout.addView(settingText, params);
		}
		{
			params = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			ImageView copyrightView = new ImageView(context);
			copyrightView.setImageResource(R.drawable.about_copyright);
			params.topMargin = Utils.toPixel(80);
			params.addRule(BELOW, 10);
			params.addRule(CENTER_HORIZONTAL);
			contentLayout.addView(copyrightView, params);
		}

		FrameLayout.LayoutParams settingPageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// Added after the panel in the same frame, so once visible it draws over the panel.
		settingPage = new SettingPage(getContext(), null);
		settingPage.setVisibility(View.GONE);
		containLayout.addView(settingPage, settingPageParams);

		// Splits the screenshot into left and right halves of width/2 each; for an odd width such
		// as 1081 both halves are 540 wide and the last column is left out.
		if(screenBitmap != null && screenBitmap.getWidth() >0 && screenBitmap.getHeight() >0){
			int bitmapWidth = screenBitmap.getWidth();
			int bitmapHeight = screenBitmap.getHeight();
			leftBitmap = Bitmap.createBitmap(screenBitmap, 0, 0, bitmapWidth/2, bitmapHeight);
			rightBitmap = Bitmap.createBitmap(screenBitmap, bitmapWidth/2, 0, bitmapWidth/2, bitmapHeight);
		}

		leftDrawable = Utils.toDrawable(leftBitmap);
		rightDrawable = Utils.toDrawable(rightBitmap);
		// The full screenshot is freed once halved; only the halves are kept.
		recycleScreenBitmap();

		// Each half is half the screen wide, pinned to its side, and added after the frame so it
		// draws above it.
		params = new LayoutParams(Utils.getScreenWidth()/2, LayoutParams.MATCH_PARENT);
		params.addRule(ALIGN_PARENT_LEFT);
		leftHalfView = new ImageView(context);
		ViewCompat.setBackground(leftHalfView, leftDrawable);
		addView(leftHalfView, params);

		params = new LayoutParams(Utils.getScreenWidth()/2, LayoutParams.MATCH_PARENT);
		params.addRule(ALIGN_PARENT_RIGHT);
		rightHalfView = new ImageView(context);
		ViewCompat.setBackground(rightHalfView, rightDrawable);
		addView(rightHalfView, params);
	}

	@Override
	public void onClose() {
		ThirdStatistics.onPageEnd(context, "关于页");
		EventBus.getDefault().unregister(this);
	}
}
