/*
 * Lets the user choose a destination folder, then either queues photos for upload there or opens
 * the create-folder page in the current move mode. onFolderSelected opens a photo picker overlay
 * and turns the picked images into transfer records for the chosen folder. Those records are
 * queued on the shared TransPortManager, a window screenshot is passed to the inner album page,
 * all pages are cleared and a CAEvent is posted. Finish and cancel also clear all pages, each
 * posting its own event type. The first back press plays a slide-out and only then calls
 * MainActivity.onBackPressed.
 */
package cn.garmevio.pageCloudAlbum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import cn.garmevio.api.jane.storage.entity.FolderInfo;
import cn.garmevio.cloudalbum.jane.CloudAlbumConfig1;
import cn.garmevio.cloudalbum.jane.CloudAlbumMoveLayout;
import cn.garmevio.cloudalbum.jane.TransPortInfo;
import cn.garmevio.cloudalbum.jane.albumPullToRefresh.CloudAlbumRefreshInterface;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.photopicker.PhotoPickerPage;
import cn.garmevio.photopicker.info.CameraInfo;
import cn.garmevio.photopicker.pickerinterface.OnNextBtnClickListener;
import cn.garmevio.userinfo.login.LoginRouter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CloudAlbumMovePage1 extends CloudAlbumMoveLayout implements IPage
{
	public CloudAlbumMovePage1(Context context)
	{
		super(context);
		// Credentials are read once at construction for the requests made through the layout.
		pocoUid = Configure.getPocoUid();
		accessToken = Configure.getPocoAccessToken();
	}

	@Override
	protected void onRefresh(CloudAlbumRefreshInterface callback, boolean needThank)
	{

	}


	@Override
	protected void onBack()
	{
		MainActivity.instance.onBackPressed();
	}

	@Override
	protected void onLogin()
	{
		LoginRouter.handleForcedLogout(MainActivity.getInstance());
	}

	@Override
	protected void playExitAnimation()
	{
		// The exit animation resource is looked up in animIds under
		// CloudAlbumConfig1.KEY_PAGE_OUT_ANIM.
		Animation out = AnimationUtils.loadAnimation(context, animIds.get(CloudAlbumConfig1.KEY_PAGE_OUT_ANIM));
		startAnimation(out);
	}

	@Override
	protected void openByMode()
	{
		// Each of the three modes is forwarded unchanged, and only 20481 also passes the current
		// folderName; any other mode opens nothing.
		if (moveMode == 4097)
		{
			MainActivity.instance.showCloudAlbumCreateFolder(background, folderNames, null, null, 4097);
		}
		else if (moveMode == 12289)
		{
			MainActivity.instance.showCloudAlbumCreateFolder(background, folderNames, null, null, 12289);
		}
		else if (moveMode == 20481)
		{
			MainActivity.instance.showCloudAlbumCreateFolder(background, folderNames, null, folderName, 20481);
		}
	}

	@Override
	protected void onFolderSelected(final FolderInfo folder)
	{
		final PhotoPickerPage photoPickerPage = new PhotoPickerPage(context);
		photoPickerPage.setPageBackground(null);
		photoPickerPage.setModel(16730370);
		photoPickerPage.setCount(20, 1);
		photoPickerPage.setFolderName(folder.mFolderName);
		photoPickerPage.setOnNextClickListener(new OnNextBtnClickListener()
		{

			@Override
			public void onNextBtnClick(int pos, List<CameraInfo> imgpaths)
			{
				// The overlay closes first. Each picked image then becomes a record for the chosen
				// folder, its path used as both thumbnail and upload path.
				MainActivity.instance.closeOverlay(photoPickerPage);

				List<TransPortInfo> transPortInfos = new ArrayList<TransPortInfo>();
				for (int i = 0; i < imgpaths.size(); i++)
				{
					TransPortInfo transPortInfo = new TransPortInfo();

					transPortInfo.setFolderName(folder.mFolderName);
					transPortInfo.setFolderId(folder.mFolderId);
					transPortInfo.setThumbPath(imgpaths.get(i).getPath());
					transPortInfo.setSize(imgpaths.get(i).getSize());
					transPortInfo.setPath(imgpaths.get(i).getPath());

					transPortInfos.add(transPortInfo);
				}

				TransPortManager transPortManager = TransPortManager.getInstance(context);
				// Queued under status 32770, the same status the main page resumes from the
				// database.
				transPortManager.setTransInfos(transPortInfos, 32770);

				// Captures the whole decor view; context must be an Activity or the cast throws
				// ClassCastException.
				Bitmap waterMarkBmp = ScreenCutUtils.captureDecorView((Activity) context);
				Drawable screenShot = new BitmapDrawable(waterMarkBmp);
				showScreenshotPage(screenShot);

				MainActivity.instance.clearAllPages();
				// Listeners learn of the started upload through type 16719875; the main page
				// refreshes only on 16719873.
				EventBus.getDefault().post(new CAEvent(16719875));

			}
		});

		MainActivity.instance.showOverlay(photoPickerPage);
	}

	@Override
	protected void getPageDate()
	{
	}

	@Override
	protected void onFinishMove()
	{
		MainActivity.instance.clearAllPages();
		EventBus.getDefault().post(new CAEvent(16723969));
	}

	@Override
	protected void onCancelMove()
	{
		MainActivity.instance.clearAllPages();
		EventBus.getDefault().post(new CAEvent(16728066));
	}

	private void showScreenshotPage(Drawable screenShot)
	{
		MainActivity.instance.showCloudAlbumInner(background, folderInfo, folderNames, screenShot);
	}


	/**
	 * Set false on the first back press and never reset in this class, so later presses return
	 * false while or after the slide-out runs.
	 */
	private boolean canHandleBack = true;

	@Override
	public boolean handleBack()
	{
		if (canHandleBack)
		{
			canHandleBack = false;
			slideOutAndExit();
			return true;
		}
		return false;
	}

	private void slideOutAndExit()
	{
		// Slides right by the screen width over 256 ms. Fill-after keeps the page off screen until
		// the end listener calls onBackPressed.
		TranslateAnimation translateAnimation = new TranslateAnimation(0, Utils.screenWidth, 0, 0);
		translateAnimation.setDuration(256);
		translateAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				MainActivity.instance.onBackPressed();
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}
		});
		translateAnimation.setFillAfter(true);
		startAnimation(translateAnimation);
	}

	@Override
	public void onRestore()
	{

	}

	@Override
	public void onClose()
	{
	}

	@Override
	public boolean onActivityStarted()
	{
		return false;
	}

	@Override
	public boolean onActivityResumed()
	{
		return false;
	}

	@Override
	public boolean onActivityPaused()
	{
		return false;
	}

	@Override
	public boolean onActivityStopped()
	{
		return false;
	}

	@Override
	public boolean onActivityDestroyed()
	{
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}
}
