package cn.garmevio.shareUI;

import android.view.animation.Animation;

/**
 * Once the frame has slid in, the back button takes taps.
 */
class LoginEnterAnimationListener implements Animation.AnimationListener {
	final LoginDialogBg dialog;

	LoginEnterAnimationListener(LoginDialogBg dialog) {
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
