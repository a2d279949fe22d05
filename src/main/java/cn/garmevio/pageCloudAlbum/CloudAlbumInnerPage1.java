/*
 * A cloud album page that shows one folder's photos and turns user actions into transfers, dialogs
 * and page switches. The constructor copies the login credentials into the base class. It
 * registers a status callback with the shared TransPortManager and subscribes to EventBus; onClose
 * undoes both. Select mode lives in static CloudAlbumOperationCallback fields that other pages
 * also read; enterSelectMode and handleBack swap the bars with 200 ms delayed animations. Picker
 * uploads and saves to the device both become TransPortInfo lists queued through setTransInfos,
 * each with its own code. Events posted by other pages come into onCreateSuccess and open the
 * picker, re-title the page or reload it.
 */
package cn.garmevio.pageCloudAlbum;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.api.jane.storage.entity.FolderInfo;
import cn.garmevio.api.jane.storage.entity.PhotoInfo;
import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.cloudalbum.jane.CloudAlbumInnerLayout;
import cn.garmevio.cloudalbum.jane.CloudAlbumOperationCallback;
import cn.garmevio.cloudalbum.jane.CloudAlbumPopUpWindow;
import cn.garmevio.cloudalbum.jane.MyDialog;
import cn.garmevio.cloudalbum.jane.TransPortInfo;
import cn.garmevio.cloudalbum.jane.albumPullToRefresh.CloudAlbumRefreshInterface;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.util.JaneStringUtils;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.photopicker.PhotoPickerPage;
import cn.garmevio.photopicker.info.CameraInfo;
import cn.garmevio.photopicker.pickerinterface.OnNextBtnClickListener;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.userinfo.login.LoginRouter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements IPage so the host activity can pass back presses and lifecycle calls to this page. Of
 * the lifecycle hooks, only onActivityStarted has an effect.
 */
public class CloudAlbumInnerPage1 extends CloudAlbumInnerLayout implements IPage{

    public CloudAlbumInnerPage1(Context context) {

        super(context);
        // The copied uid and token are later passed to the popup window in showPopUpWindow.
        super.pocoUid = Configure.getPocoUid();
        super.pocoAccessToken = Configure.getPocoAccessToken();
        // The manager is fetched as a singleton, and this page's callback is added to it. onClose
        // removes the same callback, so every constructed page needs a matching onClose.
        transPortManager = TransPortManager.getInstance(this.context);
        transPortManager.addCallBack(transInfoCallBack);
        EventBus.getDefault().register(this);
        // Paired with the onPageEnd call in onClose, which uses the same page name.
        ThirdStatistics.onPageStart(this.context, "选图");
    }

    private TransPortManager transPortManager;
    /**
     * Receives transfer progress. It shows the message in the tip bar and, for two completion
     * codes, reloads the photo list. A null or empty message is ignored entirely, including the
     * reload.
     */
    private TransPortManager.TransInfoCallBack transInfoCallBack = new TransPortManager.TransInfoCallBack() {
        @Override
        public void onStatusChanged(int state, String msg) {
            if (msg != null && !TextUtils.isEmpty(msg))
            {
                tipText.setText(msg);
                // The tip bar only animates in when it goes from hidden to shown, so a run of
                // messages just replaces the text.
                if (tipView.getVisibility() == View.GONE) {
                    tipView.setVisibility(View.VISIBLE);
                    tipView.startAnimation(AnimationUtils.loadAnimation(context, resMap.get(resIds.topInAnim)));
                }
                // State -1 gives a red bar. Every other state gives a green one.
                if (state == -1) {
                    tipText.setBackgroundColor(0xFFFF6666);
                } else {
                    tipText.setBackgroundColor(0xFF24C3A3);
                }
                // Stamps the folder with the current Unix time in whole seconds. For example, 5000
                // ms since the epoch becomes "5".
                folderInfo.mUpdateTime = String.valueOf(new Date().getTime()/1000);
                // A reload happens only for state 32772 or 36868, only when needRefresh is set,
                // and only outside select mode.
                if (((state == 32772) || (state == 36868)) && needRefresh) {
                    if (!CloudAlbumOperationCallback.isSelectMode && needRefresh) {
                        // Drops the in-memory bitmaps before the list is fetched again.
                        imageLoader.clearMemoryCache();
                        // After 3 seconds the tip bar is hidden and paging restarts at page 1. The
                        // photos are then refreshed with callbacks that do nothing.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideTipView();
                                pageNum = 1;
                                refreshPhotos(new CloudAlbumRefreshInterface() {
                                    @Override
                                    public void onSuccess() { }

                                    @Override
                                    public void onFailure() { }

                                    @Override
                                    public void onFinish() { }
                                }, false);
                            }
                        }, 3 * 1000);
                    }
                }
            }
        }
    };

    /**
     * This page ignores pull toggling here. enterSelectMode and handleBack switch pull-down
     * directly on pullLayout.
     */
    @Override
    protected void setPullEnabled(boolean enabled) { }

    @Override
    protected void onBack() {
        // Hands the back press to the activity, which then routes it through the page host.
        MainActivity.instance.onBackPressed();
    }

    @Override
    public boolean handleBack() {
        // Select mode is detected from the title, which must contain the localized "selected"
        // label. The isSelectMode flag is not checked here. If the label is missing, the method
        // returns false and the host handles back.
        if (titleText.getText().toString().contains(JaneStringUtils.getString(context, R.string.cloudalbuminnerlayout_selected))) {
            // Ends selection: clears the shared static list and unchecks every photo, so the
            // adapter redraws with no check marks.
            needRefresh = true;
            CloudAlbumOperationCallback.isSelectMode = false;
            if (CloudAlbumOperationCallback.selectedPhotos != null && CloudAlbumOperationCallback.selectedPhotos.size() > 0)
                CloudAlbumOperationCallback.selectedPhotos.removeAll(CloudAlbumOperationCallback.selectedPhotos);
            for (int i = 0; i < photos.size(); i ++)
                photos.get(i).selected = false;
            // Removes the bottom margin that enterSelectMode reserved for the toolbar, and allows
            // pull-to-refresh again.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 0);
            pullLayout.setLayoutParams(params);
            pullLayout.setCanPullDown(true);
            adapter.notifyDataSetChanged();
            bottomBar.setVisibility(View.GONE);
            toolbar.startAnimation(AnimationUtils.loadAnimation(context, resMap.get(resIds.toolbarOutAnim)));
            toolbar.setVisibility(View.GONE);
            selectBar.setVisibility(View.GONE);
            selectBar.startAnimation(AnimationUtils.loadAnimation(context, resMap.get(resIds.topOutAnim)));
            // After 200 ms, the same delay enterSelectMode uses, this restores the folder name as
            // the title. If the folder or its name is null, a fixed fallback title is used. It
            // also brings back the normal top bar buttons.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    titleText.setText(folderInfo != null && folderInfo.mFolderName != null ? folderInfo.mFolderName : "云相册");
                    selectBar.startAnimation(AnimationUtils.loadAnimation(context, resMap.get(resIds.topInAnim)));
                    selectBar.setVisibility(View.VISIBLE);
                    leftButton.setVisibility(View.VISIBLE);
                    rightButton.setVisibility(View.VISIBLE);
                    rightBar.setVisibility(View.VISIBLE);
                    rightBar.startAnimation(AnimationUtils.loadAnimation(context, resMap.get(resIds.enterAnim)));
                }
            }, 200);
            // Returning true consumes the back press, so the page stays open.
            return true;
        }
        return false;
    }

    @Override
    public void onRestore() { }

    /**
     * Tears the page down: stops image loading, frees bitmaps, detaches from the transfer manager
     * and the list, clears the shared selection, and unregisters from EventBus.
     */
    @Override
    public void onClose() {
        // The loader is paused before its memory cache is cleared, so queued loads stop first.
        if (imageLoader != null) {
            imageLoader.pause();
            imageLoader.clearMemoryCache();
            System.gc();
        }
        this.startAnimation(AnimationUtils.loadAnimation(context, resMap.get(resIds.exitAnim)));
        // The background is cleared before its bitmap is recycled, so the view no longer
        // references a recycled bitmap.
        setBackgroundDrawable(null);
        if (pageBackground != null) {
            // This cast requires pageBackground to be a BitmapDrawable.
            final BitmapDrawable bd = (BitmapDrawable)(pageBackground);
            if (bd != null) {
                final Bitmap b = bd.getBitmap();
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
        }
        // After this, transfer updates no longer touch this page's views.
        if (transInfoCallBack != null && transPortManager != null)
            transPortManager.removeCallBack(transInfoCallBack);
        if (cachedView != null) {
            cachedView = null;
        }
        if (pullLayout != null) {
            pullLayout.release();
            pullLayout.setOnRefreshListener(null);
        }
        if (adapter != null)
            adapter.release();
        // The shared selection list is emptied and set to null only when it holds items. An empty
        // list is left in place.
        if (CloudAlbumOperationCallback.selectedPhotos != null && CloudAlbumOperationCallback.selectedPhotos.size() > 0) {
            CloudAlbumOperationCallback.selectedPhotos.removeAll(CloudAlbumOperationCallback.selectedPhotos);
            CloudAlbumOperationCallback.selectedPhotos = null;
        }
        // Images are not recycled on models whose name contains "mi"
        if (!Build.MODEL.toLowerCase().contains("mi".toLowerCase())) {
            if (thumbnail != null) {
                recycleImage(thumbnail);
            }
            if (tabLeft != null) {
                recycleImage(tabLeft);
            }
            if (tabRight != null) {
                recycleImage(tabRight);
            }
        }
        // Matches the constructor: it ends the statistics page and unregisters the EventBus
        // subscriber registered there.
        ThirdStatistics.onPageEnd(context, "选图");
        // Resets a static flag on CloudAlbumMainPage when this page closes.
        CloudAlbumMainPage.keepUserSettingPage = false;
        EventBus.getDefault().unregister(this);
    }

    /**
     * The view's drawable must be a BitmapDrawable or null. The drawable is detached before its
     * bitmap is recycled, and a bitmap that is already recycled is skipped.
     */
    private void recycleImage(ImageView imageView) {
        if (imageView != null){
            BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
            imageView.setImageDrawable(null);
            if (bd != null){
                Bitmap bm = bd.getBitmap();
                if (null != bm && !bm.isRecycled()) {
                    bm.recycle();
                }
            }
        }
    }

    @Override
    protected void onLoginRequired() {
        // Sends the user through the forced logout path, using the running activity.
        LoginRouter.handleForcedLogout(MainActivity.getInstance());
    }

    @Override
    protected void hideTipView() {
        // The static tipClosed flag is set even when the tip is already hidden. onActivityStarted
        // reads it to keep the tip hidden.
        CloudAlbumOperationCallback.tipClosed = true;
        if (tipView.getVisibility() == View.VISIBLE) {
            tipView.startAnimation(AnimationUtils.loadAnimation(context, resMap.get(resIds.topOutAnim)));
            tipView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showPopUpWindow() {
        // A new popup is built each time it is shown. It receives the credentials, the current
        // folder and pickedPhotos.
        popUpWindow = new CloudAlbumPopUpWindow(context, parentView, resMap, resIds);
        popUpWindow.setData(pocoUid, pocoAccessToken, folderInfo, pickedPhotos, new CloudAlbumPopUpWindow.PopUpWindowCallback() {
            @Override
            public void onNeedLogin() {
                onLoginRequired();
            }

            @Override
            public void onItemClick(int operation) {
                // Operation 32769 opens folder creation with request code 0x3002, 32770 starts an
                // upload, and 32771 asks twice before deleting the folder. Other codes do nothing.
                switch (operation) {
                    case 32769:
                        MainActivity.instance.showCloudAlbumCreateFolder(pageTag, pickedPhotos, folderInfo, null, 0x3002);
                        break;
                    case 32770:
                        onUploadClick();
                        break;
                    case 32771:
                        // The folder view and right bar stay hidden while the dialogs are up.
                        // Cancel in either dialog shows them again.
                        folderView.setVisibility(View.GONE);
                        rightBar.setVisibility(View.GONE);
                        MyDialog dialog = new MyDialog(context, resMap.get(resIds.dialogStyle), resMap, resIds, new MyDialog.DialogCallBack() {
                            @Override
                            public void onCancel() {
                                folderView.setVisibility(View.VISIBLE);
                                rightBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onConfirm(String args) {
                                // Confirming the first dialog only opens a second one.
                                // deleteFolder runs only when the second dialog is confirmed.
                                MyDialog dialog = new MyDialog(context, resMap.get(resIds.dialogStyle), resMap, resIds, new MyDialog.DialogCallBack() {
                                    @Override
                                    public void onCancel() {
                                        folderView.setVisibility(View.VISIBLE);
                                        rightBar.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onConfirm(String args) {
                                        deleteFolder();
                                    }
                                });
                                dialog.setContent(ChangeLanguageHelper.getString(R.string.cloudalbuminnerpage1_cancel), ChangeLanguageHelper.getString(R.string.cloudalbuminnerpage1_confirm_delete), ChangeLanguageHelper.getString(R.string.cloudalbuminnerpage1_cant_restore_after_delete) + "\n" + ChangeLanguageHelper.getString(R.string.cloudalbuminnerpage1_confirm_delete_album), null, null);
                                dialog.show();
                            }
                        });
                        dialog.setContent(ChangeLanguageHelper.getString(R.string.cloudalbuminnerpage1_cancel), ChangeLanguageHelper.getString(R.string.cloudalbumconfiginit1_delete_album), ChangeLanguageHelper.getString(R.string.cloudalbuminnerpage1_images_of_album_be_deleted) + "\n" + ChangeLanguageHelper.getString(R.string.cloudalbuminnerpage1_confirm_delete_album), null, null);
                        dialog.show();
                        break;
                }
            }
        });
        // The popup is placed at the bottom centre, relative to the popUpAnchor view.
        popUpWindow.showAtLocation((View) contentView.findViewById(resMap.get(resIds.popUpAnchor)), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popUpWindow.setOutsideTouchable(true);
        // Photo actions are enabled only when the photo list is non-null and non-empty.
        if (photos != null && photos.size() > 0) {
            popUpWindow.setPhotosAvailable(true);
        } else {
            popUpWindow.setPhotosAvailable(false);
        }
    }

    @Override
    protected void openPhotoViewer(String groupKey, PhotoInfo info, Map<String, List<PhotoInfo>> groups) {
        // Opens the full-screen pager on the tapped photo, with the grouped list it can page
        // through.
        MainActivity.instance.showCloudAlbumPager(pageTag, groupKey, info, groups);
    }

    @Override
    protected void onSelectedCountChanged(int count) {
        // A count above zero enables both tab backgrounds and shows the count in opaque white.
        // Zero or less switches to the disabled backgrounds and white at alpha 0x33, about 20 %
        // opacity.
        if (count > 0) {
            tabRight.setBackgroundResource(resMap.get(resIds.tabRightEnabledBg));
            tabLeft.setBackgroundResource(resMap.get(resIds.tabLeftEnabledBg));
            selectedCountText.setTextColor(0xFFFFFFFF);
        } else {
            tabRight.setBackgroundResource(resMap.get(resIds.tabRightDisabledBg));
            tabLeft.setBackgroundResource(resMap.get(resIds.tabLeftDisabledBg));
            selectedCountText.setTextColor(0x33FFFFFF);
        }
    }

    @Override
    protected void enterSelectMode() {
        // The flag is set at once, but the toolbars change 200 ms later, after the exit animations
        // have started.
        CloudAlbumOperationCallback.isSelectMode = true;
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        rightBar.startAnimation(AnimationUtils.loadAnimation(context, resMap.get(resIds.exitAnim)));
        rightBar.setVisibility(View.GONE);
        selectBar.setVisibility(View.GONE);
        selectBar.startAnimation(AnimationUtils.loadAnimation(context, resMap.get(resIds.topOutAnim)));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toolbar.startAnimation(AnimationUtils.loadAnimation(context, resMap.get(resIds.toolbarInAnim)));
                toolbar.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // A bottom margin of toolbarHeight keeps the last grid row above the toolbar, and
                // pull-down is turned off while selecting.
                params.setMargins(0, 0, 0, toolbarHeight);
                pullLayout.setLayoutParams(params);
                pullLayout.setCanPullDown(false);
                selectBar.startAnimation(AnimationUtils.loadAnimation(context, resMap.get(resIds.topInAnim)));
                selectBar.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        }, 200);
    }

    @Override
    protected void downloadPhotos(List<PhotoInfo> info) {
        // saveToLocal queues the files and calls handleBack itself. A loading dialog that cannot
        // be cancelled is then shown for 500 ms.
        saveToLocal(info);
        final Dialog loadingDialog = new Dialog(context, resMap.get(resIds.dialogStyle));
        loadingDialog.setContentView(resMap.get(resIds.loadingLayout));
        TextView msg = (TextView) loadingDialog.findViewById(resMap.get(resIds.loadingText));
        msg.setText(R.string.cloudalbumpagerpage_start_download);
        loadingDialog.show();
        loadingDialog.setCancelable(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
            }
        }, 500);
        // Calls handleBack again only if the flag is still set after saveToLocal.
        if (CloudAlbumOperationCallback.isSelectMode)
            handleBack();
    }

    @Override
    protected void openUploadPage() {
        // Opens the move page with request code 0x3001; folderInfo must not be null.
        MainActivity.instance.showCloudAlbumMove(pageTag, folderInfo.mFolderId, currentFolderId, 0x3001);
    }

    @Override
    protected void showDeleteImageDialog() {
        // showDialog's callbacks make both views visible again on cancel or confirm.
        folderView.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);
        showDialog(ChangeLanguageHelper.getString(R.string.cloudalbuminnerpage1_cancel), ChangeLanguageHelper.getString(R.string.cloudalbumpagerpage_delete_image), ChangeLanguageHelper.getString(R.string.cloudalbuminnerpage1_confirm_delete_selected_images), null, null);
    }

    @Override
    protected void clearCacheAndPick() {
        // Memory is freed before the picker starts loading its own thumbnails.
        imageLoader.clearMemoryCache();
        openPhotoPicker();
    }

    @Override
    protected void openFolderSettings() {
        // Opens the transfer page with the current pickedPhotos.
        MainActivity.instance.showCloudAlbumTransport(pageTag, true, pickedPhotos);
    }

    /**
     * Loading happens through refreshPhotos and getFolderInfos, so this hook is left empty.
     */
    @Override
    protected void getPageData() { }

    /**
     * ThreadMode.MAIN delivers events on the UI thread, which the view changes below need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreateSuccess(CAEvent event) {
        // Types 16719874 and 16719876 open the picker. 16723971 re-titles the page, 16723970
        // reloads folder info, 16728067 switches folder, and 16728065 reloads the photos.
        // 16723969 and 16728066 leave select mode and reload.
        int type = event.getType();
        if (type != 16719874 && type != 16719876) {
            // Type 16719875 and any type not listed above have no effect.
            if (type != 16719875) {
                if (type == 16723971) {
                    titleText.setText(folderInfo.mFolderName);
                } else if (type != 16723969 && type != 16728066) {
                    if (type == 16723970) {
                        getFolderInfos();
                    } else {
                        if (type == 16728067) {
                            // The event data must be a String folder id. A null or empty id is
                            // ignored.
                            String folderId = (String) event.getData();
                            if (folderId != null && !TextUtils.isEmpty(folderId) && !folderId.equals(""))
                            {
                                this.currentFolderId = folderId;
                                getFolderInfos();
                            }
                        } else if (type == 16728065) {
                            pageNum = 1;
                            refreshPhotos(new CloudAlbumRefreshInterface() {
                                @Override
                                public void onSuccess() {
                                    pullLayout.refreshFinish(0);
                                }

                                @Override
                                public void onFailure() { }

                                @Override
                                public void onFinish() { }
                            }, true);
                        }
                    }
                } else {
                    // Leaves select mode first, then refreshes from page 1 after 300 ms, which is
                    // after handleBack's own 200 ms bar change. Meanwhile a loading dialog that
                    // cannot be cancelled covers the page for 1 second.
                    handleBack();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pageNum = 1;
                            refreshPhotos(new CloudAlbumRefreshInterface() {
                                @Override
                                public void onSuccess() {
                                    pullLayout.refreshFinish(0);
                                }

                                @Override
                                public void onFailure() { }

                                @Override
                                public void onFinish() { }
                            }, true);
                        }
                    }, 300);
                    final Dialog loadingDialog = new Dialog(context, resMap.get(resIds.dialogStyle));
                    loadingDialog.setContentView(resMap.get(resIds.loadingLayout));
                    loadingDialog.show();
                    loadingDialog.setCancelable(false);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                        }
                    }, 1000);
                }
            }
        } else {
            openPhotoPicker();
        }
    }

    @Override
    protected void animateIn() {
        // The entry animation is applied to contentView only, not to the whole page.
        contentView.startAnimation(AnimationUtils.loadAnimation(context, resMap.get(resIds.enterAnim)));
    }

    @Override
    protected void onFolderSelected(FolderInfo folder) {
        // Loads only the folder's id; the rest of FolderInfo is not used here.
        loadFolder(folder.mFolderId);
    }

    @Override
    protected void postRefreshEvent() {
        // The posted 16723969 also reaches this page's own subscriber, which leaves select mode
        // and reloads.
        EventBus.getDefault().post(new CAEvent(16723969));
    }

    /**
     * Shows the photo picker as an overlay with model 16730370 and setCount(20, 1). folderInfo
     * must not be null, because its name and id are read here and again in the callback.
     */
    private void openPhotoPicker() {
        final PhotoPickerPage picker = new PhotoPickerPage(context);
        picker.setPageBackground(null);
        picker.setModel(16730370);
        picker.setCount(20, 1);
        picker.setFolderName(folderInfo.mFolderName);
        picker.setOnNextClickListener(new OnNextBtnClickListener() {
            @Override
            public void onNextBtnClick(int model, List<CameraInfo> backCameraInfos) {
                MainActivity.instance.closeOverlay(picker);
                List<TransPortInfo> trans = new ArrayList<>();
                for (int i = 0; i < backCameraInfos.size(); i++) {
                    TransPortInfo transPortInfo = new TransPortInfo();
                    transPortInfo.setFolderName(folderInfo.mFolderName);
                    transPortInfo.setFolderId(folderInfo.mFolderId);
                    transPortInfo.setThumbPath(backCameraInfos.get(i).getPath());
                    transPortInfo.setSize(backCameraInfos.get(i).getSize());
                    transPortInfo.setPath(backCameraInfos.get(i).getPath());
                    trans.add(transPortInfo);
                }
                transPortManager.setTransInfos(trans, 32770);
            }
        });
        MainActivity.instance.showOverlay(picker);
    }

    /**
     * Queues the given photos for saving to the device with code 36866, then leaves select mode. A
     * null list runs no iterations and queues an empty list.
     */
    public void saveToLocal(List<PhotoInfo> photos) {
        TongJi.trackEvent("相册内页/保存至本地（多选）");
        List<TransPortInfo> trans = new ArrayList<>();
        for (int i = 0; photos != null && i < photos.size(); i++) {
            TransPortInfo transPortInfo = new TransPortInfo();
            // The path is the remote source URL. The thumbnail is the disk-cached file whose key
            // is the photo id plus "_s260"; for example, id "abc" uses key "abc_s260".
            transPortInfo.setPath(photos.get(i).sourcePhotoUrl);
            transPortInfo.setThumbPath(imageLoader.getDiskCache().get(photos.get(i).photoId + "_s260").getPath());
            long len;
            try {
                // A missing or non-numeric photoVolume, including null, gives a size of 0.
                len = Long.parseLong(photos.get(i).photoVolume);
            } catch (NumberFormatException e) {
                len = 0;
            }
            transPortInfo.setSize(len);
            trans.add(transPortInfo);
        }
        transPortManager.setTransInfos(trans, 36866);
        handleBack();
    }

    /**
     * Shows a confirm dialog for the hidden folder view and toolbar. Both buttons make them
     * visible again, and only confirm calls deleteSelectedPhotos.
     */
    protected void showDialog(String cancel, String confirm, String title, String content, List<String> items) {
        MyDialog dialog = new MyDialog(context, resMap.get(resIds.dialogStyle), resMap, resIds, new MyDialog.DialogCallBack() {
            @Override
            public void onCancel() {
                folderView.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onConfirm(String args) {
                folderView.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.VISIBLE);
                deleteSelectedPhotos();
            }
        });
        dialog.setContent(cancel, confirm, title, content, items);
        dialog.show();
    }

    @Override
    public boolean onActivityStarted() {
        // If the tip was closed through hideTipView but is still showing, it is hidden without an
        // animation. The method always returns false.
        if (CloudAlbumOperationCallback.tipClosed && tipView.getVisibility() == View.VISIBLE)
            tipView.setVisibility(View.GONE);
        return false;
    }

    /**
     * This hook and the ones after it do nothing and return false.
     */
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
}
