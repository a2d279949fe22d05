/*
 * Lazily created singleton that wires a coupon-code field and a redeem button on a given activity.
 * It sends the typed code with the current user's id through CouponApi.checkCoupon, then turns the
 * reply into either a success message or a failure for one registered RedeemCallback. The expected
 * order is getInstance, bindViews, setCallback before a reply can arrive, then release when the
 * screen goes away. Release also drops the singleton, so the next getInstance returns a fresh,
 * unbound manager.
 */
package com.elnenor.beautymall.manager.coupon;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.bean.coupon.CodeCoupon;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.ui.activities.BeautyMallBaseActivity;
import com.elnenor.beautymall.utils.AppVersionUtil;
import com.elnenor.beautymall.utils.ClickUtils;
import com.elnenor.beautymall.utils.order.CouponApi;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 优惠券兑换管理器
 */
public class CouponRedeemManager {

    /**
     * Cleared by release, after which getInstance builds a new object.
     */
    private static CouponRedeemManager instance;

    private TextView redeemButton;
    private EditText codeInput;

    /**
     * Holds a single listener: setting a new one replaces the old, and null makes replies be
     * ignored.
     */
    private RedeemCallback callback;

    private CouponRedeemManager() {
    }

    /**
     * Returns the same object on every call until release nulls it.
     */
    public static CouponRedeemManager getInstance() {
        if (instance == null) {
            synchronized (CouponRedeemManager.class) {
                if (instance == null) {
                    instance = new CouponRedeemManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化视图
     */
    public void bindViews(BeautyMallBaseActivity activity) {
        redeemButton = activity.findViewById(R.id.txt_change_coupon);
        // Starts disabled so that an empty code can't be submitted; only the text watcher enables
        // it.
        redeemButton.setEnabled(false);
        codeInput = activity.findViewById(R.id.edt_coupon_change);
        // Must run after both views are found, because the listeners dereference them.
        bindListeners();
    }

    private void bindListeners() {
        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickUtils.hideKeyboard(v);
                String code = codeInput.getText().toString();
                //请求服务器
                redeemCoupon(code);
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enabled for any non-empty text, including spaces only; clearing the field
                // disables the button again.
                redeemButton.setEnabled(s.length() > 0);
            }
        });
    }

    private void redeemCoupon(String code) {
        // BeautyUser.userId must parse as a long. Otherwise Long.parseLong throws
        // NumberFormatException on the click thread and no request is sent. A reply that arrives
        // with no callback set, e.g. after release, is dropped.
        new CouponApi().checkCoupon(code, Long.parseLong(BeautyUser.userId), new CouponApi.CouponCallback<CodeCoupon>() {
            @Override
            public void onSuccess(Call<CodeCoupon> call, Response<CodeCoupon> response) {
                if (callback == null) {
                    return;
                }
                // Both the HTTP status and the code inside the body must be 200. Anything else,
                // including a 200 status with a different body code, is reported as a failure.
                if (response.code() == HttpURLConnection.HTTP_OK && response.body().getCode() == HttpURLConnection.HTTP_OK) {
                    String couponName = response.body().getData().getCouponVO().getCouponName();
                    int couponType = response.body().getData().getCouponVO().getCouponType();
                    double amountLimit = response.body().getData().getCouponVO().getAmountLimit();
                    String amount;
                    // Type 1 shows no threshold. Otherwise a limit of 99.5 exceeds its truncation
                    // 99, so it goes through formatMoney, while 100.0 equals 100 and shows as
                    // 满100可用 with no decimals.
                    if (couponType == 1) {
                        amount = "无门槛红包";
                    } else {
                        if (amountLimit > (int) amountLimit) {
                            amount = "满" + AppVersionUtil.formatMoney(amountLimit) + "可用";
                        } else {
                            amount = "满" + ((int) amountLimit) + "可用";
                        }
                    }
                    // The coupon name and the threshold text are joined by a newline into one
                    // message.
                    callback.onSuccess("恭喜你获得" + couponName + "\n" + amount);
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onError(Call<CodeCoupon> call, Throwable t) {
                if (callback == null) {
                    return;
                }
                // Network and conversion errors get the same failure as a rejected code, so the UI
                // cannot tell them apart.
                callback.onFailure();
            }
        });
    }

    public void setCallback(RedeemCallback callback) {
        this.callback = callback;
    }

    public interface RedeemCallback {
        void onSuccess(String message);

        void onFailure();
    }

    /**
     * A request still in flight keeps its reference to this old object, whose callback is now
     * null, so its reply never reaches a callback set later on a new instance.
     */
    public void release() {
        redeemButton = null;
        codeInput = null;
        instance = null;
        callback = null;
    }
}
