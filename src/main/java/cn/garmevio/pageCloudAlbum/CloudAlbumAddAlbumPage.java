/*
 * Page for creating a cloud album, filling in the hooks of CloudAlbumAddAlbumLayout. It enables
 * the confirm button only while the name field holds text and reports taps to TongJi. It grants a
 * one-time integral reward per user when the upload page is reached. When an album is created, it
 * snapshots itself into a bitmap, passes that to the album's inner view and closes its overlay.
 * The IPage lifecycle hooks do nothing, and back is intercepted once to play a slide-out animation
 * that then issues a real back press.
 */
package cn.garmevio.pageCloudAlbum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;

import cn.garmevio.cloudAlbum.CloudAlbumAddAlbumLayout;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.jane.IPage;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.api.jane.storage.entity.FolderInfo;
import cn.garmevio.userinfo.UserInfoManager;
import cn.garmevio.userinfo.UserIntegralManager;
import cn.garmevio.jane.util.PrefsHelper;
import cn.garmevio.jane.util.Utils;

public class CloudAlbumAddAlbumPage extends CloudAlbumAddAlbumLayout implements IPage {
    public CloudAlbumAddAlbumPage(Context context) {
        super(context);
        // Fills the layout's userId and token fields from the account values held in Configure.
        userId = Configure.getPocoUid();
        token = Configure.getPocoAccessToken();
        setAnimation(AnimationUtils.loadAnimation(getContext(), 2130968591));
    }

    @Override
    public void onAlbumCreated(FolderInfo info, boolean fromClose) {

        //转场截图一份
        Bitmap bmp = Bitmap.createBitmap(thisPage.getWidth(), thisPage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        thisPage.draw(canvas);
        BitmapDrawable drawable = new BitmapDrawable(bmp);
        //转场
        MainActivity.instance.showCloudAlbumInner(null, info, null, drawable);
        MainActivity.instance.closeOverlay(this);
    }

    @Override
    public void initNameWatcher() {
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty name greys the button and swaps in a listener that only shows an error
                // tip. Any text restores white and calls the layout's onNameEntered hook.
                if (s.length() == 0) {
                    clearButton.setVisibility(View.GONE);
                    // The alpha byte 0x33 is 51 of 255, about 20% opaque white.
                    confirmButton.setTextColor(0x33ffffff);//灰白色
                    confirmButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showErrorTips("请输入相册名称");
                        }
                    });
                } else {
                    confirmButton.setTextColor(Color.WHITE);
                    clearButton.setVisibility(View.VISIBLE);
                    onNameEntered();
                }
            }
        });
    }

    @Override
    public void onLoginInvalid() {
        ServiceUtils.showLoginAgainDialog();
    }

    @Override
    public void onGoUploadPage() {
        TongJi.trackPageKey("新建相册/创建（相册创建页)");
        PrefsHelper ph = PrefsHelper.getInstance(context);
        // The key is per user id and defaults to true, so a user with no stored flag counts as
        // new. The flag is set to false right after the reward, so each user earns it once for as
        // long as the preference is kept.
        if (ph.getPrefs().getBoolean("first_new_cloud_album_folder_" + UserInfoManager.getUserInfo().mUserId, true)) {
            UserIntegralManager.getInstance(context).addIntegral(UserIntegralManager.IncomeActionId.NewCloudAlbumFolder);
            ph.putBoolean("first_new_cloud_album_folder_" + UserInfoManager.getUserInfo().mUserId, false);
        }
    }

    @Override
    public void onQuickTitleClicked() {
        TongJi.trackPageKey("新建相册/快速创建标题");
    }

    @Override
    public void onClose() {
        Utils.hideKeyboard(getContext(), getApplicationWindowToken());
    }

    @Override
    public void onBackClicked() {
        TongJi.trackPageKey("新建相册/返回（相册创建页)");
        // The soft keyboard is hidden before going back, so it does not stay open over the
        // previous page.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
        MainActivity.instance.onBackPressed();
    }

    private void playSlideOut() {
        // Slides the page right by one screen width over 256 ms. Fill-after keeps it off-screen
        // until the back press at the end removes it.
        TranslateAnimation anim = new TranslateAnimation(0, Utils.screenW, 0, 0);
        anim.setDuration(256L);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationRepeat(Animation paramAnimation) {
            }

            public void onAnimationStart(Animation paramAnimation) {
            }

            public void onAnimationEnd(Animation paramAnimation) {
                MainActivity.instance.onBackPressed();
            }
        });
        anim.setFillAfter(true);
        this.startAnimation(anim);
    }

    /**
     * These lifecycle and key hooks take no action and return false.
     */
    @Override
    public boolean onStart() {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onStop() {
        return false;
    }

    @Override
    public boolean onPause() {
        return false;
    }

    @Override
    public boolean onResume() {
        return false;
    }

    @Override
    public boolean onDestroy() {
        return false;
    }

    @Override
    public void onRestore() {
    }

    /**
     * Only the first back request is consumed to start the slide-out; once backPending is cleared,
     * later calls return false and are not intercepted.
     */
    @Override
    public boolean onBack() {
        boolean res = false;
        if (backPending) {
            backPending = false;
            playSlideOut();
            res = true;
        }
        return res;
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    private boolean backPending = true;
    /**
     * Alias for this page, drawn into the snapshot in onAlbumCreated.
     */
    private CloudAlbumAddAlbumPage thisPage = this;
}
