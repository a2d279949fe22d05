package com.garnefen.circle;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.velrivex.common.mqtt_v2.BackgroundMsgService;

/**
 * Tells the user that new chat messages arrived while the chat is not on screen: one summary
 * notification (it replaces the previous one) that opens the app's page named in
 * CommunityLayout.notificationInfo.
 */
public class NotificationShowManager {
    private static NotificationShowManager instance;
    private Context context;

    public static synchronized NotificationShowManager getInstance() {
        if (instance == null) {
            instance = new NotificationShowManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    /** silent: post without sound or vibration. */
    public void postNotification(boolean silent) {
        if (context == null) {
            return;
        }
        BackgroundMsgService.NotificationInfo info = CommunityLayout.notificationInfo;
        Intent intent = null;
        if (!TextUtils.isEmpty(info.packageName) && !TextUtils.isEmpty(info.className)) {
            intent = new Intent().setClassName(info.packageName, info.className);
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(info.smallIconRes)
                .setContentTitle(context.getString(info.appNameRes))
                .setContentText("你有新的消息")
                .setAutoCancel(true);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        if (!silent) {
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(BackgroundMsgService.NOTIFY_ID_SUMMARY, builder.build());
        }
    }
}
