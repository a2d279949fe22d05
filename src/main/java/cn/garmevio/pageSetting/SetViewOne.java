/*
 * Builds a scrollable settings panel in code: a close button at the top and five setting groups
 * (account, language, image auto-filter, cache, version), each placed below the previous one by a
 * fixed view id. The constructor runs initLayout, and a language-change event over EventBus clears
 * all children and runs initLayout again, so every label is re-read in the new language. One
 * debounced click listener picks its action by comparing the clicked view with the item fields,
 * then opens overlays through MainActivity.instance, dialogs, the store page or the update flow.
 * The switcher, previous view and other view are set from outside and read only when the close
 * button slides the panel away.
 */
package cn.garmevio.pageSetting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.garmevio.adsense.utils.ProtocolJumpAssist;
import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.anim.SlibTransAnimation;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.event.AppEvent;
import cn.garmevio.pageAbout.PhoneTools;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.updateVersion.UpdateApk;
import cn.garmevio.userinfo.ModifyPasswordPage;
import cn.garmevio.widget.AlertDialog;
import cn.garmevio.widget.CustomDialog;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SetViewOne extends RelativeLayout implements ViewRecordInterface {

	/**
	 * Set through setViewSwitch. While it is null, the close button only records its tracking
	 * click.
	 */
	private CustomViewSwitcher viewSwitcher;

	/**
	 * When this is a SettingPage, its setting flag is cleared and the switcher hidden at the end
	 * of the close animation.
	 */
	private View preView;
	private View nextView;
	/**
	 * Made visible as the close animation starts. If it is null, the active overlay of
	 * MainActivity is closed when the animation ends.
	 */
	private View otherView;
	/**
	 * Recreated on every initLayout. The click listener compares against this field, so it always
	 * refers to the button currently shown.
	 */
	public EffectiveImageButton backButton;

	/**
	 * The item fields are reassigned on each rebuild, and the click dispatch relies on identity
	 * with these current instances.
	 */
	private SettingGroupItemView autoFilterItem;
	private SettingGroupItemView languageItem;

	private SettingGroupItemView clearCacheItem;
	private SettingGroupItemView resetItem;

	private SettingGroupItemView checkUpdateItem;
	private SettingGroupItemView reviewItem;
	private SettingGroupItemView feedbackItem;
	private SettingGroupItemView changePasswordItem;
	private SettingGroupItemView phoneItem;

	private Context context;
	private Handler handler;

	/**
	 * Registers with EventBus before building the layout, so a language change that arrives
	 * afterwards rebuilds the panel.
	 */
	public SetViewOne(Context context){
		super(context);
		this.context = context;

		handler = new Handler();

		EventBus.getDefault().register(this);

		initLayout();
	}

	/**
	 * Delivered on the main thread. removeAllViews must come first because initLayout only adds
	 * children and would otherwise stack a second copy of every group.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void updateLanguage(AppEvent.ChangeLanguage event) {
		removeAllViews();
		initLayout();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The constructor has already registered, and EventBus throws if the same subscriber is
		// registered twice, so the check is needed on the first attach.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// While detached, no language events arrive. Reattaching registers again but does not call
		// initLayout.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public View getNextView() {
		return nextView;
	}

	@Override
	public View getPreView() {
		return preView;
	}

	public void setViewSwitch(CustomViewSwitcher viewSwitcher) {
		this.viewSwitcher = viewSwitcher;
	}

	@Override
	public void setNextView(View nextView) {
		this.nextView = nextView;
	}

	@Override
	public void setPreView(View view) {
		this.preView = view;
	}

	public void setOtherView(View view) {
		this.otherView = view;
	}

	/**
	 * Adds children without clearing existing ones, so any caller other than the constructor must
	 * empty the layout first.
	 */
	public void initLayout(){
		RelativeLayout.LayoutParams params;

		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		backButton = new EffectiveImageButton(context);
		backButton.setOnClickListener(clickListener);
		backButton.setButtonImage(R.drawable.cancel, R.drawable.cancel_hover);
		addView(backButton, params);

		RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The scroll area fills the rest of the panel and starts 174 scaled units down, below the
		// top-centred close button.
		scrollViewParams.topMargin = Utils.scaleSize(174);
		final ScrollView scrollView = new ScrollView(context);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setVerticalFadingEdgeEnabled(false);
		scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
		addView(scrollView, scrollViewParams);

		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		RelativeLayout contentView = new RelativeLayout(context);
		scrollView.addView(contentView, contentParams);

		{
			//账号
			RelativeLayout.LayoutParams groupParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			SettingGroupView groupView = new SettingGroupView(context);
			// Ids chain the groups vertically: 10 (account) then 15, 12, 13 and 14, each group
			// BELOW the previous id. The account group has no rule and sits at the top.
			groupView.setId(10);
			groupView.setGroupName(ChangeLanguageHelper.getString(R.string.settingapppage_account));
			changePasswordItem = groupView.addItem(ChangeLanguageHelper.getString(R.string.settingapppage_change_password));

			//绑定手机
			phoneItem = groupView.addItem(ChangeLanguageHelper.getString(R.string.settingapppage_phone));
			// The phone row only displays the stored number. Its arrow is hidden and no click
			// listener is attached to it.
			phoneItem.subText.setText(!TextUtils.isEmpty(Configure.getPocoPhone()) ? Configure.getPocoPhone() : "");
			phoneItem.subText.setVisibility(VISIBLE);
			phoneItem.arrowView.setVisibility(INVISIBLE);


			// The account group is shown only when the user is logged in and a phone number is
			// stored. RelativeLayout skips a GONE anchor, so in the other cases the language group
			// moves to the top.
			if(Configure.isLoggedIn()){
				if(TextUtils.isEmpty(Configure.getPocoPhone())){
					groupView.setVisibility(View.GONE);

				}else{
					groupView.setVisibility(View.VISIBLE);
				}
			}else{
				groupView.setVisibility(View.GONE);
			}


			contentView.addView(groupView, groupParams);
		}


		{
			//语言设置
			RelativeLayout.LayoutParams groupParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			groupParams.addRule(RelativeLayout.BELOW, 10);
			groupParams.topMargin = Utils.scaleSize(60);
			SettingGroupView groupView = new SettingGroupView(context);
			groupView.setId(15);
			groupView.setGroupName(ChangeLanguageHelper.getString(R.string.changelanguagepage_language));
			// Only codes 0, 1 and 2 add a row. Its title is the current language name, and the
			// click handler later passes that title to ChangeLanguagePage as the current
			// selection.
			switch (Configure.getAppLanguage()){
				case 0:
					languageItem = groupView.addItem(ChangeLanguageHelper.getString(R.string.changelanguagepage_auto));
					break;
				case 1:
					languageItem = groupView.addItem(ChangeLanguageHelper.getString(R.string.changelanguagepage_chinese));
					break;
				case 2:
					languageItem = groupView.addItem(ChangeLanguageHelper.getString(R.string.changelanguagepage_english));
					break;
				default:
					break;
			}

			contentView.addView(groupView, groupParams);
		}

		{
			//图片美化
			RelativeLayout.LayoutParams groupParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			groupParams.addRule(RelativeLayout.BELOW, 15);
			groupParams.topMargin = Utils.scaleSize(60);
			SettingGroupView groupView = new SettingGroupView(context);
			groupView.setId(12);
			groupView.setGroupName(ChangeLanguageHelper.getString(R.string.settingapppage_image));

			autoFilterItem = groupView.addItem(ChangeLanguageHelper.getString(R.string.settingapppage_auto_filter));

			contentView.addView(groupView, groupParams);

			// The checked state is set before the listener is attached, so restoring the saved
			// value neither tracks a click nor saves again.
			autoFilterItem.arrowView.setVisibility(GONE);
			autoFilterItem.checkBox.setVisibility(VISIBLE);
			autoFilterItem.checkBox.setChecked(Configure.isAutoBeauty());
			autoFilterItem.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						TongJi.godpolicy.trackClickById(R.string.设置_设置页_自动美化_自动美化_开, context);

						// devices with less than 128 MB heap get a warning before enabling
						long maxMemory = Runtime.getRuntime().maxMemory() / 1048576;
						if (maxMemory < 128) {
							AlertDialog dialog = new AlertDialog(context);
							dialog.setTitleText(ChangeLanguageHelper.getString(R.string.settingapppage_kindly_reminder));
							dialog.messageView.setText(R.string.settingapppage_auto_filter_tips);
							dialog.messageView.setGravity(Gravity.CENTER_HORIZONTAL);
							dialog.addButton(ChangeLanguageHelper.getString(R.string.registerloginpage_cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Unchecking fires this listener again with isChecked false,
									// which tracks the off click and saves false.
									autoFilterItem.checkBox.setChecked(false);
								}
							});

							dialog.addButton(ChangeLanguageHelper.getString(R.string.homeloginpage_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// On a low-heap device, true is saved only through this OK
									// button.
									Configure.setAutoBeauty(true);
								}
							});

							dialog.show();
						} else {
							Configure.setAutoBeauty(true);
						}
					}else{
						TongJi.godpolicy.trackClickById(R.string.设置_设置页_自动美化_自动美化_关, context);
						Configure.setAutoBeauty(false);
					}
				}
			});
		}

		{
			//缓存管理
			RelativeLayout.LayoutParams groupParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			groupParams.addRule(RelativeLayout.BELOW, 12);
			groupParams.topMargin = Utils.scaleSize(60);
			SettingGroupView groupView = new SettingGroupView(context);
			groupView.setId(13);
			groupView.setGroupName(ChangeLanguageHelper.getString(R.string.settingapppage_cache_setting));

			clearCacheItem = groupView.addItem(ChangeLanguageHelper.getString(R.string.settingapppage_clear_cache));
			resetItem = groupView.addItem(ChangeLanguageHelper.getString(R.string.settingapppage_reset));


			contentView.addView(groupView, groupParams);
		}

		{
			//版本
			RelativeLayout.LayoutParams groupParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			groupParams.addRule(RelativeLayout.BELOW, 13);
			groupParams.topMargin = Utils.scaleSize(60);
			SettingGroupView groupView = new SettingGroupView(context);
			groupView.setId(14);
			groupView.setGroupName(ChangeLanguageHelper.getString(R.string.settingapppage_version));

			checkUpdateItem = groupView.addItem(ChangeLanguageHelper.getString(R.string.settingapppage_check_update));
			reviewItem = groupView.addItem(ChangeLanguageHelper.getString(R.string.settingapppage_review));
			feedbackItem = groupView.addItem(ChangeLanguageHelper.getString(R.string.settingapppage_feed_back));

			// A placeholder row holding one space. It has no arrow and no listener, and nothing
			// here sets its text.
			SettingGroupItemView currentVersion = groupView.addItemWithDivider(" ", false, false);
			currentVersion.arrowView.setVisibility(GONE);

			contentView.addView(groupView, groupParams);
		}



		// Listeners are attached only after every group exists. The auto-filter row works through
		// its checkbox and the phone row gets no listener.
		clearCacheItem.setOnClickListener(clickListener);
		resetItem.setOnClickListener(clickListener);
		languageItem.setOnClickListener(clickListener);
		checkUpdateItem.setOnClickListener(clickListener);
		reviewItem.setOnClickListener(clickListener);
		feedbackItem.setOnClickListener(clickListener);
		changePasswordItem.setOnClickListener(clickListener);
	}

	/**
	 * Static, so it is shared by all instances. Any earlier dialog is dismissed and the field
	 * cleared before a new one is made, and again in each final download callback.
	 */
	private static ProgressDialog progressDialog;

	/**
	 * NoDoubleClickListener delivers debounced clicks. Each branch is chosen by reference equality
	 * with a field.
	 */
	public View.OnClickListener clickListener = new NoDoubleClickListener() {
		@Override
		public void onDebouncedClick(View view) {
			if (view == backButton) {

				TongJi.godpolicy.trackClickById(R.string.设置_设置页_主页面_返回, context);

				if(viewSwitcher != null){

					SlibTransAnimation.slideOutBottom(viewSwitcher, 300, new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							if(otherView != null){
								otherView.setVisibility(VISIBLE);
							}
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Only a SettingPage previous view gets its flag reset and the
							// switcher hidden. The overlay is closed whenever otherView is null.
							if(preView instanceof SettingPage){
								((SettingPage)preView).setShowSetting(false);
								viewSwitcher.setVisibility(View.GONE);
							}

							if(otherView == null){
								MainActivity.instance.closeActiveOverlay();
							}
						}
					});
				}



			} else if(view == changePasswordItem){

				TongJi.trackEvent("首页/个人信息/修改密码");

				// The context must be an Activity, or the cast throws ClassCastException. The
				// window capture becomes the password page background.
				Activity activity = (Activity) getContext();
				Bitmap shot = ScreenCutUtils.captureWindow(activity);
				ModifyPasswordPage modifyPasswordPage = new ModifyPasswordPage(getContext(), Utils.makeBackground(shot));
				MainActivity.instance.showOverlay(modifyPasswordPage);

			} else if(view == clearCacheItem){

				TongJi.godpolicy.trackClickById(R.string.设置_设置页_主页面_清楚缓存, context);

				final Bitmap bitmap = ScreenCutUtils.captureWindow((Activity) context);
				String message = ChangeLanguageHelper.getString(R.string.settingapppage_clear_materials_tips);
				// The dialog receives a mutable copy of the capture. onCancel passes the original
				// to CacheSettingStatePage with false, and onConfirm recycles it, so the original
				// is either handed on or freed.
				CustomDialog dialog = new CustomDialog(context, bitmap != null ? bitmap.copy(Bitmap.Config.ARGB_8888, true) : null, message, ChangeLanguageHelper.getString(R.string.registerloginpage_cancel), ChangeLanguageHelper.getString(R.string.homeloginpage_ok), new CustomDialog.Listener() {
					@Override
					public void onCancel() {
						TongJi.godpolicy.trackClickById(R.string.设置_设置页_清除缓存_清楚缓存_确认清除, context);
						CacheSettingStatePage cacheSettingStatePage = new CacheSettingStatePage(context, bitmap,false);
						MainActivity.instance.showOverlay(cacheSettingStatePage);
					}

					@Override
					public void onConfirm() {

						TongJi.godpolicy.trackClickById(R.string.设置_设置页_清除缓存_清楚缓存_取消, context);
						if(bitmap != null && !bitmap.isRecycled()){
							bitmap.recycle();
						}
					}
				});
				MainActivity.instance.showOverlay(dialog);


			} else if(view == resetItem){

				TongJi.godpolicy.trackClickById(R.string.设置_设置页_主页面_重置, context);

				final Bitmap bitmap = ScreenCutUtils.captureWindow((Activity) context);
				String message = ChangeLanguageHelper.getString(R.string.settingapppage_reset_tips);
				// Same flow as clearing the cache, except the second button is labelled reset and
				// CacheSettingStatePage receives true.
				CustomDialog dialog = new CustomDialog(context, bitmap != null ? bitmap.copy(Bitmap.Config.ARGB_8888, true) : null, message, ChangeLanguageHelper.getString(R.string.registerloginpage_cancel), ChangeLanguageHelper.getString(R.string.settingapppage_reset), new CustomDialog.Listener() {
					@Override
					public void onCancel() {
						TongJi.godpolicy.trackClickById(R.string.设置_设置页_重置_重置_确认重置, context);
						CacheSettingStatePage cacheSettingStatePage = new CacheSettingStatePage(context, bitmap,true);
						MainActivity.instance.showOverlay(cacheSettingStatePage);
					}

					@Override
					public void onConfirm() {

						TongJi.godpolicy.trackClickById(R.string.设置_设置页_重置_重置_取消, context);
						if(bitmap != null && !bitmap.isRecycled()){
							bitmap.recycle();
						}
					}
				});
				MainActivity.instance.showOverlay(dialog);



			} else if(view == checkUpdateItem){

				// Channel 4 goes through the auto-update SDK. Every other channel uses
				// UpdateApk.checkUpdate(true).
				if (Constant.channelType == 4) {
					BDAutoUpdateSDK.cpUpdateCheck(context, new CPCheckUpdateCallback() {
						@Override
						public void onCheckUpdateCallback(final AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall) {
							// A non-empty install path from the check means a package is already
							// downloaded, so it is installed at once. Otherwise non-null info
							// starts a download, and with neither the user is told the app is
							// current.
							if (infoForInstall != null && !TextUtils.isEmpty(infoForInstall.getInstallPath())) {
								BDAutoUpdateSDK.cpUpdateInstall(context, infoForInstall.getInstallPath());
							} else if(info != null){
								BDAutoUpdateSDK.cpUpdateDownload(MainActivity.instance, info, new CPUpdateDownloadCallback() {
									@Override
									public void onStart() {
										if (progressDialog != null) {
											progressDialog.dismiss();
											progressDialog = null;
										}
										// The progress dialog lives from onStart until complete,
										// fail or stop. onPercent does not update it.
										progressDialog = new ProgressDialog(context);
										progressDialog.setMessage(ChangeLanguageHelper.getString(R.string.settingapppage_checking_update));
										progressDialog.show();
									}

									@Override
									public void onPercent(int percent, long rcvLen, long fileSize) {

									}

									@Override
									public void onDownloadComplete(String path) {
										if (progressDialog != null) {
											progressDialog.dismiss();
											progressDialog = null;
										}
										BDAutoUpdateSDK.cpUpdateInstall(context, path);
									}

									@Override
									public void onFail(Throwable error, String content) {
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
								AlertDialog dialog = new AlertDialog(context);
								dialog.setMessageText(ChangeLanguageHelper.getString(R.string.settingapppage_lastest_version));
								// The OK listener is empty.
								dialog.addButton(ChangeLanguageHelper.getString(R.string.homeloginpage_ok), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										}
								);
								dialog.show();
							}
						}

					});
				} else{
					PLog.debugf("检测更新");
					UpdateApk.getInstance(context).checkUpdate(true);
				}

			} else if (view == reviewItem) {
				// startActivity throws when no app handles the market link. The catch turns that
				// into a long toast instead of a crash.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=cn.garmevio.jane"));
				try {
					context.startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(context, ChangeLanguageHelper.getString(R.string.toast_install_no_browser), Toast.LENGTH_LONG).show();
				}
			} else if(view == feedbackItem){
				TongJi.trackEvent("关于/问题反馈");
				ProtocolJumpAssist.openReportPage();
			} else if(view == languageItem){
				// The row's current title is passed as the selection. The callback updates only
				// that title text.
				String selected = languageItem.titleView.getText().toString();
				ChangeLanguagePage page = new ChangeLanguagePage(getContext(), selected, new ChangeLanguagePage.ChangeLanguageCallBack() {
					@Override
					public void onLanguageChanged(String result) {
						languageItem.titleView.setText(result);
					}
				});
				MainActivity.instance.showOverlay(page);
			}
		}
	};


	/**
	 * Builds a feedback URL from app and device details, opens it with ACTION_VIEW and returns it.
	 * For example, a maxMemory of 268435456 bytes gives "256MB".
	 */
	private String openFeedback() {
		String url = "http://m.app.example/app/feedback/index.php?";
		long sdMaxSize = Runtime.getRuntime().maxMemory();
		String sdMaxRom = (sdMaxSize / 1024 / 1024) + "MB";

		Bundle params = new Bundle();
		params.putString("appname", "sample_app_android");
		params.putString("client_ver", Utils.getAppVersion(context).trim());
		params.putString("os_ver", android.os.Build.VERSION.RELEASE);
		params.putString("memory", sdMaxRom);
		String phone_type = android.os.Build.MODEL;
		// The new instance is discarded; the following PhoneTools calls are static.
		new PhoneTools();
		String name = PhoneTools.normalizeKey(PhoneTools.getBuildFingerprint());
		if (!TextUtils.isEmpty(name)) {
			try {
				// The model and fingerprint name are URL-encoded together only when the name is
				// non-empty; otherwise the bare model is used. UTF-8 is required on every Java
				// platform, so the catch is not reached in practice.
				phone_type = URLEncoder.encode(Build.MODEL + ", " + name, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// The query is built before phone_type is added, so phone_type is not included here and is
		// appended separately after it. That keeps it last and avoids a duplicate.
		url = url + buildQueryString(params);

		params.putString("phone_type", phone_type);
		url = new StringBuffer(url).append("&")
				.append("phone_type")
				.append("=")
				.append(params.getString("phone_type")).toString();

		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(it);

		return url;
	}


	/**
	 * Joins the bundle entries as key=value pairs with & and no encoding. For example, {a:"1",
	 * b:"2"} gives "a=1&b=2" in the bundle's iteration order. A null bundle or an empty one gives
	 * "", and a non-String value shows as "null".
	 */
	private String buildQueryString(Bundle parameters) {
		if (parameters == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (String key : parameters.keySet()) {
			if (first) {
				first = false;
			} else {
				sb.append("&");
			}

			sb.append(key + "=" + parameters.getString(key));
		}
		return sb.toString();

	}

}
