package cn.garmevio.pageCloudAlbum;

import android.view.View;
import android.view.animation.Animation;

class UploadFailShowAnimListener implements Animation.AnimationListener
{
    final UploadFailDialog dialog;

    UploadFailShowAnimListener(UploadFailDialog dialog)
    {
        this.dialog = dialog;

    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // The end state equals the resting layout, so clearing the held animation shows no jump.
        this.dialog.panel.clearAnimation();
        this.dialog.panel.setAnimation(null);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        // The panel becomes visible only when the slide starts, so it is never drawn at its final
        // place first.
        this.dialog.panel.setVisibility(View.VISIBLE);
    }
}
