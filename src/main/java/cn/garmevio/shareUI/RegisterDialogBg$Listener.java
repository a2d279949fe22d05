/*
 * Callback that receives a user name and password for registration.
 */
package cn.garmevio.shareUI;

public interface RegisterDialogBg$Listener {
    void onRegister(String name, String pass);
}
