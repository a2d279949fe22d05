/*
 * Sends signed requests for beauty notes on goods and order packages, for creating an order note,
 * and for OSS info, and passes each result unchanged to the caller's NoteCallback. Each method
 * first fills a string map with the request fields and signs it with SignUtils.sign. It then
 * builds the body with the same values plus the sign, so the signed map and the body must list the
 * same fields. All requests go through the TOPIC instance of RetrofitManager. The single instance
 * is created lazily by getInstance.
 */
package com.elnenor.beautymall.utils.order;

import android.support.annotation.Nullable;
import android.util.Log;

import com.elnenor.beautymall.bean.OssInfo;
import com.elnenor.beautymall.bean.goods.GoodsBeautyNote;
import com.elnenor.beautymall.bean.myorder.CreateNote;
import com.elnenor.beautymall.bean.myorder.OrderBeautyNote;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.http.RetrofitManager;
import com.elnenor.beautymall.utils.SignUtils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class NoteApiClient {
    public static final String TAG = NoteApiClient.class.getSimpleName();
    private static NoteApiClient instance;

    private NoteApiClient() {
    }

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both passed the first check from each creating an instance.
     */
    public static NoteApiClient getInstance() {
        if (instance == null) {
            synchronized (NoteApiClient.class) {
                if (instance == null) {
                    instance = new NoteApiClient();
                }
            }
        }
        return instance;
    }

    private Gson gson = new Gson();

    /**
     * userId is optional. When it is null it is left out of both the signed map and the body, so
     * the sign covers only the fields that are sent. For example, goodsId 5, size 10 and userId
     * null send {"goodsId":5,"size":10,"sign":...}.
     */
    public void requestGoodsBeautyNotes(long goodsId, int size, @Nullable Long userId, final NoteCallback<GoodsBeautyNote> callback) {
        HashMap<String, String> signParams = new HashMap<>();
        long timestamp = System.currentTimeMillis();
        signParams.put("goodsId", String.valueOf(goodsId));
        if (userId != null) {
            signParams.put("userId", String.valueOf(userId));
        }
        signParams.put("size", String.valueOf(size));
        // The sign is computed before the body is built, so the sign field is never part of its
        // own input.
        String sign = SignUtils.sign(signParams);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("goodsId", goodsId);
            if (userId != null) {
                jsonObject.put("userId", userId);
            }
            jsonObject.put("size", size);
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            // On a JSONException the stack trace is printed and the request is still sent with
            // whatever fields were added before the failure.
            e.printStackTrace();
        }
        // The body goes out as JSON text, and both callback paths are forwarded to the caller
        // without any status or body checks.
        RetrofitManager.getInstance(RetrofitManager.Status.TOPIC).requestGoodsBeautyNote(jsonObject.toString(), new RetrofitManager.ResultCallback<GoodsBeautyNote>() {
            @Override
            public void onSuccess(Call<GoodsBeautyNote> call, Response<GoodsBeautyNote> response) {
                callback.onSuccess(call, response);
            }

            @Override
            public void onError(Call<GoodsBeautyNote> call, Throwable t) {
                callback.onError(call, t);
            }
        });
    }

    /**
     * Same as requestGoodsBeautyNotes, but adds page to both the signed map and the body and calls
     * requestGoodsBeautyNoteAlt.
     */
    public void requestGoodsBeautyNotesPaged(long goodsId, int size, int page, @Nullable Long userId, final NoteCallback<GoodsBeautyNote> callback) {
        HashMap<String, String> signParams = new HashMap<>();
        long timestamp = System.currentTimeMillis();
        signParams.put("goodsId", String.valueOf(goodsId));
        signParams.put("size", String.valueOf(size));
        signParams.put("page", String.valueOf(page));
        if (userId != null) {
            signParams.put("userId", String.valueOf(userId));
        }

        String sign = SignUtils.sign(signParams);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("goodsId", goodsId);
            jsonObject.put("size", size);
            jsonObject.put("page", page);
            if (userId != null) {
                jsonObject.put("userId", userId);
            }
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RetrofitManager.getInstance(RetrofitManager.Status.TOPIC).requestGoodsBeautyNoteAlt(jsonObject.toString(), new RetrofitManager.ResultCallback<GoodsBeautyNote>() {
            @Override
            public void onSuccess(Call<GoodsBeautyNote> call, Response<GoodsBeautyNote> response) {
                callback.onSuccess(call, response);
            }

            @Override
            public void onError(Call<GoodsBeautyNote> call, Throwable t) {
                callback.onError(call, t);
            }
        });
    }


    /**
     * Unlike the goods-note requests, this one includes the timestamp in the signature. It sends a
     * HashMap<String, Object> instead of JSON text, so packageId and timestamp keep their numeric
     * types.
     */
    public void requestOrderBeautyNote(long packageId, final NoteCallback<OrderBeautyNote> callback) {
        HashMap<String, String> signParams = new HashMap<>();
        long timestamp = System.currentTimeMillis();
        signParams.put("timestamp", String.valueOf(timestamp));
        signParams.put("packageId", String.valueOf(packageId));
        String sign = SignUtils.sign(signParams);
        HashMap<String, Object> params = new HashMap<>();
        params.put("packageId", packageId);
        params.put("timestamp", timestamp);
        params.put("sign", sign);
        RetrofitManager.getInstance(RetrofitManager.Status.TOPIC).requestOrderBeautyNote(params, new RetrofitManager.ResultCallback<OrderBeautyNote>() {
            @Override
            public void onSuccess(Call<OrderBeautyNote> call, Response<OrderBeautyNote> response) {
                callback.onSuccess(call, response);
            }

            @Override
            public void onError(Call<OrderBeautyNote> call, Throwable t) {
                callback.onError(call, t);
            }
        });
    }

    /**
     * imgs is optional. When it is null, the imgs field is left out of both the signed map and the
     * body.
     */
    public void createOrderNote(long userId, long orderId, long packageId, long packageItemId, long goodsId, long skuId, String text, @Nullable String[] imgs, final NoteCallback<CreateNote> callback) {
        StringBuilder sBuilder = new StringBuilder();
        if (imgs != null) {
            for (int i = 0; i < imgs.length; i++) {
                // The first element opens the bracket. If it is also the only element, the bracket
                // is closed in the same step: {"a"} gives ["a"].
                if (i == 0) {
                    if (imgs.length == 1) {
                        sBuilder.append("[\"").append(imgs[i]).append("\"]");
                    } else {
                        sBuilder.append("[\"").append(imgs[i]).append("\",");
                    }
                } else if (i == imgs.length - 1) {
                    sBuilder.append("\"").append(imgs[i]).append("\"]");
                } else {
                    sBuilder.append("\"").append(imgs[i]).append("\",");
                }
            }
        }

        HashMap<String, String> signParams = new HashMap<>();
        signParams.put("userId", String.valueOf(userId));
        signParams.put("orderId", String.valueOf(orderId));
        signParams.put("packageId", String.valueOf(packageId));
        signParams.put("packageItemId", String.valueOf(packageItemId));
        signParams.put("goodsId", String.valueOf(goodsId));
        signParams.put("skuId", String.valueOf(skuId));
        signParams.put("text", text);
        if (imgs != null) {
            signParams.put("imgs", sBuilder.toString());
        }
        // appChannel comes from BeautyUser.appSourceCode and is used in both the signature and the
        // body.
        signParams.put("appChannel", BeautyUser.appSourceCode);
        long timestamp = System.currentTimeMillis();
        signParams.put("timestamp", String.valueOf(timestamp));
        String sign = SignUtils.sign(signParams);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appChannel", BeautyUser.appSourceCode);
            jsonObject.put("goodsId", goodsId);
            jsonObject.put("packageId", packageId);
            jsonObject.put("packageItemId", packageItemId);
            jsonObject.put("skuId", skuId);
            if (imgs != null) {
                // imgs is sent as a string holding the array text, not as a JSONArray, so it
                // matches the signed value character for character.
                jsonObject.put("imgs", sBuilder.toString());
            }
            jsonObject.put("orderId", orderId);
            jsonObject.put("sign", sign);
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("text", text);
            jsonObject.put("userId", userId);
            // Logs the whole request body, sign included, at info level.
            Log.i("今晚打老虎", "createOrderNote:  jsonObject" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RetrofitManager.getInstance(RetrofitManager.Status.TOPIC).requestCreateNote(jsonObject.toString(), new RetrofitManager.ResultCallback<CreateNote>() {
            @Override
            public void onSuccess(Call<CreateNote> call, Response<CreateNote> response) {
                callback.onSuccess(call, response);
            }

            @Override
            public void onError(Call<CreateNote> call, Throwable t) {
                callback.onError(call, t);
            }
        });
    }

    /**
     * Signs only appChannel and timestamp, the two fields that are sent besides the sign.
     */
    public void requestOssInfo(final NoteCallback<OssInfo> callback) {
        HashMap<String, String> signParams = new HashMap<>();
        long timestamp = System.currentTimeMillis();
        signParams.put("appChannel", BeautyUser.appSourceCode);
        signParams.put("timestamp", String.valueOf(timestamp));
        String sign = SignUtils.sign(signParams);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appChannel", BeautyUser.appSourceCode);
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RetrofitManager.getInstance(RetrofitManager.Status.TOPIC).requestOssInfo(jsonObject.toString(), new RetrofitManager.ResultCallback<OssInfo>() {
            @Override
            public void onSuccess(Call<OssInfo> call, Response<OssInfo> response) {
                callback.onSuccess(call, response);
            }

            @Override
            public void onError(Call<OssInfo> call, Throwable t) {
                callback.onError(call, t);
            }
        });
    }

    /**
     * Callers receive the raw Retrofit Call and Response, so checking the HTTP status and the body
     * is their job.
     */
    public interface NoteCallback<T> {
        void onSuccess(Call<T> call, Response<T> response);

        void onError(Call<T> call, Throwable t);
    }

}
