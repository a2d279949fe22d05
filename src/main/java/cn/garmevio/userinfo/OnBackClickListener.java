/*
 * Callback for a back action, optionally with a changed flag, title and message.
 */
package cn.garmevio.userinfo;

public interface OnBackClickListener {
    void onBackClick();

    void onBackClickWithMessage(boolean isChanged, String message);

    void onBackClickWithTitle(boolean isChanged, String title, String message);
}
