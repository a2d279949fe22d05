/*
 * Keeps the logged-in user's details and app-wide mode flags in static fields shared by the whole
 * process, and asks the account server whether a user has bound a phone. isBindPhone signs the
 * user id with a fresh timestamp, builds a GET URL on a host chosen by isDebugModel, and hands the
 * result to an IsBindPhone callback on OkHttp's background thread.
 */
package com.elnenor.beautymall.constant;

import com.elnenor.beautymall.http.RetrofitManager;
import com.elnenor.beautymall.utils.LogUtils2;
import com.elnenor.beautymall.utils.SignUtils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 此类主要包含了用户信息和一些系统静态常量
 */
public class BeautyUser {
    public static String userId;        //用户id
    public static String telNumber;     //手机号
    public static String appSourceCode;     //应用来源标识
    public static String appSourceVersion;  //应用版本号
    public static boolean isDebugModel;    //是否处于调试模式
    public static boolean isDevelopModel; //是否处于开发测试模式
    public static boolean isShowHomePageHint = true; //是否显示首页提示
    public static boolean isShowIntegraiton = true;   //显示积分提醒
    /**
     * The same timestamp string goes into the signed map and into the query, so the sign matches
     * the values sent; callBack is called on both outcomes and must not be null.
     */
    public static void isBindPhone(String user_id, final IsBindPhone callBack) {
        String timeStamp = String.valueOf(System.currentTimeMillis());

        HashMap<String, String> paramsMaps = new HashMap<String, String>();
        paramsMaps.put("userId", user_id);
        paramsMaps.put("timestamp", timeStamp);
        String sign = SignUtils.sign(paramsMaps);

        OkHttpClient okHttpClient = RetrofitManager.getInstance(RetrofitManager.Status.PASSWORDSET).getHttpClient();
        String isDebugUrl = BeautyUser.isDebugModel ? "https://203.0.113.10:443/" : "https://account.mall.example/";
        String url = isDebugUrl + KeyConstant.ISBIND_PHONE + "?userId=" + user_id
                + "&sign=" + sign
                + "&timestamp=" + timeStamp;
        Request request = new Request.Builder().get().url(url).build();
        Call call = okHttpClient.newCall(request);
        // enqueue returns at once, and both callbacks run on an OkHttp worker thread, whose name
        // the log below prints, so UI work inside callBack needs its own switch to the main
        // thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                callBack.onError(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                LogUtils2.log("onResponse----", "onResponse----: " + Thread.currentThread().getName());
                // The response is passed on unread and unclosed, so the callback owns its body.
                callBack.success(call, response);
            }
        });
    }

    public interface IsBindPhone {
        void onError(Call call, IOException e);

        void success(Call call, Response response) throws IOException;
    }
}
