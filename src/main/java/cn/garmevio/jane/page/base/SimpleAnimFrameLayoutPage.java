/*
 * A frame-layout page that slides in from the right when shown. On the first tryStartExit call it
 * slides itself off to the right and then asks the main activity to go back. Later calls return
 * false, so the exit animation and the back navigation each happen at most once per page.
 */
package cn.garmevio.jane.page.base;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.anim.SimpleAnimationListener;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.simplepage.SimpleFrameLayoutPage;
import cn.garmevio.statistics.TongJi;

/**
 * 带动画的FrameLayout页面
 */
public class SimpleAnimFrameLayoutPage extends SimpleFrameLayoutPage {
    private Context context;

    public SimpleAnimFrameLayoutPage(Context context) {
        super(context);
        this.context = context;
        setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_in));
    }

    /**
     * Starts true and flips only once, so callers can ask for an exit repeatedly, for example from
     * several back presses, without restarting the animation.
     */
    private boolean pendingExit = true;

    public boolean tryStartExit() {
        if (pendingExit) {
            pendingExit = false;
            playExitAnimation();
            return true;
        }
        return false;
    }

    private void playExitAnimation() {
        // Moves from x offset 0 to the full screen width, so the page ends just past the right
        // edge; setFillAfter keeps it there until the back navigation removes it.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, Utils.screenWidth, 0, 0);
        translateAnimation.setDuration(256L);
        translateAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // When the slide ends, the background is dropped, back navigation is triggered on
                // the activity, and a click is reported through TongJi using the context kept by
                // the constructor.
                setBackgroundDrawable(null);
                MainActivity.instance.onBackPressed();
                TongJi.godpolicy.trackClickById(R.string.我的主页_我的主页_头像_点击头像_返回, context);
            }
        });
        translateAnimation.setFillAfter(true);
        startAnimation(translateAnimation);
    }
}
