/*
 * Checks a coupon code for a user. It signs the request fields with SignUtils.sign and posts them
 * as a JSON body through the INTEGRATION RetrofitManager instance. The Retrofit result goes
 * straight to the caller's CouponCallback.
 */
package com.elnenor.beautymall.utils.order;

import com.elnenor.beautymall.bean.coupon.CodeCoupon;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.http.RetrofitManager;
import com.elnenor.beautymall.utils.SignUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class CouponApi {


    public interface CouponCallback<T> {
        void onSuccess(Call<T> call, Response<T> response);

        void onError(Call<T> call, Throwable t);
    }

    /**
     * 优惠券校验
     *
     * @param couponCode 优惠券码
     * @param userId     用户id
     * @param callback   回调
     */
    public void checkCoupon(String couponCode, long userId, final CouponCallback<CodeCoupon> callback) {
        //时间戳
        long millis = System.currentTimeMillis();

        // The map holds the same four fields as the JSON body, as strings, so the signed fields
        // match the sent ones. The sign field itself stays out of the map.
        HashMap<String, String> map = new HashMap<>();
        map.put("couponCode", couponCode);
        map.put("userId", String.valueOf(userId));
        // One millis value feeds both the map and the body, so the signed and sent timestamps are
        // identical.
        map.put("timestamp", String.valueOf(millis));
        map.put("appChannel", BeautyUser.appSourceCode);

        String sign = SignUtils.sign(map);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("couponCode", couponCode);
            // userId is sent as a JSON number, while its signed form is its decimal string.
            jsonObject.put("userId", userId);
            jsonObject.put("timestamp", String.valueOf(millis));
            jsonObject.put("appChannel", BeautyUser.appSourceCode);
            jsonObject.put("sign", sign);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both outcomes are forwarded to callback without change.
        RetrofitManager.getInstance(RetrofitManager.Status.INTEGRATION).requestCodeCoupon(jsonObject.toString(), new RetrofitManager.ResultCallback<CodeCoupon>() {
            @Override
            public void onSuccess(Call<CodeCoupon> call, Response<CodeCoupon> response) {
                callback.onSuccess(call, response);
            }

            @Override
            public void onError(Call<CodeCoupon> call, Throwable t) {
                callback.onError(call, t);
            }
        });

    }

}
