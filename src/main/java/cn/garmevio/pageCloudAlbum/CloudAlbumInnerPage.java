/*
 * Drives one cloud album folder screen on top of the list, adapter, title views and loader
 * inherited from CloudAlbumInnerLayout, and answers the IPage lifecycle calls. The constructor
 * hooks transportCallback into the shared TransportImgs, whose status codes drive a banner and,
 * for some codes, a reload of page 1. Loads go through loadPhotos with a setUIDateCallBack whose
 * success path calls onMoreLoaded, which picks the empty or list layout and rebuilds
 * MoreFunctionWindow. Selection mode is detected by the title text containing "你已经选". onBack,
 * onSelectMode, onStart and the delete callback use it to restore the normal title bar.
 */
package cn.garmevio.pageCloudAlbum;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.cloudAlbum.CloudAlbumConfig;
import cn.garmevio.cloudAlbum.CloudAlbumInnerLayout;
import cn.garmevio.cloudAlbum.LayoutAnimtion;
import cn.garmevio.cloudAlbum.MoreFunctionWindow;
import cn.garmevio.cloudAlbum.MoreFunctionWindow$Callback;
import cn.garmevio.cloudAlbum.PullToRefreshLayout;
import cn.garmevio.cloudAlbum.TransportImgsInfo;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.jane.IPage;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.jsonBean.StyleBean;
import com.velrivex.common.photopicker.ImageStore;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.api.jane.storage.entity.PhotoInfo;
import cn.garmevio.api.jane.storage.AlbumRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CloudAlbumInnerPage extends CloudAlbumInnerLayout implements IPage {

	/**
	 * transportCallback is already set here, because field initializers run after super() and
	 * before the rest of this body. The user id and token stored here are reused for uploads, the
	 * delete request and the more-functions window.
	 */
	public CloudAlbumInnerPage(Context context) {
		super(context);
		userId = Configure.getPocoUid();
		token = Configure.getPocoAccessToken();
		transportImgs = TransportImgs.getInstance();
		transportImgs.setUserInfo(userId, token);
		transportImgs.addCallback(transportCallback);
	}

	/**
	 * Receives transfer status codes with a message from TransportImgs. The codes are compared as
	 * given and decide the banner colour, tracking key, manageText tag, hide timer and reload.
	 */
	private TransportImgs$Callback transportCallback = new TransportImgs$Callback() {
		@Override
		public void onStatusChanged(int statue, String message) {

			// A null message skips everything below, so the banner, tag and reload stay as they
			// were.
			if (message == null) {
				return;
			}

			// Cancels a pending hide so an earlier 5 s timer cannot collapse the banner while it
			// shows this newer message.
			handler.removeCallbacks(hideToastRunnable);

			if (statue == 4096
					|| statue == 1048576) {
				// 失败状态使用红色背景
				manageText.setBackgroundColor(0xffff6666);
			} else {
				manageText.setBackgroundColor(0xff24c3a3);
			}

			manageText.setText(message);

			// Only a hidden banner is grown in. When it is already visible, only its text and
			// colour change, so repeated updates don't restart the animation.
			if (manageText.getVisibility() != VISIBLE) {
				manageText.setVisibility(VISIBLE);
				startScaleAnimation(manageText, 1000, 0, 1f, 0, VISIBLE);
			}

			// Each code records at most one tracking key; codes in none of these lists record
			// nothing.
			if (statue == 256) {
				TongJi.trackPageKey("传输列表/正在上传bar");
			} else if (statue == 2048 || statue == 4096
					|| statue == 524288
					|| statue == 1048576) {
				TongJi.trackPageKey("传输列表/传输失败bar");
			} else if (statue == 8449 || statue == 2162689) {
				TongJi.trackPageKey("传输列表/等待传输bar");
			}

			// The tag is a Boolean that onManageClick passes to showCloudAlbumTransport. It is true for
			// these codes and false for all others.
			if (statue == 256
					|| statue == 512
					|| statue == 1024
					|| statue == 2048
					|| statue == 4096
					|| statue == 8450
					|| statue == 8449) {
				manageText.setTag(true);
			} else {
				manageText.setTag(false);
			}

			// 1024 and 8450 set the shared folder's update time to now in whole seconds, then
			// reformat the window's dates. For example, 123456 ms gives "123".
			if (statue == 1024 || statue == 8450) {
				Date date = new Date();
				MoreFunctionWindow.folderInfo.mUpdateTime = String
						.valueOf(date.getTime() / 1000);
				MoreFunctionWindow.formatDates();
			}

			// These four codes start a 5 s timer that hides the banner; after any other code the
			// banner stays shown until one of these arrives.
			if (statue == 8450
					|| statue == 2162690
					|| statue == 4096
					|| statue == 1048576) {

				handler.postDelayed(hideToastRunnable, 5000);
				if (statue == 2162690) {
					Toast.makeText(getContext(), "下载成功", Toast.LENGTH_LONG).show();
				}
			}

			// 1024 and 8450 also reload page 1 after 3 s. The dialog shown here is dismissed at
			// the end of this block, before the delayed reload runs, and each reload callback
			// dismisses it again.
			if (statue == 1024 || statue == 8450) {
				showProgressDialog("正在加载...").show();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// page = 1 makes loadPhotos fetch from the first page instead of
						// continuing the paging.
						page = 1;
						loadPhotos(new setUIDateCallBack() {

							@Override
							public void onLoadEmpty() {
								progressDialog.dismiss();
							}

							@Override
							public void onLoadError() {
								progressDialog.dismiss();
							}

							@Override
							public void onLoadSuccess() {
								onMoreLoaded();
								photoAdapter.notifyDataSetChanged();
								progressDialog.dismiss();
							}

						});
					}
				}, 3000);
				progressDialog.dismiss();
			}
		}
	};
	/**
	 * Shared instance from getInstance; onBack removes transportCallback from it.
	 */
	TransportImgs transportImgs;

	/**
	 * Shrinks the banner toward its top edge to zero height over 1 s, then sets it GONE.
	 */
	Runnable hideToastRunnable = new Runnable() {
		@Override
		public void run() {
			startScaleAnimation(manageText, 1000, 1f, 0, 0, GONE);
		}
	};

	/**
	 * Scales only the Y axis from start to end around pivotY as a fraction of the view's height,
	 * and sets visibility when the animation ends. setFillAfter keeps the final scale, so a view
	 * shrunk to 0 stays collapsed until it is grown again. For example, start 0, end 1 and pivotY
	 * 0 grow the view down from its top edge.
	 */
	final void startScaleAnimation(final View view, int duration, float start, float end, float pivotY, final int visibility) {
		ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, start, end, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, pivotY);
		animation.setDuration(duration);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(visibility);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}

	// 进入图片选择页面
	private void showPhotoPicker() {

		// Opens the photo picker overlay for adding up to 20 photos to this folder; the chosen
		// paths become upload jobs for TransportImgs. The progress dialog is only dismissed here,
		// before and after the overlay is shown.
		showProgressDialog("正在加载...").dismiss();
		final PhotoPickerPage page = new PhotoPickerPage(
				getContext());
		page.setChooseImageListener(new PhotoPickerPage.OnChooseImageListener() {

			@Override
			public void onChooseImages(String albumName,
			                 String[] filePaths, StyleBean styleBean) {
				if (filePaths != null) {

					// The picker overlay is closed before the upload list is built.
					MainActivity.instance.closeOverlay(page);

					List<TransportImgsInfo> requestParams = new ArrayList<TransportImgsInfo>();
					// Each chosen path is looked up in the device image list to get its file size.
					// A path with no match is skipped, and the order follows filePaths. For
					// example, two chosen paths of which only one is in datas give one upload job.
					ArrayList<ImageStore.ImageInfo> datas = ImageStore.loadImages(getContext());
					ArrayList<ImageStore.ImageInfo> imageInfoList = new ArrayList<ImageStore.ImageInfo>();

					if (filePaths != null && datas != null) {
						for (int j = 0; filePaths != null && j < filePaths.length; j++) {
							for (int k = 0; k < datas.size(); k++) {
								if (TextUtils.equals(datas.get(k).path, filePaths[j])) {
									imageInfoList.add(datas.get(k));
									break;
								}
							}
						}
					}
					// Each job starts with state, progress, retry count and priority at 0 and uses
					// the same path as source and local path. folderInfo supplies the target
					// folder's name and id.
					for (int i = 0; filePaths != null && i < imageInfoList.size(); i++) {
						TransportImgsInfo info = new TransportImgsInfo();
						info.state = 0;
						info.progress = 0;
						info.retryCount = 0;
						info.priority = 0;
						info.srcPath = imageInfoList.get(i).path;
						info.localPath = imageInfoList.get(i).path;
						info.fileSize = imageInfoList.get(i).fileSize;
						info.folderName = folderInfo.mFolderName;
						info.folderId = folderInfo.mFolderId;
						requestParams.add(info);
					}
					// Upload progress and results come back through transportCallback.
					transportImgs.uploadImgs(getContext(),  userId,  token, requestParams);
				}
			}
		});
		page.setFunction(0);

		page.setTip("将照片添加到" + "\"" + folderInfo.mFolderName + "\"");
		page.setChooseMaxNumber(20);
		page.showAllImages();
		MainActivity.instance.showOverlay(page);
		progressDialog.dismiss();
	}

	/**
	 * Switches the share and save buttons between two background sets and sets the title colour:
	 * white when at least one photo is selected, 0x33ffffff (white at alpha 0x33) when none is.
	 * titleView is only set in onMoreLoaded, so this needs a completed load first.
	 */
	@Override
	protected void onSelectedCountChanged(int count) {
		if (count > 0) {
			shareButton.setBackgroundResource(2130837916);
			saveButton.setBackgroundResource(2130837924);
			titleView.setTextColor(Color.WHITE);
		} else {
			shareButton.setBackgroundResource(2130837917);
			saveButton.setBackgroundResource(2130837925);
			titleView.setTextColor(0x33ffffff);
		}
	}

	@Override
	protected void onItemClick(String position) {
		TongJi.trackPageKey(position);
	}

	/**
	 * Opens the full-size photo page at the tapped position within infoList, passing the
	 * background drawable and folder id.
	 */
	@Override
	protected void onItemAction(String type, int position, List<PhotoInfo> infoList) {
		CloudAlbumBigPhotoPage bigPhotoPage = new CloudAlbumBigPhotoPage(getContext());
		bigPhotoPage.setData(backgroundDrawable, folderInfo.mFolderId,
				position, infoList);
		MainActivity.instance.showOverlay(bigPhotoPage);
	}

	/**
	 * Queues one download per selected string, using it as both source and local path, with a
	 * fixed size of 1024 and the folder name "手机相册". A null array queues an empty list. Afterwards
	 * the selection is removed from selectedIds and back is pressed.
	 */
	@Override
	protected void downloadPhotos(String[] selectedPhotos) {
		TongJi.trackPageKey("照片详情/保存到本地");

		List<TransportImgsInfo> requestParams = new ArrayList<TransportImgsInfo>();
		for (int i = 0; selectedPhotos != null && i < selectedPhotos.length; i++) {
			TransportImgsInfo infos = new TransportImgsInfo();
			infos.state = 0;
			infos.progress = 0;
			infos.retryCount = 0;
			infos.priority = 0;
			infos.srcPath = selectedPhotos[i];
			infos.localPath = selectedPhotos[i];
			infos.fileSize = 1024L;
			infos.folderName = "手机相册";
			requestParams.add(infos);
		}
		transportImgs.downloadImgs(getContext(),  requestParams);

		selectedIds.removeAll(CloudAlbumInnerLayout.selectedPhotos);
		MainActivity.instance.onBackPressed();
	}

	/**
	 * Title view found in onMoreLoaded; it is null before the first successful load.
	 */
	TextView titleView;

	/**
	 * Runs after every successful load. It shows the empty hint when nothing loaded and the list
	 * otherwise, then rebuilds MoreFunctionWindow for the current folderInfo. A preview with no
	 * loaded photos but an mPhotoCount other than "0" falls through to the list branch.
	 */
	@Override
	protected void onMoreLoaded() {
		titleView = (TextView) rootView.findViewById(2131492997);
		maskLayout = (RelativeLayout)findViewById(2131493005);

		// Not a preview and no photos: tapping the empty hint opens the picker.
		if(!isPreview && photos.size() == 0) {
			emptyHintLayout.setVisibility(VISIBLE);
			refreshLayout.setVisibility(GONE);
			photoListView.setVisibility(GONE);
			hintText.setTextColor(0x33ffffff);
			hintText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showPhotoPicker();
				}
			});
			progressDialog.dismiss();

		} else if(!isPreview && folderInfo.mPhotoCount.equals("0") && photos.size() == 0) {
			emptyHintLayout.setVisibility(VISIBLE);
			refreshLayout.setVisibility(GONE);
			photoListView.setVisibility(GONE);
			hintText.setTextColor(0x33ffffff);
			hintText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showPhotoPicker();
				}
			});
			progressDialog.dismiss();

		} else if(isPreview && folderInfo.mPhotoCount.equals("0") && photos.size() == 0) {
			// Clearing isPreview makes this branch open the picker only once; later empty loads
			// take the first branch.
			isPreview = false;
			emptyHintLayout.setVisibility(VISIBLE);
			refreshLayout.setVisibility(GONE);
			photoListView.setVisibility(GONE);
			hintText.setTextColor(0x33ffffff);
			hintText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showPhotoPicker();
				}
			});
			showPhotoPicker();
			progressDialog.dismiss();

		} else {
			// With photos shown, tapping the hint enters selection mode. The title slides out, and
			// 200 ms later the selection bar appears with the "0 selected" title.
			hintText.setTextColor(0xffffffff);
			refreshLayout.setVisibility(VISIBLE);
			photoListView.setVisibility(VISIBLE);
			hintText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					titleLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), 2130968597));
					titleLayout.setVisibility(View.GONE);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// selectedIds and selectedPhotos then refer to the same collection, so
							// later removeAll(selectedPhotos) calls act on that one collection.
							selectedIds = selectedPhotos;
							PullToRefreshLayout.setCanPullDown(false);
							selectButton.setVisibility(View.VISIBLE);
							bottomBar.setVisibility(View.VISIBLE);
							bottomBar.setAnimation(LayoutAnimtion.bottomBarInAnimation());
							titleLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), 2130968596));
							titleLayout.setVisibility(View.VISIBLE);
							extraLayout.setVisibility(View.GONE);
							backButton.setVisibility(View.GONE);
							reloadButton.setVisibility(View.GONE);
							hintText.setVisibility(View.GONE);
							titleText.setText("你已经选中了0张");
							// isLoading is true while in selection mode; the exit paths set it
							// back to false.
							isLoading = true;
							photoAdapter.notifyDataSetChanged();
						}
					}, 200);
				}
			});
			progressDialog.dismiss();
		}

		// A new window replaces the previous one on each call. onMenuItemClick shows maskLayout,
		// while delete, close and login expiry hide it along with multiSelectLayout.
		progressDialog.dismiss();
		moreWindow = new MoreFunctionWindow(getContext(), folderInfo,
				new MoreFunctionWindow$Callback() {
					@Override
					public void onAction(String position) {
						onItemClick(position);
					}

					@Override
					public void onDeleted() {
						// A deleted folder leaves the page through onNoMoreData.
						onNoMoreData();
						multiSelectLayout.setVisibility(GONE);
						maskLayout.setVisibility(GONE);
					}

					@Override
					public void onMenuItemClick() {
						multiSelectLayout.setVisibility(GONE);
						maskLayout.setVisibility(VISIBLE);
					}

					@Override
					public void onClose() {
						multiSelectLayout.setVisibility(GONE);
						maskLayout.setVisibility(GONE);
					}

					@Override
					public void onLoginExpired() {
						onSessionExpired();

						maskLayout.setVisibility(GONE);
						multiSelectLayout.setVisibility(GONE);
					}

					@Override
					public void onRenamed(String folderName) {
						// folderInfo is updated in place, so every holder of this same object sees
						// the new name.
						folderInfo.mFolderName = folderName;
						titleText.setText(folderInfo.mFolderName);
						multiSelectLayout.setVisibility(GONE);
					}
				}, userId, token);

		// A touch outside the window hides both layouts and is consumed by returning true; other
		// touches go on to the window.
		moreWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
					multiSelectLayout.setVisibility(GONE);
					maskLayout.setVisibility(GONE);
					return true;
				}
				return false;
			}
		});

		// Dismissal by any path hides both layouts.
		moreWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				multiSelectLayout.setVisibility(GONE);
				maskLayout.setVisibility(GONE);
			}
		});
	}

	/**
	 * Assigned in onMoreLoaded, so it is null until the first successful load; onBackPressed
	 * checks for that.
	 */
	RelativeLayout maskLayout;

	/**
	 * Hides both layouts and leaves the page through the activity's back handling.
	 */
	@Override
	protected void onNoMoreData() {
		multiSelectLayout.setVisibility(GONE);
		maskLayout.setVisibility(GONE);
		MainActivity.instance.onBackPressed();
	}

	@Override
	protected void onBackPressed() {
		if (multiSelectLayout != null) {
			multiSelectLayout.setVisibility(GONE);
		}

		if (maskLayout != null) {
			maskLayout.setVisibility(GONE);
		}

		MainActivity.instance.onBackPressed();
	}

	/**
	 * Acts only while in selection mode. It slides the title out, and after 200 ms restores the
	 * normal bar, clears the selection and unmarks every loaded photo.
	 */
	@Override
	protected void onSelectMode() {
		if (titleText.getText().toString().contains("你已经选")) {
			titleLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), 2130968597));
			bottomBar.setAnimation(LayoutAnimtion.bottomBarOutAnimation());
			titleLayout.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					selectButton.setVisibility(GONE);
					bottomBar.setVisibility(GONE);

					titleLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), 2130968596));
					titleLayout.setVisibility(View.VISIBLE);
					extraLayout.setVisibility(View.VISIBLE);
					backButton.setVisibility(View.VISIBLE);
					reloadButton.setVisibility(View.VISIBLE);
					hintText.setVisibility(View.VISIBLE);

					titleText.setText(folderInfo.mFolderName);
					isLoading = false;
					if (selectedIds != null && selectedPhotos != null) {
						selectedIds.removeAll(selectedPhotos);
					}
					for (int i = 0; i < photos.size(); i++) {
						photos.get(i).selected = false;
					}
					photoAdapter.notifyDataSetChanged();
				}
			}, 200);
		}
	}

	/**
	 * Every expired-session path in this page and its callbacks ends here and shows the
	 * log-in-again dialog.
	 */
	@Override
	protected void onSessionExpired() {
		ServiceUtils.showLoginAgainDialog();
	}

	/**
	 * Opens CloudAlbumMovePage for the current selectedIds of this folder, with false as the last
	 * setup argument.
	 */
	@Override
	protected void onDownloadClick() {
		TongJi.trackPageKey("相册内页/移动（多选）");

		CloudAlbumMovePage moveCopyPage = new CloudAlbumMovePage(getContext());
		moveCopyPage.setup(backgroundDrawable, folderInfo.mFolderId,
				selectedIds, false);
		MainActivity.instance.showOverlay(moveCopyPage);
	}

	/**
	 * Clears the image loader's memory cache before opening the picker.
	 */
	@Override
	protected void onMoreFunctionClick() {
		imageLoader.clearMemoryCache();
		showPhotoPicker();
	}

	/**
	 * The banner tag set by transportCallback decides the flag passed to the transport page; with
	 * no tag or a non-Boolean tag it stays true.
	 */
	@Override
	protected void onManageClick() {
		boolean isSuccess = true;
		if (manageText.getTag() != null
				&& manageText.getTag() instanceof Boolean) {
			isSuccess = (Boolean) manageText.getTag();
		}
		MainActivity.instance.showCloudAlbumTransport(backgroundDrawable, isSuccess, null);
	}

	/**
	 * Enters selection mode the same way as tapping the hint in onMoreLoaded, plus the bright
	 * button backgrounds and white title. titleView must already be set by onMoreLoaded.
	 */
	@Override
	protected void refreshSelectionUi() {
		titleLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), 2130968597));
		titleLayout.setVisibility(View.GONE);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				selectedIds = selectedPhotos;
				PullToRefreshLayout.setCanPullDown(false);
				selectButton.setVisibility(View.VISIBLE);

				bottomBar.setVisibility(View.VISIBLE);
				shareButton.setBackgroundResource(2130837916);
				saveButton.setBackgroundResource(2130837924);
				titleView.setTextColor(Color.WHITE);

				bottomBar.setAnimation(LayoutAnimtion.bottomBarInAnimation());

				titleLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), 2130968596));
				titleLayout.setVisibility(View.VISIBLE);
				extraLayout.setVisibility(View.GONE);
				backButton.setVisibility(View.GONE);
				reloadButton.setVisibility(View.GONE);
				hintText.setVisibility(View.GONE);
				titleText.setText("你已经选中了0张");
				isLoading = true;
				photoAdapter.notifyDataSetChanged();
			}
		}, 200);
	}

	/**
	 * Plays the root view's entry animation only when the argument is true; false does nothing.
	 */
	@Override
	protected void setAnim(boolean isLoading) {
		if (isLoading) {
			LayoutAnimtion.animateIn(getContext(), rootView);
		}
	}

	/**
	 * Shows the delete confirmation dialog. Confirming with no selection does nothing and leaves
	 * the dialog open. Otherwise the selected ids go out comma-joined, so {"a","b"} is sent as
	 * "a,b", and CloudAlbumInnerDeleteCallback handles the reply and dismisses this dialog.
	 */
	@Override
	protected void onShareClick() {
		maskLayout.setVisibility(VISIBLE);
		multiSelectLayout.setVisibility(GONE);

		final Dialog dialog = new Dialog(context, CloudAlbumConfig.dialogStyle);
		dialog.setContentView(CloudAlbumConfig.dialogLayout);

		TextView titleText = (TextView) dialog.findViewById(CloudAlbumConfig.dialogTitleId);
		titleText.setText("确定要删除选中图片么?");

		EditText inputEdittext = (EditText) dialog.findViewById(CloudAlbumConfig.dialogEditId);
		inputEdittext.setVisibility(View.GONE);

		ImageButton cancelImage = (ImageButton) dialog.findViewById(CloudAlbumConfig.dialogClearButtonId);
		cancelImage.setVisibility(View.GONE);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		lp.dimAmount = 0f;
		// The dialog width is 70% of the display width and the confirm button is half of that,
		// using integer division: a 1080 px display gives 756 and 378.
		lp.width = windowManager.getDefaultDisplay().getWidth() * 70 / 100;
		dialogWindow.setAttributes(lp);
		// Not cancelable, so back or outside taps don't close it; only the two buttons do.
		dialog.setCancelable(false);

		TextView cancelText = (TextView) dialog.findViewById(CloudAlbumConfig.dialogCancelId);
		cancelText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				multiSelectLayout.setVisibility(GONE);
				maskLayout.setVisibility(GONE);
				dialog.dismiss();
			}
		});

		TextView sureText = (TextView) dialog.findViewById(CloudAlbumConfig.dialogConfirmId);
		sureText.setText("删除图片");
		sureText.setLayoutParams(new LinearLayout.LayoutParams
				(windowManager.getDefaultDisplay().getWidth() * 70 / 200,
						ViewGroup.LayoutParams.MATCH_PARENT));

		sureText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (selectedIds == null || selectedIds.size() == 0) {
					return;
				} else {
					String[] photoIds = new String[selectedIds.size()];
					selectedIds.toArray(photoIds);
					AlbumRequest.addPhotosToFolderAsync(userId, token, folderInfo.mFolderId, TextUtils.join(",", photoIds), handler,
							new CloudAlbumInnerDeleteCallback(CloudAlbumInnerPage.this, dialog));

				}
			}
		});
		dialog.show();
	}

	/**
	 * Shows the more-functions window at the bottom centre over the anchor view. Before the first
	 * onMoreLoaded, moreWindow is null and nothing happens.
	 */
	@Override
	protected void onReload() {
		if (moreWindow != null) {
			multiSelectLayout.setVisibility(View.VISIBLE);
			maskLayout.setVisibility(GONE);
			moreWindow.showAtLocation((View) rootView.findViewById(CloudAlbumConfig.moreAnchorId), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			moreWindow.setOutsideTouchable(true);
		}
	}

	/**
	 * Called after a successful delete. It reloads page 1, and only when that load succeeds does
	 * it slide the title out and restore the normal title bar 200 ms later. Empty or failed loads
	 * just dismiss the progress dialog.
	 */
	protected void deleteSelectedImages() {
		TongJi.trackPageKey("照片详情/删除");
		showProgressDialog("正在加载...").show();
		page = 1;
		loadPhotos(new setUIDateCallBack() {
			@Override
			public void onLoadEmpty() {
				progressDialog.dismiss();
			}

			@Override
			public void onLoadError() {
				progressDialog.dismiss();
			}

			@Override
			public void onLoadSuccess() {
				onMoreLoaded();
				titleLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), 2130968597));
				bottomBar.setAnimation(LayoutAnimtion.bottomBarOutAnimation());
				titleLayout.setVisibility(View.GONE);

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						titleLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), 2130968596));
						titleLayout.setVisibility(View.VISIBLE);
						selectButton.setVisibility(View.GONE);
						bottomBar.setVisibility(View.GONE);
						extraLayout.setVisibility(View.VISIBLE);
						backButton.setVisibility(View.VISIBLE);
						reloadButton.setVisibility(View.VISIBLE);
						hintText.setVisibility(View.VISIBLE);
						titleText.setText(folderInfo.mFolderName);
						photoAdapter.notifyDataSetChanged();
					}
				}, 200);
				progressDialog.dismiss();
			}
		});
	}

	/**
	 * No key or activity-result handling; these return false.
	 */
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

	/**
	 * In selection mode back is consumed (true), and the selection is undone after 200 ms.
	 * Otherwise the transport callback is removed and false is returned.
	 */
	@Override
	public boolean onBack() {
		boolean handled;
		if (titleText.getText().toString().contains("你已经选")) {
			selectedIds = selectedPhotos;
			titleLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), 2130968597));
			bottomBar.setAnimation(LayoutAnimtion.bottomBarOutAnimation());
			titleLayout.setVisibility(View.GONE);
			multiSelectLayout.setVisibility(GONE);
			maskLayout.setVisibility(GONE);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					selectButton.setVisibility(View.GONE);
					bottomBar.setVisibility(View.GONE);
					extraLayout.setVisibility(View.VISIBLE);
					backButton.setVisibility(View.VISIBLE);
					reloadButton.setVisibility(View.VISIBLE);
					hintText.setVisibility(View.VISIBLE);
					titleText.setText(folderInfo.mFolderName);
					titleLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), 2130968596));
					titleLayout.setVisibility(View.VISIBLE);
					isLoading = false;
					PullToRefreshLayout.setCanPullDown(true);
					if (selectedIds != null && selectedPhotos != null) {
						selectedIds.removeAll(selectedPhotos);
					}
					for (int i = 0; i < photos.size(); i++) {
						photos.get(i).selected = false;
					}
					photoAdapter.notifyDataSetChanged();
				}
			}, 200);
			handled = true;
		} else {
			// After this, transportCallback is null and the page gets no more transfer updates.
			transportImgs.removeCallback(transportCallback);
			transportCallback = null;
			handled = false;
		}
		return handled;
	}

	/**
	 * Plays the exit animation, recycles the preview bitmap and drops the background, then pauses
	 * the image loader and clears its memory cache; onResume resumes the loader.
	 */
	@Override
	public void onClose() {
		LayoutAnimtion.playExitAnimation(getContext(), this);
		if (previewDrawable != null) {
			// previewDrawable must be a BitmapDrawable, or this cast throws ClassCastException.
			BitmapDrawable drawable = (BitmapDrawable) previewDrawable;
			Bitmap bitmap = drawable.getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			setBackgroundDrawable(null);
		}
		progressDialog.dismiss();
		if (imageLoader != null) {
			imageLoader.pause();
			imageLoader.clearMemoryCache();
			System.gc();
		}
	}

	@Override
	public boolean onDestroy() {
		return false;
	}

	@Override
	public boolean onPause() {
		return false;
	}

	@Override
	public void onRestore() {
	}

	@Override
	public boolean onResume() {
		if (imageLoader != null) {
			imageLoader.resume();
		}
		return false;
	}

	@Override
	public boolean onStart() {
		// Runs when the page is shown again. Which reload happens depends on the flags:
		// isSelecting (only in selection mode; a move from it sets it), then
		// CloudAlbumBigPhotoPage.deleted, then isSelectAll (a move from the photo page sets it).
		boolean handled = false;
		// Every branch starts with the progress dialog shown and paging reset to page 1.
		multiSelectLayout.setVisibility(GONE);
		showProgressDialog("正在加载...").show();
		page = 1;
		// isSelecting and isSelectAll are cleared before loading. deleted is cleared only on a
		// successful load, so after a failure the next start reloads again.
		if (titleText.getText().toString().contains("你已经选") && isSelecting) {
			progressDialog.dismiss();
			isSelecting = false;
			selectButton.setVisibility(View.GONE);
			bottomBar.setVisibility(View.GONE);
			extraLayout.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.VISIBLE);
			reloadButton.setVisibility(View.VISIBLE);
			hintText.setVisibility(View.VISIBLE);
			titleText.setText(folderInfo.mFolderName);
			isLoading = false;
			selectedIds.removeAll(selectedPhotos);
			PullToRefreshLayout.setCanPullDown(true);
			for (int i = 0; i < photos.size(); i++) {
				photos.get(i).selected = false;
			}
			loadPhotos(new setUIDateCallBack() {
				@Override
				public void onLoadSuccess() {
					photoAdapter.notifyDataSetChanged();
					onMoreLoaded();
					progressDialog.dismiss();
				}

				@Override
				public void onLoadEmpty() {
					progressDialog.dismiss();
				}

				@Override
				public void onLoadError() {
					progressDialog.dismiss();
				}
			});
			// A tip dialog using tipDialogLayout is shown, not cancelable, and closed after 3 s
			// while the reload runs.
			final Dialog dialog = new Dialog(getContext(), CloudAlbumConfig.dialogStyle);
			dialog.setContentView(CloudAlbumConfig.tipDialogLayout);
			dialog.show();
			dialog.setCancelable(false);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
				}
			}, 3000);
			progressDialog.dismiss();
			handled = true;
		} else if (CloudAlbumBigPhotoPage.deleted) {
			// This branch shows no tip dialog, unlike the other two reload branches.
			loadPhotos(new setUIDateCallBack() {
				@Override
				public void onLoadSuccess() {
					photoAdapter.notifyDataSetChanged();
					onMoreLoaded();
					CloudAlbumBigPhotoPage.deleted = false;
					PullToRefreshLayout.setCanPullDown(true);
					progressDialog.dismiss();
				}

				@Override
				public void onLoadEmpty() {
					progressDialog.dismiss();
				}

				@Override
				public void onLoadError() {
					progressDialog.dismiss();
				}
			});
			progressDialog.dismiss();
			handled = true;
		} else if (isSelectAll) {
			isSelectAll = false;
			loadPhotos(new setUIDateCallBack() {
				@Override
				public void onLoadSuccess() {
					photoAdapter.notifyDataSetChanged();
					onMoreLoaded();
					CloudAlbumBigPhotoPage.deleted = false;
					PullToRefreshLayout.setCanPullDown(true);
					progressDialog.dismiss();
				}

				@Override
				public void onLoadEmpty() {
					progressDialog.dismiss();
				}

				@Override
				public void onLoadError() {
					progressDialog.dismiss();
				}
			});
			final Dialog dialog = new Dialog(getContext(), CloudAlbumConfig.dialogStyle);
			dialog.setContentView(CloudAlbumConfig.tipDialogLayout);
			dialog.show();
			dialog.setCancelable(false);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
				}
			}, 3000);
			progressDialog.dismiss();
			handled = true;
		} else {
			// With no flag set nothing is reloaded; only pull-down is re-enabled.
			progressDialog.dismiss();
			PullToRefreshLayout.setCanPullDown(true);
		}
		return handled;
	}

	@Override
	public boolean onStop() {
		return false;
	}

}
