/*
 * Page built on CloudAlbumClassifiedLayout that turns the layout's request results and folder taps
 * into app navigation. After most finished actions it clears the page stack through MainActivity
 * and posts a CAEvent with a CAEventCode on the default EventBus, so other screens can react.
 * onRequestSuccess picks the follow-up by requestCode. A newly created album opens a dialog;
 * confirming it reloads the folder list, finds the folder named createdFolderName and opens it. A
 * back press slides the page off screen once and then hands back navigation to MainActivity.
 */
package cn.garmevio.pageCloudAlbum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import cn.garmevio.api.jane.storage.entity.FolderInfo;
import cn.garmevio.api.jane.storage.entity.FolderInfos;
import cn.garmevio.api.jane.v1.AlbumDataCallBack;
import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.cloudalbum.jane.AlbumDataDealt;
import cn.garmevio.cloudalbum.jane.CloudAlbumClassifiedLayout;
import cn.garmevio.cloudalbum.jane.MyDialog;
import cn.garmevio.cloudalbum.jane.albumPullToRefresh.CloudAlbumRefreshInterface;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.util.PrefsHelper;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.userinfo.UserInfoManager;
import cn.garmevio.userinfo.UserIntegralManager;
import cn.garmevio.userinfo.login.LoginRouter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CloudAlbumClassifiedPage extends CloudAlbumClassifiedLayout implements IPage{

	/**
	 * Cleared by the first handleBack, so a second back press during the slide-out returns false.
	 */
	private boolean backAvailable = true;

	public CloudAlbumClassifiedPage(Context context) {
		super(context);
		// Credentials are read once at construction, and the folder lookup in the dialog uses
		// these copies.
		userId = Configure.getPocoUid();
		accessToken = Configure.getPocoAccessToken();
	}

	/**
	 * Left empty, so this page never switches the refresh view on or off.
	 */
	@Override
	protected void setRefreshState(CloudAlbumRefreshInterface refreshView, boolean on){

	}

	@Override
	protected void initTitleStyle() {
		titleText.setTextColor(0xffffffff);
	}
	@Override
	protected void onBackClick() {
		MainActivity.instance.onBackPressed();
	}

	@Override
	protected void onLoginExpired() {
		LoginRouter.handleForcedLogout(MainActivity.getInstance());
	}

	@Override
	protected void onRetryClick() {
		reload(reloadParam);
	}

	@Override
	protected void onRequestSuccess() {
		// requestCode identifies the request that just completed. 4096 hides the main container
		// and shows the prompt; onCancel or onFinish makes the container visible again.
		if (requestCode == 4096){
			mainContainer.setVisibility(GONE);
			showCreateFolderDialog(ChangeLanguageHelper.getString(R.string.cloudalbumcreatefolderpage_goto_home), ChangeLanguageHelper.getString(R.string.cloudalbumcreatefolderpage_ok), ChangeLanguageHelper.getString(R.string.cloudalbumcreatefolderpage_create_album_success) + "\n" +
                            ChangeLanguageHelper.getString(R.string.cloudalbumcreatefolderpage_goto_upload_images),
                    null, null);
		}else if (requestCode == 12289){
			MainActivity.instance.clearAllPages();
			EventBus.getDefault().post(new CAEvent(CAEventCode.EVENT_CREATE_FOLDER_DONE));
		}else if (requestCode == 4097){
			getFolderInfos();
		}else if (requestCode == 20481){
			MainActivity.instance.clearAllPages();
			EventBus.getDefault().post(new CAEvent(CAEventCode.EVENT_FOLDER_RENAMED, eventData));
		}
	}

	@Override
	public void onFolderCreated() {
		TongJi.trackEvent("新建相册/创建（相册创建页)");

		PrefsHelper h = PrefsHelper.getInstance(context);
		// The preference key includes the user id, so the integral bonus is granted once per user;
		// the default true treats a missing key as the first time.
		if (h.getPrefs().getBoolean("first_new_cloud_album_folder_" + UserInfoManager.getUserInfo().mUserId, true)){
			UserIntegralManager.getInstance(context).addIntegral(UserIntegralManager.IncomeActionId.NewCloudAlbumFolder);
			h.putBoolean("first_new_cloud_album_folder_" + UserInfoManager.getUserInfo().mUserId, false);
		}
	}

	/**
	 * The four strings and the folder list go straight to MyDialog.setContent; the only caller
	 * shown here passes null for the last two.
	 */
	private void showCreateFolderDialog(String content1, String content2, String text1, String text2, final List<String> folders) {
		MyDialog dialog = new MyDialog(context, resourceMap.get(resourceKeys.dialogTheme), resourceMap, resourceKeys, new MyDialog.DialogCallBack() {
			@Override
			public void onCancel() {
				// Shows the container that onRequestSuccess hid, then leaves to the album with
				// EVENT_ALBUM_CREATED.
				mainContainer.setVisibility(VISIBLE);
				MainActivity.instance.clearAllPages();
				EventBus.getDefault().post(new CAEvent(CAEventCode.EVENT_ALBUM_CREATED));
			}
			@Override
			public void onConfirm(String folderName) {
				// Names are collected fresh on each confirm, so the opened folder receives every
				// named folder of the album.
				final List<String> folderNames = new ArrayList<>();
				// The folderName typed into the dialog is not used; the lookup below matches on
				// createdFolderName.
				AlbumDataDealt.getFolderInfos(context, userId, accessToken, requestParam, true, new AlbumDataCallBack<FolderInfos>() {
					@Override
					public void onData(FolderInfos folderInfos) {
						// An empty folder list does nothing in onData.
						if (folderInfos.mFolderInfos.size() > 0) {
							for (int i = 0; i < folderInfos.mFolderInfos.size(); i++) {
								if (folderNames != null && folderInfos.mFolderInfos.get(i).mFolderName != null) {
									folderNames.add(folderInfos.mFolderInfos.get(i).mFolderName);
								}
								// The match is by name, so if two folders share createdFolderName,
								// the later one in the list is kept.
								if (folderInfos.mFolderInfos.get(i).mFolderName != null && folderInfos.mFolderInfos.get(i).mFolderName.equals(createdFolderName)) {
									createdFolder = folderInfos.mFolderInfos.get(i);
								}
							}
							// The folder opens only when a match was found; otherwise a data error
							// toast appears and the container is shown again.
							if (folderNames != null && createdFolder != null && folderNames.size() > 0) {
								MainActivity.instance.showCloudAlbumInner(albumInfo, createdFolder, folderNames, null);
								MainActivity.instance.clearAllPages();
								EventBus.getDefault().post(new CAEvent(CAEventCode.EVENT_FOLDER_ADDED));
							} else {
								ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.cloudalbumcreatefolderpage_data_error));
								mainContainer.setVisibility(VISIBLE);
							}
						}
					}

					@Override
					public void onStart() {
						// The start callback goes to onLoginExpired, which calls
						// LoginRouter.handleForcedLogout.
						onLoginExpired();
					}

					@Override
					public void onFinish() {
						// Shows the hidden container again when the request ends.
						mainContainer.setVisibility(VISIBLE);
					}
				});
			}
		});
		dialog.setContent(content1, content2, text1, text2, folders);
		dialog.show();
	}
	@Override
	protected void playExitAnimation() {
		Animation mAnimation = AnimationUtils.loadAnimation(context, resourceMap.get(resourceKeys.exitAnimation));
		this.startAnimation(mAnimation);
	}

	@Override
	protected void onFolderClick(FolderInfo folder) {
		// The screen is captured before clearAllPages and passed to the inner album page as a
		// drawable, so the bitmap shows this page as it looked.
		Bitmap bitmap = ScreenCutUtils.captureDecorView((Activity) context);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
		MainActivity.instance.showCloudAlbumInner(albumInfo, folder, allFolderNames, bitmapDrawable);
		MainActivity.instance.clearAllPages();
		EventBus.getDefault().post(new CAEvent(CAEventCode.EVENT_FOLDER_PICKED));
	}

	@Override
	protected void onAlbumBack() {
		MainActivity.instance.clearAllPages();
		EventBus.getDefault().post(new CAEvent(CAEventCode.EVENT_ALBUM_BACK));
	}

	@Override
	public void onRestore() {

	}

	@Override
	public boolean handleBack() {
		// Returns true only on the first call, which takes the back press and starts the slide.
		// When the animation ends, MainActivity.onBackPressed performs the actual back navigation.
		boolean result = false;
		if (backAvailable) {
			backAvailable = false;
			startExitAnimation();
			result = true;
		}
		return result;
	}

	private void startExitAnimation(){
		// Slides from x 0 to the full screen width over 256 ms; setFillAfter keeps the page off
		// screen after the slide rather than snapping it back into place.
		TranslateAnimation animation = new TranslateAnimation(0, Utils.screenWidth, 0, 0);
		animation.setDuration(256);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				MainActivity.instance.onBackPressed();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		animation.setFillAfter(true);
		this.startAnimation(animation);
	}

	@Override
	public void onClose() {
		// Clears the folder found after creation. onData only assigns createdFolder when it finds
		// a match, so a cleared value cannot carry an old match into a later confirm.
		if (createdFolder != null){
			createdFolder = null;
		}
	}

	/**
	 * Every activity callback below ignores its event and returns false.
	 */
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
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
