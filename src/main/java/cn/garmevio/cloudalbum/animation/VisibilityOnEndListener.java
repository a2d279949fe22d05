package cn.garmevio.cloudAlbum.animation;

import android.view.View;
import android.view.animation.Animation;

final class VisibilityOnEndListener implements Animation.AnimationListener {
	View view;
	int visibility;
	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {
	}

	/**
	 * Visibility is applied only when the animation ends, never at start or repeat.
	 */
	public void onAnimationEnd(Animation animation) {
		view.setVisibility(visibility);
	}
}
