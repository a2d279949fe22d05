/*
 * Lazily creates a single instance that adapts the IMConnect base class to this app. Each override
 * feeds it one piece of app data: login state and user fields from Configure, notification
 * settings naming this package's MainActivity and its resources, a fixed child-id list, and the
 * application context. Forced logout is routed to LoginRouter.
 */
package cn.garmevio.jane.page.community;

import android.content.Context;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.JaneApplication;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.userinfo.login.LoginRouter;

import com.velrivex.common.mqtt_v2.BackgroundMsgService;
import com.velrivex.common.mqtt_v2.IMConnect;
import com.velrivex.utils.Utils;

public class JaneCommunityIM extends IMConnect {

    private static JaneCommunityIM instance = null;

    /**
     * The check outside the lock skips synchronization once the instance exists. The check inside
     * the lock stops two threads that both saw null from each creating an instance.
     */
    public static JaneCommunityIM getInstance() {
        if (instance == null) {
            synchronized (JaneCommunityIM.class) {
                if (instance == null) {
                    instance = new JaneCommunityIM();
                }
            }
        }
        return instance;
    }

    private JaneCommunityIM() {
    }

    /**
     * Forced logout goes through MainActivity.getInstance() rather than a page context.
     */
    @Override
    protected void closeSession() {
        LoginRouter.handleForcedLogout(MainActivity.getInstance());
    }

    @Override
    protected BackgroundMsgService.NotificationInfo getNotificationInfo() {
        // Names this package, its MainActivity class and its app name and icon resources for use
        // by BackgroundMsgService notifications.
        BackgroundMsgService.NotificationInfo info = new BackgroundMsgService.NotificationInfo();
        info.appType = 3;
        info.packageName = "cn.garmevio.jane";
        info.className = "cn.garmevio.jane.MainActivity";
        info.appNameRes = R.string.app_name;
        info.largeIconRes = R.drawable.icon;
        info.smallIconRes = R.drawable.notification_status_bar_icon;
        return info;
    }

    @Override
    protected boolean isLoggedIn() {
        return Configure.isLoggedIn();
    }

    @Override
    protected IMUserInfo getUserInfo() {
        IMUserInfo info = new IMUserInfo();
        info.userId = Configure.getPocoUid();
        info.nickname = Configure.getPocoAccessToken();
        info.avatarUrl = Configure.getPocoNick();
        return info;
    }

    @Override
    protected String getLegacyToken() {
        return Utils.getExternalStoragePath();
    }

    @Override
    protected String[] getChildIds() {
        // Builds a new array of the eight ids on each call, so a caller that changes the array
        // does not affect later calls.
        return new String[]{"10000", "10100", "10300", "10400", "10500", "10600", "10700", "10800"};
    }

    @Override
    protected Context getContext() {
        // Returns the application context rather than an activity, so the connection does not
        // depend on any page's lifecycle.
        return JaneApplication.getContext();
    }

}
