/*
 * Callbacks for a login screen; LoginStyle calls only onLoginSuccess.
 */
package cn.garmevio.userinfo.login;

public interface OnLoginListener {
    void onLoginSuccess();
    void onLoginFailed();
    void onCancel();
}
