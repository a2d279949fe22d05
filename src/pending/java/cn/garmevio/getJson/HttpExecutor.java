/*
 * Performs one HTTP request per call with Apache HttpClient and returns the response body as a
 * string. Every openUrl and openUrl2 overload converts its arguments and ends in the
 * seven-argument openUrl. That method picks a client by URL scheme and builds either a GET with
 * query parameters or a POST with a multipart or form body, wrapping POST bodies in a progress
 * entity. It then executes the request and reads the body with readStream. No state is kept
 * between calls: each call builds its own client and shuts its connection manager down before
 * returning.
 */
package cn.garmevio.getJson;

import android.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * HttpExecutor<p>
 * 类描述:网络服务框架处理类,传输图片支持多文件<p>
 */
public class HttpExecutor {
    /**
     * Joins all lines of the stream with the line breaks removed, decoding with the platform
     * default charset, then closes the stream; a null stream gives null. Example: "a\nb\n" reads
     * as "ab".
     */
    private String readStream(InputStream is) throws IOException {
        if (is == null)
            return null;
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader(is), 1000);
        for (String line = br.readLine(); line != null; line = br.readLine())
            sb.append(line);
        is.close();
        return sb.toString();
    }

    /**
     * URL-encodes a query key or value as UTF-8. A null argument becomes the text "null" through
     * String.valueOf, and if UTF-8 were unsupported the raw text is used.
     */
    private static String encodeParam(String s) {
        try {
            return URLEncoder.encode(String.valueOf(s), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(s);
        }
    }

    public String openUrl(String url, String method, ArrayList<Pair<String, String>> params, ArrayList<Pair<String, String>> files, HttpProgressListener listener) {
        return openUrl(url, method, params, files, true, listener);
    }

    /**
     * Each file pair maps first to the form field name and second to the file path; no upload name
     * is set, so the file's own name is sent later.
     */
    public String openUrl(String url, String method, ArrayList<Pair<String, String>> params, ArrayList<Pair<String, String>> files, String cookie, HttpProgressListener listener) {
        ArrayList<PostFile> postFiles = new ArrayList<PostFile>();
        if (files != null) {
            Pair<String, String> item;
            for (int i = 0; i < files.size(); i++) {
                item = files.get(i);
                PostFile pFile = new PostFile();
                pFile.name = item.first;
                pFile.file = item.second;
                postFiles.add(pFile);
            }
        }
        return openUrl(url, method, params, postFiles, cookie, true, listener);
    }

    /**
     * <p>函数说明:用于图片，文件上传<p>
     **/
    public String openUrl(String url, String method, ArrayList<Pair<String, String>> params,
                          ArrayList<PostFile> files,
                          String cookie, boolean multipart,
                          HttpProgressListener listener) {
        // Connect timeout is fixed at 30 seconds, while the read timeout grows by 30 seconds per
        // attached file. For example, 3 files give 90000 ms, even for GET, where files are
        // otherwise ignored.
        int connectTimeout = 30000;
        int socketTimeout = 30000;
        if (files != null && files.size() > 0) {
            socketTimeout = 30000 * files.size();
        }

        String sResponse = null;
        InputStream response = null;
        HttpUriRequest hm = null;
        HttpClient client = null;
        // The prefix test is case-sensitive, so only URLs starting with lowercase "https" get the
        // custom client.
        if (url.startsWith("https")) {
            try {
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                trustStore.load(null, null);

                SSLSocketFactory sf = new HttpsSocketFactory(this, trustStore);
                sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

                // These parameters serve both the connection manager and the client: HTTP/1.1,
                // ISO-8859-1 content charset, Expect: 100-continue, and the timeouts.
                // ConnManagerParams.setTimeout bounds the wait for a pooled connection.
                BasicHttpParams cparams = new BasicHttpParams();
                HttpProtocolParams.setVersion(cparams, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(cparams, "ISO-8859-1");
                HttpProtocolParams.setUseExpectContinue(cparams, true);

                ConnManagerParams.setTimeout(cparams, connectTimeout);
                HttpConnectionParams.setConnectionTimeout(cparams, connectTimeout);
                HttpConnectionParams.setSoTimeout(cparams, socketTimeout);

                SchemeRegistry schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                schemeRegistry.register(new Scheme("https", sf, 443));

                ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(cparams,
                        schemeRegistry);

                client = new DefaultHttpClient(ccm, cparams);
                client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connectTimeout);
                client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, socketTimeout);
            } catch (Exception e) {
                // Any failure while building the HTTPS client falls back to a default client with
                // the same protocol version and timeouts.
                e.printStackTrace();
                client = new DefaultHttpClient();
                client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
                client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connectTimeout);
                client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, socketTimeout);
            }
        } else {
            client = new DefaultHttpClient();
            client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connectTimeout);
            client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, socketTimeout);
        }


        // Only the exact string "GET" builds a GET; any other method, including "get", is sent as
        // a POST.
        if (method.equals(("GET"))) {
            // add parameters
            if (params != null) {
                // Separator rule: a URL without "?" gets one, and an existing query not ending in
                // "?" or "&" gets "&". Example: "a?x=1" with (b,2),(c,3) becomes "a?x=1&b=2&c=3".
                if (!url.contains("?")) {
                    url = url + "?";
                } else if (!url.endsWith("?") && !url.endsWith("&")) {
                    url = url + "&";
                }
                Pair<String, String> item;
                for (int i = 0; i < params.size(); i++) {
                    item = params.get(i);
                    if (i != 0) {
                        url += "&";
                    }
                    url += encodeParam(item.first) + "=" + encodeParam(item.second);
                }
            }
            HttpGet get = new HttpGet(url);
            if (cookie != null && cookie.length() > 0) {
                get.addHeader("Cookie", cookie);
            }
            hm = get;
        } else {
            HttpEntity reqEntity = null;
            // Multipart sends every param as a binary part holding the value's default-charset
            // bytes, then each file as an octet-stream part.
            if (multipart) {
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                if (params != null && params.size() > 0) {
                    Pair<String, String> item;
                    for (int i = 0; i < params.size(); i++) {
                        item = params.get(i);
                        builder.addBinaryBody(item.first, item.second.getBytes());
                    }
                }
                if (files != null && files.size() > 0) {
                    PostFile item;
                    for (int i = 0; i < files.size(); i++) {
                        item = files.get(i);
                        // A non-empty fileName overrides the path's last segment as the name sent
                        // with the part.
                        if (item.fileName != null && item.fileName.length() > 0) {
                            builder.addBinaryBody(item.name, new File(item.file), ContentType.APPLICATION_OCTET_STREAM, item.fileName);
                        } else {
                            builder.addBinaryBody(item.name, new File(item.file), ContentType.APPLICATION_OCTET_STREAM, new File(item.file).getName());
                        }
                    }
                }
                reqEntity = builder.build();
            } else {
                // Form body: pairs are joined as key=value with "&" and are not URL-encoded, so
                // (a,1),(b,x y) gives "a=1&b=x y".
                String pp = "";
                if (params != null) {
                    Pair<String, String> item;
                    for (int i = 0; i < params.size(); i++) {
                        item = params.get(i);
                        if (i != 0) {
                            pp += "&";
                        }
                        pp += item.first + "=" + item.second;
                    }
                }
                reqEntity = new ByteArrayEntity(pp.getBytes());
            }
            // The entity length becomes the total given to UploadProgressListener, which
            // ProgressRequestEntity receives along with the real body and the caller's listener.
            long allSize = reqEntity.getContentLength();
            ProgressRequestEntity requestEntity = new ProgressRequestEntity(this, reqEntity, new UploadProgressListener(this, listener, allSize));
            HttpPost post = new HttpPost(url);
            post.setEntity(requestEntity);
            if (cookie != null && cookie.length() > 0) {
                post.addHeader("Cookie", cookie);
            }
            // Form posts get an explicit urlencoded Content-Type; multipart posts leave the header
            // to the entity, which carries the boundary.
            if (!multipart) {
                post.setHeader("Charset", "UTF-8");
                post.setHeader("Content-Type", "application/x-www-form-urlencoded");
            }
            hm = post;
        }
        try {
            HttpResponse hr = client.execute(hm);
            // The body is read before the status check, so non-200 bodies are printed and returned
            // too; only an exception, such as a timeout, gives null.
            response = hr.getEntity().getContent();
            if (hr.getStatusLine().getStatusCode() == 200) {
                return readStream(response);
            } else {
                sResponse = readStream(response);
                System.out.println("" + sResponse);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Close client and connection thread.
            if (client != null) {
                // This also runs after the early return inside try, which is safe because the body
                // has already been read into a string; the client cannot be used after this call.
                if (client.getConnectionManager() != null) {
                    client.getConnectionManager().shutdown();
                }
            }
        }
        return sResponse;
    }

    /**
     * Same pair-to-PostFile conversion as the cookie overload, but with no cookie and a
     * caller-chosen multipart flag.
     */
    public String openUrl(String url, String method, ArrayList<Pair<String, String>> params, ArrayList<Pair<String, String>> files, boolean multipart, HttpProgressListener listener) {
        ArrayList<PostFile> postFiles = new ArrayList<PostFile>();
        if (files != null) {
            Pair<String, String> item;
            for (int i = 0; i < files.size(); i++) {
                item = files.get(i);
                PostFile pFile = new PostFile();
                pFile.name = item.first;
                pFile.file = item.second;
                postFiles.add(pFile);
            }
        }
        return openUrl(url, method, params, postFiles, null, multipart, listener);
    }

    /**
     * Takes PostFile objects directly, so callers can set fileName; the request is always
     * multipart.
     */
    public String openUrl2(String url, String method, ArrayList<Pair<String, String>> params, ArrayList<PostFile> files, String cookie, HttpProgressListener listener) {
        return openUrl(url, method, params, files, cookie, true, listener);
    }

    /**
     * Progress callback handed to UploadProgressListener for POST requests; on the GET path it is
     * not passed anywhere.
     */
    public interface HttpProgressListener {

        /**
         * 函数说明: 下载进度
         *
         * @param current 已读内容
         * @param total   总内容
         **/
        void onReadProgress(int current, int total);

        /**
         * 函数说明: 上传进度
         *
         * @param current 已传内容
         * @param total   总内容
         **/
        void onWriteProgress(int current, int total);
    }

    /**
     * One file part: name is the form field, file is a local path opened as a File, and fileName,
     * when non-empty, is the name sent to the server.
     */
    public static class PostFile {
        public String name;
        public String file;
        public String fileName;

        public PostFile() {
        }

        public PostFile(String name, String file) {
            this.file = file;
            this.name = name;
        }

        public PostFile(String name, String file, String fileName) {
            this.file = file;
            this.name = name;
            this.fileName = fileName;
        }
    }
}
