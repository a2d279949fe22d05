package cn.garmevio.api;

import cn.garmevio.api.jane.BaseRespInfo;
import cn.garmevio.api.jane.RespInfoWrapper;
import cn.garmevio.api.listener.ReqCallbackHost;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Turns a raw String response into one callback: onResetContent, onSuccess with a parsed T, or
 * onError.
 */
public class ApiCallback<T extends BaseRespInfo> implements Callback<String> {
    final private ReqCallbackHost callbackHost;
    final private Class<T> dataClass;
    private Gson gson;

    public ApiCallback(ReqCallbackHost callbackHost,  Class<T> dataClass) {
        this.callbackHost = callbackHost;
        this.dataClass = dataClass;
        gson = new Gson();
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        int code;
        String body;

        RespInfoWrapper rm = RespInfoWrapper.parse(response.body());
        if (rm != null) {
            // Code 205 skips all data parsing and only asks the host to reset its content.
            if (205 == rm.getCode()) {
                this.callbackHost.onResetContent();
            } else {
                body = rm.getData();
                BaseRespInfo baseRespInfo = gson.fromJson(body, BaseRespInfo.class);
                if (baseRespInfo == null) {
                    callbackHost.onError(-1,"parse data error!");
                    return;
                }
                // A ret_code of 0 means success. Any other code goes to onError together with
                // ret_msg.
                code = baseRespInfo.getRetCode();
                if (code == 0) {
                    try {
                        T respInfo = parseRespInfo(body,dataClass);
                        if (respInfo != null) {
                            callbackHost.onSuccess(respInfo);
                        } else {
                            // Local parse failures are always reported with code -1.
                            callbackHost.onError(-1,"parse data error!");
                        }
                    } catch (JSONException e) {
                        callbackHost.onError(-1,"parse data error!");
                    }
                } else {
                    callbackHost.onError(code,baseRespInfo.getRetMsg());
                }
            }
        } else {
            callbackHost.onError(-1,"parse data error!");
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable e) {
        e.getMessage();
        if (callbackHost != null) {
            callbackHost.onFailure(call, e);
        }
    }

    /**
     * ret_code, ret_msg and ret_notice must all be present. If any is missing, the whole response
     * is parsed into classOfT instead.
     */
    public <T extends BaseRespInfo> T parseRespInfo(String response, Class<? extends BaseRespInfo> classOfT) throws JSONException {
        // A body that is not JSON throws JSONException to the caller.
        JSONObject jsonObject = new JSONObject(response);
        BaseRespInfo result;
        try {
            String respData = jsonObject.getJSONObject("ret_data").toString();
            result = gson.fromJson(respData, classOfT);
            result.setRetCode(jsonObject.getInt("ret_code"));
            result.setRetMsg(jsonObject.getString("ret_msg"));
            result.setRetNotice(jsonObject.getString("ret_notice"));
        } catch (Exception e) { // ret_data 无法按 json 对象解析时，改为解析整个响应
            result = gson.fromJson(response, classOfT);
        }

        return (T) result;
    }
}
