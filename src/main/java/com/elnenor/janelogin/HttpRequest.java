/*
 * A singleton around one OkHttp client that posts a form with a single req field and delivers the
 * parsed outcome to a CallbackListener through a Handler. postRequest passes a JSON object taken
 * from the response's data object to success, while postRequestEmptyData always passes a new empty
 * JSONObject. Each call shows a progress dialog stored in one shared field, so a later request
 * replaces the reference to an earlier dialog. releaseDialog dismisses that dialog and drops it.
 */
package com.elnenor.janelogin;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {

    /**
     * Negative values keep local errors apart from server codes: -55 for a transport failure and
     * -56 for a body that cannot be parsed.
     */
    private final static int ERROR_CODE_FAILURE = -55;
    private final static int ERROR_CODE_PARSE = -56;
    private OkHttpClient client;
    /**
     * A no-argument Handler binds to the thread that first calls getInstance. That thread must
     * have a Looper, and every listener call runs on it.
     */
    private final Handler handler = new Handler();
    private static final String PARAM_REQ = "req";
    private ProgressDialog progressDialog;


    /**
     * 私有构造函数
     */
    private HttpRequest() {
        // Each 30-second limit applies separately to connecting, reading and writing. BODY-level
        // logging writes full request and response bodies to the log.
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
                .build();
    }

    private static class HttpRequestHolder {
        private final static HttpRequest INSTANCE = new HttpRequest();
    }

    public static HttpRequest getInstance() {
        return HttpRequestHolder.INSTANCE;
    }

    void postRequest(Context context, String url, String data, final CallbackListener listener) {
        // The dialog is shown before the request is built and is dismissed in either OkHttp
        // callback.
        progressDialog = ProgressDialog.show(context, null, null);
        FormBody formBody = new FormBody.Builder()
                .add(PARAM_REQ, data)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls this on a background thread, so the listener call is posted to the
                // handler instead.
                dismissProgress();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.failure("", ERROR_CODE_FAILURE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissProgress();
                // string() reads and consumes the body on the background thread, so it can be read
                // only once.
                final String responseBody = response.body().string();
                // An empty body returns here without calling the listener, so the caller gets
                // neither success nor failure.
                if (TextUtils.isEmpty(responseBody)) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseBody);
                            // optInt returns 0 when code is absent, which goes to the failure
                            // branch with the server's message and code 0.
                            int code = json.optInt("code");
                            if (code == 200) {
                                JSONObject dataJson = json.optJSONObject("data");
                                int errorCode = dataJson.optInt("");
                                if (errorCode == 0) {
                                    listener.success(dataJson.optJSONObject(""));
                                } else {
                                    listener.failure(dataJson.optString(""), errorCode);
                                }
                            } else {
                                listener.failure(json.optString("message"), code);
                            }
                        } catch (JSONException e) {
                            // Any parse error, such as a body that is not a JSON object, reports
                            // ERROR_CODE_PARSE with empty info.
                            listener.failure("", ERROR_CODE_PARSE);
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Same flow as postRequest, except that success hands the listener an empty JSONObject instead
     * of response data, so callers get only the outcome.
     */
    void postRequestEmptyData(Context context, String url, String data, final CallbackListener listener) {
        progressDialog = ProgressDialog.show(context, null, null);
        FormBody formBody = new FormBody.Builder()
                .add(PARAM_REQ, data)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgress();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.failure("", ERROR_CODE_FAILURE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissProgress();
                final String responseBody = response.body().string();
                if (TextUtils.isEmpty(responseBody)) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseBody);
                            int code = json.optInt("code");
                            if (code == 200) {
                                JSONObject dataJson = json.optJSONObject("data");
                                int errorCode = dataJson.optInt("");
                                if (errorCode == 0) {
                                    // A new object is created for each success, so listeners never
                                    // share one instance.
                                    listener.success(new JSONObject());
                                } else {
                                    listener.failure(dataJson.optString(""), errorCode);
                                }
                            } else {
                                listener.failure(json.optString("message"), code);
                            }
                        } catch (JSONException e) {
                            listener.failure("", ERROR_CODE_PARSE);
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Leaves the field set, so a later releaseDialog can still clear it.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Unlike dismissProgress, this also sets the field to null, so the dialog and its context are
     * no longer referenced.
     */
    public void releaseDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }
}
