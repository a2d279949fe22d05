package cn.garmevio.shareUI;

import android.widget.Toast;

import cn.garmevio.shareConfig.PocoWI;
import cn.garmevio.shareWeibo.Share;

/**
 * Answer to LoginDialogBg's login request: closes the progress dialog, then hands the logged-in
 * POCO account to the dialog's listener and slides the frame out, or shows the failure and keeps
 * the dialog open.
 */
class LoginResultCallback implements PocoWI.OnLoginListener {
	final LoginDialogBg dialog;

	LoginResultCallback(LoginDialogBg dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onLogin(boolean isSuccess, String msg) {
		if (dialog.progressDialog != null) {
			dialog.progressDialog.cancel();
			dialog.progressDialog = null;
		}
		if (isSuccess) {
			if (dialog.loginOkListener != null) {
				dialog.loginOkListener.onLoginOk(Share.POCO, dialog.account, dialog.password, dialog.extraText, msg);
			}
			dialog.exitLoginFrame();
		} else if (msg != null && msg.length() > 0) {
			Toast.makeText(dialog.getContext(), msg, Toast.LENGTH_SHORT).show();
		}
	}
}
