/*
 * Keeps an Android client's MQTT chat session alive and turns its pushed messages into local
 * notices, chat tips and notifications. connect() does the setup work on a new thread: it loads
 * the saved config, syncs user and token values, picks the shield ids, installs the token, user
 * and receive callbacks, connects, subscribes to stored group chats and restarts
 * BackgroundMsgService. As its last step it starts a Timer loop that refreshes the IM token and
 * reconnects while the client is not connected. stopTimer() and logout() end that loop, and the
 * shared timerStopped flag, guarded by the instance lock, stops a connect() that is still running
 * from restarting it. Incoming messages reach backgroundReceiveListener, which handles them on the
 * main thread.
 */
package com.velrivex.common.mqtt_v2;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.velrivex.common.chatlist.NotificationDataUtils;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.utils.JSONQuery;
import com.velrivex.utils.Utils;
import com.taltabex.mqtt.MQTTChat;
import com.taltabex.mqtt.entity.MQTTChatMsg;
import com.taltabex.mqtt.entity.UserInfo;
import com.taltabex.mqtt.utils.MQTTMsgUtils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.Constant;
import cn.garmevio.tianutils.CommonUtils;
import com.garnefen.circle.GroupChatDBManager;
import com.garnefen.circle.NotificationShowManager;
import com.garnefen.circle.PLog;
import com.garnefen.circle.UserPermissionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for one app's chat connection: subclasses supply the login state, user data, Context,
 * notification settings, fallback shield ids and the session close used on a kick. The instance
 * lock guards timer, timerTask and timerStopped.
 */
public abstract class IMConnect {

    /**
     * Copies the subclass's notification settings into the static holders of BackgroundMsgService
     * and CommunityLayout. Does nothing when getNotificationInfo() returns null. appType goes only
     * to BackgroundMsgService, and the other five fields go to both.
     */
    public void copyNotificationInfo() {
        if (getNotificationInfo() != null) {
            BackgroundMsgService.notificationInfo.appType = getNotificationInfo().appType;
            BackgroundMsgService.notificationInfo.packageName = getNotificationInfo().packageName;
            BackgroundMsgService.notificationInfo.className = getNotificationInfo().className;
            BackgroundMsgService.notificationInfo.appNameRes = getNotificationInfo().appNameRes;
            BackgroundMsgService.notificationInfo.largeIconRes = getNotificationInfo().largeIconRes;
            BackgroundMsgService.notificationInfo.smallIconRes = getNotificationInfo().smallIconRes;

            CommunityLayout.notificationInfo.packageName = getNotificationInfo().packageName;
            CommunityLayout.notificationInfo.className = getNotificationInfo().className;
            CommunityLayout.notificationInfo.appNameRes = getNotificationInfo().appNameRes;
            CommunityLayout.notificationInfo.largeIconRes = getNotificationInfo().largeIconRes;
            CommunityLayout.notificationInfo.smallIconRes = getNotificationInfo().smallIconRes;
        }
    }


    /**
     * 登录IM。
     */
    public synchronized void connect() {
        // Cleared before any other step, so a stopTimer() from an earlier logout does not block
        // the reconnect loop this call will schedule at its end.
        timerStopped = false;
        // When the user is not logged in, nothing runs and no timer is scheduled. The method is
        // synchronized, but the lock only covers this flag write and the thread start, not the
        // network work.
        if (isLoggedIn()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Leaves early when a session is already up or ready, so calling connect()
                    // again does not reconnect or register the listeners a second time.
                    if (MQTTChat.getInstance().isConnected() || MQTTChat.getInstance().isReady()) {
                        return;
                    }

                    Log.v("mqttstate", "connetIM");
                    try {
                        // A config load error is only printed, and setup goes on with whatever
                        // Configure already holds.
                        Configure.loadConfig(getContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    IMUserInfo imUserInfo = getUserInfo();
                    // Each non-empty IMUserInfo string overwrites its Configure value, and an
                    // empty one keeps the stored value. avatarUrl is written with no emptiness
                    // check, and the result is saved before the token request below.
                    if (imUserInfo != null) {
                        if (!TextUtils.isEmpty(imUserInfo.userId)) {
                            Configure.setUid(imUserInfo.userId);
                        }
                        if (!TextUtils.isEmpty(imUserInfo.nickname)) {
                            Configure.setToken(imUserInfo.nickname);
                        }
                        if (!TextUtils.isEmpty(imUserInfo.token)) {
                            Configure.setRefreshToken(imUserInfo.token);
                        }
                        Configure.setNick(imUserInfo.avatarUrl);
                        Configure.saveConfig(getContext());
                    }

                    // The group list is loaded here so the subscribe step after mqttChat.connect()
                    // has groups to iterate.
                    GroupChatDBManager.getInstance().init(getContext());
                    GroupChatDBManager.getInstance().fetchGroupChats();

                    // If the token request returns null, the token saved earlier in Configure is
                    // passed to MQTTChat below.
                    PageDataInfo.IMTokenInfo imTokenInfo = ServiceUtils.getImToken(new JSONObject());
                    if (imTokenInfo != null) {
                        Configure.setImTokenAll(imTokenInfo.token);
                        Configure.saveConfig(getContext());
                    }
                    MQTTChat mqttChat = MQTTChat.getInstance();
                    mqttChat.setImToken(Configure.getImTokenAll());
                    // The database path ends with the current uid, so each account gets its own
                    // message store under the storage root.
                    mqttChat.setDbPath(Utils.getExternalStoragePath() + Constant.imDir + File.separator + Configure.getUid());
                    mqttChat.setCacheDir(Utils.getExternalStoragePath() + Constant.chatRecDir);
                    // Shield ids are chosen in three levels, and each later source replaces the
                    // one before it. For example, getChildIds() gives {"a"}, the saved string
                    // "3,5" turns that into {"3","5"}, and a server reply of [7] gives {"7"},
                    // which is also saved for the next start.
                    String[] childIds = getChildIds();
                    String savedChildIds = ImSpMgr.getShieldedIds(getContext());
                    if (!TextUtils.isEmpty(savedChildIds)) {
                        childIds = savedChildIds.split(",");
                    }
                    PageDataInfo.ImShildIds imShildIds = ServiceUtils.getImShieldIds(new JSONObject());
                    // A null or empty server reply keeps the earlier choice and leaves the saved
                    // ids as they were.
                    if (imShildIds != null && imShildIds.shieldIds != null && imShildIds.shieldIds.length > 0) {
                        childIds = new String[imShildIds.shieldIds.length];
                        for (int i = 0; i < imShildIds.shieldIds.length; i++) {
                            childIds[i] = String.valueOf(imShildIds.shieldIds[i]);
                        }
                        ImSpMgr.setShieldedIds(getContext(), childIds);
                    }
                    mqttChat.setShieldIds(childIds);
                    // Set before connect() so MQTTChat can fetch a new token or the user data on
                    // its own while connected.
                    mqttChat.setCustomMqttCallback(new MQTTChat.CustomMqttCallback() {
                        @Override
                        public String fetchToken() {
                            // Returns null, and saves nothing, when the request fails or the token
                            // is empty.
                            PageDataInfo.IMTokenInfo imTokenInfo = ServiceUtils.getImToken(new JSONObject());
                            if (imTokenInfo != null && !TextUtils.isEmpty(imTokenInfo.token)) {
                                Configure.setImTokenAll(imTokenInfo.token);
                                Configure.saveConfig(getContext());
                                return imTokenInfo.token;
                            } else {
                                return null;
                            }
                        }

                        @Override
                        public UserInfo fetchUserInfo() {
                            // Builds the same UserInfo as the one passed to connect() further
                            // down, from the values now in Configure.
                            UserInfo userInfo = new UserInfo();
                            userInfo.userId = Configure.getUid();
                            userInfo.gender = Configure.getNick();
                            userInfo.source = "client";
                            userInfo.nickname = "android";
                            userInfo.avatarUrl = CommonUtils.getImei(getContext());
                            return userInfo;
                        }
                    });
                    // onMessage and onMessages do nothing here. Messages are handled by
                    // backgroundReceiveListener, added just below.
                    mqttChat.setMainOutsideReceiveListener(new MQTTChat.OnReceiveListener() {
                        @Override
                        public void onMessage(MQTTChatMsg msg) {

                        }

                        @Override
                        public void onMessages(MQTTChatMsg[] msgs) {

                        }

                        @Override
                        public void onKicked() {
                            // The close runs on the main thread 50 ms later and checks
                            // isLoggedIn() again, so a session that has already been closed is not
                            // closed twice.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.v("mqttstate", "app offline");
                                    if (isLoggedIn()) {
                                        closeSession();
                                        Event.dispatch(EventId.CLOSE_VIDEOPLAY);
                                    }
                                }
                            }, 50);
                        }
                    });
                    // The listener object is a single field, so repeated connect() calls pass the
                    // same instance each time.
                    mqttChat.addBackgroundMsgReceiveListener(backgroundReceiveListener);
                    UserInfo userInfo = new UserInfo();
                    userInfo.userId = Configure.getUid();
                    userInfo.gender = Configure.getNick();
                    userInfo.source = "client";
                    userInfo.nickname = "android";
                    userInfo.avatarUrl = CommonUtils.getImei(getContext());
                    mqttChat.connect(getContext(), Configure.getUid(), userInfo);
                    // The uid is read once so the loop below can notice an account switch or
                    // logout while it runs.
                    String uid = Configure.getUid();
                    if (!TextUtils.isEmpty(uid)) {//加入群聊
                        // Iterates a shallow clone of the stored list, so changes to the manager's
                        // list during the loop do not affect it.
                        ArrayList<GroupChatDBManager.GroupChatInfo> groupChats = (ArrayList<GroupChatDBManager.GroupChatInfo>) GroupChatDBManager.getInstance().getGroupChats().clone();
                        if (groupChats != null && groupChats.size() > 0) {
                            ArrayList<String> arrayList = new ArrayList<>();
                            for (GroupChatDBManager.GroupChatInfo info : groupChats) {
                                // Stops collecting as soon as the user logs out or the uid in
                                // Configure changes. The check is repeated before subscribing, so
                                // groups are not subscribed for an account that is no longer
                                // active.
                                if (isLoggedIn() && uid.equals(Configure.getUid())) {
                                    arrayList.add(info.groupId);
                                } else {
                                    break;
                                }
                            }
                            if (isLoggedIn() && uid.equals(Configure.getUid())) {
                                MQTTChat.getInstance().subscribeGroups(arrayList.toArray(new String[groupChats.size()]));
                            }
                        }
                    }
                    NotificationDataUtils.getInstance().refreshChatCounts();
                    NotificationShowManager.getInstance().setContext(getContext());
                    // The service start is posted to the main thread. The "restart" extra is how
                    // the service is told this is a restart after connect.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getContext(), BackgroundMsgService.class);
                            intent.putExtra("start_service", "restart");
                            getContext().startService(intent);
                        }
                    });
                    // Starts the periodic token refresh and reconnect loop as the last step of
                    // every connect attempt, unless stopTimer() has run since connect() was called.
                    synchronized (IMConnect.this) {
                        if (!timerStopped) {
                            scheduleReconnect();
                        }
                    }
                }
            }).start();
        }
    }


    private TimerTask timerTask;
    private Timer timer;
    private boolean timerStopped;

    /**
     * Cancels any earlier timer and task first, so there is at most one reconnect loop per
     * instance no matter how often this is called. Not calling this leaves no loop in place.
     */
    public synchronized void scheduleReconnect() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        // 未连接时定时刷新 token 并重连
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Each tick does nothing while the session is connected or ready, so the loop only
                // acts after a drop.
                if (MQTTChat.getInstance().isConnected() || MQTTChat.getInstance().isReady()) {
                    return;
                }
                PLog.debug("mqttstate", "time connect");
                // Unlike connect(), a config load error here skips this tick.
                try {
                    Configure.loadConfig(getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                String uid = Configure.getUid();
                String token = Configure.getToken();
                // Skips the tick when no uid or token is stored, for example after the stored
                // values were cleared.
                if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
                    return;
                }
                PageDataInfo.IMTokenInfo imTokenInfo = ServiceUtils.getImToken(new JSONObject());
                // Reconnects only with a new non-empty token. A failed request waits for the next
                // tick.
                if (imTokenInfo != null && !TextUtils.isEmpty(imTokenInfo.token)) {
                    MQTTChat.getInstance().setImToken(imTokenInfo.token);
                    MQTTChat.getInstance().reconnect();
                }
            }
        };

        try {
            timer = new Timer();
            // The first run is 10 seconds after scheduling and later runs are 20 seconds apart, so
            // ticks fall at about 10 s, 30 s, 50 s and so on until cancelled.
            timer.schedule(timerTask, 10 * 1000L, 20 * 1000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting the flag under the lock makes a connect() thread that has not yet reached its final
     * step skip scheduleReconnect(). Timer.cancel() drops the scheduled task too, and an already
     * running tick is allowed to finish.
     */
    public synchronized void stopTimer() {
        timerStopped = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    /**
     * Static, so it can be shown from any Context without an IMConnect instance. Both buttons only
     * dismiss the dialog.
     */
    public static void showKickedOutDialog(Context context) {
        final CustomGenericDialog dialog = new CustomGenericDialog(context);
        dialog.setTitleAndMessage("", "您的账号于另一台设备登录而导致下线。如非本人操作，则密码可能已经泄露，请重新登录修改密码。");
        dialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setConfirmButton("重新登录", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Receives messages that MQTTChat delivers to its background listeners. Every UI, config and
     * counter update is posted to the main thread.
     */
    private MQTTChat.OnReceiveListener backgroundReceiveListener = new MQTTChat.OnReceiveListener() {
        @Override
        public void onMessage(final MQTTChatMsg msg) {
            if (msg == null) {
                return;
            }
            // Goes on only when latitude is empty or "group", or content is empty or equals the
            // current uid. Any other message is dropped here with no notice or notification.
            if (TextUtils.isEmpty(msg.latitude) || "group".equals(msg.latitude) ||
                    TextUtils.isEmpty(msg.content) ||
                    msg.content.equals(Configure.getUid())) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("notifytag", "在线type：" + msg.address + " msg_id：" + msg.groupId);
                        boolean needPostNotification = false;
                        // A "custom" message with fileUrl "red_dot" updates a notice counter
                        // chosen by fileMd5. Values "1" to "7", "9", "10", "11" and "8" each have
                        // a branch, and any other value does nothing.
                        if (msg.address.equals("custom")) {
                            if (msg.fileUrl.equals("red_dot")) {
                                if (msg.fileMd5.equals("1")) {
                                    // Merges into the stored system notice JSON. If the stored
                                    // string does not parse, a new object is used, and the
                                    // existing keys are kept. For example, a stored {"extra":"x"}
                                    // and an empty poiName give
                                    // {"extra":"x","delete":"0","arrive_time":<now in seconds>}.
                                    JSONObject object = null;
                                    try {
                                        object = new JSONObject(Configure.getSystemNotice());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        if (object == null) {
                                            object = new JSONObject();
                                        }
                                        object.put("delete", "0");
                                        object.put("arrive_time", System.currentTimeMillis() / 1000);
                                        if (!TextUtils.isEmpty(msg.poiName)) {
                                            object.put("extra", msg.poiName);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    Configure.setSystemNotice(object.toString());
                                    NotificationDataUtils.getInstance().addNotice1();

                                } else if (msg.fileMd5.equals("2")) {
                                    NotificationDataUtils.getInstance().addNotice2();

                                } else if (msg.fileMd5.equals("3")) {
                                    NotificationDataUtils.getInstance().addNotice3();

                                } else if (msg.fileMd5.equals("4")) {
                                    NotificationDataUtils.getInstance().addNotice4();

                                } else if (msg.fileMd5.equals("5")) {
                                    NotificationDataUtils.getInstance().addNotice5();

                                } else if (msg.fileMd5.equals("6")) {
                                    NotificationDataUtils.getInstance().addNotice6();

                                } else if (msg.fileMd5.equals("7")) {
                                    NotificationDataUtils.getInstance().addNotice7();

                                } else if (msg.fileMd5.equals("9")) {
                                    Log.v("imtag", "extra--->" + msg.poiName);
                                    // "9" and "11" run the same code: they merge into the circle
                                    // notice JSON the same way as "1" does for the system notice,
                                    // and both raise notice 9.
                                    JSONObject object = null;
                                    try {
                                        object = new JSONObject(Configure.getCircleNotice());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        if (object == null) {
                                            object = new JSONObject();
                                        }
                                        object.put("delete", "0");
                                        object.put("arrive_time", System.currentTimeMillis() / 1000);
                                        if (!TextUtils.isEmpty(msg.poiName)) {
                                            object.put("extra", msg.poiName);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    Configure.setCircleNotice(object.toString());
                                    NotificationDataUtils.getInstance().addNotice9();

                                } else if (msg.fileMd5.equals("11")) {
                                    Log.v("imtag", "extra--->" + msg.poiName);
                                    JSONObject object = null;
                                    try {
                                        object = new JSONObject(Configure.getCircleNotice());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        if (object == null) {
                                            object = new JSONObject();
                                        }
                                        object.put("delete", "0");
                                        object.put("arrive_time", System.currentTimeMillis() / 1000);
                                        if (!TextUtils.isEmpty(msg.poiName)) {
                                            object.put("extra", msg.poiName);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    Configure.setCircleNotice(object.toString());
                                    NotificationDataUtils.getInstance().addNotice9();
                                } else if (msg.fileMd5.equals("10")) {
                                    Log.v("imtag", "extra--->" + msg.poiName);
                                    // poiName is read as JSON. tag.action selects the tip and
                                    // info.chat_id names the group, which is used as content and
                                    // as the peer name of a local "tips" message.
                                    if (!TextUtils.isEmpty(msg.poiName)) {
                                        JSONQuery jsonQuery = new JSONQuery(msg.poiName);
                                        if ("disband".equals(jsonQuery.get("tag.action"))) {
                                            MQTTChatMsg model = new MQTTChatMsg();
                                            model.receiveTime = System.currentTimeMillis() / 1000;
                                            model.senderName = Configure.getUid();
                                            model.latitude = "group";
                                            model.soundDuration = "圈聊已解散";
                                            model.content = jsonQuery.get("info.chat_id");
                                            model.nickname = model.content;
                                            model.senderType = "client";
                                            model.address = "tips";
                                            model.groupId = msg.groupId;
                                            model.poiName = msg.poiName;
                                            MQTTChat.getInstance().insertMsgWithPeer(model, model.nickname);
                                            // For "disband" and "tick", the group is removed from
                                            // the local list and its "group" messages are deleted
                                            // after the tip is dispatched.
                                            GroupChatDBManager.getInstance().removeGroupChatLocal(jsonQuery.get("info.chat_id"));
                                            MQTTChat.getInstance().dispatchMsg(model);
                                            MQTTChat.getInstance().deleteMsg(jsonQuery.get("info.chat_id"), "group");
                                        } else if ("tick".equals(jsonQuery.get("tag.action"))) {
                                            MQTTChatMsg model = new MQTTChatMsg();
                                            model.receiveTime = System.currentTimeMillis() / 1000;
                                            model.senderName = Configure.getUid();
                                            model.latitude = "group";
                                            model.soundDuration = "你已被移出圈聊";
                                            model.content = jsonQuery.get("info.chat_id");
                                            model.nickname = model.content;
                                            model.senderType = "client";
                                            model.address = "tips";
                                            model.groupId = msg.groupId;
                                            model.poiName = msg.poiName;
                                            MQTTChat.getInstance().insertMsgWithPeer(model, model.nickname);
                                            GroupChatDBManager.getInstance().removeGroupChatLocal(jsonQuery.get("info.chat_id"));
                                            MQTTChat.getInstance().dispatchMsg(model);
                                            MQTTChat.getInstance().deleteMsg(jsonQuery.get("info.chat_id"), "group");
                                        } else if ("c_join".equals(jsonQuery.get("tag.action"))) {
                                            MQTTChatMsg model = new MQTTChatMsg();
                                            model.receiveTime = System.currentTimeMillis() / 1000;
                                            model.senderName = Configure.getUid();
                                            model.latitude = "group";
                                            model.soundDuration = "圈主发起了圈聊，作为管理员你已自动加入。\n点击右上角可对圈聊进行管理";
                                            model.content = jsonQuery.get("info.chat_id");
                                            model.nickname = model.content;
                                            model.senderType = "client";
                                            model.address = "tips";
                                            model.groupId = msg.groupId;
                                            model.poiName = msg.poiName;
                                            MQTTChat.getInstance().insertMsgWithPeer(model, model.nickname);
                                            MQTTChat.getInstance().dispatchMsg(model);
                                        } else if ("e_join".equals(jsonQuery.get("tag.action"))) {
                                            MQTTChatMsg model = new MQTTChatMsg();
                                            model.receiveTime = System.currentTimeMillis() / 1000;
                                            model.senderName = Configure.getUid();
                                            model.latitude = "group";
                                            model.soundDuration = "你已加入圈聊，\n和其他小伙伴打个招呼吧";
                                            model.content = jsonQuery.get("info.chat_id");
                                            model.nickname = model.content;
                                            model.senderType = "client";
                                            model.address = "tips";
                                            model.groupId = msg.groupId;
                                            model.poiName = msg.poiName;
                                            MQTTChat.getInstance().insertMsgWithPeer(model, model.nickname);
                                            MQTTChat.getInstance().dispatchMsg(model);
                                        }
                                    }
                                    // Runs for every "10" message, including one with an empty
                                    // poiName or an unknown action.
                                    CommunityLayout.syncGroupChats();
                                } else if (msg.fileMd5.equals("8")) {
                                    // Runs on its own thread because the config save and
                                    // fetchPermissions() are left off the main thread. An empty
                                    // draftText leaves the stored icon as it is.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!TextUtils.isEmpty(msg.draftText)) {
                                                Configure.setIcon(msg.draftText);
                                                Configure.saveConfig(getContext());
                                            }
                                            UserPermissionManager.fetchPermissions();
                                        }
                                    }).start();
                                }
                            }
                        } else if (msg.address.equals("tips") ||
                                msg.address.equals("text") ||
                                msg.address.equals("image") ||
                                msg.address.equals("sound") ||
                                msg.address.equals("file")
                        ) {
                            // A say-hello message only refreshes the pending count and returns, so
                            // no notification is posted for it.
                            if (MQTTMsgUtils.isSayHelloMessage(msg)) {
                                NotificationDataUtils.getInstance().refreshPendingMsgCount();
                                return;
                            }
                            needPostNotification = true;
                        } else if ("login".equals(msg.address)) {

                        } else if ("logout".equals(msg.address)) {
                        }

                        if (needPostNotification) {
                            NotificationShowManager.getInstance().postNotification(false);
                        }

                    }
                });

            }
        }

        @Override
        public void onMessages(final MQTTChatMsg[] msgs) {
            if (msgs != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        boolean needPostNotification = false;
                        boolean needRefreshCount = false;
                        for (MQTTChatMsg msg : msgs) {
                            Log.d("notifytag", "在线历史type：" + msg.address + " msg_id：" + msg.groupId);
                            if (msg.address.equals("custom")) {
                                // In a batch the notice kind is read from remark, not fileMd5, and
                                // no addNotice call is made. Any red_dot message sets
                                // needRefreshCount, so refreshChatCounts() recomputes the counters
                                // once instead.
                                if (msg.fileUrl.equals("red_dot")) {
                                    needRefreshCount = true;
                                    if ("9".equals(msg.remark)) {
                                        JSONObject object = null;
                                        try {
                                            object = new JSONObject(Configure.getCircleNotice());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            if (object == null) {
                                                object = new JSONObject();
                                            }
                                            object.put("delete", "0");
                                            object.put("arrive_time", System.currentTimeMillis() / 1000);
                                            if (!TextUtils.isEmpty(msg.poiName)) {
                                                object.put("extra", msg.poiName);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        Configure.setCircleNotice(object.toString());
                                    }
                                    // This starts a separate if chain, so a remark of "9" is
                                    // handled by the block above and then also tested against
                                    // "11", "10" and "1" here.
                                    if ("11".equals(msg.remark)) {
                                        JSONObject object = null;
                                        try {
                                            object = new JSONObject(Configure.getCircleNotice());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            if (object == null) {
                                                object = new JSONObject();
                                            }
                                            object.put("delete", "0");
                                            object.put("arrive_time", System.currentTimeMillis() / 1000);
                                            if (!TextUtils.isEmpty(msg.poiName)) {
                                                object.put("extra", msg.poiName);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        Configure.setCircleNotice(object.toString());
                                    } else if (msg.remark.equals("10")) {
                                        Log.v("imtag", "extra--->" + msg.poiName);
                                        if (!TextUtils.isEmpty(msg.poiName)) {
                                            JSONQuery jsonQuery = new JSONQuery(msg.poiName);
                                            // Unlike the single-message path, the batch tips carry
                                            // no groupId, and "disband" and "tick" here neither
                                            // remove the local group nor delete its messages.
                                            if ("disband".equals(jsonQuery.get("tag.action"))) {
                                                MQTTChatMsg model = new MQTTChatMsg();
                                                model.receiveTime = System.currentTimeMillis() / 1000;
                                                model.senderName = Configure.getUid();
                                                model.latitude = "group";
                                                model.soundDuration = "圈聊已解散";
                                                model.content = jsonQuery.get("info.chat_id");
                                                model.nickname = model.content;
                                                model.senderType = "client";
                                                model.address = "tips";
                                                model.poiName = msg.poiName;
                                                MQTTChat.getInstance().insertMsgWithPeer(model, model.nickname);
                                                MQTTChat.getInstance().dispatchMsg(model);
                                            } else if ("tick".equals(jsonQuery.get("tag.action"))) {
                                                MQTTChatMsg model = new MQTTChatMsg();
                                                model.receiveTime = System.currentTimeMillis() / 1000;
                                                model.senderName = Configure.getUid();
                                                model.latitude = "group";
                                                model.soundDuration = "你已被移出圈聊";
                                                model.content = jsonQuery.get("info.chat_id");
                                                model.nickname = model.content;
                                                model.senderType = "client";
                                                model.address = "tips";
                                                model.poiName = msg.poiName;
                                                MQTTChat.getInstance().insertMsgWithPeer(model, model.nickname);
                                                MQTTChat.getInstance().dispatchMsg(model);
                                            } else if ("c_join".equals(jsonQuery.get("tag.action"))) {
                                                MQTTChatMsg model = new MQTTChatMsg();
                                                model.receiveTime = System.currentTimeMillis() / 1000;
                                                model.senderName = Configure.getUid();
                                                model.latitude = "group";
                                                model.soundDuration = "圈主发起了圈聊，作为管理员你已自动加入。\n点击右上角可对圈聊进行管理";
                                                model.content = jsonQuery.get("info.chat_id");
                                                model.nickname = model.content;
                                                model.senderType = "client";
                                                model.address = "tips";
                                                model.poiName = msg.poiName;
                                                MQTTChat.getInstance().insertMsgWithPeer(model, model.nickname);
                                                MQTTChat.getInstance().dispatchMsg(model);
                                            } else if ("e_join".equals(jsonQuery.get("tag.action"))) {
                                                MQTTChatMsg model = new MQTTChatMsg();
                                                model.receiveTime = System.currentTimeMillis() / 1000;
                                                model.senderName = Configure.getUid();
                                                model.latitude = "group";
                                                model.soundDuration = "你已加入圈聊，\n和其他小伙伴打个招呼吧";
                                                model.content = jsonQuery.get("info.chat_id");
                                                model.nickname = model.content;
                                                model.senderType = "client";
                                                model.address = "tips";
                                                model.poiName = msg.poiName;
                                                MQTTChat.getInstance().insertMsgWithPeer(model, model.nickname);
                                                MQTTChat.getInstance().dispatchMsg(model);
                                            }
                                        }
                                        CommunityLayout.syncGroupChats();
                                    } else if (msg.remark.equals("1")) {
                                        JSONObject object = null;
                                        try {
                                            object = new JSONObject(Configure.getSystemNotice());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            if (object == null) {
                                                object = new JSONObject();
                                            }
                                            object.put("delete", "0");
                                            object.put("arrive_time", System.currentTimeMillis() / 1000);
                                            if (!TextUtils.isEmpty(msg.poiName)) {
                                                object.put("extra", msg.poiName);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        Configure.setSystemNotice(object.toString());
                                    }
                                }
                            } else if (msg.address.equals("text") ||
                                    msg.address.equals("image") ||
                                    msg.address.equals("sound") ||
                                    msg.address.equals("file")
                            ) {
                                needPostNotification = true;
                            }
                        }

                        if (needRefreshCount) {
                            NotificationDataUtils.getInstance().refreshChatCounts();
                        }


                        if (needPostNotification) {
                            NotificationShowManager.getInstance().postNotification(false);
                        }

                    }
                });
            }
        }

        // Kicks are handled by the listener set in connect(), so this one does nothing.
        @Override
        public void onKicked() {

        }
    };


    /**
     * 登出IM。
     */
    public void logout() {
        // All steps run on a new thread, and any Throwable is only printed. stopTimer() runs first
        // so the reconnect loop cannot reconnect after disconnectAsync().
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    stopTimer();
                    GroupChatDBManager.getInstance().clear();
                    MQTTChat.getInstance().disconnectAsync();
                    NotificationDataUtils.getInstance().resetAllCounts();
                    // The "logout" broadcast carries app_type and is sent only when the subclass
                    // provides notification settings.
                    BackgroundMsgService.NotificationInfo info = getNotificationInfo();
                    if (info != null) {
                        Intent intent = new Intent();
                        intent.setAction("logout");
                        intent.putExtra("app_type", info.appType);
                        getContext().sendBroadcast(intent);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Checked before connecting, on a kick, and for each group while collecting subscriptions.
     */
    protected abstract boolean isLoggedIn();

    /**
     * May return null. Its values are written into Configure before the token request.
     */
    protected abstract IMUserInfo getUserInfo();

    protected abstract BackgroundMsgService.NotificationInfo getNotificationInfo();

    @Deprecated
    protected abstract String getLegacyToken();

    /**
     * Used for config loading, the database path, the IMEI lookup, starting the service and the
     * logout broadcast.
     */
    protected abstract Context getContext();

    /**
     * Lowest-priority source of shield ids, used only when no saved or server ids exist.
     */
    protected abstract String[] getChildIds();

    /**
     * Called on the main thread after a kick, but only while isLoggedIn() is still true.
     */
    protected abstract void closeSession();

    /**
     * Login data passed into connect(). userId, nickname and token are copied into Configure only
     * when not empty, and avatarUrl is always copied.
     */
    public static class IMUserInfo {
        public String userId;
        public String avatarUrl;
        public String nickname;
        public String token;
    }
}
