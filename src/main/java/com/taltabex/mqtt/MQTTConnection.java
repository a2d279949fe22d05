/*
 * Keeps one TLS-secured MQTT session per account on Android, using the Paho synchronous client.
 * The constructor prepares a client-certificate socket factory; connect builds the base topic and
 * runs connectWithRetry on the calling thread, which calls tryConnect up to a given count, each
 * call creating a fresh MqttClient and subscribing to four topics. Paho callbacks (connectionLost,
 * messageArrived) and network-change broadcasts lead back into reconnect, which fetches a new
 * password through MqttConnectionCallback on a worker thread and retries. Listener calls are
 * posted to the main looper; the closed, connecting and reconnecting flags coordinate these
 * threads, and close clears all three listeners before disconnecting.
 */
package com.taltabex.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.taltabex.R;
import com.taltabex.mqtt.utils.ByteUtils;
import com.taltabex.mqtt.utils.ZipHelper;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.eclipse.paho.client.mqttv3.IMqttClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MQTTConnection implements MqttCallback {

    /**
     * Read together with qosLevel when defaultQos is built, so changing either one changes the QoS
     * used by subscribe.
     */
    public static final boolean enabled = true;

    public static final int qosLevel = 1;// 0,1,2

    public static final boolean defaultRetain = false;
    public static final int RECONNECT_DELAY_MS = 2000;
    public static MqttClientPersistence persistence = null;
    public static int keepAliveInterval = 10;// 心跳时间（秒）
    /**
     * With enabled true and qosLevel 1, the condition gives 1, so this single-element array holds
     * {1}; subscribe copies element 0 to every topic it is given.
     */
    public final static int[] defaultQos = new int[] { (MQTTConnection.enabled && MQTTConnection.qosLevel > 0) ? 1 : 0, };
    /**
     * Every listener callback goes through this handler, so ConnectListener methods run on the
     * main thread even when the connect work runs on a worker thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private String clientId;
    private String baseTopic;// 主题
    private IMqttClient mqttClient = null;
    /**
     * Supplies the password used on reconnect; close sets it to null, after which reconnect skips
     * connecting.
     */
    private MqttConnectionCallback tokenCallback;// 认证回调
    private ConnectListener connectListener;// 连接状态监听
    private ReceiveListener receiveListener;// 消息接收监听

    private boolean autoReconnect = false;
    private boolean connecting = false;
    /**
     * Volatile because the retry loop, broadcast receiver and Paho callback threads read it while
     * close sets it from another thread.
     */
    private volatile boolean closed = false;
    /**
     * Once set by a force_offline message it is never cleared here, and while it is true
     * connectionLost does nothing.
     */
    private boolean forcedOffline = false;// 服务器推送强制下线
    private String secondaryHost = null;
    private String primaryHost = null;
    private String password = "";
    /**
     * Set only by the network receiver; when true, getServerUri returns secondaryHost instead of
     * primaryHost.
     */
    boolean onWifi = false;// 是否处在wifi下
    private boolean reconnecting = false;// 是否处于重连状态
    /**
     * Remains null if any step of building the SSL context in the constructor fails; tryConnect
     * then leaves the Paho default factory in place.
     */
    SocketFactory socketFactory;

    /**
     * serverUri becomes the primary host and mqttUri the secondary one; password is the initial
     * MQTT password and must be non-empty, or tryConnect skips every attempt until reconnect
     * replaces it.
     */
    public MQTTConnection(Context context, String serverUri, String mqttUri, String password) throws MqttException {
        this.secondaryHost = mqttUri;
        this.primaryHost = serverUri;
        this.password = password;

        try {
            // 使用客户端证书创建SSL连接工厂
            KeyStore bks = null;
            // The client certificate and key are read from the bundled BKS keystore resource, and
            // the same password both opens the store and unlocks the key.
            bks = KeyStore.getInstance("BKS");
            InputStream keyStream = context.getResources().openRawResource(R.raw.client);
            try {
                bks.load(keyStream, "KEYSTORE_PASSWORD".toCharArray());
            } finally {
                // Closing in finally releases the resource stream even when load throws.
                keyStream.close();
            }

            KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
            kmf.init(bks, "KEYSTORE_PASSWORD".toCharArray());
            KeyManager[] kms = kmf.getKeyManagers();

            SSLContext ssl_ctx = SSLContext.getInstance("TLSv1.2");
            // Passing null for trust managers and the random source makes JSSE use the platform
            // defaults, so only the client's own key material is customised here.
            ssl_ctx.init(kms, null, null);

             socketFactory = ssl_ctx.getSocketFactory();

        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * Blocks the calling thread for the whole retry sequence: up to 5 attempts, each bounded by
     * the 10-second connection timeout, with a 2000 ms pause between failed attempts. An empty or
     * null account returns false without posting any listener call.
     */
    public boolean connect(final String account) {
        boolean connected = false;
        if (!TextUtils.isEmpty(account)) {
            // Clearing closed here allows a connection that was closed earlier to be reopened with
            // a new account.
            closed = false;
            // For example account "42" gives the base topic clientValue + "/42", which tryConnect
            // also uses as the MQTT user name.
            baseTopic = Constant.clientValue + "/" + account;// 拼接主题
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (connectListener != null) {
                        connectListener.onConnectStart();// 开始连接通知
                    }
                }
            });
            connected = connectWithRetry(5);// 连接
            // Copied into a final local so the anonymous Runnable can capture the result.
            final boolean _connected = connected;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (connectListener != null) {
                        connectListener.onConnectFinished(_connected);// 结束连接通知
                    }
                }
            });

        }
        return connected;
    }

    /**
     * Reports false before the first attempt and after close has disconnected the client.
     */
    public boolean isConnected() {// 是否已连接
        boolean flag = false;
        if (mqttClient != null) {
            flag = mqttClient.isConnected();
        }
        return flag;
    }

    public boolean isConnecting() {// 是否处在连接中
        return connecting;
    }

    public void setAutoReconnect(boolean auto) {
        autoReconnect = auto;
    }

    public void setConnectListener(ConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    public void setTokenCallback(MqttConnectionCallback tokenCallback) {
        this.tokenCallback = tokenCallback;
    }

    public void setReceiveListener(ReceiveListener receiveListener) {
        this.receiveListener = receiveListener;
    }

    /**
     * keepAliveInterval is static, so this changes the interval for every instance, and it takes
     * effect only at the next tryConnect.
     */
    public void setKeepAliveInterval(int second) {
        keepAliveInterval = second;
    }

    /**
     * closed is set before taking the lock so a retry loop holding the monitor sees it and stops
     * after its current attempt; close then waits for that loop to release the lock.
     */
    public void close() {
        closed = true;
        synchronized (this) {
            try {
                connectListener = null;
                tokenCallback = null;
                receiveListener = null;
                if (mqttClient != null) {
                    // Detaching the callback first keeps the disconnect from reaching
                    // connectionLost and starting a reconnect.
                    mqttClient.setCallback(null);
                    // Gives in-flight work up to 5000 ms to finish before the client disconnects.
                    mqttClient.disconnect(5000);
                }
            } catch (MqttException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false without subscribing when no client is connected; broker errors are passed to
     * the caller as MqttException.
     */
    public boolean subscribe(String... baseTopics) throws MqttException {
        boolean flag = true;
        if (mqttClient != null && mqttClient.isConnected()) {
            int[] qoss = new int[baseTopics.length];
            for (int i = 0; i < qoss.length; i++) {
                qoss[i] = defaultQos[0];
            }
            mqttClient.subscribe(baseTopics, qoss);
        } else {
            flag = false;
        }
        return flag;
    }

    public boolean unsubscribe(String... baseTopics) throws MqttException {
        boolean flag = true;
        if (mqttClient != null && mqttClient.isConnected()) {
            mqttClient.unsubscribe(baseTopics);
        } else {
            flag = false;
        }
        return flag;
    }

    @Deprecated
    public boolean publish(String topic, String content) {
        boolean flag = true;
        // Topic example: "status" becomes clientValue + "/android/status". Failures are reported
        // only through the false return.
        topic = Constant.clientValue + "/android/" + topic;
        if (mqttClient != null && mqttClient.isConnected()) {
            try {
                mqttClient.publish(topic, content.getBytes(), qosLevel, defaultRetain);
            } catch (MqttException e) {
                flag = false;
            }
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Chooses secondaryHost on Wi-Fi or when primaryHost is null, provided secondaryHost is set;
     * otherwise it returns primaryHost.
     */
    private String pickServerUri(Context context) {
        String mServerUri = primaryHost;

        int networkType = getNetworkType(context);

        // wifi下或主地址为空时，优先使用备用地址
        if ((ConnectivityManager.TYPE_WIFI == networkType || mServerUri == null) && secondaryHost != null) {
            return secondaryHost;
        }

        return mServerUri;
    }

    /**
     * Unlike pickServerUri this depends on the cached onWifi flag, and on Wi-Fi it returns
     * secondaryHost even if that is null.
     */
    private String getServerUri() {// wifi下返回备用地址，否则返回主地址
        String mServerUri = primaryHost;
        if (onWifi) {
            return secondaryHost;
        }
        return mServerUri;
    }

    /**
     * Returns -1 when context is null or there is no active network, otherwise a
     * ConnectivityManager TYPE_* constant.
     */
    public static int getNetworkType(Context context) {
        int networkType = -1;
        if (context == null) {
            return networkType;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            networkType = networkInfo.getType();
        }

        return networkType;
    }

    /**
     * client is the base topic. Returns true only if the connect and all four subscriptions
     * succeed; an empty password returns false without any network work.
     */
    private boolean tryConnect(String client) {// 尝试连接
        // A still-connected client from an earlier attempt is disconnected before a new one is
        // created, so that at most one session stays open.
        if (mqttClient != null) {
            try {
                if (mqttClient.isConnected()) {
                    mqttClient.setCallback(null);
                    mqttClient.disconnect();
                }
            } catch (Exception e1) {
            }
        }

        boolean connected = false;
        if (!TextUtils.isEmpty(password)) {
            long timestamp = System.currentTimeMillis();
            try {
                MqttConnectOptions options = new MqttConnectOptions();

                try {
                     if(socketFactory!=null){
                         options.setSocketFactory(socketFactory);
                     }

                    options.setUserName(client);
                    options.setPassword(password.toCharArray());
                    // A clean session means the broker keeps no subscriptions between attempts,
                    // which is why all four topics are subscribed again after each connect.
                    options.setCleanSession(true);

                    options.setKeepAliveInterval(keepAliveInterval);
                    options.setConnectionTimeout(10);// 超时时间 10秒
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String uriString = getServerUri();

                // The timestamp gives each attempt a distinct client id, for example base "x/42"
                // at 1700 ms gives "x/42/app/1700", and that id is also subscribed to below.
                clientId = client + "/app/" + timestamp;

                if (mqttClient != null) {
                    try {
                        // Closing the previous client releases its resources before the field is
                        // overwritten with the new one.
                        mqttClient.close();
                    } catch (Exception e2) {
                    }
                }
                mqttClient = new MqttClient(uriString, clientId, persistence);

                mqttClient.connect(options);
            } catch (Exception e1) {
                Log.v("mqtttag", "MqttClient.connect exception");
                e1.printStackTrace();
                return connected;
            }

            try {
                mqttClient.setCallback(this);

                // subscribe four topics
                connected = subscribe(client) && subscribe(clientId) && subscribe(client + "/state") && subscribe("spec/" + client);
            } catch (Exception e) {
            }

            // A connection without its subscriptions is torn down so isConnected reports false and
            // the retry loop tries again.
            if (!connected) {
                try {
                    mqttClient.setCallback(null);
                    mqttClient.disconnect();
                } catch (MqttException e) {
                }
            }
        }

        return connected;
    }

    /**
     * Synchronized with close and with the password update in reconnect, so only one retry
     * sequence runs at a time. The loop stops after times attempts, on close, or on interrupt, and
     * the result is isConnected at that point.
     */
    private synchronized boolean connectWithRetry(final int times) {// 同步连接
        int currentTimes = 0;
        if (!connecting) {
            connecting = true;
            while (!isConnected()) {
                tryConnect(baseTopic);
                currentTimes++;
                // With times 5 the loop sleeps after attempts 1 to 4 but not after the fifth, so
                // the pauses add up to at most 8 seconds.
                if (currentTimes >= times || closed) {
                    break;
                }
                if (!isConnected()) {// 连接失败则线程等待后再连接
                    try {
                        Thread.sleep(RECONNECT_DELAY_MS);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            connecting = false;
            return isConnected();
        } else {// 连接中时，直接返回false
            // currentTimes is still 0 on this branch, so it returns false.
            return currentTimes != 0;
        }
    }

    /**
     * The reconnecting flag ignores calls made while an earlier reconnect thread is still running;
     * it is cleared only after the result has been posted.
     */
    public void reconnect(final int times) {// 重连
        if (!reconnecting) {
            reconnecting = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (connectListener != null) {
                                connectListener.onReconnectStart();
                            }
                        }
                    });
                    String token = "";
                    if (tokenCallback != null) {
                        token = tokenCallback.getToken();// 获取密码
                    }
                    // An empty token skips connecting entirely, and the posted result then
                    // reflects whatever isConnected returns.
                    if (!TextUtils.isEmpty(token)) {
                        synchronized (MQTTConnection.this) {
                            password = token;
                        }
                        connectWithRetry(times);
                    }

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Nothing is reported once close has run; close has also nulled
                            // connectListener, so both checks guard the same case.
                            if (connectListener != null && !closed) {
                                boolean result = isConnected();
                                connectListener.onReconnectResult(result);
                                if (!result) {
                                    connectListener.onConnectionChanged(false);
                                }
                            }
                        }
                    });
                    reconnecting = false;
                }
            }).start();
        }
    }

    private class NetworkBroadcastReceiver extends BroadcastReceiver {// 网络变化监听
        private Context context;

        /**
         * The context is kept so unregister can detach the same receiver later; registration
         * errors are only printed.
         */
        public void register(Context context, IntentFilter intentFilter) {
            this.context = context;
            if (context != null) {
                try {
                    context.registerReceiver(NetworkBroadcastReceiver.this, intentFilter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void unregister() {
            if (context != null) {
                try {
                    context.unregisterReceiver(NetworkBroadcastReceiver.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Clearing the context makes a second unregister call do nothing.
                context = null;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (closed) {
                return;
            }
            if (intent != null) {
                String action = intent.getAction();
                if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                    int networkType = -1;
                    // A network that is present but not available leaves networkType at -1, which
                    // triggers no reconnect.
                    if (networkInfo != null && networkInfo.isAvailable()) {
                        networkType = networkInfo.getType();
                    }

                    if (networkType == ConnectivityManager.TYPE_WIFI) {
                        onWifi = true;
                    }
                    if (networkType != -1) {
                        // A reconnect is started only when some network is up, the client is not
                        // connected, and no retry loop is running.
                        if (!isConnected()) {//(重连)有网络情况下，如果未连接上，并且未在连接中状态
                            if (!connecting) {// 重连
                                reconnect(5);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        if(!forcedOffline){
            if (autoReconnect && !closed) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {// 延迟1秒重连
                            @Override
                            public void run() {
                                // Detaching the callback keeps another connectionLost from the
                                // same client from scheduling a second reconnect.
                                mqttClient.setCallback(null);
                                if (!mqttClient.isConnected()) {// 重连
                                    reconnect(5);
                                }
                            }
                        }, 1000);
            } else {
                // close nulls connectListener, so after this branch closes the connection the
                // posted notification below finds no listener to call.
                if (!closed) {
                    close();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (connectListener != null) {
                            connectListener.onConnectionChanged(false);// 通知连接失败
                        }
                    }
                });
            }
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    public interface ConnectListener {
        void onConnectStart();// 开始连接

        void onConnectFinished(boolean success);// 结束连接

        void onConnectionChanged(boolean success);// 接收连接错误信息

        void onReconnectStart();// 开始重连

        void onReconnectResult(boolean success);// 重连结果

    }

    public interface ReceiveListener {
        /**
         * Gets the raw payload of each message, not the topic name.
         */
        void onMessage(byte[] topic);

        /**
         * time is the 8-byte id from the batch record, and topics is null when the record carries
         * no data.
         */
        void onBatchReceived(long time, byte[][] topics);
    }

    public interface MqttConnectionCallback {
        String getToken();
    }

    @Override
    public void messageArrived(String topicName, MqttMessage mqttMessage) throws Exception {
        Log.v("mqtttag", "messageArrived topic：" + topicName);
        if (mqttMessage != null) {
            final byte[] topic = mqttMessage.getPayload();
            if (topic != null) {
                String message = new String(topic);
                // 解析服务器通过mqtt推送的消息
                String command = MQTTChat.parseMessage(message).address;//命令
                // A force_offline command marks the session so that the following connectionLost
                // starts no reconnect.
                if(command.equals("force_offline")){//被迫下线
                    forcedOffline = true;
                }
                if (receiveListener != null) {
                    receiveListener.onMessage(topic);
                }
            }
        }
    }

    /**
     * Payload layout: 1 type byte, 8 id bytes and a 4-byte length, then that many compressed
     * bytes, repeated. A payload under 14 bytes cannot hold any data after the 13-byte header, so
     * only the id is read and reported with null.
     */
    public void subscribeComplete(String topicName, final byte[] payload) throws Exception {
        Log.v("mqtttag", "subscribeComplete topic：" + topicName);
        if (payload != null) {
            if (payload.length < 14) {
                byte[] bts = new byte[8];
                System.arraycopy(payload, 1, bts, 0, bts.length);
                final long cntbytes = ByteUtils.bytesToLong(bts);
                if (receiveListener != null) {
                    receiveListener.onBatchReceived(cntbytes, null);// 无数据时回调null
                }
            } else {
                // Larger payloads are parsed on a new thread, so onBatchReceived runs off the
                // caller thread and not on the main looper.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int index = 0;
                        final int total = payload.length;
                        boolean run = true;
                        while (run) {
                            if (receiveListener != null) {
                                byte[] ordinal = new byte[1];
                                ordinal[0] = payload[index];// 记录类型
                                index += 1;
                                byte[] bts = new byte[8];
                                System.arraycopy(payload, index, bts, 0, bts.length);// 记录id
                                index += bts.length;
                                final long cntbytes = ByteUtils.bytesToLong(bts);
                                byte[] temp = new byte[4];
                                System.arraycopy(payload, index, temp, 0, temp.length);// 压缩数据的字节数
                                index += temp.length;
                                final int bytesnum = ByteUtils.bytesToInt(temp);

                                // A record with no data adds only its 13-byte header to index;
                                // parsing ends once index reaches the payload length.
                                if (bytesnum <= 0) {
                                    if (index >= total) {
                                        run = false;
                                    }
                                    continue;// 该记录无数据
                                }

                                byte[] result = new byte[bytesnum];
                                System.arraycopy(payload, index, result, 0, result.length);
                                index += result.length;

                                // For example a 40-byte payload with a data length of 27 ends at
                                // index 13 + 27 = 40, so this is the last record.
                                if (index >= total) {
                                    run = false;
                                }

                                byte[] topic = ZipHelper.decompress(result);

                                // Decompressed data starts with a 4-byte entry count, then for
                                // each entry a 4-byte size followed by that many bytes; for count
                                // 2 with sizes 3 and 5 the data is 4 + 4 + 3 + 4 + 5 = 20 bytes.
                                byte[] bytesCount = new byte[4];
                                System.arraycopy(topic, 0, bytesCount, 0, bytesCount.length);
                                int pivot = 0;
                                pivot += bytesCount.length;
                                int count = ByteUtils.bytesToInt(bytesCount);
                                byte[][] topic2 = new byte[count][];
                                for (int i = 0; i < count; i++) {
                                    byte[] bytesSize = new byte[4];
                                    System.arraycopy(topic, pivot, bytesSize, 0, bytesSize.length);
                                    pivot += bytesSize.length;
                                    int size = ByteUtils.bytesToInt(bytesSize);
                                    byte[] bytesPayload = new byte[size];
                                    System.arraycopy(topic, pivot, bytesPayload, 0, bytesPayload.length);
                                    pivot += bytesPayload.length;

                                    topic2[i] = bytesPayload;
                                }

                                // The listener is checked again because close may have cleared it
                                // while the data was being decompressed.
                                if (receiveListener != null) {
                                    receiveListener.onBatchReceived(cntbytes, topic2);
                                }
                            } else {
                                run = false;// 监听已移除，停止解析
                            }
                        }

                    }
                }).start();
            }

        }
    }
}
