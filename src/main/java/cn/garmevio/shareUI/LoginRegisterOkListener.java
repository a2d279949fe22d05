package cn.garmevio.shareUI;

/**
 * After a registration started from LoginDialogBg, logs in with the new account.
 */
class LoginRegisterOkListener implements RegisterDialogBg$OnRegisterOkListener {
	final LoginDialogBg dialog;

	LoginRegisterOkListener(LoginDialogBg dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onRegisterOk(String name, String pwd, String email) {
		dialog.onLogin(name, pwd);
	}
}
