/*
 * Notified when login finishes or another account is chosen; values may be null.
 */
package cn.garmevio.shareUI;

public interface LoginDialogBg$OnLoginOkListener {
   public void onLoginOk(int shareType, String account, String password, String extraText, String ret);
}
