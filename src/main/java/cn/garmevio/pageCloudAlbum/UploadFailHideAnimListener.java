package cn.garmevio.pageCloudAlbum;

import android.view.View;
import android.view.animation.Animation;

import cn.garmevio.jane.MainActivity;

class UploadFailHideAnimListener implements Animation.AnimationListener
{
    final UploadFailDialog dialog;

    UploadFailHideAnimListener(UploadFailDialog dialog)
    {
        this.dialog = dialog;

    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // dismissed is set before onBackPressed, so the re-entered onBack returns false and the
        // page closes instead of hiding again.
        this.dialog.animating = false;
        this.dialog.dismissed = true;
        this.dialog.panel.setVisibility(View.GONE);
        this.dialog.panel.clearAnimation();
        this.dialog.panel.setAnimation(null);
        MainActivity.instance.onBackPressed();
        // Only one of onRetry or onCancel is called, after the panel is gone.
        if (this.dialog.listener != null)
        {
            if (this.dialog.retryRequested)
            {
                this.dialog.listener.onRetry();
            } else
            {
                this.dialog.listener.onCancel();
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        // Marks the dialog as animating so onBack ignores presses during the hide.
        this.dialog.animating = true;
        this.dialog.dismissed = false;
    }
}
