/*
 * Builds a vertical menu page: a translucent top bar with a back button, then four sections of
 * tappable rows, each row routed by one shared click listener to a MainActivity page, a mission
 * helper or the download-history page. The constructor builds no views; setPageData sets the
 * background and then calls initViews, so it must be called before the page shows anything.
 * Tapping the cloud-album row without a stored phone number opens a register/login overlay whose
 * bind callback refreshes the cached user info and repeats the tap. onClose recycles the kept
 * background bitmap unless the cloud album was opened, ends the page statistics and detaches the
 * integral and user-info listeners.
 */
package cn.garmevio.pageTimeline;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.api.jane.login.entity.UserInfo;
import cn.garmevio.config.Configure;
import cn.garmevio.config.RecordOperate;
import cn.garmevio.dockingHangzhou.MissionGuideDot;
import cn.garmevio.dockingHangzhou.MissionHelper;
import cn.garmevio.getJson.TokenInfo;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.page.templatelist.downloadhistorylist.DownloadHistoryListPage;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.simplepage.SimpleRelativeLayoutPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.userinfo.UserInfoLoader;
import cn.garmevio.userinfo.UserInfoManager;
import cn.garmevio.userinfo.UserIntegralManager;
import cn.garmevio.userinfo.login.BindCallback;
import cn.garmevio.userinfo.login.RegisterLoginPage;
import cn.garmevio.widget.ItemView;

/**
 * 用户信息
 *
 */
public class UserSettingPage extends SimpleRelativeLayoutPage {
	/**
	 * Static, so every instance shares it; the cloud-album branch sets it true and onClose reads
	 * it to decide whether to recycle the kept background bitmap.
	 */
	public static boolean cloudAlbumSelected = false;

	private Context context;
	/**
	 * Kept exactly as given to setPageData; onClose may recycle its bitmap and the
	 * general-settings row passes that bitmap on, and every use casts it to BitmapDrawable, so any
	 * other Drawable type throws ClassCastException.
	 */
	private Drawable background;
	/**
	 * Snapshot from UserInfoManager taken in initViews and replaced after a bind success or a
	 * reload following a bind failure; showCloudAlbumLogin reads its user id and access token.
	 */
	private UserInfo userInfo;

	private RelativeLayout topBar;
	private ImageButton backButton;

	private ItemView scoresItem, taskCentreItem, walletItem, cloudAlbumItem, libraryItem, masterItem, downloadHistoryItem, generalItem;
	/**
	 * All three heights are 90 design units, converted to pixels once per instance by
	 * Utils.toScreenPx.
	 */
	private int topBarHeight = Utils.toScreenPx(90);
	private int sectionHeaderHeight = Utils.toScreenPx(90);
	private int itemHeight = Utils.toScreenPx(90);

	public UserSettingPage(Context context) {
		super(context);
		this.context = context;

		// Paired with ThirdStatistics.onPageEnd in onClose under the same page name.
		ThirdStatistics.onPageStart(this.context, "其他菜单");
	}

	/**
	 * The argument is only kept for onClose and the settings row; whatever is passed, the page
	 * displays a freshly loaded default background.
	 */
	public void setPageData(Drawable background) {
		if (background != null) {
			this.background = background;
			Bitmap bitmap = ((BitmapDrawable)this.background).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				this.setBackgroundDrawable(new BitmapDrawable(Utils.loadDefaultBackground(context)));
			} else {
				this.setBackgroundDrawable(new BitmapDrawable(Utils.loadDefaultBackground(context)));
			}
		} else {
			this.setBackgroundDrawable(new BitmapDrawable(Utils.loadDefaultBackground(context)));
		}

		// initViews adds a new full layout each time it runs, so this is meant to be called once
		// per page.
		initViews();
	}

	private void initViews() {
		// Read before the rows exist because showCloudAlbumLogin later builds its token from this
		// snapshot.
		userInfo = UserInfoManager.getUserInfo();

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Rows appear top to bottom in the order of the addView calls below.
		addView(layout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		topBar = new RelativeLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topBarHeight);
		// Black at alpha 0x33, roughly 20% opacity, so the background shows through the bar.
		topBar.setBackgroundColor(0x33000000);
		layout.addView(topBar, layoutParams);

		backButton = new ImageButton(context);
		// Fixed width of 139 design units, pinned left and centred vertically; the zero background
		// colour makes the button itself transparent.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.toScreenPx(139), ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		backButton.setImageResource(R.drawable.timeline_back);
		backButton.setOnClickListener(clickListener);
		backButton.setBackgroundColor(0);
		topBar.addView(backButton, params);

		LinearLayout.LayoutParams sectionHeaderLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sectionHeaderHeight);
		// Section headers are built with arguments 0 and false and fill titleText; clickable rows
		// use 1 and fill nameText.
		ItemView serviceHeader = new ItemView(getContext(), 0, false);
		serviceHeader.titleText.setText(R.string.usersettingpage_service);
		layout.addView(serviceHeader, sectionHeaderLayoutParams);

		LinearLayout.LayoutParams taskCentreparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
		taskCentreItem = new ItemView(getContext(), 1, true);
		taskCentreItem.setOnClickListener(clickListener);
		taskCentreItem.nameText.setText(R.string.usersettingpage_task_centre);
		layout.addView(taskCentreItem, taskCentreparams);

		LinearLayout.LayoutParams cloudAlbumParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
		cloudAlbumItem = new ItemView(getContext(), 1, true);
		cloudAlbumItem.setOnClickListener(clickListener);
		cloudAlbumItem.nameText.setText(R.string.usersettingpage_cloud_album);
		layout.addView(cloudAlbumItem, cloudAlbumParams);

		LinearLayout.LayoutParams scorseParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
		scoresItem = new ItemView(getContext(), 1, true);
		scoresItem.setOnClickListener(clickListener);
		scoresItem.nameText.setText(R.string.usersettingpage_scores);
		layout.addView(scoresItem, scorseParams);

		LinearLayout.LayoutParams walletParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
		walletItem = new ItemView(getContext(), 1, true);
		walletItem.setOnClickListener(clickListener);
		walletItem.nameText.setText(R.string.usersettingpage_wallet);
		layout.addView(walletItem, walletParams);

		LinearLayout.LayoutParams materialsLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sectionHeaderHeight);
		ItemView materialsHeader = new ItemView(getContext(), 0, false);
		materialsHeader.titleText.setText(R.string.usersettingpage_materials);
		layout.addView(materialsHeader, materialsLayoutParams);

		LinearLayout.LayoutParams starLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
		libraryItem = new ItemView(getContext(), 1, true);
		libraryItem.setOnClickListener(clickListener);
		libraryItem.nameText.setText(R.string.usersettingpage_library);
		layout.addView(libraryItem, starLayoutParams);

		LinearLayout.LayoutParams historyParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
		downloadHistoryItem = new ItemView(getContext(), 1, true);
		downloadHistoryItem.setOnClickListener(clickListener);
		downloadHistoryItem.nameText.setText(R.string.usersettingpage_download_history);
		layout.addView(downloadHistoryItem, historyParams);

		LinearLayout.LayoutParams tutorialsLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sectionHeaderHeight);
		ItemView tutorialsHeader = new ItemView(getContext(), 0, false);
		tutorialsHeader.titleText.setText(R.string.usersettingpage_tutorials);
		layout.addView(tutorialsHeader, tutorialsLayoutParams);

		LinearLayout.LayoutParams masterLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
		masterItem = new ItemView(getContext(), 1, false);
		masterItem.setOnClickListener(clickListener);
		masterItem.nameText.setText(R.string.usersettingpage_master);
		// The row's red dot is shown only when Configure.isPlayJane() is true, and a tap on the
		// row hides it again.
		if (Configure.isPlayJane()) {
			masterItem.redDot.setVisibility(View.VISIBLE);
		}
		layout.addView(masterItem, masterLayoutParams);

		LinearLayout.LayoutParams settingLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sectionHeaderHeight);
		ItemView settingHeader = new ItemView(getContext(), 0, false);
		settingHeader.titleText.setText(R.string.usersettingpage_setting);
		layout.addView(settingHeader, settingLayoutParams);

		LinearLayout.LayoutParams generalLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
		generalItem = new ItemView(getContext(), 1, false);
		generalItem.setOnClickListener(clickListener);
		generalItem.nameText.setText(R.string.usersettingpage_general);
		layout.addView(generalItem, generalLayoutParams);
	}

	/**
	 * One listener serves every row and the back button, dispatching by reference comparison
	 * against the fields, which initViews assigns before any of them can be clicked.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == scoresItem) {
				//积分入口
				TongJi.trackEvent("积分入口");
				MainActivity.instance.showIntegralPage();
			} else if (v == taskCentreItem) {
				//任务大厅入口
				TongJi.trackEvent("任务大厅入口");
				// The task-centre and wallet branches append the same record before leaving;
				// onActivityResumed clears it when the activity resumes.
				RecordOperate.appendRecord("个人信息", false);
				MissionHelper.getInstance().openMissionHall(MainActivity.instance);
				// The dot is hidden at once on this view, and the click is also reported through
				// MissionGuideDot.markRedDotClicked.
				taskCentreItem.redDot.setVisibility(View.GONE);
				MissionGuideDot guideDot = new MissionGuideDot(getContext());
				guideDot.markRedDotClicked(context);
			} else if (v == walletItem) {
				TongJi.trackEvent("钱包入口");
				RecordOperate.appendRecord("个人信息", false);
				MissionHelper.getInstance().openWallet(MainActivity.instance);
			} else if (v == cloudAlbumItem) {
				//云相册入口
				TongJi.trackEvent("首页/个人信息/云相册");
				// Both the literal string "null" and an empty value count as no phone bound, which
				// sends the user to the login overlay instead of the album.
				if (Configure.getPocoPhone().equals("null") || TextUtils.isEmpty(Configure.getPocoPhone())) {
					showCloudAlbumLogin(cloudAlbumItem);
				} else {
					// Set before the album opens so that onClose leaves the kept background bitmap
					// unrecycled.
					cloudAlbumSelected = true;
					Bitmap b = Utils.loadDefaultBackground(context);
					BitmapDrawable d = new BitmapDrawable(b);
					MainActivity.instance.showCloudAlbumMain(d);
				}
			} else if (v == libraryItem) {
				//素材库入口
				TongJi.trackEvent("个人信息----素材库");
				MainActivity.instance.showMaterialRepo(null, 0, 0, null, null, false);
			} else if (v == downloadHistoryItem) {
				//下载记录入口
				DownloadHistoryListPage.openFromMenu(context);
			} else if (v == masterItem) {
				//教程入口
				TongJi.trackEvent("个人信息----玩转简拼");
				masterItem.redDot.setVisibility(View.GONE);
				MainActivity.instance.showVersionIntro();
			} else if (v == generalItem) {
				//设置入口
				TongJi.trackEvent("个人信息----通用设置");
				// Passes the kept background's bitmap, which onClose must not yet have recycled.
				// Without a kept background, the default background is loaded and passed instead.
				MainActivity.instance.showSettingPage(background != null ? ((BitmapDrawable) background).getBitmap() : Utils.loadDefaultBackground(context));
			} else if (v == backButton) {
				// Delegates to the activity's back handling rather than closing the page directly.
				MainActivity.instance.onBackPressed();
			}
		}
	};

	/**
	 * The overlay backdrop is a darkened eighth-size screenshot, so getContext() must be an
	 * Activity or the cast throws; the token comes from the userInfo snapshot, which must
	 * therefore be non-null.
	 */
	private void showCloudAlbumLogin(final View view) {
		Bitmap b = Utils.applyFilterDarken(ScreenCutUtils.captureThumbnailEighth((Activity) getContext()));
		RegisterLoginPage registerLoginPage = new RegisterLoginPage(getContext(), b);
		registerLoginPage.setTipTv("使用云相册需注册美人通行证");
		registerLoginPage.setWithHead(true);

		TokenInfo tokenInfo = new TokenInfo();
		tokenInfo.userId = userInfo.mUserId;
		tokenInfo.accessToken = userInfo.mAccessToken;
		registerLoginPage.setTokenInfo(tokenInfo);

		MainActivity.instance.showOverlay(registerLoginPage);

		registerLoginPage.setBindCallback(new BindCallback() {
			@Override
			public void onBindSuccess() {
				userInfo = UserInfoManager.getUserInfo();
				// Re-running the row's click repeats the phone check with refreshed data: a phone
				// stored by the bind opens the album, otherwise the login overlay appears again.
				cloudAlbumItem.callOnClick();

				// Awards the phone-binding integral and registers integralCallback, which adds the
				// awarded points to the stored total.
				UserIntegralManager.getInstance(getContext()).addIntegral(UserIntegralManager.IncomeActionId.RelateMobilePhone);
				UserIntegralManager.getInstance(getContext()).setCallBack(integralCallback);
			}

			@Override
			public void onBindCancel() {

			}

			@Override
			public void onBindFailure() {
				// On failure the user info is reloaded with the stored uid and access token, and
				// the listener replaces the snapshot once the update arrives; onClose removes this
				// listener.
				UserInfoLoader.getExistingInstance().setUpdateListener(new UserInfoLoader.UpdateListener() {
					@Override
					public void onUpdated() {
						userInfo = UserInfoManager.getUserInfo();
					}
				});
				UserInfoLoader.getExistingInstance().requestUserInfo(Configure.getPocoUid(), Configure.getPocoAccessToken());
			}
		});
	}

	@Override
	public void onClose() {
		// Recycling happens only when a background was kept and the cloud album was not opened;
		// afterwards the bitmap is unusable for anyone still holding it, including a settings page
		// that received it from the general row.
		if (!cloudAlbumSelected && background != null) {
			Bitmap b = ((BitmapDrawable) background).getBitmap();
			if (b != null) {
				b.recycle();
			}
		}

		ThirdStatistics.onPageEnd(context, "其他菜单");
		// Both managers are shared instances, so the callbacks are cleared to stop them calling
		// into this closed page.
		UserIntegralManager.getInstance(getContext()).setCallBack(null);
		UserInfoLoader.getExistingInstance().setUpdateListener(null);
	}

	private UserIntegralManager.AddUserIntegralCallBack integralCallback = new UserIntegralManager.AddUserIntegralCallBack() {
		@Override
		public void onIntegralAdded(int addScore) {
			// The stored integral is a string; empty counts as 0, e.g. stored "120" plus addScore
			// 5 stores "125", while non-numeric text makes parseInt throw NumberFormatException.
			int score = 0;
			if (!TextUtils.isEmpty(Configure.getPocoIntegral())) {
				score = Integer.parseInt(Configure.getPocoIntegral());
			}
			score += addScore;
			Configure.setPocoIntegral(String.valueOf(score));
		}
	};

	@Override
	public boolean onActivityResumed() {
		// Drops the records appended by the task-centre and wallet branches once the activity
		// comes back.
		RecordOperate.clearRecord();
		return false;
	}
}
