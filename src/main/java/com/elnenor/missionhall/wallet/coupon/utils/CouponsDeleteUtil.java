package com.elnenor.missionhall.wallet.coupon.utils;

import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.wallet.coupon.javabean.response.JBCouponsDelete;

import java.io.IOException;

import okhttp3.Call;

/**
 * Removes coupons on the coupon server. The reply goes to the listener's method for the kind of
 * coupons removed; a failed request hands it null and the reason.
 */
public class CouponsDeleteUtil {

    public enum CouponType {
        unused, used, expired
    }

    public interface CouponDeletedListener {
        void onUnusedDeleted(JBCouponsDelete data, String message);

        void onUsedDeleted(JBCouponsDelete data, String message);

        void onExpiredDeleted(JBCouponsDelete data, String message);
    }

    private static CouponsDeleteUtil instance;

    public static synchronized CouponsDeleteUtil getInstance() {
        if (instance == null) {
            instance = new CouponsDeleteUtil();
        }
        return instance;
    }

    /** json is the signed JBCouponsDeleteJson body. */
    public void delete(final CouponType type, String json, final CouponDeletedListener listener) {
        try {
            OkHttpManager.getInstance().postAsyncJson(HttpConstant.WALLET_COUPON_LIST_DELETE, json, new OkHttpUICallback.ResultCallback<JBCouponsDelete>() {
                @Override
                public void onSuccess(JBCouponsDelete result) {
                    deliver(type, result, null, listener);
                }

                @Override
                public void onError(Call call, IOException e) {
                    deliver(type, null, String.valueOf(e.getMessage()), listener);
                }
            });
        } catch (IOException e) {
            deliver(type, null, String.valueOf(e.getMessage()), listener);
        }
    }

    private static void deliver(CouponType type, JBCouponsDelete data, String message, CouponDeletedListener listener) {
        if (listener == null) return;
        if (type == CouponType.used) {
            listener.onUsedDeleted(data, message);
        } else if (type == CouponType.expired) {
            listener.onExpiredDeleted(data, message);
        } else {
            listener.onUnusedDeleted(data, message);
        }
    }
}
