/*
 * Wraps the credit endpoints. One method builds the URL of the duty list page, and two others post
 * to earn or spend credits for an action. Both posts build their parameters the same way: optional
 * unique codes are joined and hashed into one unique_code value. creditIncome wraps the caller's
 * listener so that it can unpack the reply's detail by actionId first.
 */
package cn.garmevio.api.jane.req;

import android.text.TextUtils;

import cn.garmevio.api.jane.ApiConfig;
import cn.garmevio.api.jane.ApiReq;
import cn.garmevio.api.jane.ReqParamHelper;
import cn.garmevio.api.jane.entity.CreditConsumerInfo;
import cn.garmevio.api.jane.entity.CreditInfo;
import cn.garmevio.api.jane.entity.CreditInfoWrapper;
import cn.garmevio.api.jane.listener.ReqListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class CreditReq {

    public static String getWapDutyList(String userId, String accessToken) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);

		// No request is sent here. The route goes into the r query parameter of the configured API
		// base URL, ApiReq.buildGetUrl is handed the credential map, and only the resulting URL
		// text is returned.
		return ApiReq.buildGetUrl(ApiConfig.getInstance().getApiUrl() + "?r=" + CreditUri.WAP_DUTY_LIST_PATH, params);
    }

    public static void creditIncome(final ReqListener<CreditInfo> listener, String userId, final String accessToken, final String actionId, String... uniqueCodes) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        params.put("actionId", actionId);
        // Codes are joined in argument order before hashing, so ("a", "bc") and ("ab", "c") both
        // hash "abc", and a null code is appended as the text "null". With no codes, or only empty
        // ones, no unique_code is sent at all.
        if (uniqueCodes.length > 0) {
            String total = "";
            for (String uniqueCode : uniqueCodes) {
                total += uniqueCode;
            }
            if (!TextUtils.isEmpty(total)) {
                params.put("unique_code", ReqParamHelper.md5(total));
            }
        }

        // The reply is parsed first as CreditInfoWrapper, not as CreditInfo. The anonymous
        // listener below converts it and forwards every other callback. Each forward checks for a
        // null listener, so the request still runs when the caller ignores the result.
        ApiReq.post(CreditUri.CREDIT_INCOME_PATH, params, new ReqListener<CreditInfoWrapper>() {
            @Override
            public void onSuccess(CreditInfoWrapper creditInfoWrapper) {
                Object detail = creditInfoWrapper.getDetail();
                String result = "";
                try {
                    // detail is read as JSON text and the entry under actionId is taken from it.
                    // If detail is null, is not an object or lacks that key, a JSONException is
                    // thrown and handled below.
                    JSONObject jsonObject = new JSONObject(String.valueOf(detail));
                    JSONObject jsonDetail = jsonObject.getJSONObject(actionId);
                    result = jsonDetail.toString();

                    CreditInfo creditInfo = CreditInfo.convert(result);
                    // CreditInfo.convert sees only the per-action entry, so total and the ret
                    // code, message and notice are copied over from the wrapper afterwards.
                    creditInfo.setTotal(creditInfoWrapper.getTotal());
                    creditInfo.setRetCode(creditInfoWrapper.getRetCode());
                    creditInfo.setRetMsg(creditInfoWrapper.getRetMsg());
                    creditInfo.setRetNotice(creditInfoWrapper.getRetNotice());
                    if (listener != null) {
                        listener.onSuccess(creditInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        // Parse failures reach the caller as error code -1 with a fixed message,
                        // even though the request itself succeeded.
                        listener.onFailure(-1, "parse json error");
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onFailure(errorCode, errorMsg);
                }
            }

            @Override
            public void onNetworkFailure(Call<String> call, Throwable t) {
                if (listener != null) {
                    listener.onNetworkFailure(call, t);
                }
            }

            @Override
            public void onForbidden() {
                if (listener != null) {
                    listener.onForbidden();
                }
            }

            @Override
            public void onNoConnection() {
                if (listener != null) {
                    listener.onNoConnection();
                }
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        }, CreditInfoWrapper.class);
    }

    public static void creditConsumer(ReqListener<CreditConsumerInfo> listener, final String userId, final String accessToken, final String actionId, String... uniqueCodes) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        params.put("actionId", actionId);
        if (uniqueCodes.length > 0) {
            String total = "";
            for (String uniqueCode : uniqueCodes) {
                total += uniqueCode;
            }
            if (!TextUtils.isEmpty(total)) {
                params.put("unique_code", ReqParamHelper.md5(total));
            }
        }

        // Unlike creditIncome, this sends the reply straight to the caller's listener as
        // CreditConsumerInfo, with no detail unpacking.
        ApiReq.post(CreditUri.CREDIT_CONSUMER_PATH, params, listener, CreditConsumerInfo.class);
    }

    public interface CreditUri
    {
		String CREDIT_INCOME_PATH = "Credit/CreditIncome";
		String CREDIT_CONSUMER_PATH = "Credit/CreditConsumer";
		String WAP_DUTY_LIST_PATH = "WapDuty/List";
	}

}
