/*
 * Builds POST calls on a private OkHttp client and returns them unstarted. The caller then chooses
 * between execute() on a background thread and enqueue(), and reads the Response itself. Unlike
 * HttpRequest, it has no Handler and does no parsing of the envelope.
 */
package com.elnenor.beautyaccount;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpRequestSync {

    private final static MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance. The
     * inner null check stops two threads that both passed the outer check from each creating one.
     */
    private volatile static HttpRequestSync INSTANCE;
    private OkHttpClient mOkHttpClient;

    public static HttpRequestSync getInstance() {
        if (INSTANCE == null) {
            synchronized (HttpRequestSync.class) {
                if (INSTANCE == null) {
                    INSTANCE = new HttpRequestSync();
                }
            }
        }
        return INSTANCE;
    }

    private HttpRequestSync() {
        // As in HttpRequest, the logging level is fixed from LoginConstant.isDebug at the moment
        // the singleton is first created.
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                // 请求体中含密码、token等敏感信息，仅在调试模式下输出
                .addInterceptor(new HttpLoggingInterceptor().setLevel(LoginConstant.isDebug
                        ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE))
                .build();
    }

    /**
     * Post方式请求网络数据
     *
     * @param url  请求的url
     * @param json 请求参数json格式
     */
    public Call postRequest(final String url, String json) {
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // OkHttp allows a returned Call to run only once; callers need a new Call for each
        // attempt.
        return mOkHttpClient.newCall(request);
    }

    /**
     * 上传文件
     *
     * @param url  请求的url
     * @param body 请求参数
     */
    public Call uploadPic(String url, MultipartBody body) {
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        return mOkHttpClient.newCall(request);
    }
}
