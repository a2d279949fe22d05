/*
 * No-op OnLoginListener; subclasses override only the callbacks they need.
 */
package cn.garmevio.userinfo.login;

public class SimpleLoginListener implements OnLoginListener {
    @Override
    public void onLoginSuccess() {
    }

    @Override
    public void onLoginFailed() {
    }

    @Override
    public void onCancel() {
    }
}
