package cn.garmevio.shareUI;

import android.view.animation.Animation;

/**
 * Once the frame has slid in, the back button takes taps.
 */
class BindPocoEnterAnimationListener implements Animation.AnimationListener {
	final BindPocoDialogBg dialog;

	BindPocoEnterAnimationListener(BindPocoDialogBg dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		dialog.backButton.setClickable(true);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
