/*
 * Receives name, password and, when the name is an email, that email.
 */
package cn.garmevio.shareUI;

public interface RegisterDialogBg$OnRegisterOkListener {
    public void onRegisterOk(String name, String pwd, String email);
}
