/*
 * Full-screen photo viewer page that supplies the page-specific hooks the shared pager layout
 * calls, and takes part in the page framework's lifecycle. Saving hands the selected photos to the
 * transfer manager and shows a tip dialog that closes itself after three seconds. Deleting goes
 * through a confirm dialog, and moving is handed to the main activity. A change recorded through
 * markRefreshNeeded is announced only when the page closes, so the album reloads once per visit.
 * On back, the first press slides the page out and then calls the activity's own back handling;
 * later presses are ignored.
 */
package cn.garmevio.pageCloudAlbum;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import cn.garmevio.api.jane.storage.entity.PhotoInfo;
import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.cloudalbum.jane.CloudAlbumPagerLayout;
import cn.garmevio.cloudalbum.jane.MyDialog;
import cn.garmevio.cloudalbum.jane.TransPortInfo;
import cn.garmevio.cloudalbum.jane.albumPullToRefresh.CloudAlbumRefreshInterface;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.userinfo.login.LoginRouter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 大图浏览页面
 */
public class CloudAlbumPagerPage extends CloudAlbumPagerLayout implements IPage {

	/**
	 * Set only by markRefreshNeeded and read only in onClose; once true it stays true for this
	 * page instance.
	 */
	private boolean needRefresh = false;
	/**
	 * Guards handleBack so that back presses during the slide-out do not start another animation;
	 * it is never reset.
	 */
	private boolean backEnabled = true;

	/**
	 * The user id and access token are read from Configure once, here, so a later change of login
	 * is not seen by this instance.
	 */
	public CloudAlbumPagerPage(Context context) {
		super(context);
		uid = Configure.getPocoUid();
		token = Configure.getPocoAccessToken();
	}

	// region IPage接口實現
	@Override
	public void onRestore() {
	}

	@Override
	public void onClose() {
		// The refresh event is posted only if something changed while the page was open, so plain
		// browsing does not reload the album.
		if (needRefresh) {
			// 通知相冊刷新
			EventBus.getDefault().post(new CAEvent(16728065));
		}
	}

	@Override
	public boolean onActivityStarted() {
		// Does nothing and returns false, like the other activity hooks in this region.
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
		// 全屏頁不需要刷新機制
	}

	@Override
	protected void goBack() {
		// Goes straight to the activity's back handling, without the slide animation that
		// handleBack plays.
		MainActivity.instance.onBackPressed();
	}

	@Override
	protected void goToLogin() {
		// Sending the user to log in goes through the forced-logout handler, given the main
		// activity instance.
		LoginRouter.handleForcedLogout(MainActivity.getInstance());
	}

	@Override
	protected void startDownloadTask(String toDir) {
		// The page background, the source folder id and the target folder are passed to the
		// activity, together with a fixed code.
		MainActivity.instance.showCloudAlbumMove(mBackground, oldDirId, toDir, 20481);
	}

	@Override
	protected void showDeleteDialog() {
		// Confirming deletes the selected images; cancelling shows the bottom operation bar again.
		showConfirmDialog(
				ChangeLanguageHelper.getString(R.string.cloudalbuminnerpage1_cancel),
				ChangeLanguageHelper.getString(R.string.cloudalbumpagerpage_delete_image),
				ChangeLanguageHelper.getString(R.string.cloudalbumpagerpage_comfirm_delete_image),
				null, null);
	}
	// endregion

	// region 抽象方法實現（頁面特定 UI）
	/**
	 * 顯示自定義確認彈窗
	 */
	private void showConfirmDialog(String title, String cancelText, String okText, String otherText, List<String> listTexts) {
		// The dialog style is looked up in mRTypes by key, the same way as every other resource on
		// this page.
		MyDialog dialog = new MyDialog(mContext, mRTypes.get(mResKeys.CLOUDALBUMPAGER_FULL_DIALOG_STYLE).intValue(), mRTypes, mResKeys, new MyDialog.DialogCallBack() {
			@Override
			public void onCancel() {
				// 取消时重新显示底部操作栏
				mOperationBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onConfirm(String itemText) {
				// 确定后执行删除
				deleteSelectedImages();
			}
		});
		// The listTexts parameter is not passed on; setContent always gets null for the list.
		dialog.setContent(title, cancelText, okText, otherText, null);
		dialog.show();
	}

	@Override
	protected void updateButtonStyle() {
		// The save label stays white, and both button backgrounds come from the full-screen
		// entries in the resource map.
		mSaveToLocalText.setTextColor(Color.WHITE);
		mSaveToLocal.setBackgroundResource(mRTypes.get(mResKeys.CLOUDALBUMPAGER_FULL_SAVE_STL_BG).intValue());
		mMove.setBackgroundResource(mRTypes.get(mResKeys.CLOUDALBUMPAGER_FULL_SAVE_MOVE_BG).intValue());
	}

	@Override
	protected void setContentVisible(boolean hide) {
		// When hide is true, both bars become GONE and play their out animations; when it is
		// false, they become VISIBLE and play their in animations.
		if (hide) {
			mTittleLayout.setVisibility(View.GONE);
			mTittleLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), mRTypes.get(mResKeys.CLOUDALBUMPAGER_FULL_TOP_BAR_ANIM_OUT).intValue()));
			mBottomGroup.setVisibility(View.GONE);
			mBottomGroup.startAnimation(AnimationUtils.loadAnimation(getContext(), mRTypes.get(mResKeys.CLOUDALBUMPAGER_FULL_BOTTOM_BAR_ANIM_OUT).intValue()));
		} else {
			mTittleLayout.setVisibility(View.VISIBLE);
			mTittleLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), mRTypes.get(mResKeys.CLOUDALBUMPAGER_FULL_TOP_BAR_ANIM_IN).intValue()));
			mBottomGroup.setVisibility(View.VISIBLE);
			mBottomGroup.startAnimation(AnimationUtils.loadAnimation(getContext(), mRTypes.get(mResKeys.CLOUDALBUMPAGER_FULL_BOTTOM_BAR_ANIM_IN).intValue()));
		}
	}

	@Override
	protected void playEnterAnimation() {
		startAnimation(AnimationUtils.loadAnimation(mContext, mRTypes.get(mResKeys.CLOUDALBUMPAGER_FULL_ENTER_ANIM).intValue()));
	}

	@Override
	protected void saveToLocal(List<PhotoInfo> selectedImgs) {
		// A null list does nothing at all: no statistic, no transfer and no dialog.
		if (selectedImgs != null) {
			TongJi.trackEvent("照片详情/保存到本地");
			// The downloads are queued before the tip dialog is built.
			startTransfer(selectedImgs);
			final Dialog dialog = new Dialog(mContext, mRTypes.get(mResKeys.CLOUDALBUMPAGER_FULL_DIALOG_STYLE).intValue());
			dialog.setContentView(mRTypes.get(mResKeys.CLOUDALBUMPAGER_FULL_SAVE_DIALOG_LAYOUT).intValue());
			TextView tipText = (TextView) dialog.findViewById(mRTypes.get(mResKeys.CLOUDALBUMPAGER_FULL_DIALOG_TIP_ID).intValue());
			tipText.setText(R.string.cloudalbumpagerpage_start_download);
			dialog.show();
			// Because the dialog is not cancelable, back presses and outside touches cannot close
			// it; only the delayed dismiss below does.
			dialog.setCancelable(false);
			// Closes the tip after 3 * 1000 = 3000 ms, posted through mHandler.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
				}
			}, 3 * 1000);
		}
	}
	// endregion

	// region 其他工具方法
	@Override
	protected void markRefreshNeeded() {
		needRefresh = true;
	}

	/**
	 * 设置全屏大图页面背景：对背景原图进行缩放后截取上部区域作为标题栏和底栏背景
	 */
	@Override
	protected void setHeaderBackground() {
		// With no background the bars keep whatever they already have; a non-null mBackground must
		// be a BitmapDrawable for the cast below.
		if (mBackground != null) {
			Bitmap oriBmp = ((BitmapDrawable) mBackground).getBitmap();

			Matrix scaleM = new Matrix();
			// The same factor is used on both axes, so the aspect ratio is kept. For example, a
			// screen width of 1080 and a bitmap width of 540 give a factor of 2, which turns a
			// 540x960 bitmap into 1080x1920.
			scaleM.postScale(Utils.getmScreenWidth() / oriBmp.getWidth(), Utils.getmScreenWidth() / oriBmp.getWidth());
			//对背景原图进行缩放
			Bitmap scaleBmp = Bitmap.createBitmap(oriBmp, 0, 0, oriBmp.getWidth(), oriBmp.getHeight(), scaleM, true);

			//对缩放后的图片的上部进行裁剪，作为背景
			Bitmap newBmp = Bitmap.createBitmap(scaleBmp, 0, 0, scaleBmp.getWidth(), Utils.getMyWidthHeight(45));
			// createBitmap can hand back the source bitmap itself, so the scaled copy is recycled
			// only when it is a separate bitmap.
			if (scaleBmp != oriBmp) {
				scaleBmp.recycle();
			}

			if (newBmp != null) {
				// Both bars show the same cropped bitmap, each through its own drawable.
				mTittleLayout.setBackgroundDrawable(new BitmapDrawable(newBmp));
				mBottomGroup.setBackgroundDrawable(new BitmapDrawable(newBmp));
			}
		}
	}

	//开始下载
	private void startTransfer(List<PhotoInfo> infos) {
		// Builds one TransPortInfo per photo. The path is the source URL, the thumbnail is the
		// disk-cache file stored under the photoUrl plus "_s260" key, and the size comes from
		// photoVolume.
		List<TransPortInfo> des = new ArrayList<TransPortInfo>();
		for (int i = 0; infos != null && i < infos.size(); i++) {
			TransPortInfo info = new TransPortInfo();
			info.setPath(infos.get(i).sourcePhotoUrl);

			File bigImgFile = mImageLoader.getDiskCache().get(infos.get(i).photoUrl + "_s260");
			info.setThumbPath(bigImgFile.getPath());

			// A photoVolume that does not parse, such as "abc", leaves the size at 0 and the photo
			// is still added; "2048" gives 2048.
			long size = 0;
			try {
				size = Long.parseLong(infos.get(i).photoVolume);
			} catch (NumberFormatException e) {
			}
			info.setSize(size);
			des.add(info);
		}
		// The whole batch is handed over in one call, together with a fixed type code.
		TransPortManager.getInstance(mContext).setTransInfos(des, 36866);
	}
	// endregion

	// region 返回键滑动退出
	@Override
	public boolean handleBack() {
		// The first call starts the slide and returns true; every later call returns false.
		if (!backEnabled) {
			return false;
		}
		backEnabled = false;
		slideOutAndExit();
		return true;
	}

	private void slideOutAndExit() {
		// Moves the page from where it is to one screen width to the right, over 256 ms.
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
				// The activity removes the page only after the slide has finished.
				MainActivity.instance.onBackPressed();
			}
		});
		// Fill-after keeps the page at its end position, off screen, instead of jumping back
		// before it is removed.
		anim.setFillAfter(true);
		startAnimation(anim);
	}
	// endregion
}
