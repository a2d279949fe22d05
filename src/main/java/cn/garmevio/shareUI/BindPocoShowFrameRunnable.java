package cn.garmevio.shareUI;

/**
 * Slides the bind frame in once it has been laid out.
 */
class BindPocoShowFrameRunnable implements Runnable {
	final BindPocoDialogBg dialog;

	BindPocoShowFrameRunnable(BindPocoDialogBg dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		dialog.animateIn();
	}
}
