/*
 * Concrete IMConnect whose hooks all report an empty state: no child ids, no legacy token, not
 * logged in, and null user info, context and notification info. closeSession does nothing, and
 * newInstance returns a fresh instance.
 */
package com.velrivex.common.mqtt_v2;

import android.content.Context;

public class MyIMConnect extends IMConnect {

    public MyIMConnect newInstance() {
        return new MyIMConnect();
    }

    @Override
    protected String[] getChildIds() {
        return new String[0];
    }

    @Override
    protected String getLegacyToken() {
        return null;
    }

    @Override
    protected boolean isLoggedIn() {
        return false;
    }

    @Override
    protected IMConnect.IMUserInfo getUserInfo() {
        return null;
    }

    @Override
    protected void closeSession() {
    }

    @Override
    protected Context getContext() {
        return null;
    }

    @Override
    protected BackgroundMsgService.NotificationInfo getNotificationInfo() {
        return null;
    }
}
