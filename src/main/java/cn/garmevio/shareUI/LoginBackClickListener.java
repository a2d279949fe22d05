package cn.garmevio.shareUI;

import android.view.View;

/**
 * Back button of LoginDialogBg: reports a failed bind and slides the frame out, which closes the
 * dialog.
 */
class LoginBackClickListener implements View.OnClickListener {
	final LoginDialogBg dialog;

	LoginBackClickListener(LoginDialogBg dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (dialog.shareListener != null) {
			dialog.shareListener.BindFail();
		}
		dialog.exitLoginFrame();
	}
}
