package com.taltabex.mqtt;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.taltabex.mqtt.entity.MQTTChatMsg;
import com.taltabex.mqtt.entity.UserInfo;
import com.taltabex.mqtt.utils.MQTTMsgUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * The chat client. It keeps the signed-in user's MQTTConnection to the broker, stores each chat's
 * messages with MQTTChatMsgDb under the database path, and hands what arrives to the listeners.
 * The broker's address is a setting (connectSocket, kept in the "mqtt_chat" preferences, else the
 * setting "mqtt.server", e.g. "tcp://host:1883"); with
 * none set, or none reachable, nothing connects, sends fail and nothing arrives.
 * Fields of MQTTChatMsg as the protocol and the database use them: groupId is the message id,
 * senderName the sender's kind, extra the sender's id, content the peer, latitude the peer's kind
 * ("client" or "group"), address the message type, soundUrl the text, soundDuration a tip's text,
 * poiName the extra JSON, nickname the chat a message is stored under.
 */
public class MQTTChat {

    public interface OnReceiveListener {
        void onMessage(MQTTChatMsg msg);

        void onMessages(MQTTChatMsg[] msgs);

        void onKicked();
    }

    public interface SendMsgCallback {
        void onSent(MQTTChatMsg msg);

        void onProgress(long sent, long total);

        void onFailed(MQTTChatMsg msg);
    }

    public interface OnDownloadListener {
        void onDownloadProgress(String url, int current, int total);

        void onComplete(String path);
    }

    /** Supplies a fresh token, and the user the connection speaks for. */
    public interface CustomMqttCallback {
        String fetchToken();

        UserInfo fetchUserInfo();
    }

    /** Uploads a message's file before the message itself is sent. */
    public interface FileMsgCallback {
        void upload(String msgId, FileUploadCallback callback);
    }

    public interface FileUploadCallback {
        void onProgress(long total, long current);

        void onSuccess(String key, String bucketName);

        void onFailure();
    }

    private static final String PREFS = "mqtt_chat";
    private static final String KEY_SERVER = "server";
    private static MQTTChat instance;

    public static synchronized MQTTChat getInstance() {
        if (instance == null) {
            instance = new MQTTChat();
        }
        return instance;
    }

    private Context context;
    private MQTTConnection connection;
    private String uid;
    private int keepAlive = 60;
    private String token, imToken;
    private String dbPath, cacheDir;
    private String[] shieldIds = new String[0];
    private CustomMqttCallback tokenCallback, customCallback;
    private FileMsgCallback fileMsgCallback;
    private OnReceiveListener mainOutsideListener;
    private boolean ready;
    private final List<OnReceiveListener> backgroundListeners = new CopyOnWriteArrayList<OnReceiveListener>();
    private final List<OnReceiveListener> receiveListeners = new CopyOnWriteArrayList<OnReceiveListener>();
    private final Map<OnReceiveListener, String> receiveFilters = new HashMap<OnReceiveListener, String>();
    private final List<MQTTConnection.ConnectListener> connectListeners = new CopyOnWriteArrayList<MQTTConnection.ConnectListener>();
    private final ArrayList<String> groupTopics = new ArrayList<String>();

    /** Connects for uid on a worker thread; keepAlive is the heartbeat in seconds. */
    public void init(Context context, String uid, int keepAlive) {
        this.context = context.getApplicationContext();
        this.uid = uid;
        this.keepAlive = keepAlive;
        new Thread(new Runnable() {
            @Override
            public void run() {
                doConnect();
            }
        }).start();
    }

    /** Connects for uid (userInfo names the user to the broker) on the calling thread. */
    public boolean connect(Context context, String uid, UserInfo userInfo) {
        this.context = context.getApplicationContext();
        this.uid = userInfo != null && !TextUtils.isEmpty(userInfo.userId) ? userInfo.userId : uid;
        doConnect();
        return ready;
    }

    private synchronized void doConnect() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
        ready = false;
        String server = context == null ? null
                : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_SERVER, System.getProperty("mqtt.server"));
        String password = !TextUtils.isEmpty(imToken) ? imToken : token;
        if (TextUtils.isEmpty(password)) {
            password = fetchToken();
        }
        if (TextUtils.isEmpty(server) || TextUtils.isEmpty(uid) || TextUtils.isEmpty(password)) {
            connectionListener.onConnectFinished(false);
            return;
        }
        try {
            connection = new MQTTConnection(context, server, server, password);
        } catch (Exception e) {
            e.printStackTrace();
            connectionListener.onConnectFinished(false);
            return;
        }
        connection.setKeepAliveInterval(keepAlive);
        connection.setConnectListener(connectionListener);
        connection.setTokenCallback(new MQTTConnection.MqttConnectionCallback() {
            @Override
            public String getToken() {
                return fetchToken();
            }
        });
        connection.setReceiveListener(new MQTTConnection.ReceiveListener() {
            @Override
            public void onMessage(byte[] payload) {
                handleIncoming(payload);
            }

            @Override
            public void onBatchReceived(long time, byte[][] payloads) {
                if (payloads != null) {
                    for (byte[] p : payloads) {
                        handleIncoming(p);
                    }
                }
            }
        });
        ready = connection.connect(uid);
        String[] groups;
        synchronized (groupTopics) {
            groups = groupTopics.toArray(new String[groupTopics.size()]);
        }
        if (ready && groups.length > 0) {
            subscribe(groups);
        }
    }

    private String fetchToken() {
        CustomMqttCallback cb = customCallback != null ? customCallback : tokenCallback;
        String t = cb != null ? cb.fetchToken() : null;
        if (!TextUtils.isEmpty(t)) {
            imToken = t;
        }
        return t;
    }

    private final MQTTConnection.ConnectListener connectionListener = new MQTTConnection.ConnectListener() {
        @Override
        public void onConnectStart() {
            for (MQTTConnection.ConnectListener l : connectListeners) l.onConnectStart();
        }

        @Override
        public void onConnectFinished(boolean success) {
            for (MQTTConnection.ConnectListener l : connectListeners) l.onConnectFinished(success);
        }

        @Override
        public void onConnectionChanged(boolean success) {
            for (MQTTConnection.ConnectListener l : connectListeners) l.onConnectionChanged(success);
        }

        @Override
        public void onReconnectStart() {
            for (MQTTConnection.ConnectListener l : connectListeners) l.onReconnectStart();
        }

        @Override
        public void onReconnectResult(boolean success) {
            for (MQTTConnection.ConnectListener l : connectListeners) l.onReconnectResult(success);
        }
    };

    private void handleIncoming(byte[] payload) {
        MQTTChatMsg msg = payload == null ? null : parseMessage(new String(payload));
        if (msg == null) {
            return;
        }
        if (MQTTChatMsg.ACTION_FORCE_OFFLINE.equals(msg.address)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mainOutsideListener != null) mainOutsideListener.onKicked();
                    for (OnReceiveListener l : receiveListeners) l.onKicked();
                }
            });
            return;
        }
        if (isShielded(msg.extra)) {
            return;
        }
        msg.direction = MQTTChatMsg.DIRECTION_INCOMING;
        msg.readState = MQTTChatMsg.STATUS_UNREAD;
        // A group message is kept under the group, a one-to-one message under its sender.
        msg.nickname = "group".equals(msg.latitude) ? msg.content : msg.extra;
        if (MQTTMsgUtils.isSayHelloMessage(msg)) {
            MQTTChatMsgDb.saveMsg(msg, dbPath, MQTTChatMsgDb.helloTable);
        } else {
            insertMsgWithPeer(msg, msg.nickname);
        }
        // the listeners touch their views: they hear it on the main thread, not the MQTT client's
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dispatchMsg(msg);
            }
        });
    }

    /** Reads one message of the protocol's JSON; null when it is not one. */
    public static MQTTChatMsg parseMessage(String json) {
        try {
            JSONObject o = new JSONObject(json);
            MQTTChatMsg msg = new MQTTChatMsg();
            msg.groupId = o.optString("msg_id", null);
            msg.senderName = o.optString("from", "");
            msg.extra = o.optString("sender", "");
            msg.content = o.optString("peer", "");
            msg.latitude = o.optString("to", "");
            msg.address = o.optString("type", "");
            msg.poiName = o.optString("extra", "");
            msg.receiveTime = o.optLong("time", System.currentTimeMillis() / 1000);
            JSONObject items = o.optJSONObject("items");
            if (items != null) {
                msg.soundUrl = items.optString("txt_content", null);
                msg.soundDuration = items.optString("tips_content", null);
                msg.videoUrl = items.optString("img_url", null);
                msg.videoCover = items.optString("img_thumb", null);
                msg.cardAvatar = items.optString("sound_url", null);
                msg.customType = items.optInt("sound_length", 0);
            }
            return msg;
        } catch (Exception e) {
            return null;
        }
    }

    /** The protocol's JSON for msg, as parseMessage reads it. */
    public static String buildSendJson(MQTTChatMsg msg) {
        JSONObject o = new JSONObject();
        try {
            JSONObject items = new JSONObject();
            if ("text".equals(msg.address)) {
                items.put("txt_content", msg.soundUrl);
            } else if ("tips".equals(msg.address)) {
                items.put("tips_content", msg.soundDuration);
            } else if ("image".equals(msg.address)) {
                items.put("img_url", msg.videoUrl);
                items.put("img_thumb", msg.videoCover);
            } else if ("sound".equals(msg.address)) {
                items.put("sound_url", msg.cardAvatar);
                items.put("sound_length", msg.customType);
            }
            o.put("msg_id", msg.groupId);
            o.put("extra", msg.poiName);
            o.put("from", msg.senderName);
            o.put("items", items);
            o.put("peer", msg.content);
            o.put("sender", msg.extra);
            o.put("to", msg.latitude);
            o.put("type", msg.address);
            o.put("time", msg.receiveTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o.toString().replace("\\/", "/");
    }

    /**
     * Stores msg in its chat and publishes it to the peer's topic; the callback hears the outcome.
     * An image whose file has no url yet is uploaded through the FileMsgCallback first.
     */
    public void sendMessage(final MQTTChatMsg msg, final SendMsgCallback callback) {
        if (TextUtils.isEmpty(msg.groupId)) {
            msg.groupId = createUniqueId();
        }
        if (msg.receiveTime == 0) {
            msg.receiveTime = System.currentTimeMillis() / 1000;
        }
        if (TextUtils.isEmpty(msg.nickname)) {
            msg.nickname = msg.content;
        }
        boolean ok = true;
        if ("image".equals(msg.address) && TextUtils.isEmpty(msg.videoUrl) && fileMsgCallback != null) {
            ok = upload(msg, callback);
        }
        MQTTConnection conn = connection;
        ok = ok && conn != null && conn.isConnected()
                && conn.publish(msg.latitude + "/" + msg.content, buildSendJson(msg));
        msg.status = ok ? MQTTChatMsg.STATE_SENT : MQTTChatMsg.STATE_FAILED;
        insertMsgWithPeer(msg, msg.nickname);
        if (callback != null) {
            if (ok) callback.onSent(msg);
            else callback.onFailed(msg);
        }
    }

    private boolean upload(final MQTTChatMsg msg, final SendMsgCallback callback) {
        final CountDownLatch latch = new CountDownLatch(1);
        final boolean[] result = new boolean[1];
        fileMsgCallback.upload(msg.groupId, new FileUploadCallback() {
            @Override
            public void onProgress(long total, long current) {
                if (callback != null) callback.onProgress(current, total);
            }

            @Override
            public void onSuccess(String key, String bucketName) {
                msg.videoUrl = key;
                result[0] = true;
                latch.countDown();
            }

            @Override
            public void onFailure() {
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            return false;
        }
        return result[0];
    }

    public void sendMessageAsync(final MQTTChatMsg msg, final SendMsgCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendMessage(msg, callback);
            }
        }).start();
    }

    public String createUniqueId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public long insertMsgWithPeer(MQTTChatMsg msg, String peerId) {
        return MQTTChatMsgDb.saveChatMsg(msg, dbPath, peerId);
    }

    /** Hands msg to the main listener, the background listeners and the listeners of its chat. */
    public void dispatchMsg(MQTTChatMsg msg) {
        if (mainOutsideListener != null) {
            mainOutsideListener.onMessage(msg);
        }
        for (OnReceiveListener l : backgroundListeners) {
            l.onMessage(msg);
        }
        for (OnReceiveListener l : receiveListeners) {
            String chatId = receiveFilters.get(l);
            if (chatId == null || chatId.equals(msg.nickname)) {
                l.onMessage(msg);
            }
        }
    }

    public boolean updateMsgStatus(MQTTChatMsg msg) {
        return MQTTChatMsgDb.updateMsg(msg, dbPath, MQTTChatMsgDb.getTableName(msg.nickname, msg.latitude));
    }

    /** Marks the messages of the chat with chatId read; type is "client" or "group". */
    public boolean removeChat(String chatId, String type) {
        return dbPath != null && MQTTChatMsgDb.markMsgsRead(dbPath, chatId, type);
    }

    /** Up to count stored messages of the chat sent at or before time (seconds), oldest first. */
    public ArrayList<MQTTChatMsg> getMessagesBetween(String chatId, String type, long time, int count) {
        return dbPath == null ? null : MQTTChatMsgDb.getMsgsBeforeTime(dbPath, chatId, type, time, count);
    }

    /** The group's history before time, count messages past the newest offset ones, from the stored messages. */
    public ArrayList<MQTTChatMsg> getGroupHistory(String command, long time, String groupId, int offset, int count) {
        ArrayList<MQTTChatMsg> list = getMessagesBetween(groupId, "group", time, offset + count);
        return list == null ? null : new ArrayList<MQTTChatMsg>(list.subList(0, Math.max(0, list.size() - offset)));
    }

    public boolean deleteMsgById(MQTTChatMsg msg) {
        return dbPath != null && MQTTChatMsgDb.deleteMsgByMsgId(msg, dbPath);
    }

    /** Empties the chat with peerId; type is "client" or "group". */
    public boolean deleteMsg(String peerId, String type) {
        return MQTTChatMsgDb.clearChatTable(dbPath, peerId, type);
    }

    /** Takes the chat with peerId off the chat list of user uid. */
    public boolean removeChatlistMember(String uid, String peerId, String type) {
        return dbPath != null && MQTTChatMsgDb.deleteMsgDir(dbPath, MQTTChatMsgDb.getTableName(peerId, type));
    }

    public boolean clearChat(String tableName) {
        return MQTTChatMsgDb.clearTable(dbPath, tableName);
    }

    public boolean chatExists(String tableName) {
        ArrayList<String> names = dbPath == null ? null : MQTTChatMsgDb.getTableNames(dbPath);
        return names != null && names.contains(tableName) && MQTTChatMsgDb.countMsgsInTable(dbPath, tableName) > 0;
    }

    /** The say-hello messages, newest first. */
    public ArrayList<MQTTChatMsg> getMsgList() {
        return dbPath == null ? null : MQTTChatMsgDb.getHelloMsgs(dbPath);
    }

    /** Every stored message of the chat, oldest first, or null when it has none. */
    public MQTTChatMsg[] getMessages(String chatId, String type) {
        ArrayList<MQTTChatMsg> msgs = getMessagesBetween(chatId, type, 0, Integer.MAX_VALUE);
        return msgs == null ? null : msgs.toArray(new MQTTChatMsg[msgs.size()]);
    }

    /** The chats, say-hello and shielded senders left out. */
    public MQTTChatMsgDb.ChatListInfo[] getFilteredChatList() {
        MQTTChatMsgDb.ChatListInfo[] infos = dbPath == null ? null : MQTTChatMsgDb.getChatListExcludingHello(dbPath);
        if (infos == null) {
            return null;
        }
        ArrayList<MQTTChatMsgDb.ChatListInfo> kept = new ArrayList<MQTTChatMsgDb.ChatListInfo>();
        for (MQTTChatMsgDb.ChatListInfo info : infos) {
            if (!isShielded(info.peerId)) {
                kept.add(info);
            }
        }
        return kept.toArray(new MQTTChatMsgDb.ChatListInfo[kept.size()]);
    }

    /** The last message of each of uid's chats, or null while uid's messages are not at hand. */
    public ArrayList<MQTTChatMsg> fetchChatList(String uid) {
        if (dbPath == null || TextUtils.isEmpty(uid) || !uid.equals(this.uid)) {
            return null;
        }
        MQTTChatMsgDb.ChatListInfo[] infos = MQTTChatMsgDb.getChatListInfos(dbPath);
        if (infos == null) {
            return null;
        }
        ArrayList<MQTTChatMsg> msgs = new ArrayList<MQTTChatMsg>();
        for (MQTTChatMsgDb.ChatListInfo info : infos) {
            if (info.lastMsg != null) {
                msgs.add(info.lastMsg);
            }
        }
        return msgs;
    }

    public String downloadFile(String url, OnDownloadListener listener) {
        return downloadFileTo(url, listener, cacheDir);
    }

    /** Fetches url into dir, named by the url's hash; the file's path, or null on failure. */
    public String downloadFileTo(String url, OnDownloadListener listener, String dir) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(dir)) {
            return null;
        }
        File file = new File(dir, Integer.toHexString(url.hashCode()));
        if (file.exists() && file.length() > 0) {
            if (listener != null) listener.onComplete(file.getPath());
            return file.getPath();
        }
        file.getParentFile().mkdirs();
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            int total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n, done = 0;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                done += n;
                if (listener != null) listener.onDownloadProgress(url, done, total);
            }
            out.close();
            in.close();
            if (listener != null) listener.onComplete(file.getPath());
            return file.getPath();
        } catch (Exception e) {
            file.delete();
            return null;
        } finally {
            closeQuietly(out);
            closeQuietly(in);
            if (conn != null) conn.disconnect();
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }

    public void subscribe(String[] topics) {
        MQTTConnection conn = connection;
        if (conn != null && topics != null && topics.length > 0) {
            try {
                conn.subscribe(topics);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Follows the given group chats; kept and followed again after each connect. */
    public void subscribeGroups(String[] groupIds) {
        ArrayList<String> topics = new ArrayList<String>();
        synchronized (groupTopics) {
            for (String id : groupIds) {
                String topic = "group/" + id;
                if (!groupTopics.contains(topic)) {
                    groupTopics.add(topic);
                }
                topics.add(topic);
            }
        }
        subscribe(topics.toArray(new String[topics.size()]));
    }

    public void unsubscribeGroups(String[] topics) {
        synchronized (groupTopics) {
            groupTopics.removeAll(Arrays.asList(topics));
        }
        MQTTConnection conn = connection;
        if (conn != null && topics.length > 0) {
            try {
                conn.unsubscribe(topics);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<String> getGroupTopics() {
        synchronized (groupTopics) {
            return new ArrayList<String>(groupTopics);
        }
    }

    public boolean isConnected() {
        MQTTConnection conn = connection;
        return conn != null && conn.isConnected();
    }

    public boolean isConnecting() {
        MQTTConnection conn = connection;
        return conn != null && conn.isConnecting();
    }

    public boolean isReady() {
        return ready;
    }

    public void reconnect() {
        if (context == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                doConnect();
            }
        }).start();
    }

    public synchronized void disconnect() {
        ready = false;
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    public void disconnectAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                disconnect();
            }
        }).start();
    }

    /** Points the client at the broker host:port (kept as the setting) and connects again. */
    public void connectSocket(String host, int port) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_SERVER, "tcp://" + host + ":" + port).apply();
        reconnect();
    }

    public boolean isShielded(String id) {
        return id != null && Arrays.asList(shieldIds).contains(id);
    }

    public void setShieldIds(String[] ids) {
        shieldIds = ids != null ? ids : new String[0];
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setImToken(String imToken) {
        this.imToken = imToken;
    }

    public void setTokenCallback(CustomMqttCallback callback) {
        this.tokenCallback = callback;
    }

    public void setCustomMqttCallback(CustomMqttCallback callback) {
        this.customCallback = callback;
    }

    public void setFileMsgCallback(FileMsgCallback callback) {
        this.fileMsgCallback = callback;
    }

    public void setMainOutsideReceiveListener(OnReceiveListener listener) {
        this.mainOutsideListener = listener;
    }

    public void setDbPath(String dbPath) {
        this.dbPath = dbPath;
    }

    public String getDbPath() {
        return dbPath;
    }

    public void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    public void addBackgroundMsgReceiveListener(OnReceiveListener l) {
        if (!backgroundListeners.contains(l)) backgroundListeners.add(l);
    }

    public void removeBackgroundMsgReceiveListener(OnReceiveListener l) {
        backgroundListeners.remove(l);
    }

    public void addReceiveListener(OnReceiveListener l) {
        addReceiveListener(l, null);
    }

    /** l hears only the messages of chatId, or all when chatId is null. */
    public void addReceiveListener(OnReceiveListener l, String chatId) {
        if (!receiveListeners.contains(l)) receiveListeners.add(l);
        receiveFilters.put(l, chatId);
    }

    public void removeReceiveListener(OnReceiveListener l) {
        receiveListeners.remove(l);
        receiveFilters.remove(l);
    }

    public List<OnReceiveListener> getReceiveListeners() {
        return receiveListeners;
    }

    public void addConnectListener(MQTTConnection.ConnectListener l) {
        if (!connectListeners.contains(l)) connectListeners.add(l);
    }

    public void removeConnectListener(MQTTConnection.ConnectListener l) {
        connectListeners.remove(l);
    }
}
