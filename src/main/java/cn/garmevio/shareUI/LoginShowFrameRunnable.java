package cn.garmevio.shareUI;

/**
 * Slides the login frame in once it has been laid out.
 */
class LoginShowFrameRunnable implements Runnable {
	final LoginDialogBg dialog;

	LoginShowFrameRunnable(LoginDialogBg dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		dialog.animateIn();
	}
}
