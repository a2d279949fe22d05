/*
 * The main cloud-album page: it turns status callbacks from the shared transfer manager into a
 * banner, sends toolbar actions to other album pages through MainActivity, and runs rename and
 * create-album requests through dialogs. The constructor registers the page with EventBus and with
 * the transfer manager. onClose undoes both registrations and drops the pending delayed refresh,
 * so the page gets no calls after it leaves. A successful album creation opens a follow-up dialog.
 * That dialog reloads the folder list and opens the new album by matching its name. getPageData
 * resumes unfinished uploads stored in the local database, guarded by TransPortHelper.l.
 */
package cn.garmevio.pageCloudAlbum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.garmevio.api.jane.storage.entity.FolderInfo;
import cn.garmevio.api.jane.storage.entity.FolderInfos;
import cn.garmevio.api.jane.v1.AlbumDataCallBack;
import cn.garmevio.api.jane.v1.BaseResponseInfo;
import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.cloudalbum.jane.AlbumDataDealt;
import cn.garmevio.cloudalbum.jane.CloudAlbumMainLayout;
import cn.garmevio.cloudalbum.jane.CloudAlbumOperationCallback;
import cn.garmevio.cloudalbum.jane.MyDialog;
import cn.garmevio.cloudalbum.jane.TransPortHelper;
import cn.garmevio.cloudalbum.jane.TransPortInfo;
import cn.garmevio.cloudalbum.jane.albumPullToRefresh.CloudAlbumRefreshInterface;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.util.PrefsHelper;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.pageTimeline.UserSettingPage;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.userinfo.UserInfoManager;
import cn.garmevio.userinfo.UserIntegralManager;
import cn.garmevio.userinfo.login.LoginRouter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudAlbumMainPage extends CloudAlbumMainLayout implements IPage
{
	/**
	 * Folder found by name after a create. It is reset to null before each lookup, so a match left
	 * over from an earlier lookup cannot be opened.
	 */
	private FolderInfo selectedFolder;

	/**
	 * Shared instance from TransPortManager.getInstance; this page only adds and removes its own
	 * callback on it.
	 */
	private TransPortManager transPortManager;

	/**
	 * Posted with a delay from the transfer callback and removed in onClose, so a pending refresh
	 * does not run on a closed page.
	 */
	private final Runnable refreshRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			refresh(false);
		}
	};

	public CloudAlbumMainPage(Context context)
	{
		super(context);
		// Credentials are read once here and passed to every album request this page sends.
		pocoUid = Configure.getPocoUid();
		accessToken = Configure.getPocoAccessToken();

		// Must be paired with the unregister in onClose; while registered, onSuccessCallback is
		// delivered on the main thread.
		EventBus.getDefault().register(this);
		ThirdStatistics.onPageStart(this.context, "云相册首页");

		transPortManager = TransPortManager.getInstance(this.context);
		// Instance field initializers, including transInfoCallBack below, run before this
		// constructor body, so the callback is already non-null here.
		transPortManager.addCallBack(transInfoCallBack);
		transPortManager.monitorNetwork();
	}

	private TransPortManager.TransInfoCallBack transInfoCallBack = new TransPortManager.TransInfoCallBack()
	{
		@Override
		public void onStatusChanged(int type, String text)
		{
			// Null or empty text is ignored entirely, so the banner's visibility and color stay as
			// they were.
			if (text != null && !TextUtils.isEmpty(text))
			{
				transInfoText.setText(text);

				// The slide-in animation plays only when the banner goes from GONE to visible;
				// repeated updates change only the text and color.
				if (transBar.getVisibility() == GONE)
				{
					transBar.setVisibility(VISIBLE);
					transBar.startAnimation(AnimationUtils.loadAnimation(context, animIds.get(resIds.transBarInAnim)));
				}
				// Status -1 gets the red background and every other status the green one, e.g.
				// 32772 shows green just before the banner is hidden.
				if (type == -1)
				{
					transInfoText.setBackgroundColor(0xffff6666);
				}
				else
				{
					transInfoText.setBackgroundColor(0xff24c3a3);
				}

				// For these two statuses cached images are dropped and the banner hidden; the list
				// reload waits 3000 ms on handler.
				if (type == 32772 || type == 36868)
				{
					imageLoader.clearMemoryCache();

					hideTransBar();
					//刷新
					handler.postDelayed(refreshRunnable, 3000);
				}
			}

		}
	};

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
	protected void onOperationClick(View v)
	{
		// The dialog targets folderList.get(1), so the list needs at least two entries or get
		// throws IndexOutOfBoundsException.
		showOperationDialog(v, "取消", "继续", "重命名", folderList.get(1).mFolderName, menuItems);
	}

	@Override
	protected void onUploadClick(View v)
	{
		openAlbumPicker();
	}

	/**
	 * Callbacks branch on the view that opened the dialog. For renameTarget or createTarget,
	 * cancel restores those controls; for any other view, cancel only refreshes and confirm does
	 * nothing.
	 */
	private void showOperationDialog(final View view, String content, String yesStr, String yesStr2, String selectedFolderName, List<String> menuItems)
	{

		MyDialog dialog = new MyDialog(context, animIds.get(resIds.dialogTheme), animIds, resIds, new MyDialog.DialogCallBack()
		{
			@Override
			public void onCancel()
			{
				if (view == renameTarget)
				{
					toolbar.setVisibility(VISIBLE);
					actionBar.setVisibility(VISIBLE);
					renameLayer.setVisibility(VISIBLE);
				}
				else if (view == createTarget)
				{
					createFolderButton.setVisibility(VISIBLE);
					toolbar.setVisibility(VISIBLE);
				}
				else
				{
					refresh(true);
				}
			}

			@Override
			public void onConfirm(String newName)
			{
				if (view == renameTarget)
				{
					toolbar.setVisibility(VISIBLE);
					actionBar.setVisibility(VISIBLE);
					// Confirming the unchanged name sends no request and just shows the rename
					// layer again.
					if (newName.equals(folderList.get(1).mFolderName))
					{
						renameLayer.setVisibility(VISIBLE);
					}
					else
					{
						//重命名
						renameFolder(newName);
					}
				}
				else if (view == createTarget)
				{
					//创建相册
					createAlbum(newName);
				}
			}
		});
		dialog.setContent(content, yesStr, yesStr2, selectedFolderName, menuItems);
		dialog.show();
	}

	private void renameFolder(String newName)
	{
		final String tempName = newName;
		// mCatId is parsed with Integer.valueOf, so a non-numeric value throws
		// NumberFormatException before the request is sent; results arrive through handler.
		AlbumDataDealt.sendAlbumRequestWithIntAndThreeStrings(context, pocoUid, accessToken, folderList.get(1).mFolderId, Integer.valueOf(folderList.get(1).mCatId), newName, null, null, handler,
				new AlbumDataCallBack<BaseResponseInfo>()
				{
					@Override
					public void onData(BaseResponseInfo data)
					{
						// On success the rename layer hides and the list reloads.
						renameLayer.setVisibility(GONE);
						refresh(true);
					}

					@Override
					public void onStart()
					{
						onLogin();

					}

					@Override
					public void onFinish()
					{
						toolbar.setVisibility(VISIBLE);
						actionBar.setVisibility(VISIBLE);
						// The rename layer is shown again only when folderList.get(1) already
						// carries the new name at finish time.
						if (tempName.equals(folderList.get(1).mFolderName))
						{
							renameLayer.setVisibility(VISIBLE);
						}
					}
				});
	}

	/**
	 * Follow-up dialog after a create. Cancel restores the create button and toolbar, hides the
	 * banner and refreshes. Confirm fetches the folder list and opens the folder whose name equals
	 * the typed name.
	 */
	private void showCreateFolderDialog(String yesStr, String yesStr2, String yesStr3, String selectedFolderName, List<String> menuItems)
	{
		MyDialog dialog = new MyDialog(context, animIds.get(resIds.dialogTheme), animIds, resIds, new MyDialog.DialogCallBack()
		{
			@Override
			public void onCancel()
			{
				createFolderButton.setVisibility(View.VISIBLE);
				toolbar.setVisibility(VISIBLE);

				if (transBar.getVisibility() == View.VISIBLE)
				{
					transBar.setVisibility(View.GONE);
				}

				refresh(true);
			}

			@Override
			public void onConfirm(String newFolderName)
			{
				final List<String> folderNames = new ArrayList<String>();
				final String tempName = newFolderName;
				AlbumDataDealt.getFolderInfos(context, pocoUid, accessToken, handler, true, new AlbumDataCallBack<FolderInfos>()
				{

					@Override
					public void onData(FolderInfos data)
					{
						// An empty folder list does nothing here; onFinish still restores the
						// buttons and hides the banner.
						if (data.mFolderInfos.size() > 0)
						{
							selectedFolder = null;
							// Every non-null name is collected for the inner page, and the last
							// folder with a matching name wins. With folders "A", "B", "B" and the
							// name "B", the third entry is chosen.
							for (int i = 0; i < data.mFolderInfos.size(); i++)
							{
								if (folderNames != null && data.mFolderInfos.get(i).mFolderName != null)
									folderNames.add(data.mFolderInfos.get(i).mFolderName);

								if (data.mFolderInfos.get(i).mFolderName != null && data.mFolderInfos.get(i).mFolderName.equals(tempName))
								{
									selectedFolder = data.mFolderInfos.get(i);
								}
							}

							// The inner page opens only when a match was found. Otherwise a
							// data-error toast shows and the create controls return.
							if (folderNames != null && selectedFolder != null && folderNames.size() > 0)
							{
								MainActivity.instance.showCloudAlbumInner(background, selectedFolder, folderNames, null);
							}
							else
							{
								ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.cloudalbumcreatefolderpage_data_error));
								createFolderButton.setVisibility(View.VISIBLE);
								toolbar.setVisibility(VISIBLE);
							}

						}
					}

					@Override
					public void onStart()
					{
						onLogin();
					}

					@Override
					public void onFinish()
					{
						createFolderButton.setVisibility(View.VISIBLE);
						toolbar.setVisibility(VISIBLE);

						if (transBar.getVisibility() == View.VISIBLE)
						{
							transBar.setVisibility(View.GONE);
						}
					}
				});
			}
		});

		dialog.setContent(yesStr, yesStr2, yesStr3, selectedFolderName, menuItems);
		dialog.show();
	}

	private void createAlbum(String newName)
	{
		// On success the follow-up dialog opens and the first-folder reward check runs; onFinish
		// has nothing to restore.
		AlbumDataDealt.sendAlbumRequestWithFiveStrings(context, pocoUid, accessToken, newName, null, null, handler, new AlbumDataCallBack<BaseResponseInfo>()
		{
			@Override
			public void onData(BaseResponseInfo data)
			{
				showCreateFolderDialog(ChangeLanguageHelper.getString(R.string.cloudalbumcreatefolderpage_goto_home),
						ChangeLanguageHelper.getString(R.string.cloudalbumcreatefolderpage_ok),
						ChangeLanguageHelper.getString(R.string.cloudalbumcreatefolderpage_create_album_success) + "\n" + ChangeLanguageHelper.getString(R.string.cloudalbumcreatefolderpage_goto_upload_images),
						null, null);

				rewardFirstNewFolder();
			}

			@Override
			public void onStart()
			{
				onLogin();
			}

			@Override
			public void onFinish()
			{
			}
		});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSuccessCallback(CAEvent event)
	{
		int id = event.getType();
		// Only event type 16719873 triggers a refresh; this page ignores every other CAEvent type.
		if (id == 16719873)
		{
			refresh(true);
		}
	}

	public void rewardFirstNewFolder()
	{
        /*
            Promotion rewards
         */
		TongJi.trackEvent("新建相册/创建（相册创建页)");
		PrefsHelper prefsHelper = PrefsHelper.getInstance(context);
		// The key includes the user id, and the default is true. A user with no stored entry is
		// rewarded once, then the flag is written false, so later folders give no further integral
		// to that user.
		if (prefsHelper.getPreferences().getBoolean("first_new_cloud_album_folder_" + UserInfoManager.getUserInfo().mUserId, true))
		{
			UserIntegralManager.getInstance(context).addIntegral(UserIntegralManager.IncomeActionId.NewCloudAlbumFolder);
			prefsHelper.putBoolean("first_new_cloud_album_folder_" + UserInfoManager.getUserInfo().mUserId, false);
		}
	}

	@Override
	protected void hideTransBar()
	{
		// The static flag is set whether or not the banner was visible.
		CloudAlbumOperationCallback.transBarClosed = true;

		if (transBar.getVisibility() == VISIBLE)
		{
			transBar.startAnimation(AnimationUtils.loadAnimation(getContext(), animIds.get(resIds.transBarOutAnim)));
			transBar.setVisibility(GONE);
		}
	}

	@Override
	protected void openCreateFolder()
	{
		MainActivity.instance.showCloudAlbumTransport(background, true, menuItems);
	}

	@Override
	protected void openSettings()
	{
		MainActivity.instance.showCloudAlbumSetting(background, menuItems);
	}

	@Override
	protected void openAlbumPicker()
	{
		MainActivity.instance.showCloudAlbumCreateFolder(background, menuItems, null, null, 4096);
	}

	/**
	 * Static, so it outlives this instance. onInnerOpen sets it, and while it is true onClose
	 * leaves UserSettingPage.cloudAlbumSelected unchanged.
	 */
	public static boolean keepUserSettingPage = false;

	@Override
	protected void onInnerOpen(FolderInfo folderInfo, List<String> folderNames)
	{

		keepUserSettingPage = true;

		// The page is drawn into an RGB_565 bitmap sized to contentView and passed as the inner
		// page's background. contentView must already be laid out, because a zero width or height
		// makes createBitmap throw IllegalArgumentException.
		Bitmap waterMarkBmp = Bitmap.createBitmap(contentView.getWidth(), contentView.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(waterMarkBmp);
		draw(canvas);
		BitmapDrawable screenShot = new BitmapDrawable(waterMarkBmp);

		MainActivity.instance.showCloudAlbumInner(background, folderInfo, folderNames, screenShot);
	}

	@Override
	protected void getPageData()
	{
		//检查数据库存在未完成上传任务
		resumePendingTransfers();
	}

	private void resumePendingTransfers()
	{
		// Clearing the flag before loading keeps a second getPageData from queuing the same tasks
		// again while it stays false.
		if (TransPortHelper.l)
		{
			TransPortHelper.l = false;

			List<TransPortInfo> transPortInfos = CASqlHelper.getInstance(context).loadTransPorts(pocoUid);
			if (transPortInfos != null && transPortInfos.size() > 0)
			{
				List<TransPortInfo> images = new ArrayList<>();
				List<TransPortInfo> smps = new ArrayList<>();
				// Only tasks with status 32770 or 36866 are resumed, each group handed back under
				// that same status; tasks with any other status are left out.
				for (int i = 0; i < transPortInfos.size(); i++)
				{
					TransPortInfo transPortInfo = transPortInfos.get(i);
					if (transPortInfo.getStatus() == 32770)
					{
						images.add(transPortInfo);
					}
					else if (transPortInfo.getStatus() == 36866)
					{
						smps.add(transPortInfo);
					}
				}

				if (images.size() > 0)
				{
					transPortManager.setTransInfos(images, 32770);
				}

				if (smps.size() > 0)
				{
					transPortManager.setTransInfos(smps, 36866);
				}
			}
		}
	}

	@Override
	protected void openMoveAlbum()
	{
		MainActivity.instance.showCloudAlbumMove(background, null, null, 4097);
	}

	@Override
	public boolean handleBack()
	{
		// Returning false leaves back handling to the caller; onBack is where this page itself
		// triggers back.
		return false;
	}

	@Override
	public void onRestore()
	{
	}

	@Override
	public void onClose()
	{
		// Teardown mirrors the constructor: the image loader is paused and its cache cleared, then
		// stats end, the transfer callback and delayed refresh are removed, and EventBus is
		// unregistered.
		if (imageLoader != null)
		{
			imageLoader.pause();
			imageLoader.clearMemoryCache();

			System.gc();
		}

		if (folderList != null)
		{
			folderList.clear();
		}
		ThirdStatistics.onPageEnd(context, "云相册首页");
		if (transPortManager != null)
		{
			transPortManager.removeCallBack(transInfoCallBack);
		}
		handler.removeCallbacks(refreshRunnable);
		// The user-setting selection is cleared unless an inner album page was opened from here.
		if(!keepUserSettingPage){
			UserSettingPage.cloudAlbumSelected = false;
		}
		EventBus.getDefault().unregister(this);
	}

	private void recycleImageBitmap(ImageView imageView)
	{
		if (imageView != null)
		{
			// The cast throws ClassCastException if the view holds another drawable type; an
			// already recycled bitmap is skipped.
			BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
			if (drawable != null)
			{
				Bitmap bitmap = drawable.getBitmap();
				if (bitmap != null && !bitmap.isRecycled())
				{
					bitmap.recycle();
				}
			}
		}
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
