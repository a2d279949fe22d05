/*
 * Callbacks from a login form: log in, register, or switch account.
 */
package cn.garmevio.shareUI;

public interface LoginDialogBg$Listener {
public void onLogin(String username, String password);
public void onRegister(String email, String password);
public void useOtherAccount(int shareType);
}
