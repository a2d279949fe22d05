/*
 * Runs the page for creating a new album folder on top of CloudAlbumCreateFolderLayout and reacts
 * to its callbacks. onCreateFolder branches on resultCode: one code shows a success dialog, others
 * clear all pages and post an EventBus CAEvent, and one reloads folder info. Confirming the
 * success dialog fetches the folder list with the pocoUid and access token read in the
 * constructor, finds the new folder by name and opens the inner album page with all folder names.
 * Back handling runs a single slide-out animation and then calls MainActivity.onBackPressed.
 * Statistics start in the constructor and end in onClose under the same page label.
 */
package cn.garmevio.pageCloudAlbum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import cn.garmevio.api.jane.storage.entity.FolderInfo;
import cn.garmevio.api.jane.storage.entity.FolderInfos;
import cn.garmevio.api.jane.v1.AlbumDataCallBack;
import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.cloudalbum.jane.AlbumDataDealt;
import cn.garmevio.cloudalbum.jane.CloudAlbumCreateFolderLayout;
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
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.userinfo.UserInfoManager;
import cn.garmevio.userinfo.UserIntegralManager;
import cn.garmevio.userinfo.login.LoginRouter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 *  创建相册页面
 */
public class CloudAlbumCreateFolderPage extends CloudAlbumCreateFolderLayout implements IPage
{
    /**
     * The page statistics started here use the same label that onClose ends. pocoUid and
     * accessToken are read only once, here, and the confirm callback's folder fetch uses these
     * copies.
     */
    public CloudAlbumCreateFolderPage(Context context)
    {
        super(context);
        ThirdStatistics.onPageStart(this.context, "新建相册");

        pocoUid = Configure.getPocoUid();
        accessToken = Configure.getPocoAccessToken();
    }

    /**
     * Refresh state changes from the layout are ignored on this page.
     */
    @Override
    protected void onRefreshStateChanged(CloudAlbumRefreshInterface refreshInterface, boolean isRefresh)
    {

    }

    @Override
    protected void onBackClicked()
    {
        MainActivity.instance.onBackPressed();
    }

    @Override
    protected void onLoginClick()
    {
        LoginRouter.handleForcedLogout(MainActivity.getInstance());
    }

    /**
     * The first colour is opaque white; the second keeps white but sets alpha 0x33, 51 of 255 or
     * about 20 percent, to dim the button when nothing is selected.
     */
    @Override
    protected void setRightTextBtnColor(boolean isSelected)
    {
        if(isSelected)
        {
            rightTextBtn.setTextColor(0xffffffff);
        }
        else
        {
            rightTextBtn.setTextColor(0x33ffffff);
        }
    }

    /**
     * 创建相册成功提示
     */
    protected void showCreateDialog(final String folderName, String title, String cancel, String confirm, String text1, final List<String> stringList)
    {
        // The dialog takes its style from idMap under KEY_DIALOG_STYLE. Cancel clears all pages
        // and posts a CAEvent; confirm reloads folders so the new one can be opened.
        MyDialog dialog=new MyDialog(context, idMap.get(config.KEY_DIALOG_STYLE), idMap, config, new MyDialog.DialogCallBack() {
            @Override
            public void onCancel() {
                TongJi.trackEvent("新建相册/返回（相册创建页）");
                MainActivity.instance.clearAllPages();
                EventBus.getDefault().post(new CAEvent(16719873));
            }

            @Override
            public void onConfirm(String content) {
                // A fresh list per confirm, filled with every non-null folder name. Because the
                // loop never breaks, selectedFolder ends up as the last folder whose name equals
                // folderName: with names [A, B, A] and folderName A it is the third entry.
                final List<String> folderNameList = new ArrayList<String>();
                AlbumDataDealt.getFolderInfos(context, pocoUid, accessToken, handler, true, new AlbumDataCallBack<FolderInfos>() {
                    @Override
                    public void onData(FolderInfos data)
                    {
                        // An empty folder list reaches neither branch below, so no toast, error
                        // view or navigation happens.
                        if(data.mFolderInfos.size()>0)
                        {
                            for(int i=0;i<data.mFolderInfos.size();i++)
                            {
                                if(folderNameList!=null && data.mFolderInfos.get(i).mFolderName!=null)
                                {
                                    folderNameList.add(data.mFolderInfos.get(i).mFolderName);
                                }
                                if(data.mFolderInfos.get(i).mFolderName!=null && data.mFolderInfos.get(i).mFolderName.equals(folderName))
                                {
                                    selectedFolder = data.mFolderInfos.get(i);
                                }
                            }

                            // Navigation needs a matched folder; otherwise a data-error toast
                            // shows and the error view is made visible.
                            if(folderNameList!=null && selectedFolder!=null && folderNameList.size()>0)
                            {
                                MainActivity.instance.clearAllPages();
                                MainActivity.instance.showCloudAlbumInner(backgroundDrawable, selectedFolder, folderNameList, null);
                                EventBus.getDefault().post(new CAEvent(16719874));
                            }
                            else
                            {
                                ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.cloudalbumcreatefolderpage_data_error));
                                errorView.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    // When the fetch calls onStart, this callback routes to onLoginClick, which
                    // runs the forced-logout login flow.
                    @Override
                    public void onStart() {
                        onLoginClick();
                    }

                    // onFinish only shows the error view; it does not hide it again after a
                    // successful onData.
                    @Override
                    public void onFinish() {
                        errorView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        dialog.setContent(title, cancel, confirm, text1, stringList);
        dialog.show();
    }

    /**
     * Written only by the confirm callback's folder scan and read right after it to open the inner
     * album page.
     */
    private FolderInfo selectedFolder;

    @Override
    protected void onFolderClick(String name, FolderInfo folderInfo, int position)
    {
        MainActivity.instance.showCloudAlbumClassified(backgroundDrawable, name, folderInfo, currentPath, position);
    }

    @Override
    protected void onCreateFolder(final String folderName)
    {
        TongJi.trackEvent("新建相册/创建（相册创建页)");
        // Only these four resultCode values do anything; any other value leaves the page as it is
        // apart from the tracked event.
        if(resultCode == 4096)
        {
            errorView.setVisibility(View.GONE);
            // The two success lines are joined with a newline and passed in the confirm argument;
            // text1 and the string list are null.
            showCreateDialog(folderName, ChangeLanguageHelper.getString(R.string.cloudalbumcreatefolderpage_goto_home), ChangeLanguageHelper.getString(R.string.cloudalbumcreatefolderpage_ok), ChangeLanguageHelper.getString(R.string.cloudalbumcreatefolderpage_create_album_success)+"\n"+ChangeLanguageHelper.getString(R.string.cloudalbumcreatefolderpage_goto_upload_images), null, null);
        }
        else if(resultCode == 12289)
        {
            MainActivity.instance.clearAllPages();
            EventBus.getDefault().post(new CAEvent(16723970));
        }
        else if(resultCode == 4097)
        {
            getFolderInfos();
        }
        else if(resultCode == 20481)
        {
            MainActivity.instance.clearAllPages();
            EventBus.getDefault().post(new CAEvent(16728067, currentPath));
        }
    }

    @Override
    protected void onFolderConfirmed(FolderInfo selectedFolder)
    {
        // Captures the activity's decor view as a bitmap drawable for the inner page. Here the
        // inner page is shown before clearAllPages, the reverse of the dialog path's order.
        Bitmap bitmap = ScreenCutUtils.captureDecorView((Activity)context);
        BitmapDrawable bitmapDrawable=new BitmapDrawable(bitmap);
        MainActivity.instance.showCloudAlbumInner(backgroundDrawable, selectedFolder, folderNameList, bitmapDrawable);
        MainActivity.instance.clearAllPages();
        EventBus.getDefault().post(new CAEvent(16719876));
    }

    @Override
    public void onFirstEnter() {
        //新建相册夹
        PrefsHelper helper = PrefsHelper.getInstance(context);
        // The preference key includes the user id, so each user is credited the integral once. The
        // default true marks a first visit, and the flag is stored as false right after crediting.
        if(helper.getPreferences().getBoolean("first_new_cloud_album_folder_" + UserInfoManager.getUserInfo().mUserId, true))
        {
            UserIntegralManager.getInstance(context).addIntegral(UserIntegralManager.IncomeActionId.NewCloudAlbumFolder);
            helper.putBoolean("first_new_cloud_album_folder_" + UserInfoManager.getUserInfo().mUserId, false);
        }
    }

    @Override
    protected void startEnterAnimation()
    {
        Animation animation = AnimationUtils.loadAnimation(context, idMap.get(config.KEY_PAGE_IN_ANIM));
        this.startAnimation(animation);
    }

    @Override
    public boolean handleBack()
    {
        // canHandleBack works one time only: the first back starts the exit animation and returns
        // true, and every later back returns false, because this class never sets the flag back to
        // true.
        if(canHandleBack)
        {
            canHandleBack = false;
            startExitAnimation();
            return true;
        }
        else
        {
            return false;
        }
    }

    private boolean canHandleBack = true;

    private void startExitAnimation()
    {
        // Slides the page from x 0 to the full screen width over 256 ms. setFillAfter keeps it
        // off-screen once the slide ends, and the end listener then calls
        // MainActivity.onBackPressed.
        Animation animation = new TranslateAnimation(0.0f, Utils.screenWidth, 0, 0);
        animation.setDuration(256);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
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
    public void onRestore()
    {
    }

    @Override
    public void onClose()
    {
        // Ends the statistics page that the constructor started, using the same label.
        ThirdStatistics.onPageEnd(context, "新建相册");
    }

    @Override
    public boolean onActivityStarted() {
        // This and the following activity hooks all return false and do nothing else.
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
}
