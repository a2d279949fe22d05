package cn.garmevio.shareUI;

import android.view.View;
import android.view.animation.Animation;

/**
 * Once the frame has slid out, it is hidden and the dialog closes.
 */
class LoginExitAnimationListener implements Animation.AnimationListener {
	final LoginDialogBg dialog;

	LoginExitAnimationListener(LoginDialogBg dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		dialog.frame.setVisibility(View.INVISIBLE);
		dialog.dismiss();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
