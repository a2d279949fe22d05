/*
 * A linear-layout page that slides in from the right when shown. On the first tryStartExit call
 * only, it slides off to the right and then triggers back navigation on the main activity. It
 * matches the frame-layout variant except that no click is reported when the exit ends.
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
import cn.garmevio.pageframework.simplepage.SimpleLinearLayoutPage;

/**
 * 带动画的LinerLayout页面
 */
public class SimpleAnimLinerLayoutPage extends SimpleLinearLayoutPage {

    public SimpleAnimLinerLayoutPage(Context context) {
        super(context);
        setAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_right_in));
    }

    private boolean pendingExit = true;

    /**
     * Returns true when this call started the exit; false means an earlier call already started
     * it.
     */
    public boolean tryStartExit() {
        if (pendingExit) {
            pendingExit = false;
            playExitAnimation();
            return true;
        }
        return false;
    }

    private void playExitAnimation() {
        // The slide lasts 256 ms and runs from offset 0 to Utils.screenWidth, ending with the page
        // pushed past the right edge; fill-after holds that position until the page is gone.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, Utils.screenWidth, 0, 0);
        translateAnimation.setDuration(256L);
        translateAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Back navigation happens only after the slide finishes, so the page stays visible
                // for the whole animation.
                setBackgroundDrawable(null);
                MainActivity.instance.onBackPressed();
            }
        });
        translateAnimation.setFillAfter(true);
        startAnimation(translateAnimation);
    }
}
