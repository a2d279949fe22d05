package com.elnenor.beautymall.views.listener;

import android.view.View;

/**
 * Told of a tap on one of a popup's actions, with the popup's root view and the action's number.
 */
public interface OnPopupActionListener {
    void onPopupAction(View rootView, int which);
}
