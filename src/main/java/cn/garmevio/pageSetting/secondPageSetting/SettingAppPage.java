/*
 * Builds and runs the app's settings screen as one vertical page: a translucent top bar with a
 * back button and title, then a scroll view of grouped rows for account, language, image, cache
 * and VIP settings, several hidden version rows, and a logout button. initViews creates every row
 * as a MenuItemView and stores the interactive ones in fields. menuClickListener and
 * autoToggleListener then choose an action by comparing the tapped view with those fields, so any
 * rebuild must reassign them. Row visibility is read from Configure once per build, and the
 * VIP-only watermark row is read again whenever the activity resumes. The page registers with
 * EventBus in its constructor so it can rebuild itself on a language change, and it unregisters in
 * onClose.
 */
package cn.garmevio.pageSetting.secondPageSetting;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.adsense.utils.ProtocolJumpAssist;
import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.common.widget.UIAlertViewDialog;
import cn.garmevio.jane.event.AppEvent;
import cn.garmevio.jane.page.base.SimpleAnimLinerLayoutPage;
import cn.garmevio.jane.pay.VipPage;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageSetting.ChangeLanguagePage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.updateVersion.UpdateApk;
import cn.garmevio.userinfo.ModifyPasswordPage;
import cn.garmevio.userinfo.UserInfoLoader;
import cn.garmevio.userinfo.UserIntegralManager;
import cn.garmevio.userinfo.login.BindCallback;
import cn.garmevio.userinfo.login.RegisterLoginPage;
import cn.garmevio.widget.AlertDialog;
import cn.garmevio.widget.CustomDialog;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A page laid out as a vertical LinearLayout whose children are all built in code. Calling
 * removeAllViews and then initViews replaces the screen with a fresh copy that reads current
 * settings.
 */
public class SettingAppPage extends SimpleAnimLinerLayoutPage {
	
	/**
	 * Handed to ModifyPasswordPage, as a mutable ARGB_8888 copy when it is non-null, and to
	 * CacheClearLoadingPage for both clearing and reset.
	 */
	private Bitmap background;
	
	private ImageView backButton;

	/**
	 * The top bar, menu rows and section headers all use one scaled height of 90. The untitled
	 * spacer above the logout button uses itemHeight too.
	 */
	private static final int topBarHeight = Utils.scalePx(90);
	private static final int itemHeight = Utils.scalePx(90);
	private static final int sectionHeight = Utils.scalePx(90);
	
	/**
	 * These rows are kept as fields because the click listeners identify the tapped row by
	 * reference. initViews reassigns the ones it builds on every rebuild.
	 */
	private MenuItemView passwordItem;
	private MenuItemView autoFilterItem, removeWatermarkItem, languageToggleItem;
	private MenuItemView phoneItem, clearCacheItem, resetItem, vipItem;
	private MenuItemView updateItem, reviewItem, feedbackItem, languageItem;
	private TextView logoutButton;
	private Context context;
	
	/**
	 * Holds the download progress dialog. Each download callback dismisses it and sets it to null
	 * before doing anything else, so at most one dialog is referenced at a time.
	 */
	private ProgressDialog progressDialog;
	
	public SettingAppPage(Context context){
		super(context);
		// Kept because the listeners and update callbacks use it for statistics, dialogs and
		// installs long after construction.
		this.context = context;
		// This page-start statistic is paired with onPageEnd in onClose.
		ThirdStatistics.onPageStart(this.context, "设置");
		TongJi.godpolicy.trackScreenView(R.string.页面_设置_设置页_主页面, context);
		this.setBackgroundDrawable(new BitmapDrawable(Utils.getBackgroundBitmap(this. context)));
		// Registration only works because updateLanguage carries @Subscribe. onClose is the only
		// place it is undone, so the bus keeps a reference to this page until then.
		EventBus.getDefault().register(this);
		initViews();
	}

	/**
	 * Runs on the main thread because it removes and recreates views. A full rebuild picks up
	 * string resources and Configure values again in the new language, and it starts from a new,
	 * unscrolled ScrollView.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void updateLanguage(AppEvent.ChangeLanguage changeLanguage) {
		this.removeAllViews();
		this.initViews();
	}
	
	/**
	 * Checks the VIP state again each time the activity resumes. A change to the VIP flag made
	 * while the page was in the background then shows or hides the watermark row.
	 */
	@Override
	public boolean onActivityResumed() {
		playExitAnimation();
		return super.onActivityResumed();
	}

	/**
	 * Syncs the watermark row with Configure. VIP users see it with its check state refreshed from
	 * the stored flag; everyone else has it set to GONE. Nothing happens while removeWatermarkItem
	 * is still null.
	 */
	private void playExitAnimation(){

		//判断vip标志
		if(removeWatermarkItem != null){
			if(Configure.isPurchaseVip()){
				removeWatermarkItem.setVisibility(VISIBLE);
				// Only type-2 rows have a checkView. This guard keeps setChecked from
				// dereferencing null.
				if(removeWatermarkItem.checkView != null){
					removeWatermarkItem.setChecked(Configure.isAutoRemoveWatermark());
				}
			}else{
				removeWatermarkItem.setVisibility(GONE);
			}
		}
	}
	
	/**
	 * Builds the whole view tree into this page by appending. Callers that rebuild must call
	 * removeAllViews first, as updateLanguage does, or a second copy is stacked below the first.
	 */
	@SuppressLint("SetTextI18n")
	private void initViews() {
		this.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topBarHeight);
		RelativeLayout topBarView = new RelativeLayout(this.getContext());
		this.addView(topBarView, layoutParams);
		// 0x33 << 24 is 0x33000000, which is black at alpha 0x33 (51 of 255, about 20%).
		topBarView.setBackgroundColor(0x33 << 24);
		
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params1.addRule(RelativeLayout.CENTER_VERTICAL);
		backButton = new ImageView(this.getContext());
		backButton.setImageDrawable(Utils.createSelectorFromRes(this.getContext(), R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over));
		// The back button has two listeners. The touch listener only changes alpha and returns
		// false, so the click still reaches menuClickListener.
		backButton.setOnClickListener(menuClickListener);
		backButton.setOnTouchListener(touchListener);
		topBarView.addView(backButton, params1);
		
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView titleView = new TextView(this.getContext());
		titleView.setTextSize(17);
		titleView.setTextColor(0xffffffff);
		titleView.setText(R.string.usersettingpage_setting);
		topBarView.addView(titleView, params2);
		
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params3.addRule(RelativeLayout.CENTER_VERTICAL);
		params3.rightMargin = Utils.dpToPx(10);
		
		// The scroll view is the second child of this vertical layout. With MATCH_PARENT it fills
		// the height left below the top bar.
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);		 
		ScrollView scrollView = new ScrollView(this.getContext());
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setVerticalFadingEdgeEnabled(false);
		// The scrollbar, the fading edge and overscroll effects are all switched off, so the list
		// stops flush at both ends.
		scrollView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
		this.addView(scrollView, layoutParams1);

		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		LinearLayout contentLayout = new LinearLayout(this.getContext());
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(contentLayout, layoutParams2);
		
		LinearLayout.LayoutParams divLayoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sectionHeight);
		// Type 0 makes a header row. Only titleView is created; labelView, valueView, arrowView
		// and checkView stay null.
		MenuItemView sectionView1 = new MenuItemView(this.getContext(), 0, false);
		sectionView1.titleView.setText(R.string.settingapppage_account);
		contentLayout.addView(sectionView1, divLayoutParams1);
		
		LinearLayout.LayoutParams itemLayoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
		// Type 1 rows get labelView, valueView and arrowView. The true flag adds a 1px divider
		// along the bottom.
		passwordItem = new MenuItemView(this.getContext(), 1, true);
		passwordItem.labelView.setText(R.string.settingapppage_change_password);
		passwordItem.setOnClickListener(menuClickListener);
		contentLayout.addView(passwordItem, itemLayoutParams1);
		// Changing the password is offered only when a phone number is stored. bindPhone makes
		// this row visible after the phone is linked.
		if(TextUtils.isEmpty(Configure.getPocoPhone())){
			passwordItem.setVisibility(GONE);
		}
		
		LinearLayout.LayoutParams itemLayoutParams7 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
		phoneItem = new MenuItemView(this.getContext(), 1, false);
		phoneItem.labelView.setText(R.string.settingapppage_phone);
		
		// A stored phone makes the row read-only: the number is shown, the arrow is hidden and no
		// click listener is set, so menuClickListener never sees this row. Without a phone the row
		// reads "not linked", and a tap starts bindPhone.
		if (!TextUtils.isEmpty(Configure.getPocoPhone())) {
			phoneItem.valueView.setText(Configure.getPocoPhone());
			phoneItem.arrowView.setVisibility(INVISIBLE);
		} else {
			phoneItem.valueView.setText(R.string.settingapppage_not_linked);
			phoneItem.setOnClickListener(menuClickListener);
		}
		
		contentLayout.addView(phoneItem, itemLayoutParams7);
		
		// Without a user id this hides the account header and the phone row. It does not hide
		// passwordItem, whose visibility depends only on the phone check above.
		if(TextUtils.isEmpty(Configure.getPocoUid())){
			sectionView1.setVisibility(GONE);
			phoneItem.setVisibility(GONE);
		}

		LinearLayout.LayoutParams divLayoutParams0 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sectionHeight);
		MenuItemView sectionView0 = new MenuItemView(this.getContext(), 0, false);
		sectionView0.titleView.setText(R.string.changelanguagepage_language);
		contentLayout.addView(sectionView0, divLayoutParams0);
		
		LinearLayout.LayoutParams itemLayoutParams10 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
		languageItem = new MenuItemView(this.getContext(), 1, true);
		// Language codes 0, 1 and 2 map to the auto, Chinese and English labels; any other value
		// leaves the label empty. This label text is later passed to ChangeLanguagePage as the
		// current language.
		switch (Configure.getAppLanguage()){
			case 0:
				languageItem.labelView.setText(R.string.changelanguagepage_auto);
				break;
			case 1:
				languageItem.labelView.setText(R.string.changelanguagepage_chinese);
				break;
			case 2:
				languageItem.labelView.setText(R.string.changelanguagepage_english);
				break;
			default:
				break;
		}
		languageItem.setOnClickListener(menuClickListener);
		contentLayout.addView(languageItem, itemLayoutParams10);

		// 滤镜设置
		LinearLayout.LayoutParams divLayoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sectionHeight);
		MenuItemView sectionView2 = new MenuItemView(this.getContext(), 0, false);
		sectionView2.titleView.setText(R.string.settingapppage_image);
		contentLayout.addView(sectionView2, divLayoutParams2);
		
		LinearLayout.LayoutParams itemLayoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
		// Type 2 rows carry a checkView instead of an arrow and a value, and they are the only
		// rows on which setChecked can be called.
		autoFilterItem = new MenuItemView(this.getContext(), 2, false);
		autoFilterItem.setOnClickListener(menuClickListener);
		autoFilterItem.labelView.setText(R.string.settingapppage_auto_filter);
		autoFilterItem.setChecked(Configure.isAutoBeauty());
		// Only the check image toggles the setting. A tap elsewhere on the row goes to
		// menuClickListener, which has no branch for this row.
		autoFilterItem.checkView.setOnClickListener(autoToggleListener);
		contentLayout.addView(autoFilterItem, itemLayoutParams2);
		
		LinearLayout.LayoutParams divLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sectionHeight);
		MenuItemView sectionView = new MenuItemView(this.getContext(), 0, false);
		sectionView.titleView.setText(R.string.settingapppage_cache_setting);
		contentLayout.addView(sectionView, divLayoutParams);
		
		LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
		clearCacheItem = new MenuItemView(this.getContext(), 1, true);
		clearCacheItem.setOnClickListener(menuClickListener);
		clearCacheItem.labelView.setText(R.string.settingapppage_clear_cache);
		contentLayout.addView(clearCacheItem, itemLayoutParams);
		
		LinearLayout.LayoutParams itemLayoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
		resetItem = new MenuItemView(this.getContext(), 1, false);
		resetItem.setOnClickListener(menuClickListener);
		resetItem.labelView.setText(R.string.settingapppage_reset);
		contentLayout.addView(resetItem, itemLayoutParams3);

		LinearLayout.LayoutParams divLayoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sectionHeight);
		MenuItemView sectionView3 = new MenuItemView(this.getContext(), 0, false);
		sectionView3.titleView.setText("VIP");
		contentLayout.addView(sectionView3, divLayoutParams3);
		
		LinearLayout.LayoutParams itemLayoutParams4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
		vipItem = new MenuItemView(this.getContext(), 1, true);
		vipItem.setOnClickListener(menuClickListener);
		vipItem.labelView.setText(R.string.settingapppage_vip_services);
		contentLayout.addView(vipItem, itemLayoutParams4);
		
		LinearLayout.LayoutParams itemLayoutParams6 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
		removeWatermarkItem = new MenuItemView(this.getContext(), 2, false);
		removeWatermarkItem.setOnClickListener(menuClickListener);
		removeWatermarkItem.labelView.setText(R.string.settingapppage_auto_remove_watermark);
		// The initial check state comes from Configure. The playExitAnimation call below then
		// hides the row for users without VIP.
		removeWatermarkItem.setChecked(Configure.isAutoRemoveWatermark());
		removeWatermarkItem.checkView.setOnClickListener(autoToggleListener);
		contentLayout.addView(removeWatermarkItem, itemLayoutParams6);
		
		//判断vip标志
		playExitAnimation();
		
		// This version header and the update, review, feedback and about rows after it are built
		// and given listeners, but all are set GONE. Their menuClickListener branches can be
		// reached only if that visibility changes.
		LinearLayout.LayoutParams divLayoutParams4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sectionHeight);
		MenuItemView sectionView4 = new MenuItemView(this.getContext(), 0, false);
		sectionView4.titleView.setText(R.string.settingapppage_version);
		sectionView4.setOnClickListener(menuClickListener);
		contentLayout.addView(sectionView4, divLayoutParams4);
		sectionView4.setVisibility(GONE);
		
		LinearLayout.LayoutParams itemLayoutParams3_a = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
		updateItem = new MenuItemView(this.getContext(), 1, true);
		updateItem.setOnClickListener(menuClickListener);
		updateItem.labelView.setText("检查更新");
		contentLayout.addView(updateItem, itemLayoutParams3_a);
		updateItem.setVisibility(GONE);
		
		LinearLayout.LayoutParams itemLayoutParams4_a = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
		reviewItem = new MenuItemView(this.getContext(), 1, true);
		reviewItem.setOnClickListener(menuClickListener);
		reviewItem.labelView.setText(R.string.settingapppage_review);
		contentLayout.addView(reviewItem, itemLayoutParams4_a);
		reviewItem.setVisibility(GONE);
		
		LinearLayout.LayoutParams itemLayoutParams5_a = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
		feedbackItem = new MenuItemView(this.getContext(), 1, true);
		feedbackItem.setOnClickListener(menuClickListener);
		feedbackItem.labelView.setText(R.string.settingapppage_feed_back);
		contentLayout.addView(feedbackItem, itemLayoutParams5_a);
		feedbackItem.setVisibility(GONE);
		
		LinearLayout.LayoutParams itemLayoutParams6_a = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
		MenuItemView aboutItem = new MenuItemView(this.getContext(), 1, false);
		aboutItem.setOnClickListener(menuClickListener);
		aboutItem.labelView.setText("关于");
		contentLayout.addView(aboutItem, itemLayoutParams6_a);
		aboutItem.setVisibility(GONE);
		
		// A header row with no title text. It acts as a spacer of itemHeight above the logout
		// button, and its click listener matches no branch.
		LinearLayout.LayoutParams divLayoutParams5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
		MenuItemView sectionView5 = new MenuItemView(this.getContext(), 0, false);
		sectionView5.setOnClickListener(menuClickListener);
		contentLayout.addView(sectionView5, divLayoutParams5);
		
		LinearLayout.LayoutParams itemLayoutParams5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
		// The bottom margin leaves a gap one section high below the button at the end of the
		// scroll.
		itemLayoutParams5.bottomMargin = sectionHeight;
		logoutButton = new TextView(this.getContext());
		contentLayout.addView(logoutButton, itemLayoutParams5);
		// Two translucent whites go into the selector, one at alpha 0xb2 (about 70%) and one at
		// 0x7f (about 50%).
		logoutButton.setBackgroundDrawable(Utils.createSelector(context, new ColorDrawable(0xb2ffffff), new ColorDrawable(0x7fffffff)));
		logoutButton.setGravity(Gravity.CENTER);
		logoutButton.setText(R.string.settingapppage_logout);
		logoutButton.setTextColor(0xff57484b);
		logoutButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		logoutButton.setOnClickListener(menuClickListener);
		// Logout is shown only while Configure reports a login, as read at build time.
		if(Configure.isLoggedIn()){
			logoutButton.setVisibility(VISIBLE);
		}else {
			logoutButton.setVisibility(GONE);
		}
	}
	
	public void setBackground(Bitmap bmp){
	}
	
	/**
	 * Handles taps on the check images of the two switch rows. Each branch first confirms that the
	 * view is that row's checkView, then flips the row's image and the stored Configure flag
	 * together so the two stay in step.
	 */
	private NoDoubleClickListener autoToggleListener = new NoDoubleClickListener() {
		@Override
		public void onDebouncedClick(View view) {
			if(autoFilterItem != null && autoFilterItem.checkView != null && autoFilterItem.checkView == view){
				if(!autoFilterItem.isChecked()){
					TongJi.godpolicy.trackClickById(R.string.设置_设置页_自动美化_自动美化_开, context);
					TongJi.trackEvent("设置----自动美化");
					// maxMemory / 1048576 turns the heap limit in bytes into MiB. A 100663296-byte
					// limit gives 96, which is below 128, so a reminder dialog asks first. A
					// 268435456-byte limit gives 256, and the filter is switched on at once.
					long i = Runtime.getRuntime().maxMemory();
					long j = i / 1048576;

					if (j < 128) {
						// Only the confirm button's listener turns the filter on, and it marks
						// both the row and Configure. The cancel button is given null, so the
						// check image keeps its old state.
						new UIAlertViewDialog(getContext())
								.setTitle(ChangeLanguageHelper.getString(R.string.settingapppage_kindly_reminder))
								.setMessage(ChangeLanguageHelper.getString(R.string.settingapppage_auto_filter_tips))
								.setCancelButton(ChangeLanguageHelper.getString(R.string.registerloginpage_cancel), null)
								.setConfirmButton(ChangeLanguageHelper.getString(R.string.homeloginpage_ok),new DialogInterface.OnClickListener() {@Override public void onClick(DialogInterface di, int i) {
											di.dismiss();
											autoFilterItem.setChecked(true);
											Configure.setAutoBeauty(true);
										}
								}).create().show();
					} else {
						autoFilterItem.setChecked(true);
						Configure.setAutoBeauty(true);
					}
				} else{
					// Turning the filter off needs no memory check; it clears the image and the
					// stored flag right away.
					TongJi.godpolicy.trackClickById(R.string.设置_设置页_自动美化_自动美化_关, context);
					autoFilterItem.setChecked(false);
					Configure.setAutoBeauty(false);
				}
			}  else if(removeWatermarkItem != null && removeWatermarkItem.checkView != null && removeWatermarkItem.checkView == view){
				// This click is tracked before the branch, so switching on and switching off both
				// count as the same event.
				TongJi.godpolicy.trackClickById(R.string.设置_设置页_至臻VIP服务_自动去水印开关, context);
				if(!removeWatermarkItem.isChecked()){
					removeWatermarkItem.setChecked(true);
					Configure.setAutoRemoveWatermark(true);
				} else{
					removeWatermarkItem.setChecked(false);
					Configure.setAutoRemoveWatermark(false);
				}
			}
		}
	};
	
	private NoDoubleClickListener languageToggleListener = new NoDoubleClickListener() {
		@Override
		public void onDebouncedClick(View view) {
			if(languageToggleItem != null && languageToggleItem.checkView != null && languageToggleItem.checkView == view){
				if(!languageToggleItem.isChecked()){
					languageToggleItem.setChecked(true);
					ChangeLanguageHelper.setLanguage(2);
					SettingAppPage.this.removeAllViews();
					initViews();
				}else{
					languageToggleItem.setChecked(false);
					ChangeLanguageHelper.setLanguage(1);
					SettingAppPage.this.removeAllViews();
					initViews();
				}
			}
		}
	};
	
	/**
	 * Dispatches by comparing the tapped view with the fields set in initViews. The first matching
	 * branch wins, and a view that matches none is ignored.
	 */
	private NoDoubleClickListener menuClickListener = new NoDoubleClickListener() {
		@Override
		public void onDebouncedClick(View view) {
			if (view == passwordItem){
				TongJi.trackEvent("设置----修改密码");
				// 密码修改界面
				ModifyPasswordPage modifyPage = new ModifyPasswordPage(getContext(),background != null ?
								background.copy(Bitmap.Config.ARGB_8888, true) : null);
				// Shown as an overlay on the single MainActivity instance rather than started as a
				// new activity.
				MainActivity.instance.showOverlay(modifyPage);
			
			} else if(view == phoneItem) {
				TongJi.trackEvent("设置----手机号码");
				bindPhone();
			} else if(view == clearCacheItem) {
				TongJi.godpolicy.trackClickById(R.string.设置_设置页_主页面_清楚缓存, context);
				// The current page is captured as a bitmap and handed to CustomDialog together
				// with the tip text and the two button labels.
				Bitmap blured = ScreenCutUtils.captureView(SettingAppPage.this);
				String tips = ChangeLanguageHelper.getString(R.string.settingapppage_clear_materials_tips);
				CustomDialog shareDialog = new CustomDialog(getContext(), blured, tips, ChangeLanguageHelper.getString(R.string.registerloginpage_cancel), ChangeLanguageHelper.getString(R.string.homeloginpage_ok), new CustomDialog.Listener() {
					@Override
					public void onConfirm() {
						TongJi.godpolicy.trackClickById(R.string.设置_设置页_清除缓存_清楚缓存_取消, context);
					}

					// The clearing work starts in this callback, while onConfirm above only
					// records a click.
					@Override
					public void onCancel() {
						TongJi.godpolicy.trackClickById(R.string.设置_设置页_清除缓存_清楚缓存_确认清除, context);
						TongJi.trackEvent("设置----清除缓存");
						CacheClearLoadingPage loadingPage = new CacheClearLoadingPage(context);
						// false selects plain cache clearing; the reset branch passes true to the
						// same loading page. The overlay is tagged with the class's simple name.
						loadingPage.setData(background, false);
						MainActivity.instance.showOverlayWithTag(loadingPage, CacheClearLoadingPage.class.getSimpleName());
					}
				});
				MainActivity.instance.showOverlay(shareDialog);
			} else if(view == resetItem) {
				TongJi.godpolicy.trackClickById(R.string.设置_设置页_主页面_重置, context);
				Bitmap blured = ScreenCutUtils.captureView(SettingAppPage.this);
				String tips = ChangeLanguageHelper.getString(R.string.settingapppage_reset_tips);
				CustomDialog shareDialog = new CustomDialog(getContext(), blured, tips, ChangeLanguageHelper.getString(R.string.registerloginpage_cancel), ChangeLanguageHelper.getString(R.string.settingapppage_reset), new CustomDialog.Listener() {
					@Override
					public void onConfirm() {
						TongJi.godpolicy.trackClickById(R.string.设置_设置页_重置_重置_取消, context);
					}

					@Override
					public void onCancel() {
						// Like the cache branch, the reset work starts in onCancel and onConfirm
						// only records a click.
						TongJi.godpolicy.trackClickById(R.string.设置_设置页_重置_重置_确认重置, context);
						TongJi.trackEvent("设置----重置");
						CacheClearLoadingPage loadingPage = new CacheClearLoadingPage(getContext());
						loadingPage.setData(background, true);
						MainActivity.instance.showOverlayWithTag(loadingPage, CacheClearLoadingPage.class.getSimpleName());
					}
				});
				MainActivity.instance.showOverlay(shareDialog);
			} else if(view == updateItem) {
				// A currentState of 4 routes the check through the Baidu auto-update SDK; any
				// other state uses UpdateApk.checkUpdate(true).
				if (Constant.currentState == 4) {
					BDAutoUpdateSDK.cpUpdateCheck(context, new CPCheckUpdateCallback() {
						@Override
						public void onCheckUpdateCallback(AppUpdateInfo appUpdateInfo, AppUpdateInfoForInstall appUpdateInfoForInstall) {
							// A package that is already downloaded, with a non-empty install path,
							// is installed directly. Otherwise a reported update is downloaded. If
							// neither exists, an alert says the app is on the latest version.
							if (appUpdateInfoForInstall != null && !TextUtils.isEmpty(appUpdateInfoForInstall.getInstallPath())) {
								BDAutoUpdateSDK.cpUpdateInstall(context, appUpdateInfoForInstall.getInstallPath());
							} else if (appUpdateInfo != null) {
								BDAutoUpdateSDK.cpUpdateDownload(MainActivity.instance, appUpdateInfo, new CPUpdateDownloadCallback() {
									@Override
									public void onStart() {
										// Any leftover dialog is dismissed before a new one is
										// made, so at most one stays referenced.
										if (progressDialog != null) {
											progressDialog.dismiss();
											progressDialog = null;
										}
										progressDialog = new ProgressDialog(context);
										progressDialog.setMessage(ChangeLanguageHelper.getString(R.string.settingapppage_checking_update));
										progressDialog.show();
									}
									
									// Progress is ignored, so the dialog shows only its message
									// and no percentage.
									@Override
									public void onPercent(int percent, long rcvLen, long fileSize) {
									}
									
									@Override
									public void onDownloadComplete(String savePath) {
										// The dialog is closed before the downloaded file at
										// savePath is handed to the installer.
										if (progressDialog != null) {
											progressDialog.dismiss();
											progressDialog = null;
										}
										BDAutoUpdateSDK.cpUpdateInstall(context, savePath);
									}
									
									@Override
									public void onFail(Throwable error, String content) {
										// Failure and stop only close the dialog; the user gets no
										// message.
										if (progressDialog != null) {
											progressDialog.dismiss();
											progressDialog = null;
										}
									}

									@Override
									public void onStop() {
										if (progressDialog != null) {
											progressDialog.dismiss();
											progressDialog = null;
										}
									}
								});
							} else {
								AlertDialog tmpAlert = new AlertDialog(context);
								tmpAlert.setTitleText(ChangeLanguageHelper.getString(R.string.settingapppage_lastest_version));
								tmpAlert.addButton(ChangeLanguageHelper.getString(R.string.homeloginpage_ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								});
								tmpAlert.show();
							}
						}
					});
				} else {
					UpdateApk.getInstance(context).checkUpdate(true);
				}
			} else if (view == reviewItem) {
				TongJi.trackEvent("设置----给个好评");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=cn.garmevio.jane"));
				try {
					context.startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(getContext(), "未安装浏览器, 打开错误!", Toast.LENGTH_LONG).show();
				}
			} else if (view == feedbackItem) {
				TongJi.trackEvent("设置----问题反馈");
				ProtocolJumpAssist.openReportPage();
			} else if (view == backButton){
				TongJi.trackEvent("设置----返回");
				TongJi.godpolicy.trackClickById(R.string.设置_设置页_主页面_返回, context);
				// Back goes through the activity's own back handling, the same entry point the
				// system back key uses, rather than closing the page directly.
				MainActivity.instance.onBackPressed();
			} else if( view == logoutButton) {
				TongJi.godpolicy.trackClickById(R.string.设置_设置页_主页面_退出登录, context);
				// logout
				new UIAlertViewDialog(getContext())
						.setTitle(ChangeLanguageHelper.getString(R.string.settingapppage_logout_tips))
						.setCancelButton(ChangeLanguageHelper.getString(R.string.registerloginpage_cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.setConfirmButton(ChangeLanguageHelper.getString(R.string.settingapppage_logout), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Logout happens only on confirm. The dialog is dismissed first,
								// then Configure clears the login and MainActivity changes state.
								dialog.dismiss();
								Configure.logout(getContext());
								MainActivity.instance.prepareTemplateState();
							}
						})
						.create().show();
			} else if (view == languageItem) {
				// The displayed label text, not the language code, is passed on. The callback
				// writes the new label back onto this row only.
				String currentLanguage = languageItem.labelView.getText().toString();
				ChangeLanguagePage changeLanguagePage = new ChangeLanguagePage(getContext(), currentLanguage, new ChangeLanguagePage.ChangeLanguageCallBack() {
					@Override
					public void onLanguageChanged(String currentLanguage) {
						languageItem.labelView.setText(currentLanguage);
					}
				});
				MainActivity.instance.showOverlay(changeLanguagePage);
			} else if(view == vipItem){
				TongJi.godpolicy.trackClickById(R.string.设置_设置页_至臻VIP服务_至臻VIP服务, context);
				VipPage.start(MainActivity.getInstance());
			}
		}
	};
	
	/**
	 * Dims the back button to half alpha on press and restores full alpha on release. Returning
	 * false lets the click still go through.
	 */
	private OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if(view == backButton){
					backButton.setAlpha(0.5f);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if(view == backButton){
					backButton.setAlpha(1.0f);
				}
			}
			return false;
		}
	};

	/**
	 * Opens the bind flow and updates the phone and password rows in place instead of rebuilding
	 * the page.
	 */
	private void bindPhone() {
		RegisterLoginPage.showBind(MainActivity.instance, new BindCallback() {
			@Override
			public void onBindSuccess() {
				// Gives the row its bound look: the number is shown, the arrow is hidden, the
				// background is set to the same 0xb2 white and the listener is removed. The
				// password row becomes visible, and UserIntegralManager records the
				// RelateMobilePhone income action.
				phoneItem.valueView.setText(Configure.getPocoPhone());
				phoneItem.arrowView.setVisibility(INVISIBLE);
				phoneItem.setBackgroundDrawable(new ColorDrawable(0xb2ffffff));
				phoneItem.setOnClickListener(null);
				passwordItem.setVisibility(View.VISIBLE);
				UserIntegralManager.getInstance(getContext()).addIntegral(UserIntegralManager.IncomeActionId.RelateMobilePhone);
			}

			@Override
			public void onBindFailure() {
				// After a failure the user info is reloaded. The listener is set before the
				// request so the result is not missed. It returns without changes while the phone
				// is still empty; otherwise it applies the same bound look as a successful bind,
				// without the integral.
				UserInfoLoader.getExistingInstance().setUpdateListener(new UserInfoLoader.UpdateListener() {
					@Override
					public void onUpdated() {
						if (TextUtils.isEmpty(Configure.getPocoPhone())) {
							return;
						}
						phoneItem.valueView.setText(Configure.getPocoPhone());
						phoneItem.arrowView.setVisibility(INVISIBLE);
						phoneItem.setBackgroundDrawable(new ColorDrawable(0xb2ffffff));
						phoneItem.setOnClickListener(null);
						passwordItem.setVisibility(View.VISIBLE);
					}
				});
				UserInfoLoader.getExistingInstance().requestUserInfo(Configure.getPocoUid(), Configure.getPocoAccessToken());
			}

			@Override
			public void onBindCancel() {

			}
		});
	}
	
	private String bundleToQuery(Bundle bundle) {
		if(bundle == null){
			return "";
		}
		StringBuilder query = new StringBuilder();
		boolean isFirst = true;
		for (String key : bundle.keySet()) {
			if (!isFirst) {
				query.append("&");
			} else {
				isFirst = false;
			}
			query.append(key).append("=").append(bundle.getString(key));
		}
		return query.toString();
	}
	/**
	 * One settings row drawn in code. The type given at construction decides which child views
	 * exist: 0 is a header with titleView only, 1 adds label, value text and arrow, and any other
	 * value adds label and check image. Fields for children that are not built stay null.
	 */
	class MenuItemView extends RelativeLayout{
		private int itemType;
		public RelativeLayout contentContainer;
		public TextView labelView;
		public TextView titleView;
		public TextView valueView;
		public ImageView arrowView;
		public ImageView checkView;
		/**
		 * Starts true to match the check_on image that initLayout sets until setChecked runs.
		 */
		public boolean checked = true;
		public boolean showDivider = false;

		/**
		 * leftPadding insets header titles. contentLeftMargin indents both the row content and its
		 * divider, so the two line up.
		 */
		private final int leftPadding = Utils.dpToPxFloat(15);
		private final int contentLeftMargin = Utils.scalePx(53);

		private Context context;
		
		public MenuItemView(Context context, int type, boolean divider){
			super(context);
			this.context = context;
			itemType = type;
			showDivider = divider;
			initLayout();
		}
		
		public boolean isChecked(){
			return checked;
		}
		
		/**
		 * Keeps the flag and the image in step. It requires a checkView, so calling it on type 0
		 * or 1 rows throws NullPointerException.
		 */
		public void setChecked(boolean enable){
			checked = enable;
			if(checked){
				checkView.setImageResource(R.drawable.check_on);
			} else{
				checkView.setImageResource(R.drawable.check_off);
			}
		}
		
		private void initLayout(){
			if(itemType == 0){
				RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				titleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				titleParams.leftMargin = leftPadding;
				titleParams.bottomMargin = Utils.dpToPxFloat(10);
				titleView = new TextView(context);
				titleView.setTextColor(Color.argb(153, 255, 255, 255));
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				this.addView(titleView, titleParams);
			} else{
				// Alpha 0xe6 gives about 90% opaque white behind each non-header row.
				this.setBackgroundColor(0xe6ffffff);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				params.leftMargin = contentLeftMargin;
				contentContainer = new RelativeLayout(context);
				this.addView(contentContainer, params);
				
				RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				labelParams.addRule(RelativeLayout.CENTER_VERTICAL);
				labelView = new TextView(context);
				labelView.setTextColor(0xff57484b);
				labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				contentContainer.addView(labelView, labelParams);
				
				if(itemType == 1){
					RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
					arrowParams.rightMargin = Utils.scalePx(30);
					arrowView = new ImageView(context);
					// Id 8 lets the value text be placed LEFT_OF the arrow. Every row reuses this
					// id, but each rule resolves inside its own contentContainer.
					arrowView.setId(8);
					arrowView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					arrowView.setImageResource(R.drawable.portfolio_arrow);
					contentContainer.addView(arrowView, arrowParams);

					RelativeLayout.LayoutParams valueParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					valueParams.addRule(RelativeLayout.CENTER_VERTICAL);
					valueParams.addRule(RelativeLayout.LEFT_OF, 8);
					valueParams.rightMargin = Utils.dpToPxFloat(11);
					valueView = new TextView(context);
					valueView.setTextColor(0x66000000);
					valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
					contentContainer.addView(valueView, valueParams);
				} else {
					RelativeLayout.LayoutParams checkParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					checkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					checkParams.addRule(RelativeLayout.CENTER_VERTICAL);
					checkParams.rightMargin = Utils.scalePx(10);
					checkView = new ImageView(context);
					checkView.setImageResource(R.drawable.check_on);		
					contentContainer.addView(checkView, checkParams);
				}
				
				// Only non-header rows can draw a divider; for type 0 the flag is stored but not
				// used.
				if(showDivider){
					RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
					dividerParams.leftMargin = contentLeftMargin;
					dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					View divider = new View(getContext());
					this.addView(divider, dividerParams);
					divider.setBackgroundColor(0xffc2cbc3);
				}
			}
		}
	};
	
	/**
	 * Back presses are handled by tryStartExit from the base page.
	 */
	@Override
	public boolean handleBack() {
		return tryStartExit();
	}

	@Override
	public void onClose() {
		EventBus.getDefault().unregister(this);
		ThirdStatistics.onPageEnd(context, "设置");
	}
}
