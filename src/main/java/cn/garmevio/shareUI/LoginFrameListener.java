package cn.garmevio.shareUI;

/**
 * Hands the login frame's requests to its LoginDialogBg.
 */
class LoginFrameListener implements LoginDialogBg$Listener {
	final LoginDialogBg dialog;

	LoginFrameListener(LoginDialogBg dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onLogin(String username, String password) {
		dialog.onLogin(username, password);
	}

	@Override
	public void onRegister(String email, String password) {
		dialog.onRegister(email, password);
	}

	@Override
	public void useOtherAccount(int shareType) {
		dialog.useOtherAccount(shareType);
	}
}
