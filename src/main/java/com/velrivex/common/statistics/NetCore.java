/*
 * Wraps one lazily created Apache HttpClient for blocking GET and POST requests and returns the
 * status and body in a NetMsg. executeGet and executePost hold the instance's lock for the whole
 * exchange, so one NetCore sends one request at a time even though its connection manager allows
 * several connections. POST bodies are built fully in memory, either URL-encoded or multipart
 * depending on whether any form parts were given, and are then sent as a byte entity. Failures are
 * logged and not thrown to the caller; they show up as a NetMsg whose statusCode is still -1.
 * release shuts the client down, and a later call builds a fresh one.
 */
package com.velrivex.common.statistics;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/*
 * 网络模块
 */
public class NetCore {
    /*
     * 数据类
     */
    public static class NetMsg {
        /**
         * Stays -1 when the request throws before a status line is read, which is how a failed
         * exchange can be told apart from an HTTP status.
         */
        public int statusCode;
        /**
         * Null when the response had no entity or the request failed.
         */
        public String body;

        {
            statusCode = -1;
            body = null;
        }
    }

    /*
     * 表单数据
     */
    public static class FormData {
        public String name;
        public String fileName;
        /**
         * Either a byte[] written as is, or a String taken as a file path whose contents are
         * copied in; buildMultipartBody skips parts whose value is null, and any other type gives
         * a part with empty content.
         */
        public Object value;
        public String contentType;

        {
            name = "";
            fileName = "";
            value = null;
            // Used in the part's Content-Type line unless the caller sets another type.
            contentType = "application/octet-stream";
        }
    }

    /**
     * Static and shared by all instances; it is read when a client is created (connection timeout)
     * and again on each request as the socket timeout, so a later change reaches new requests but
     * not the connection timeout of an existing client.
     */
    public static int connectTimeout = 5000;
    public static int readTimeout = 5000;
    /**
     * Serializes executeGet and executePost on one instance; it is a different monitor from this,
     * which getHttpClient and release synchronize on.
     */
    protected final Object lock;
    protected HttpClient httpClient;
    protected Context context;
    /**
     * Both limits are read only in createHttpClient, so they must be set before the first request
     * to take effect.
     */
    public static int maxConnectionsPerRoute = 4;
    public static int maxTotalConnections = 4;

    {
        lock = new Object();
    }

    public NetCore(Context context0) {
        this.context = context0;
    }

    /*
     * GET请求
     * url: URL串
     * headers: header参数列表, 可null
     * 返回请求结果
     */
    public NetMsg executeGet(String url, List<NameValuePair> headers) {
        // The lock is held through execute and body reading, so a slow server blocks every other
        // request on this instance for up to the timeouts.
        synchronized (this.lock) {
            HttpClient httpClient = this.getHttpClient();
            HttpGet httpGet = new HttpGet(url);
            HttpParams params = httpGet.getParams();
            // Per-request socket timeout taken from connectTimeout; it overrides the client-level
            // value for this request only.
            params.setParameter("http.socket.timeout", connectTimeout);
            if (headers != null) {
                for (NameValuePair nvp : headers) {
                    httpGet.setHeader(nvp.getName(), nvp.getValue());
                }
            }
            NetMsg result = new NetMsg();
            try {
                HttpResponse response = httpClient.execute(httpGet);
                if (response.getEntity() != null) {
                    // The body is read fully here, before abort in finally releases the
                    // connection.
                    result.body = EntityUtils.toString(response.getEntity());
                }
                if (response.getStatusLine() != null) {
                    result.statusCode = response.getStatusLine().getStatusCode();
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            } finally {
                // abort frees the connection even when an exception left the entity unread.
                httpGet.abort();
            }
            return result;
        }
    }

    public NetMsg executeGet(String url) {
        return this.executeGet(url, null);
    }

    /*
     * POST数据请求
     * url: URL串
     * headers: header参数列表, 可null
     * params: 请求参数列表, 可null
     * formData: POST表单参数列表, 可null
     * 返回请求结果
     */
    public NetMsg executePost(String url, List<NameValuePair> headers, List<NameValuePair> params, List<FormData> formData) {
        synchronized (this.lock) {
            HttpClient httpClient = this.getHttpClient();
            HttpPost httpPost = new HttpPost(url);
            ByteArrayOutputStream baos = this.buildRequestBody(httpPost, headers, params, formData);
            // Null comes only from a multipart build whose file read failed; nothing is sent and
            // the caller gets status -1.
            if (baos == null) {
                return new NetMsg();
            }
            httpPost.setEntity(new ByteArrayEntity(baos.toByteArray()));
            NetMsg result = new NetMsg();
            try {
                HttpResponse response = httpClient.execute(httpPost);
                if (response.getEntity() != null) {
                    result.body = EntityUtils.toString(response.getEntity());
                }
                if (response.getStatusLine() != null) {
                    result.statusCode = response.getStatusLine().getStatusCode();
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            } finally {
                httpPost.abort();
            }
            return result;
        }
    }

    public NetMsg executePost(String url, List<NameValuePair> params, List<FormData> formData) {
        return this.executePost(url, null, params, formData);
    }

    /*
     * 组合请求体
     * httpPost: HttpPost对象
     * headers: Header参数列表
     * params: 请求参数列表
     * formData: POST表单参数列表
     */
    protected ByteArrayOutputStream buildRequestBody(HttpPost httpPost, List<NameValuePair> headers, List<NameValuePair> params, List<FormData> formData) {
        // A non-empty formData list switches to multipart, and the text params are then sent as
        // multipart fields as well.
        if (formData != null && formData.size() > 0) {
            return this.buildMultipartBody(httpPost, headers, params, formData);
        } else {
            return this.buildUrlEncodedBody(httpPost, headers, params);
        }
    }

    /*
     * application/x-www-form-urlencoded请求体
     */
    protected ByteArrayOutputStream buildUrlEncodedBody(HttpPost httpPost, List<NameValuePair> headers, List<NameValuePair> params) {
        {
            HttpParams params0 = httpPost.getParams();
            params0.setParameter("http.socket.timeout", connectTimeout);
        }
        httpPost.setHeader("Charset", "UTF-8");
        String boundary = "application/x-www-form-urlencoded";
        // Set before the caller's headers, and setHeader replaces values with the same name, so a
        // caller header can override this one.
        httpPost.setHeader("Content-Type", boundary);
        if(headers != null){
            for(NameValuePair nvp : headers){
                httpPost.setHeader(nvp.getName(), nvp.getValue());
            }
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream(5 * 1024);
        if (params != null) {
            int index = 0;
            StringBuilder buffer = new StringBuilder();
            for (NameValuePair nameValuePair : params) {
                if (index != 0) {
                    buffer.append("&");
                }
                // Names and values are joined as given, without URL-encoding, so callers must
                // encode them; for example pairs (a,1) and (b,2) become "a=1&b=2".
                buffer.append(nameValuePair.getName() + "=" + nameValuePair.getValue());
                ++index;
            }
            try {
                // getBytes uses the platform default charset, not the value of the Charset header.
                baos.write(buffer.toString().getBytes());
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        // With null params the stream is empty, so executePost sends an empty entity.
        return baos;
    }

    /*
     * multipart/form-data请求体
     */
    protected ByteArrayOutputStream buildMultipartBody(HttpPost httpPost, List<NameValuePair> headers, List<NameValuePair> params, List<FormData> formData) {
        // A random UUID is used as the boundary; it must match the one in the Content-Type header
        // and every delimiter written below.
        String boundary = UUID.randomUUID().toString();
        httpPost.setHeader("Charset", "UTF-8");
        String contentType = "multipart/form-data; boundary=" + boundary;
        httpPost.setHeader("Content-Type", contentType);
        // Caller headers are applied after the Content-Type, so a caller Content-Type header would
        // replace this one and lose the boundary.
        if(headers != null){
            for(NameValuePair nvp : headers){
                httpPost.setHeader(nvp.getName(), nvp.getValue());
            }
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream(80 * 1024);
        if (params != null) {
            StringBuilder buffer = new StringBuilder();
            for (NameValuePair nameValuePair : params) {
                // Each text field is written as "--" plus the boundary, a Content-Disposition
                // line, a blank line, then the value followed by CRLF.
                buffer.append("--");
                buffer.append(boundary);
                buffer.append("\r\n");
                buffer.append("Content-Disposition: form-data; name=\"" + nameValuePair.getName() + "\"\r\n\r\n");
                buffer.append(nameValuePair.getValue() + "\r\n");
            }
            try {
                baos.write(buffer.toString().getBytes());
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        if (formData != null) {
            for (FormData form : formData) {
                if (form.value == null) {
                    continue;
                }
                StringBuilder buffer = new StringBuilder();
                buffer.append("--").append(boundary).append("\r\n").append("Content-Disposition: form-data; name=\"" + form.name + "\"; filename=\"" + form.fileName + "\"\r\n").append("Content-Type: " + form.contentType + "\r\n\r\n");
                try {
                    baos.write(buffer.toString().getBytes());
                    if (form.value instanceof byte[]) {
                        byte[] AllImgStoryData = (byte[]) form.value;
                        baos.write(AllImgStoryData);
                    } else if (form.value instanceof String) {
                        File file = new File((String) form.value);
                        // A path that does not exist still produces the part header and the
                        // trailing CRLF with empty content, rather than an error.
                        if (file != null && file.exists()) {
                            byte[] buffer2 = new byte[1024];
                            FileInputStream fis = null;
                            try {
                                fis = new FileInputStream(file);
                                while (true) {
                                    int read = fis.read(buffer2);
                                    if (read == -1) {
                                        break;
                                    }
                                    baos.write(buffer2, 0, read);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                                // A read failure abandons the whole body, so executePost sends
                                // nothing; the finally still closes the stream before returning.
                                return null;
                            } finally {
                                if (fis != null) {
                                    fis.close();
                                }
                            }
                        }
                    }
                    baos.write("\r\n".getBytes());
                } catch (Throwable e) {
                    // A write error in one part is logged, and the loop moves on to the next part.
                    e.printStackTrace();
                }
            }
        }
        try {
            // The closing "--boundary--" line ends the body; it is written even when no part was
            // added.
            baos.write(("--" + boundary + "--\r\n").getBytes());
        } catch (Throwable ex4) {
            ex4.printStackTrace();
        }
        return baos;
    }

    /*
     * 返回文件后缀
     * path: 格式为[任意字符]+"."+[文件后缀(不含"."号)]的串
     * 返回".文件后缀"的串
     * eg: 对于"./a/b/c.jpg"串, 返回".jpg"
     */
    public static String fileExtension(String path) {
        // Splits on every dot and keeps the last piece, lowercased in the default locale:
        // "./a/b/c.jpg" splits into "", "/a/b/c" and "jpg" and gives ".jpg"; "readme" and "a."
        // leave one piece once trailing empties are dropped, so they give "".
        String[] parts = path.split("[.]");
        if (parts.length > 1) {
            return "." + parts[parts.length - 1].toLowerCase();
        }
        return "";
    }

    /*
     * 返回最后一个"/"之后的部分(小写)
     * path: 格式为URL串
     * eg: 对于"a/b/c/d.txt", 返回"d.txt"
     */
    public static String lastPathSegment(String path) {
        // split drops trailing empty pieces, so "a/b/" gives "b", while "/" gives an empty array
        // and falls through to "".
        String[] parts = path.split("[/]");
        if (parts.length > 0) {
            String name = parts[parts.length - 1].toLowerCase(Locale.ENGLISH);
            if (name != null) {
                return name;
            }
        }
        return "";
    }

    /*
     * 获取HttpClient对象
     */
    public synchronized HttpClient getHttpClient() {
        // Synchronized on this, so concurrent first calls build only one client.
        if (this.httpClient == null) {
            this.httpClient = this.createHttpClient(this.context);
        }
        return this.httpClient;
    }

    /*
     * 创建HttpClient对象
     */
    protected HttpClient createHttpClient(Context context0) {
        SchemeRegistry schemeRegistry = null;
        try {
            // An empty key store of the default type is loaded for MySSLSocketFactory, whose
            // sockets come from a TLS context set up with the platform's default key and trust
            // managers.
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            MySSLSocketFactory sf = new MySSLSocketFactory(keyStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", sf, 443));
        } catch (Throwable e) {
            // If any TLS setup step fails, the registry is dropped and the client below is built
            // without the ThreadSafeClientConnManager, using DefaultHttpClient's own default
            // connection manager.
            e.printStackTrace();
            schemeRegistry = null;
        }
        HttpParams httpParams = new BasicHttpParams();
        ConnManagerParams.setMaxTotalConnections(httpParams, maxTotalConnections);
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(maxConnectionsPerRoute));
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
        // Turning off Expect: 100-continue sends a POST body with its headers instead of waiting
        // for an interim response.
        HttpProtocolParams.setUseExpectContinue(httpParams, false);
        ThreadSafeClientConnManager clientConnManager = null;
        if (schemeRegistry != null) {
            clientConnManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        }
        // These are set after the connection manager is created, but on the same params object the
        // client receives, so the client still uses them.
        HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
        HttpConnectionParams.setSoTimeout(httpParams, readTimeout);
        HttpClientParams.setCookiePolicy(httpParams, "compatibility");
        HttpClient httpClient;
        if (clientConnManager == null) {
            httpClient = new DefaultHttpClient(httpParams);
        } else {
            httpClient = new DefaultHttpClient(clientConnManager, httpParams);
        }
        return httpClient;
    }

    /*
     * 释放资源
     */
    public synchronized void release() {
        if (this.httpClient != null) {
            // Shutting down the manager closes its pooled connections, and nulling the field makes
            // a later getHttpClient build a new client; this method synchronizes on this rather
            // than lock, so it does not wait for a request in progress.
            this.httpClient.getConnectionManager().shutdown();
            this.httpClient = null;
        }
        // createHttpClient does not read its context argument, so a client rebuilt after release
        // does not depend on this field.
        this.context = null;
    }

    /*
     * HTTPS证书认证类
     */
    protected class MySSLSocketFactory extends SSLSocketFactory {
        protected SSLContext sslContext;

        {
            // SSLContext.getInstance can throw NoSuchAlgorithmException, which the constructor
            // declares so this initializer compiles.
            this.sslContext = SSLContext.getInstance("TLS");
        }

        public MySSLSocketFactory(KeyStore keyStore) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException {
            super(keyStore);
            // 使用系统默认的证书校验
            this.sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket() throws IOException {
            // Returns an unconnected TLS socket that connectSocket then binds and connects.
            return this.sslContext.getSocketFactory().createSocket();
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
            // Layers TLS over an existing connected socket and checks the host name before
            // returning it; on a mismatch verify throws.
            SSLSocket sslSocket = (SSLSocket) this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        @Override
        public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException {
            // Timeouts come from the params passed in for this connection, which carry the client
            // settings from createHttpClient.
            int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
            int soTimeout = HttpConnectionParams.getSoTimeout(params);
            InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
            SSLSocket sslSocket = (SSLSocket) ((socket != null) ? socket : createSocket());
            if ((localAddress != null) || (localPort > 0)) {
                // When a local address or port is given, a negative port is turned into 0, which
                // lets the system pick a free port.
                if (localPort < 0) {
                    localPort = 0;
                }
                InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
                sslSocket.bind(isa);
            }
            sslSocket.connect(remoteAddress, connTimeout);
            sslSocket.setSoTimeout(soTimeout);
            // The host name is checked only after connecting; on a mismatch verify throws and the
            // socket is not returned.
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

    }

}
