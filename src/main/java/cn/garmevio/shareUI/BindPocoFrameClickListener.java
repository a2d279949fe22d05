package cn.garmevio.shareUI;

import android.view.View;

/**
 * Buttons of BindPocoFrameBg: confirm answers ID_DETERMINE, cancel answers ID_OTHER.
 */
class BindPocoFrameClickListener implements View.OnClickListener {
	final BindPocoFrameBg frame;

	BindPocoFrameClickListener(BindPocoFrameBg frame) {
		this.frame = frame;
	}

	@Override
	public void onClick(View v) {
		if (frame.dialogListener == null) {
			return;
		}
		if (v == frame.confirmButton) {
			frame.dialogListener.onClick(BindPocoFrameBg.ID_DETERMINE);
		} else if (v == frame.cancelButton) {
			frame.dialogListener.onClick(BindPocoFrameBg.ID_OTHER);
		}
	}
}
