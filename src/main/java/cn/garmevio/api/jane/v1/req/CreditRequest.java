/*
 * Sends credit income and credit consume requests. creditIncome and creditConsume build a JSON
 * body with user_id, access_token and action_id. When product codes are given, they add a
 * unique_code made by concatenating the codes and hashing the result with MD5. Both then POST the
 * body and parse the reply into CreditIncomeInfo or CreditConsumerInfo. creditIncomeByCodes turns
 * product codes into a comma-joined action id instead. The Async forms run the direct call on a
 * new thread with settings from APIConfig; unlike CommonRequest's async calls, they return no task
 * and cannot be stopped.
 */
package cn.garmevio.api.jane.v1.req;

import android.os.Handler;
import android.text.TextUtils;

import cn.garmevio.api.jane.v1.APIConfig;
import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.apiManage.credit.entity.CreditConsumerInfo;
import cn.garmevio.apiManage.credit.entity.CreditIncomeInfo;
import cn.garmevio.api.jane.v1.util.ServerJsonUtil;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.tianutils.CommonUtils;

import org.json.JSONObject;

public class CreditRequest {

    /**
     * 积分增加
     *
     * @param urlString   接口路径
     * @param versionName 版本号
     * @param appId       申请的appId
     * @param userId      用户ID
     * @param accessToken 用户访问口令
     * @param actionId    规则ID
     * @return 积分增加结果
     */
    public static CreditIncomeInfo creditIncome(final String urlString,
                                                final String versionName,
                                                final String appId,
                                                final String userId,
                                                final String accessToken,
                                                final String actionId,
                                                final String... productCodes) {
        CreditIncomeInfo result = null;
        // A null or empty actionId returns null without any request being sent.
        if (!TextUtils.isEmpty(actionId)) {
            JSONObject rootObj = new JSONObject();
            try {
                rootObj.put("user_id", userId);
                rootObj.put("access_token", accessToken);
                // Spaces are stripped only from the id sent; parseCreditIncomeInfo still receives the original
                // actionId.
                rootObj.put("action_id", actionId.replace(" ", ""));
                // Codes are joined with no separator before hashing: "A1","B2" gives "A1B2", and
                // its MD5 digest is sent. So "A1","B2" and "A","1B2" produce the same unique_code,
                // and a null code is appended as the text "null". If the joined text is empty,
                // unique_code is omitted.
                String unique_codes = "";
                if(productCodes.length>0){
                    for (String s : productCodes) {
                        unique_codes += s;
                    }
                    if(!TextUtils.isEmpty(unique_codes)){
                        unique_codes  = CommonUtils.digest("MD5",unique_codes);
                        rootObj.put("unique_code", unique_codes);
                    }
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
            final String json = ServerJsonUtil.requestPost(urlString, versionName, appId, rootObj);
            result = CreditIncomeInfo.parseCreditIncomeInfo(json, actionId);
        }
        return result;
    }

    /**
     * Builds actionId by joining the codes with commas, so {"A1","B2"} gives "A1,B2". It then
     * calls creditIncome with no product codes, so no unique_code is sent. With no codes, actionId
     * is empty and the result is null with no request.
     */
    public static CreditIncomeInfo creditIncomeByCodes(final String urlString,
                                                       final String versionName,
                                                       final String appId,
                                                       final String userId,
                                                       final String accessToken,
                                                       final String... productCodes) {
        String actionId = "";
        for (int i = 0; i < productCodes.length; i++) {
            if (i != 0) {
                actionId += ",";
            }
            actionId += productCodes[i];
        }
        return creditIncome(urlString, versionName, appId, userId, accessToken, actionId);
    }

    /**
     * Starts a thread only when callback is non-null. Once started, the work cannot be cancelled,
     * and the callback always runs, possibly with null, on the handler's thread if one is given
     * and on the worker thread otherwise.
     */
    public static void creditIncomeAsync(final Handler handler,
                                         final RequestCallback<CreditIncomeInfo> callback,
                                         final String userId, final String accessToken, final String actionId, final String... productCodes) {
        if (callback != null) {
            final APIConfig apiConfig = APIConfig.getInstance();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final CreditIncomeInfo info = creditIncome(apiConfig.getCreditIncomeUrl(), apiConfig.getVersion(), apiConfig.getAppKey(), userId, accessToken, actionId, productCodes);
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(info);
                            }
                        });
                    } else {
                        callback.callback(info);
                    }
                }
            }).start();
        }
    }

    /**
     * 积分消耗
     *
     * @param urlString   接口路径
     * @param versionName 版本号
     * @param appId       申请的appId
     * @param userId      用户ID
     * @param accessToken 用户访问口令
     * @param actionId    规则ID
     * @param productCodes 数字产品码
     * @return 积分消耗结果
     */
    public static CreditConsumerInfo creditConsume(final String urlString,
                                                   final String versionName,
                                                   final String appId,
                                                   final String userId,
                                                   final String accessToken,
                                                   final int actionId, final String... productCodes) {
        // Unlike creditIncome there is no check on actionId, so the request is always sent; the
        // int is stored as a JSON number.
        JSONObject rootObj = new JSONObject();
        try {
            rootObj.put("user_id", userId);
            rootObj.put("access_token", accessToken);
            rootObj.put("action_id", actionId);
            String unique_codes = "";
            if (productCodes.length > 0) {
                for (String s : productCodes) {
                    unique_codes += s;
                }
                // The joined code is logged before hashing (or the word "empty" if the join
                // produced nothing), and the digest is logged after. The joining rule is the same
                // as in creditIncome.
                PLog.log("creditIncome: the unique_code before MD5 -> "+(unique_codes.isEmpty()?"empty":unique_codes));
                if(!unique_codes.isEmpty()){
                    unique_codes  = CommonUtils.digest("MD5",unique_codes);
                    PLog.log("creditIncome: the unique_code after MD5 -> "+unique_codes);
                    rootObj.put("unique_code", unique_codes);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        final String json = ServerJsonUtil.requestPost(urlString, versionName, appId, rootObj);
        // The reply is parsed without the action id, unlike the income reply.
        return CreditConsumerInfo.parseCreditConsumerInfo(json);
    }

    /**
     * Uses the same threading and callback rules as creditIncomeAsync, but with the consume URL
     * from APIConfig.
     */
    public static void creditConsumeAsync(final Handler handler,
                                          final RequestCallback<CreditConsumerInfo> callback,
                                          final String userId,
                                          final String accessToken,
                                          final int actionId, final String... productCodes) {
        if (callback != null) {
            final APIConfig apiConfig = APIConfig.getInstance();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final CreditConsumerInfo info = creditConsume(apiConfig.getCreditConsumerUrl(), apiConfig.getVersion(), apiConfig.getAppKey(), userId, accessToken, actionId, productCodes);
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(info);
                            }
                        });
                    } else {
                        callback.callback(info);
                    }
                }
            }).start();
        }
    }
}
