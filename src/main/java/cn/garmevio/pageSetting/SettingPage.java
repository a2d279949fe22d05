/*
 * Hosts the settings overlay: a page drawn over a darkened screen capture, with a narrower content
 * column holding a CustomViewSwitcher whose first view is SetViewOne. show builds the page and its
 * background, starts the slide-in and hands the page to PageActivity.showOverlay. showSetting
 * tracks whether the panel is open. When otherView is set, it is hidden once the panel has slid in
 * and shown again as the panel starts sliding out.
 */
package cn.garmevio.pageSetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import cn.garmevio.jane.R;
import cn.garmevio.jane.common.anim.SlibTransAnimation;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.pageframework.PageActivity;

public class SettingPage extends RelativeLayout implements IPage{
    private Context context;
    private Bitmap background;
    /**
     * Horizontal inset on each side; initViews resets it to 0 when there is no background.
     */
    private int padding = Utils.getRealPixel(70);
    private boolean showSetting;
    private View otherView;

    private RelativeLayout contentLayout;
    private CustomViewSwitcher viewSwitcher;

    private SetViewOne firstView;

    public SettingPage(Context context, Bitmap background) {
        super(context);
        this.context = context;
        this.background = background;
        initViews();
    }

    public static void show(Activity activity, PageActivity fragment) {
        // The capture is taken before the page is handed to showOverlay, so the page itself is not
        // part of it.
        Bitmap blurBitmap = Utils.applyFilterDarken(ScreenCutUtils.captureThumbnailEighth(activity));

        SettingPage page = new SettingPage(activity, blurBitmap);
        page.showWithAnimation();
        fragment.showOverlay(page);
    }

    private void initViews() {
        if (background != null) {
            setBackgroundDrawable(new BitmapDrawable(background));
        } else {
            padding = 0;
        }

        // Column width is the screen width minus both insets. For example, a 720 pixel screen with
        // an inset of 70 gives a 580 pixel column starting at 70, which centres it. With no
        // background the column fills the screen.
        LayoutParams params = new LayoutParams(Utils.getScreenWidth() - padding *2, LayoutParams.MATCH_PARENT);
        params.leftMargin = padding;
        contentLayout = new RelativeLayout(context);
        addView(contentLayout, params);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        viewSwitcher = new CustomViewSwitcher(context);
        viewSwitcher.setBackgroundResource(R.drawable.aboutbg);
        contentLayout.addView(viewSwitcher, params);

        firstView = new SetViewOne(context);
        firstView.setViewSwitch(viewSwitcher);
        // The page is registered as the first view's previous view.
        firstView.setPreView(SettingPage.this);
        viewSwitcher.addFirstView(firstView);
    }

    public void setOtherView(View otherView) {
        this.otherView = otherView;
        // Also forwarded to the first view, so both hold the same view.
        if (firstView != null)  firstView.setOtherView(otherView);
    }

    public boolean isShowSetting() {
        return showSetting;
    }

    public void setShowSetting(boolean showSetting) {
        this.showSetting = showSetting;
    }

    public void showWithAnimation() {
        showSetting = true;

        // The listener reads otherView when the 300 ms slide ends, so a view set through
        // setOtherView during the slide is still hidden.
        SlibTransAnimation.slideInFromBottom(viewSwitcher, 300, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (otherView != null) otherView.setVisibility(View.GONE); // 设置消失
            }
        });
    }

    /**
     * Always returns true. From a share screen it switches back to the first view without
     * animation and leaves the panel in place. Otherwise it slides the switcher out over 300 ms
     * and then hides it.
     */
    public boolean closeSetting() {
        View currentView = viewSwitcher.getCurrentView();
        if (currentView != null && currentView instanceof SetViewShare) {
            viewSwitcher.switchBackTo(firstView);
            showSetting = false;
        } else {
            SlibTransAnimation.slideOutBottom(viewSwitcher, 300, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Cleared at both the start and the end of the slide, so isShowSetting reads
                    // false as soon as closing begins.
                    showSetting = false;
                    if (otherView != null) otherView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    showSetting = false;
                    viewSwitcher.setVisibility(View.GONE);
                }
            });
        }
        return true;
    }


    @Override
    public boolean handleBack() {
        // Consumes back only when no otherView is set and a share screen is showing; returning
        // false leaves the key to the caller.
        if (otherView == null) {
            View currentView = viewSwitcher.getCurrentView();
            if (currentView != null && currentView instanceof SetViewShare) {
                viewSwitcher.switchBackTo(firstView);
                showSetting = false;
                return true;
            }
        }

        return false;
    }

    /**
     * This and the remaining lifecycle and key hooks do nothing and return false.
     */
    @Override
    public boolean onActivityStopped() {
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        return false;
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
    public boolean onActivityResult_2(int i, int i1, Intent intent) {
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int i, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int i, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public void onRestore() {

    }

    @Override
    public void onClose() {

    }
}
