/*
 * Asks the wallet backend whether a user has a bound phone number and reports the answer through
 * JudgePhoneListener. judgeIsBindPhone builds a signed GET query from a timestamp and the user id
 * and sends it asynchronously. It passes any non-null reply to dealResult, which maps the response
 * code onto at most one isBindPhone callback. Everything is static, and the listener is the only
 * way a result gets back to the caller.
 */
package com.elnenor.missionhall.utils.hz_Iutil;

import android.text.TextUtils;

import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.Constant.KeyConstant;
import com.elnenor.missionhall.model.wallet.walletResultBean.PhoneResultBean;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

/**
 * 判断是否绑定手机号
 */
public class JudgePhoneNum {
    public static final String TAG = JudgePhoneNum.class.getSimpleName();


    public JudgePhoneNum() {
    }

    /**
     * 判断手机号是否绑定
     */
    public static void judgeIsBindPhone(String userId, final JudgePhoneListener judgePhoneListener) {
        // An empty user id returns before any request, so the listener is never called in that
        // case.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        String timeStamp = String.valueOf(System.currentTimeMillis());
        map.put(HttpConstant.TIMESTAMP, timeStamp);
        map.put(KeyConstant.POST_USERID, userId);
        // The sign travels as one more query parameter, next to the two fields it was computed
        // from.
        String sign = UrlEncryption.getUrl(map);
        map.put(KeyConstant.POST_SIGN, sign);
        try {
            OkHttpManager.getInstance().getAsync(HttpConstant.WALLET_IS_BIND_PHONE, map, new OkHttpUICallback.ResultCallback<PhoneResultBean>() {
                @Override
                public void onError(Call call, IOException e) {

                }

                @Override
                public void onSuccess(PhoneResultBean phoneResultBean) {
                    if (phoneResultBean != null) {
                        dealResult(phoneResultBean, judgePhoneListener);
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void dealResult(PhoneResultBean phoneResultBean, JudgePhoneListener judgePhoneListener) {
        if (phoneResultBean != null) {
            // Code 200 with data calls isBindPhone(true, phone). Code 50126 calls
            // isBindPhone(false, ""). Any other code, a 200 without data, or a null listener
            // produces no callback at all.
            switch (phoneResultBean.getCode()) {
                case 200:
                    if (phoneResultBean.getData() != null && judgePhoneListener != null) {
                        judgePhoneListener.isBindPhone(true, phoneResultBean.getData().getPhone());
                        Logger.i(TAG, "onSuccess: " + phoneResultBean.getData().getPhone());
                    }
                    break;
                // 未绑定手机号
                case 50126:
                    if (judgePhoneListener != null) {

                        judgePhoneListener.isBindPhone(false, "");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 对外暴露的监听
     */
    public interface JudgePhoneListener {
        void isBindPhone(boolean isbind, String phonenum);
    }



}
