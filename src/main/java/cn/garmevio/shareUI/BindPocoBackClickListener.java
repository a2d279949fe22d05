package cn.garmevio.shareUI;

import android.view.View;

/**
 * Back button of BindPocoDialogBg: reports a failed bind and slides the frame out, which closes
 * the dialog.
 */
class BindPocoBackClickListener implements View.OnClickListener {
	final BindPocoDialogBg dialog;

	BindPocoBackClickListener(BindPocoDialogBg dialog) {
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
