/*
 * Cloud album settings page that supplies the hooks of the shared settings layout and reports the
 * page's start and end to the statistics service. The WiFi-only transfer switch is kept in step
 * with Configure. Turning it on is saved at once; turning it off hides the navigation bar and
 * opens a confirm dialog, and the button chosen there sets the final state and shows the bar
 * again. Storage usage reported by the layout sets the global upload flag and is cached in shared
 * preferences. On back, the first press slides the page out and then calls the activity's back
 * handling.
 */
package cn.garmevio.pageCloudAlbum;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.cloudalbum.jane.CloudAlbumOperationCallback;
import cn.garmevio.cloudalbum.jane.CloudAlbumSettingLayout;
import cn.garmevio.cloudalbum.jane.MyDialog;
import cn.garmevio.cloudalbum.jane.albumPullToRefresh.CloudAlbumRefreshInterface;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.userinfo.login.LoginRouter;
import com.velrivex.ctrls.RoundedImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class CloudAlbumSettingPage1 extends CloudAlbumSettingLayout implements IPage {
	public CloudAlbumSettingPage1(Context context) {
		super(context);
		//页面开始统计
		ThirdStatistics.onPageStart(getContext(), "云相册设置");
		// The user id and access token are read from Configure once, when the page is built.
		uid = Configure.getPocoUid();
		token = Configure.getPocoAccessToken();
	}

	/**
	 * Set in loadUserAvatar; null before that hook runs.
	 */
	private RoundedImageView avatarView;
	/**
	 * Once the first back press clears this flag, later presses are not handled here; it is never
	 * set back.
	 */
	private boolean backEnabled = true;

	// region IPage接口實現
	@Override
	public void onRestore() {
	}

	/**
	 * Ends the page timing started in the constructor, using the same page name.
	 */
	@Override
	public void onClose() {
		//页面销毁统计
		ThirdStatistics.onPageEnd(getContext(), "云相册设置");
	}

	@Override
	public boolean onActivityStarted() {
		return false;
	}

	@Override
	public boolean onActivityResumed() {
		return false;
	}

	@Override
	public boolean onActivityPaused() {
		return false;
	}

	@Override
	public boolean onActivityStopped() {
		return false;
	}

	@Override
	public boolean onActivityDestroyed() {
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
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
	// endregion

	// region 抽象方法實現（全屏頁無需刷新回調）
	@Override
	protected void setRefreshCallback(CloudAlbumRefreshInterface callback, boolean isAllowedPullToRefresh) {
		// 全屏設置頁不需要刷新機制
	}

	@Override
	protected void bindWifiSwitch() {
		// The listener is attached before the saved state is applied below, so any setChecked call
		// that changes the box also runs this listener.
		mWifiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				TongJi.trackEvent("WIFI传输开关/WIFI传输");
				// Only switching on is saved here. Switching off is saved or undone by the confirm
				// dialog's callbacks.
				if (isChecked) {
					Configure.setWifiTransportImgs(true);
				} else {
					showConfirmDialog(ChangeLanguageHelper.getString(R.string.cloudalbumsettingpage1_fengwo_data),
							ChangeLanguageHelper.getString(R.string.cloudalbummainpage_cancel),
							ChangeLanguageHelper.getString(R.string.cloudalbumconfiginit1_continue),
							null, null);
					// The navigation bar stays hidden while the dialog is open; both dialog
					// callbacks make it visible again.
					mNavSetting.setVisibility(View.GONE);
				}
			}
		});
		// Applies the saved WiFi-only preference to the switch.
		if (Configure.isWifiTransportImgs()) {
			mWifiCheckBox.setChecked(true);
		} else {
			mWifiCheckBox.setChecked(false);
		}
	}

	@Override
	protected void loadUserAvatar() {
		// The avatar view is found inside mUserInfoLayout using the id from the resource map. The
		// default picture shows until the image loader finishes.
		avatarView = (RoundedImageView) mUserInfoLayout.findViewById(mRTypes.get(mResKeys.CLOUDALBUMLEFTFRAG2_ID_CIRCLEIMG).intValue());
		avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		avatarView.setOval(true);
		avatarView.setBorderWidth(0.0f);
		// An alpha of 153 out of 255 makes the border white at 60% opacity; the border width is 0.
		avatarView.setBorderColor(Color.argb(153, 255, 255, 255));
		avatarView.setImageResource(R.drawable.login_user_default_pic);
		// Decodes the avatar as RGB_565, which has no alpha channel and uses two bytes per pixel.
		DisplayImageOptions options = getOptions(Bitmap.Config.RGB_565);
		mImageLoader.displayImage(Configure.getPocoHeadIcon(), avatarView, options);
		mNickName.setText(Configure.getPocoNick());
	}

	@Override
	protected void playEnterAnimation() {
		startAnimation(AnimationUtils.loadAnimation(mContext, mRTypes.get(mResKeys.CLOUDALBUMPAGER_FULL_ENTER_ANIM).intValue()));
	}

	@Override
	protected void saveVolumeUsage(int used, int total) {
		// Uploads stay allowed only while used space is below the total.
		CloudAlbumOperationCallback.isAllowUpload = used < total;
		// Both values are stored as decimal strings in the private "UserVolume" preferences (mode
		// 0). An exception is only printed, and the upload flag above is already set by then.
		try {
			SharedPreferences preference = mContext.getSharedPreferences("UserVolume", 0);
			SharedPreferences.Editor editor = preference.edit();
			editor.putString("formatUsedVolume", used + "");
			editor.putString("formatMaxVolume", total + "");
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onBackClick() {
		MainActivity.instance.onBackPressed();
	}

	@Override
	protected void goToLogin() {
		LoginRouter.handleForcedLogout(MainActivity.getInstance());
	}

	@Override
	protected void showTransferList() {
		// Opens the transfer list, passing the page background, a true flag and fromType.
		MainActivity.instance.showCloudAlbumTransport(mBackground, true, fromType);
	}
	// endregion

	// region 返回键滑动退出
	@Override
	public boolean handleBack() {
		if (!backEnabled) {
			return false;
		}
		backEnabled = false;
		slideOutAndExit();
		return true;
	}

	private void slideOutAndExit() {
		TranslateAnimation anim = new TranslateAnimation(0, Utils.sScreenWidth, 0, 0);
		anim.setDuration(256);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				MainActivity.instance.onBackPressed();
			}
		});
		anim.setFillAfter(true);
		startAnimation(anim);
	}
	// endregion

	// region 頁面特定 UI
	/**
	 * 显示自定义确认弹窗（支持多文本选项）
	 */
	public void showConfirmDialog(String title, String cancelText, String okText, String otherText, List<String> listTexts) {
		// The received arguments are passed to setContent in a different order: cancelText, then
		// okText, then title.
		MyDialog dialog = new MyDialog(mContext, mRTypes.get(mResKeys.CLOUDALBUMPAGER_FULL_DIALOG_STYLE).intValue(),
				mRTypes, mResKeys, new MyDialog.DialogCallBack() {
			@Override
			public void onCancel() {
				// 取消：恢复 WIFI 传输
				mNavSetting.setVisibility(View.VISIBLE);
				String eventName = "传输列表/取消（蜂窝网络上传）";
				TongJi.trackEvent(eventName);
				// Cancelling keeps WiFi-only on. Checking the box again also runs the switch
				// listener's on branch, which records a second event and saves true again.
				mWifiCheckBox.setChecked(true);
				Configure.setWifiTransportImgs(true);
			}

			@Override
			public void onConfirm(String itemText) {
				// 确定按钮点击
				String eventName = "传输列表/确认（蜂窝网络上传）";
				TongJi.trackEvent(eventName);
				mNavSetting.setVisibility(View.VISIBLE);
				// The box is already unchecked when this dialog is open, so this call changes
				// nothing and does not run the listener.
				mWifiCheckBox.setChecked(false);
				Configure.setWifiTransportImgs(false);
				// Waiting transfers are resumed only when a network connection exists; otherwise
				// they stay waiting.
				if (NetWorkUtils.isNetworkConnected(mContext)) {
					TransPortManager.getInstance(mContext).resumeWaitingTasks();
				}
			}
		});
		dialog.setContent(cancelText, okText, title, otherText, listTexts);
		dialog.show();
	}
	// endregion
}
