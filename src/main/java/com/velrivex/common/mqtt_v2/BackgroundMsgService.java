/*
 * Keeps an MQTT chat connection alive in the background and turns incoming messages into
 * status-bar notifications whenever MQTTChat has no other receive listeners. onStartCommand calls
 * initMqtt, which on a worker thread drops any old connection, loads the config, fetches an IM
 * token, registers receiveListener, connects and starts the reconnect timer. Received messages go
 * through dispatchMsg. System notices are shown at once, while chat messages are queued in
 * pendingMsgs and pendingTimes and shown by one worker thread as a merged notification, at most
 * once every three seconds. A logout broadcast for the matching app type, or onDestroy, cancels
 * the timer and disconnects; onKicked only cancels the timer.
 */
package com.velrivex.common.mqtt_v2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.communitylib.R;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.taltabex.mqtt.MQTTChat;
import com.taltabex.mqtt.entity.MQTTChatMsg;
import com.taltabex.mqtt.entity.UserInfo;
import com.taltabex.mqtt.utils.ProcessUtils;
import com.garnefen.circle.Community;
import com.garnefen.circle.Configure;
import com.garnefen.circle.GroupChatDBManager;
import com.garnefen.circle.PLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台消息处理服务
 *
 */

public class BackgroundMsgService extends Service {
    /**
     * Host-app settings read when building notifications. packageName and className form the
     * component that a tapped notification opens, and packageName is also checked for a running
     * process before chat messages are queued. appType must equal the app_type extra of a logout
     * broadcast for that broadcast to stop the connection.
     */
    public static class NotificationInfo{
        public String packageName;
        public String className;
        public int appType = 1;
        public int appNameRes = R.string.app_name;
        public int smallIconRes = R.drawable.notify_ic_statebar;
        public int largeIconRes = R.drawable.ic_launcher;
    }

    /**
     * Fixed id used for every merged chat notification, so each new one replaces the previous one
     * rather than stacking.
     */
    public static final int NOTIFY_ID_SUMMARY = 1007;
    public static final int NOTIFY_ID_2 = 1008;
    public static final int NOTIFY_ID_3 = 1009;
    public static final int NOTIFY_ID_4 = 1010;
    public static final int NOTIFY_ID_5 = 1011;
    public static final int NOTIFY_ID_6 = 1012;
    public static final int NOTIFY_ID_7 = 1013;

    /**
     * Intent extra read in onStartCommand; when its value equals ACTION_RESTART, the connection is
     * rebuilt even if one is already up.
     */
    public static final String EXTRA_START_SERVICE = "start_service";
    public static final String ACTION_RESTART = "restart";
    public static final String ACTION_CHECK = "check";
    /**
     * Broadcast action registered in onCreate; it stops the connection only when its
     * EXTRA_APP_TYPE int matches notificationInfo.appType.
     */
    public static final String ACTION_LOGOUT = "logout";
    public static final String EXTRA_APP_TYPE = "app_type";

    //通知栏信息
    public static NotificationInfo notificationInfo = new NotificationInfo();

    private static final String TAG = BackgroundMsgService.class.getSimpleName();
    private Context context;

    ImServiceBroadcastReceiver imReceiver = new ImServiceBroadcastReceiver();

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    private ArrayList<MQTTChatMsg> pendingMsgs = new ArrayList<MQTTChatMsg>(); //存放接收到的消息
    private ArrayList<Long> pendingTimes = new ArrayList<Long>(); //存放接收到的消息,用来控制合并显示通知栏的时间间隔 一次合并显示


    private boolean notifyThreadRunning = false; //是否已经启动计算合并显示通知栏的线程
    private HashMap<String, String> extras = new HashMap<String, String>();

    private Timer timer;

    private TimerTask timerTask;

    boolean mqttInitializing = false; //是否正在初始化Mqtt

    /**
     * Registered as MQTTChat's background listener. Each callback passes a message to dispatchMsg
     * only while getReceiveListeners() is empty.
     */
    private MQTTChat.OnReceiveListener receiveListener = new MQTTChat.OnReceiveListener() {
        @Override
        public void onMessage(MQTTChatMsg msg) {
            if (MQTTChat.getInstance().getReceiveListeners().isEmpty()) {
                dispatchMsg(msg);
            }
        }

        @Override
        public void onMessages(MQTTChatMsg[] msgs) {
            // A whole batch is dropped if loading the config throws.
            try {
                Configure.loadConfig(getApplicationContext());
            } catch (Exception e) {
                return;
            }
            for (MQTTChatMsg msg : msgs) {
                if (MQTTChat.getInstance().getReceiveListeners().isEmpty()) {
                    dispatchMsg(msg);
                }
            }
        }

        @Override
        public void onKicked() {
            // Being kicked cancels the reconnect timer so it no longer re-initialises the
            // connection every 20 seconds; nothing here disconnects.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

        }

    };

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // One builder is shared by both notification paths, and each path sets every field it uses
        // before build().
        notificationBuilder = new NotificationCompat.Builder(this);
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_LOGOUT);
            // Only ACTION_LOGOUT is listened for; a registration failure is logged and the service
            // keeps running without the receiver.
            registerReceiver(imReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化Mqtt
     */
    private void initMqtt() {
        // The flag turns repeat calls into no-ops while a worker thread is still initialising; the
        // thread resets it on the config-failure return and at its end, so later start commands
        // can retry.
        if (!mqttInitializing) {
            mqttInitializing = true;
            Log.v("servicetag", "service initMqtt");
            // Runs on a new thread so that onStartCommand, which Android calls on the main thread,
            // does not wait for the disconnect, the config load and the token request.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    //断开上次的连接
                    if (!MQTTChat.getInstance().isConnecting()) {
                        // A connection attempt already in progress is left alone; otherwise the
                        // listener is removed before disconnecting, so it is not registered twice
                        // when it is added again below.
                        MQTTChat.getInstance().removeBackgroundMsgReceiveListener(receiveListener);
                        MQTTChat.getInstance().disconnect();
                        PLog.d("mqttservice", "close old background mqtt connect");
                    }
                    //1 初始化配置文件
                    try {
                        // A config failure resets the flag and abandons this attempt, and the
                        // reconnect timer is not started in that case.
                        Configure.loadConfig(getApplicationContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                        mqttInitializing = false;
                        return;
                    }
                    //2 获取ImToken
                    JSONObject params = new JSONObject();
                    PageDataInfo.IMTokenInfo info = ServiceUtils.getImToken(params);
                    // A missing or empty token leaves whatever token MQTTChat already holds; the
                    // callback set below repeats this same request on demand.
                    if (info != null && !TextUtils.isEmpty(info.token)) {
                        MQTTChat.getInstance().setToken(info.token);
                    }
                    MQTTChat.getInstance().addBackgroundMsgReceiveListener(receiveListener);
                    MQTTChat.getInstance().setTokenCallback(new MQTTChat.CustomMqttCallback() {

                        @Override
                        public String fetchToken() {
                            String rs = null;
                            //2 获取ImToken
                            JSONObject params = new JSONObject();
                            PageDataInfo.IMTokenInfo info = ServiceUtils.getImToken(params);
                            if (info != null && !TextUtils.isEmpty(info.token)) {
                                rs = info.token;
                            }
                            return rs;
                        }

                        @Override
                        public UserInfo fetchUserInfo() {
                            return null;
                        }
                    });
                    // Connects as the uid from the config loaded above.
                    MQTTChat.getInstance().init(getApplicationContext(), Configure.getUid(), 60);
                    try {
                        if (notificationManager != null) {
                            // Notifications left from the previous session are removed, and queued
                            // chat messages are cleared, so the next merged notification counts
                            // only new ones.
                            notificationManager.cancelAll();
                        }
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                    //清空缓存消息
                    if (pendingMsgs != null) {
                        pendingMsgs.clear();
                    }
                    startReconnectTimer();
                    mqttInitializing = false;
                }
            });
            t.start();
        }
    }

    private String getAccessKey(){
        try {
            JSONObject jo = new JSONObject(Configure.getAccessKeyConfig());
            if (jo != null && jo.has("access_key") && !TextUtils.isEmpty(jo.getString("access_key"))){
                return  jo.getString(jo.getString("access_key"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 启动定时重连器
     */
    public void startReconnectTimer() {
        // Any earlier timer and task are cancelled first, so repeated initialisations leave a
        // single reconnect loop.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // A tick does nothing while a connection exists or is being made. Otherwise it
                // reconnects only when the stored uid and login token are both non-empty and the
                // server returns a non-empty IM token.
                if (!MQTTChat.getInstance().isConnected() && !MQTTChat.getInstance().isConnecting()) {
                    PLog.d("mqttservice", "time connect");
                    try {
                        Configure.loadConfig(getApplicationContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    String userId = Configure.getUid();
                    String token = Configure.getToken();
                    if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
                    } else {
                        //2 获取ImToken
                        JSONObject params = new JSONObject();
                        PageDataInfo.IMTokenInfo info = ServiceUtils.getImToken(params);
                        if (info != null && !TextUtils.isEmpty(info.token)) {
                            MQTTChat.getInstance().setToken(info.token);
                            MQTTChat.getInstance().init(getApplicationContext(), Configure.getUid(), 60);
                        }
                    }
                }
            }
        };
        timer = new Timer();
        timer.schedule(timerTask, 10000, 20000); // 延迟10s后开启，每20s执行一次
    }

    /**
     * 恢复订阅群聊
     */
    public void subscribeGroupChats() {
        // Every locally stored group id becomes a topic, and all topics are subscribed in one
        // call; a null or empty list subscribes nothing.
        ArrayList<GroupChatDBManager.GroupChatInfo> localEntities = GroupChatDBManager.getInstance().loadGroupChats();
        if (localEntities != null && localEntities.size() > 0) {
            ArrayList<String> topics = new ArrayList<>();
            for (GroupChatDBManager.GroupChatInfo e : localEntities) {
                topics.add(e.groupId);
            }
            MQTTChat.getInstance().subscribe(topics.toArray(new String[localEntities.size()]));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v("mqttService", "onStartCommand");
        try {
            String action = null;
            // A null intent leaves action null, so it takes the connection-check branch below.
            if (intent != null) {
                action = intent.getStringExtra(EXTRA_START_SERVICE);
            }
            // An explicit restart request rebuilds the connection even when it is up; without one,
            // initMqtt runs only if MQTTChat is neither connected nor connecting.
            if (!TextUtils.isEmpty(action) && ACTION_RESTART.equals(action)){
                if (pendingMsgs != null) {
                    pendingMsgs.clear();
                }
                try{
                    initMqtt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!MQTTChat.getInstance().isConnected() && !MQTTChat.getInstance().isConnecting()) {
                //无连接
                //清空缓存消息
                if (pendingMsgs != null) {
                    pendingMsgs.clear();
                }
                try{
                    initMqtt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 消息分发
     *
     * @param msg
     */
    private void dispatchMsg(MQTTChatMsg msg) {
        // Messages without a type are ignored.
        if (msg == null || TextUtils.isEmpty(msg.type)) {
            return;
        }
        // For android_notify messages the cmd field picks the kind. Any other type goes through
        // handleLegacyMsg, which applies the same rules to the type field itself.
        if (msg.type.equals("android_notify")) {
            //android_notify,取cmd字段来判断是什么消息类型
            if (msg.cmd.equals("system_notify")) {
                showSystemNotify(msg);
            } else {
                //传入包名判断应用进程
                if ((TextUtils.isEmpty(notificationInfo.packageName) || !ProcessUtils.isProcessRunning(context, notificationInfo.packageName)) &&
                        (msg != null && (msg.cmd.equals("text") || msg.cmd.equals("image")
                                || msg.cmd.equals("sound") || msg.cmd.equals("file")))) {
                    // Chat messages (text, image, sound, file) are queued only when no host
                    // package is set or its process is not running. Other cmds, and chat messages
                    // that arrive while the app runs, produce no notification.
                    enqueueMsg(msg);
                }

            }
        } else {
            handleLegacyMsg(msg);
        }
    }

    @Deprecated
    private void handleLegacyMsg(MQTTChatMsg msg) {
        // Older messages carry the kind in type rather than cmd; the checks mirror dispatchMsg.
        if (msg != null && msg.type.equals("system_notify")) {
            showSystemNotify(msg);
        } else {
            //传入包名判断应用进程
            if ((TextUtils.isEmpty(notificationInfo.packageName) || !ProcessUtils.isProcessRunning(context, notificationInfo.packageName)) &&
                    (msg != null && (msg.type.equals("text") || msg.type.equals("image")
                            || msg.type.equals("sound") || msg.type.equals("file")))) {
                enqueueMsg(msg);
            }

        }
    }

    /**
     * 显示系统消息
     * @param msg
     */
    private void showSystemNotify(MQTTChatMsg msg) {
        // A notice with empty content shows nothing.
        if (TextUtils.isEmpty(msg.content)) {
            return;
        }
        String type = null;
        if (!TextUtils.isEmpty(msg.extra)) {
            try {
                Configure.loadConfig(getApplicationContext());
                JSONObject jo = new JSONObject(msg.extra);
                type = jo.getString("type");
                // 通知id不大于已记录的id时不再显示
                if ("article".equals(type) && !TextUtils.isEmpty(Configure.getLastOpusNotifyReadedId()) && !TextUtils.isEmpty(jo.getString("id"))) {
                    // Example: a stored last-read article id of "120" suppresses incoming ids
                    // "118" and "120" but lets "121" through. The thread and visit branches
                    // compare against their own stored ids.
                    if (Long.valueOf(Configure.getLastOpusNotifyReadedId()) >= Long.valueOf(jo.getString("id"))) {
                        return;
                    }
                } else if ("thread".equals(type) && !TextUtils.isEmpty(Configure.getLastQuanNotifyReadedId()) && !TextUtils.isEmpty(jo.getString("id"))) {
                    if (Long.valueOf(Configure.getLastQuanNotifyReadedId()) >= Long.valueOf(jo.getString("id"))) {
                        return;
                    }
                } else if ("visit".equals(type) && !TextUtils.isEmpty(Configure.getLastVistorNotifyReadedId()) && !TextUtils.isEmpty(jo.getString("id"))) {
                    if (Long.valueOf(Configure.getLastVistorNotifyReadedId()) >= Long.valueOf(jo.getString("id"))) {
                        return;
                    }
                }

            } catch (JSONException e) {
                // Malformed extra JSON or a non-numeric id is only logged, and the notice is still
                // shown with whatever type was read before the error.
                e.printStackTrace();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        String content = msg.content; //消息内容

        //点击之后打开该应用
        Intent it = new Intent();

        // The component is set only when both names are known; otherwise the intent relies on its
        // action and data alone.
        if (!TextUtils.isEmpty(notificationInfo.packageName) && !TextUtils.isEmpty(notificationInfo.className)){
            it.setComponent(new ComponentName(notificationInfo.packageName, notificationInfo.className));
        }

        // tag encodes the notice type in the link's query: 1 for article, 2 for thread, 3 for
        // visit, and 0 for a missing or other type. No link data is set when appScheme is empty.
        if (!TextUtils.isEmpty(Community.appScheme)) {
            int tag = 0;
            if (!TextUtils.isEmpty(type)) {
                if ("article".equals(type)) {
                    tag = 1;
                } else if ("thread".equals(type)) {
                    tag = 2;
                } else if ("visit".equals(type)) {
                    tag = 3;
                }
            }

            it.setData(Uri.parse(Community.appScheme + "://goto?pid=1280062&tag="+tag));
        }
        it.setAction("android.intent.action.VIEW");



        // 系统通知消息
        notificationBuilder
                .setContentTitle(getString(notificationInfo.appNameRes))
                .setContentText(content)
                .setTicker(content)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setOngoing(false)
                .setContentIntent(PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_CANCEL_CURRENT))
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setSmallIcon(notificationInfo.smallIconRes)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), notificationInfo.largeIconRes));


        // Big-text style lets the full content show when the notification is expanded.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(content);
        notificationBuilder.setStyle(bigTextStyle);

        @SuppressWarnings("deprecation")
        final Notification notification = notificationBuilder.build();
        // Assigning defaults here replaces the vibrate default set on the builder, leaving sound
        // and lights.
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        // Each notice uses its numeric msgId as the notification id, so different notices stack
        // while a repeated msgId replaces its earlier notice; msgId must parse as an int.
        notificationManager.notify(Integer.parseInt(msg.msgId), notification);
    }

    private void enqueueMsg(MQTTChatMsg msg) {
        // Each queued message also records its arrival time, and these times drive the merge loop.
        // The message itself stays in pendingMsgs until a restart or re-initialisation clears it,
        // so merged counts grow across rounds.
        pendingMsgs.add(msg);

        if (pendingMsgs != null && pendingMsgs.size() >= 1) {
            Long curTime = System.currentTimeMillis();
            synchronized (pendingTimes) {
                pendingTimes.add(curTime);
            }
            startNotifyThread();
        }
    }

    private void startNotifyThread() {
        //启动合并显示通知栏线程
        if (!notifyThreadRunning) {
            // Only one merge thread runs at a time; a new one starts only after the previous loop
            // has emptied pendingTimes and exited.
            new Thread(notifyRunnable).start();
            notifyThreadRunning = true;
        }
    }

    private Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            // Example with messages at 0 s, 1 s and 2 s. The first message starts this loop, which
            // shows one message, drops the 0 s time and sleeps. After waking, it sees the 1 s and
            // 2 s times, shows one merged notification for all three queued messages, drops both
            // times, sleeps again, and exits if nothing new arrived.
            while (pendingTimes.size() > 0) {
                Long longestTime = null;
                synchronized (pendingTimes) {
                    // The newest time is read before showing, so times added while the
                    // notification is built stay for the next round.
                    longestTime = pendingTimes.get(pendingTimes.size() - 1);
                }
                showMergedNotify();

                synchronized (pendingTimes) {
                    // Times are removed by value up to that newest time rather than cleared, which
                    // keeps later arrivals.
                    ArrayList<Long> toBeRemoved = new ArrayList<Long>();
                    for (Long time : pendingTimes) {
                        if (time <= longestTime) {
                            toBeRemoved.add(time);
                        }
                    }
                    pendingTimes.removeAll(toBeRemoved);
                }
                try {
                    Thread.sleep(3000); //三秒内的消息作为一组，生成一个通知栏
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Clearing the flag after the loop lets the next enqueueMsg start a fresh thread.
            notifyThreadRunning = false;
        }
    };

    private void showMergedNotify() {
        // Senders are counted by distinct non-empty senderId; when there are none, nothing is
        // shown.
        int msgCount = pendingMsgs.size();
        ArrayList<String> conversationIds = new ArrayList<String>();
        for (MQTTChatMsg msg : pendingMsgs) {
            conversationIds.add(msg.senderId);
        }
        ArrayList<String> uniqueConversationIds = new ArrayList<String>();
        for (String id : conversationIds) {
            if (!TextUtils.isEmpty(id) && !uniqueConversationIds.contains(id)) {
                uniqueConversationIds.add(id);
            }
        }
        int userCount = uniqueConversationIds.size();
        if (userCount == 0) {
            return;
        }

        final NotificationCompat.Builder bBuilder = notificationBuilder;
        String contentTitle;
        String summary;
        // A single sender shows the first queued message's content. Several senders show a count:
        // for example, 120 messages from 3 senders read 3个联系人发了99+条消息, with the ticker 收到99+条消息.
        if (userCount == 1) {
            contentTitle = pendingMsgs.get(0).content;
            summary = contentTitle;
        } else {
            String count = null;
            if (msgCount > 99) {
                count = "99+";
            } else {
                count = msgCount + "";
            }
            contentTitle = userCount + "个联系人发了" + count + "条消息";
            summary = "收到" + count + "条消息";
        }
        //点击之后打开该应用
        Intent it = new Intent();

        if (!TextUtils.isEmpty(notificationInfo.packageName) && !TextUtils.isEmpty(notificationInfo.className)){
            it.setComponent(new ComponentName(notificationInfo.packageName, notificationInfo.className));
        }

        if (!TextUtils.isEmpty(Community.appScheme)) {
            // The merged notification's link carries no tag, unlike system notices.
            it.setData(Uri.parse(Community.appScheme + "://goto?pid=1280191"));
        }
        it.setAction("android.intent.action.VIEW");

        // 合并通知消息
        bBuilder
                .setContentTitle(getString(notificationInfo.appNameRes))
                .setContentText(contentTitle)
                .setTicker(summary)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setOngoing(false)
                .setContentIntent(PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_CANCEL_CURRENT))
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setSmallIcon(notificationInfo.smallIconRes)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), notificationInfo.largeIconRes));

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(contentTitle);
        bBuilder.setStyle(bigTextStyle);
        @SuppressWarnings("deprecation")
        final Notification notification = bBuilder.build();
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notificationManager.notify(NOTIFY_ID_SUMMARY, notification);
    }

    @Override
    public void onDestroy() {
        stopMqtt();
        super.onDestroy();
    }

    /**
     * 关闭Mqtt服务
     */
    public void stopMqtt() {
        // Cancelling the timer ends the periodic reconnect before the listener is removed and the
        // connection closed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (receiveListener != null) {
            MQTTChat.getInstance().removeBackgroundMsgReceiveListener(receiveListener);
        }
        // Disconnect runs on its own thread so that onDestroy and onReceive, which run on the main
        // thread, return without waiting for it.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                MQTTChat.getInstance().disconnect();
            }
        });
        t.start();
    }

    public class ImServiceBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing app_type reads as -1, so a broadcast without it stops nothing unless
            // appType is -1.
            if (intent != null && ACTION_LOGOUT.equals(intent.getAction()) && intent.getIntExtra(EXTRA_APP_TYPE, -1) == notificationInfo.appType){
                stopMqtt();
            }
        }
    }
}
