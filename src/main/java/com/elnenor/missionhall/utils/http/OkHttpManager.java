package com.elnenor.missionhall.utils.http;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The mission hall's HTTP client: JSON posts and GETs with query parameters. Replies are parsed on
 * OkHttp's thread and handed to the callback on the main thread; a failed request, a status other
 * than 2xx or a body that does not parse goes to onError.
 */
public class OkHttpManager {

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static volatile OkHttpManager instance;

    private final OkHttpClient client;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private OkHttpManager() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    public static OkHttpManager getInstance() {
        if (instance == null) {
            synchronized (OkHttpManager.class) {
                if (instance == null) {
                    instance = new OkHttpManager();
                }
            }
        }
        return instance;
    }

    public void postAsyncJson(String url, String json, final OkHttpUICallback.ResultCallback callback) throws IOException {
        enqueue(postRequest(url, json), callback.mType, callback, null);
    }

    public void otherPostAsyncJson(String url, String json, final OtherOkHttpUICallback.ResultCallback callback) throws IOException {
        enqueue(postRequest(url, json), callback.mType, null, callback);
    }

    /** Blocks until the reply arrives; the caller reads and closes the body. */
    public Response postSyncJson(String url, String json) throws IOException {
        return client.newCall(postRequest(url, json)).execute();
    }

    public void getAsync(String url, Map<String, String> params, final OkHttpUICallback.ResultCallback callback) throws IOException {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            throw new IOException("bad url: " + url);
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        enqueue(new Request.Builder().url(builder.build()).get().build(), callback.mType, callback, null);
    }

    private static Request postRequest(String url, String json) throws IOException {
        if (HttpUrl.parse(url) == null) {
            throw new IOException("bad url: " + url);
        }
        return new Request.Builder().url(url).post(RequestBody.create(JSON_TYPE, json == null ? "" : json)).build();
    }

    @SuppressWarnings("unchecked")
    private void enqueue(Request request, final Type type, final OkHttpUICallback.ResultCallback callback,
                         final OtherOkHttpUICallback.ResultCallback otherCallback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onError(call, e);
                        if (otherCallback != null) otherCallback.onError(call, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                final String body;
                final Object result;
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    body = response.body().string();
                    result = type == String.class ? body : JSON.parseObject(body, type);
                } catch (final Exception e) {
                    onFailure(call, e instanceof IOException ? (IOException) e : new IOException(e));
                    return;
                } finally {
                    response.close();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onSuccess(result);
                        if (otherCallback != null) otherCallback.onSuccess(result, body);
                    }
                });
            }
        });
    }
}
