package cn.garmevio.shareUI;

import cn.garmevio.shareWeibo.Share;

/**
 * The bind frame's answer (BindPocoFrameBg.ID_DETERMINE or ID_OTHER): handed to the dialog's own
 * listener, then the frame slides out and the dialog closes.
 */
class BindPocoFrameDialogListener implements Share.DialogListener {
	final BindPocoDialogBg dialog;

	BindPocoFrameDialogListener(BindPocoDialogBg dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(int which) {
		if (dialog.dialogListener != null) {
			dialog.dialogListener.onClick(which);
		}
		dialog.exitLoginFrame();
	}
}
