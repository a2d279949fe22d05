/*
 * Shows the album move screen as a page. The constructor logs a statistics key, copies the
 * signed-in user's id and token into CloudAlbumMoveLayout fields, and plays the entrance
 * animation. A finished request, a successful move and a cancel each leave through
 * MainActivity.instance.onBackPressed(), while an expired session opens the login dialog. The
 * image loader is fetched once the views are ready, and its memory cache is cleared on close. The
 * first back press is held so that a slide-out animation can play.
 */
package cn.garmevio.pageCloudAlbum;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.animation.TranslateAnimation;

import cn.garmevio.cloudAlbum.CloudAlbumMoveLayout;
import cn.garmevio.cloudAlbum.LayoutAnimtion;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.jane.IPage;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.jane.util.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;

public class CloudAlbumMovePage extends CloudAlbumMoveLayout implements IPage {

    /**
     * Cleared on the first onBack and never set again, so the slide-out plays at most once for
     * each page instance.
     */
    private boolean backPending = true;

    /**
     * Stays null until onViewsReady runs; onClose checks for that.
     */
    private ImageLoader imageLoader;

    public CloudAlbumMovePage(Context context) {
        super(context);

        TongJi.trackPageKey("照片详情/移动");

        // These are assigned after super(context) returns, so the base constructor itself cannot
        // see them.
        userId = Configure.getPocoUid();
        token = Configure.getPocoAccessToken();
        LayoutAnimtion.animateIn(context, this);
    }

    private void initViews() {
        // Moves the page right by a full screen width over 256 ms, for example from x 0 to x 1080
        // on a 1080-pixel-wide screen. Fill-after keeps it off-screen rather than snapping back
        // when the animation ends.
        TranslateAnimation mShow = new TranslateAnimation(0, Utils.screenWidth, 0, 0);
        mShow.setDuration(256);
        mShow.setAnimationListener(new AlbumMoveSlideOutListener(this));
        mShow.setFillAfter(true);
        startAnimation(mShow);
    }

    @Override
    protected void onViewsReady() {
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    protected void onRequestDone() {
        MainActivity.instance.onBackPressed();
    }

    @Override
    protected void onMoveSuccess() {
        MainActivity.instance.onBackPressed();
    }

    @Override
    protected void onSessionExpired() {
        ServiceUtils.showLoginAgainDialog();
    }

    @Override
    protected void onCancel() {
        MainActivity.instance.onBackPressed();
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        // Returning false lets the activity handle the key itself.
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

    @Override
    public boolean onBack() {

        // The first back press slides the page out; the animation's end triggers the real back.
        if (backPending) {
            backPending = false;
            initViews();
            return true;
        }
        return false;
    }

    @Override
    public void onClose() {

        if (imageLoader != null) {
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
        return false;
    }

    @Override
    public boolean onStart() {
        return false;
    }

    @Override
    public boolean onStop() {
        return false;
    }
}
