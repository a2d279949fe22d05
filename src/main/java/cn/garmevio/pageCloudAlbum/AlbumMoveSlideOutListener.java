package cn.garmevio.pageCloudAlbum;

import android.view.animation.Animation;

import cn.garmevio.jane.MainActivity;

/**
 * Listener for the slide-out started in CloudAlbumMovePage.initViews.
 */
class AlbumMoveSlideOutListener implements Animation.AnimationListener {

    final CloudAlbumMovePage page;

    public void onAnimationEnd(Animation arg0) {
        // Fires once the slide finishes. onBack has already cleared backPending, so it returns
        // false instead of intercepting again.
        MainActivity.instance.onBackPressed();
    }

    public void onAnimationRepeat(Animation arg0) {
    }

    AlbumMoveSlideOutListener(CloudAlbumMovePage cloudAlbumMovePage) {
        this.page = cloudAlbumMovePage;
    }

    public void onAnimationStart(Animation arg0) {
    }
}
