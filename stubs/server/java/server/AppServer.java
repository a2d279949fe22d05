package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The replacement server: stands in for the app's own servers (account, switches, ads and statistics,
 * and those that the area handlers add), which can't be had here. One program on the JDK's
 * HttpServer (port 80) and HttpsServer (port 443), bound to -Dserver.address (127.0.0.1 by default);
 * the test JVM resolves the app's host names to that address (target/server/hosts, made from
 * stubs/server/hosts) and trusts the key pair that the build makes (target/server/keystore.jks).
 * Each request goes to the first route that matches its Host header and path; what a handler keeps
 * lives as long as the server runs. The chat's MQTT broker (Moquette) runs beside it, on the address
 * and the port of the setting mqtt.server.
 *
 * Adding a server of the app: write one Handler subclass in its own file beside this one (saying at
 * its top what it stands in for; seed data in stubs/server/data, read with Handler.data), put its
 * host names in stubs/server/hosts, and register it with one line in routes():
 *     route("host.example other.example", "/path/prefix", new XxxHandler());
 * "*" matches every host; a path such as "/index.php?r=Some/Action" also requires that query value.
 *
 * Tests call start() and stop(); Start starts it before the app; main runs it alone
 * (java -cp target/test-classes:... -Dserver.address=... server.AppServer, from the project folder).
 */
public final class AppServer implements HttpHandler {

    private static final String ADDRESS = System.getProperty("server.address", "127.0.0.1");
    private static final String KEYSTORE = System.getProperty("server.keystore", "target/server/keystore.jks");

    private static final String RELAY = "client/android/";
    private static AppServer running;

    private final List<Object[]> routes = new ArrayList<>();
    private final List<HttpServer> servers = new ArrayList<>();
    private final io.moquette.broker.Server broker = new io.moquette.broker.Server();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "app-server");
        thread.setDaemon(true);
        return thread;
    });

    private void routes() throws Exception {
        route("*", "/jane/biz/prod/api/public/index.php?r=switch/init/getdata", new SwitchHandler());
        route("open.api.example", "/jane/biz/prod/api/public/index.php?r=Init/UpdateApp", new UpdateHandler());
        GalleryHandler gallery = new GalleryHandler();
        route("open.service.example", "/app_source/cover/", gallery);
        TimelineHandler timeline = new TimelineHandler();
        for (String r : new String[]{"Create", "Destroy", "GetTimeData", "GetMyTimeline"}) route("api.example open.api.example", "/jane/biz/?r=Timeline/" + r, timeline);
        route("www1.service.example", "/app/api/get_activity_tag_list_api.php", timeline);
        AccountHandler account = new AccountHandler(); // and APIConfig's change password
        route("openapi.account.example member.dev.account.example", "/services/member/", account);
        route("open.api.example tw.api.example", ServiceHandler.API + "OAuth/ChangePassword", account);
        route("union.ads.example open.ads.example tw.ads.example ads.api.example union.service.example"
                + " img.ads.example img-m.example", "/", new AdsHandler());
        route("open.analytics.example tw.analytics.example tj.analytics.example stats.example", "/", new AdsHandler());
        route("mission.openapi.example", "/services/", new MissionHandler());
        MallHandler mall = new MallHandler(); // the mall's hosts, and the pay call on the account host
        route("topic.openapi.example goods.openapi.example goods.api.example order.openapi.example credit.openapi.example", "/services/", mall);
        route("account.example", "/services/mallpay/", mall);
        route("account.example account.shop.example", "/services/", new WalletHandler());
        TemplateStoreHandler store = new TemplateStoreHandler(gallery); // page_type 5 is the carousel's gallery
        route("open.vendor.example tw.vendor.example open.service.example tw.service.example", "/app_source/biz/prod/api/public/index.php?r=Template/GetTemplateList", store);
        route("open.service.example tw.service.example", "/app_source/biz/prod/api/public/index.php?r=Article/GetArticleInfo", store);
        route("beauty-material.vendor.example", "/API/jianpin/", store);
        route("res.example", "/jane/store/", store);
        for (String r : new String[]{"Add", "Del", "DelAll", "Get"}) route("*", "/jane/biz/prod/api/public/index.php?r=Relation/" + r + "Relation", store);
        route("community-api.example community-oss.example", "/", new CommunityHandler());
        route("open.weixin.qq.com", "/qr/code", new WeChatQRHandler());
        new ServiceHandler().register(this::route);
        new CloudAlbumHandler().register(this::route);
    }

    private void route(String hosts, String path, Handler handler) {
        routes.add(new Object[]{" " + hosts + " ", path, handler});
    }

    /** Starts the server (once per JVM until stop). */
    public static synchronized void start() throws Exception {
        if (running != null) {
            return;
        }
        final AppServer app = new AppServer();
        app.routes();
        InetAddress address = InetAddress.getByName(ADDRESS);
        try {
            app.servers.add(HttpServer.create(new InetSocketAddress(address, 80), 0));
            HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            app.servers.add(https);
        } catch (BindException e) {
            for (HttpServer server : app.servers) {
                server.stop(0);
            }
            throw new IllegalStateException("ports 80/443 of " + ADDRESS + " are taken (another run?): give each run its own -Dserver.address=127.0.0.N", e);
        }
        for (HttpServer server : app.servers) {
            server.createContext("/", app);
            server.setExecutor(app.executor);
            server.start();
        }
        // the chat broker, on the port that the setting mqtt.server names
        Properties mqtt = new Properties();
        mqtt.setProperty("host", ADDRESS);
        mqtt.setProperty("port", String.valueOf(URI.create(System.getProperty("mqtt.server", "tcp://localhost:1883")).getPort()));
        mqtt.setProperty("websocket_port", "disabled");
        mqtt.setProperty("persistence_enabled", "false");
        mqtt.setProperty("allow_anonymous", "true");
        app.broker.startServer(new MemoryConfig(mqtt), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "chat-relay";
            }

            @Override
            public void onSessionLoopError(Throwable error) {
                error.printStackTrace();
            }

            // the chat server's part: what a client sends to "client/android/<topic>" goes on to <topic>
            @Override
            public void onPublish(InterceptPublishMessage msg) {
                if (msg.getTopicName().startsWith(RELAY)) {
                    byte[] payload = new byte[msg.getPayload().readableBytes()];
                    msg.getPayload().getBytes(msg.getPayload().readerIndex(), payload);
                    app.broker.internalPublish(MqttMessageBuilders.publish().topicName(msg.getTopicName().substring(RELAY.length()))
                            .qos(MqttQoS.AT_LEAST_ONCE).retained(false).payload(Unpooled.wrappedBuffer(payload)).build(), getID());
                }
                super.onPublish(msg);
            }
        }));
        running = app;
    }

    public static synchronized void stop() {
        if (running != null) {
            for (HttpServer server : running.servers) {
                server.stop(0);
            }
            running.executor.shutdownNow();
            running.broker.stopServer();
            running = null;
        }
    }

    /** The handler of the running server that is of this class, for a test to look at what it keeps. */
    public static synchronized <T extends Handler> T handler(Class<T> cls) {
        for (Object[] route : running.routes) {
            if (cls.isInstance(route[2])) {
                return cls.cast(route[2]);
            }
        }
        return null;
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        // the first provider's TLS: under Robolectric that is Conscrypt, as for the app's clients (the
        // JDK's own TLS fails there on Conscrypt's EC parameters)
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Handler.Request request = new Handler.Request(exchange);
        try {
            String host = " " + request.host + " ";
            for (Object[] route : routes) {
                if ((route[0].equals(" * ") || ((String) route[0]).contains(host)) && request.matches((String) route[1])) {
                    // one request at a time per handler: what it keeps needs no locking of its own
                    synchronized (route[2]) {
                        ((Handler) route[2]).handle(request);
                    }
                    return;
                }
            }
            System.err.println("server: no route for " + request.method + " " + request.host + request.uri);
            request.reply(404, "text/plain", "no route".getBytes("UTF-8"));
        } catch (Exception e) {
            System.err.println("server: " + request.method + " " + request.host + request.uri + " failed: " + e);
            e.printStackTrace();
            request.reply(500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            exchange.close();
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("server: listening on " + ADDRESS + " (80, 443)");
        Thread.currentThread().join();
    }
}
