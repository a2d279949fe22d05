/*
 * Reports the three outcomes of a bind flow: success, failure or cancel.
 */
package cn.garmevio.userinfo.login;

public interface BindCallback {
    public void onBindSuccess();

    public void onBindFailure();

    public void onBindCancel();
}
