package cn.garmevio.shareLoginAndRegister;

import cn.garmevio.R;

/**
 * After a registration started from LoginDialog, shows the new account in a RegisterOkDialog,
 * which logs in with it.
 */
class LoginDialogRegisterOkListener implements RegisterDialog.OnRegisterOkListener
{
	final LoginDialog dialog;

	LoginDialogRegisterOkListener(LoginDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onRegisterOk(String userName, String account, String password)
	{
		RegisterOkDialog okDialog = new RegisterOkDialog(dialog.getContext(), R.style.dialog);
		okDialog.setAccountInfo(userName, password, account);
		okDialog.show();
	}
}
