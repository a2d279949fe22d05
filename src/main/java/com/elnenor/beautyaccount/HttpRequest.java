/*
 * Sends JSON or multipart POST requests through one shared OkHttp client and hands the results to
 * a CallbackListener. Both request methods enqueue their call. OkHttp's worker thread reads the
 * body and passes it to handleFailure or handleResponse, which post the listener call through
 * mHandler. handleResponse unwraps the server envelope: code 200 yields the "data" object, and any
 * other code goes to failure with the server message. URLs and the version number come from
 * LoginConstant's static fields, so LoginConfig should be built before the first request.
 */
package com.elnenor.beautyaccount;

import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpRequest {

    /**
     * Reported for transport errors, empty bodies and JSON that cannot be handled, as opposed to a
     * code passed through from the server.
     */
    public static final int errorCodeFail = -2;

    /**
     * 请求类型
     */
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType MEDIA_TYPE_IMG = MediaType.parse("image/*");

    /**
     * Handler() with no argument binds to the Looper of the thread running the constructor. The
     * holder creates the instance on the first getInstance call, so that thread decides where
     * every listener callback runs, and it must have a Looper (the main thread, for example).
     */
    private final Handler mHandler;

    private OkHttpClient mOkHttpClient;

    private static class InstanceHolder {
        private static final HttpRequest instance = new HttpRequest();
    }

    private HttpRequest() {
        mHandler = new Handler();
        // LoginConstant.isDebug is read only once, here, so a singleton created before LoginConfig
        // sets the flag keeps logging at NONE for its whole life.
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                // 请求体中含密码、token等敏感信息，仅在调试模式下输出
                .addInterceptor(new HttpLoggingInterceptor().setLevel(LoginConstant.isDebug
                        ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE))
                .build();
    }

    public static HttpRequest getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Post方式请求网络数据
     *
     * @param url      请求的url
     * @param json     请求参数json格式
     * @param listener 网络回调接口
     * @param tag      在回调结果中携带的自定义参数
     */
    public void postRequest(final String url, String json, final CallbackListener listener, final String tag) {
        // The url given here is also passed to handleResponse as the action key, where it is
        // compared with the login-action and user-info URLs.
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handleFailure(listener, e.toString(), tag);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body on OkHttp's background thread before the switch to
                // mHandler, so the listener never touches the Response.
                final String responseBody = response.body().string();
                handleResponse(responseBody, listener, tag, url);
            }
        });
    }

    /**
     * 上传文件
     *
     * @param url      请求的url
     * @param body     请求参数
     * @param listener 网络回调接口
     * @param tag      在回调结果中携带的自定义参数
     */
    public void uploadPic(String url, MultipartBody body, final CallbackListener listener, final String tag) {
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handleFailure(listener, e.toString(), tag);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseBody = response.body().string();
                handleResponse(responseBody, listener, tag, null);
            }
        });
    }

    /**
     * 统一处理返回错误问题
     *
     * @param listener     网络请求回调结果接口
     * @param errorMessage 错误信息
     * @param extraData    自定义参数
     */
    private void handleFailure(final CallbackListener listener, final String errorMessage, final String extraData) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.failure(errorCodeFail, errorMessage, extraData);
            }
        });
    }

    /**
     * 统一处理手机号码加密问题
     *
     * @param dataJsonObject {@link JSONObject}
     */
    private JSONObject handlePhone(JSONObject dataJsonObject) {
        // Only a non-empty "mobile" value is replaced by the result of PhoneEncryptor.encrypt. The
        // same object is changed in place and returned.
        if (dataJsonObject != null && dataJsonObject.containsKey("mobile") && !TextUtils.isEmpty(dataJsonObject.getString("mobile"))) {
            dataJsonObject.put("mobile", PhoneEncryptor.encrypt(dataJsonObject.getString("mobile"), "PHONE_KEY_PLACEHOLDER"));
        }
        return dataJsonObject;
    }

    /**
     * @param responseBody 网络请求回调结果
     * @param listener     网络请求回调接口
     * @param extraData    自定义参数
     * @param action       对应请求操作
     */
    private void handleResponse(final String responseBody, final CallbackListener listener,
                                final String extraData, final String action) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(responseBody)) {
                    listener.failure(errorCodeFail, "网络异常", extraData);
                    return;
                }
                try {
                    JSONObject jsonObject = JSON.parseObject(responseBody);
                    Integer code = jsonObject.getInteger("code");
                    // When both keys are present, "msg" wins over "error". With neither, failures
                    // carry an empty message.
                    String msg = "";
                    if (jsonObject.containsKey("msg")) {
                        msg = jsonObject.getString("msg");
                    } else if (jsonObject.containsKey("error")) {
                        msg = jsonObject.getString("error");
                    }
                    // If "code" is missing, getInteger returns null and the unboxing here throws;
                    // the catch below turns that into an errorCodeFail failure.
                    if (code == 200) {
                        // For the login-action URL the listener gets the whole envelope, including
                        // code and msg, not just "data".
                        if (TextUtils.equals(action, LoginConstant.USER_LOGIN_ACTION)) {
                            listener.success(jsonObject, extraData);
                            return;
                        }
                        JSONObject dataJsonObject = jsonObject.getJSONObject(LoginConstant.BASE_DATA);
                        // A 200 reply without a "data" object still counts as success, and the
                        // listener receives an empty JSONObject rather than null.
                        if (dataJsonObject == null) {
                            listener.success(new JSONObject(), extraData);
                        } else if (TextUtils.equals(action, LoginConstant.GET_USER_INFO_URL) &&
                                LoginConstant.INT_VERSION > LoginConstant.PHONE_ENCRYPTION_VERSION) {
                            // Example: with INT_VERSION 104 and action equal to GET_USER_INFO_URL,
                            // "mobile" is encrypted before delivery; at 103 or below it passes
                            // through unchanged.
                            dataJsonObject = handlePhone(dataJsonObject);
                            listener.success(dataJsonObject, extraData);
                        } else {
                            listener.success(dataJsonObject, extraData);
                        }
                    } else {
                        listener.failure(code, msg, extraData);
                    }
                } catch (Exception e) {
                    // Exceptions from parsing, and also any thrown by listener.success itself, end
                    // up here and are reported through failure with errorCodeFail.
                    listener.failure(errorCodeFail, e.toString(), extraData);
                    e.printStackTrace();
                }
            }
        });
    }


}
