/*
 * Turns a raw string response into listener calls on ReqCallbackHost. onResponse first unwraps the
 * outer envelope with RespInfoWrapper and sends code 205 to onForbidden. Otherwise it reads
 * ret_code from the inner data, and only for ret_code 0 does it build the full respClass object
 * through parseRespInfo. Every parse problem is reported as onFailure(-1, "parse data error!"),
 * and transport errors go to onNetworkFailure.
 */
package cn.garmevio.api.jane;

import cn.garmevio.api.jane.listener.ReqCallbackHost;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiCallback<T extends BaseRespInfo> implements Callback<String> {
    private final ReqCallbackHost callbackHost;
    private final Class<T> respClass;

    private Gson gson;

    public ApiCallback(ReqCallbackHost callbackHost, Class<T> respClass) {
        this.callbackHost = callbackHost;
        this.respClass = respClass;
        this.gson = new Gson();
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        // A null or empty body, for example from an HTTP error status, makes parse return null and
        // falls through to the final else.
        final RespInfoWrapper respInfoWrapper = RespInfoWrapper.parse(response.body());
        if (respInfoWrapper != null) {
            if (205 == respInfoWrapper.getCode()) {
                callbackHost.onForbidden();
            } else {
                final String data = respInfoWrapper.getData();
                BaseRespInfo retInfo = null;
                try {
                    // This first pass only reads ret_code and ret_msg. A null data string yields
                    // null here and is reported as a parse error.
                    retInfo = gson.fromJson(data, BaseRespInfo.class);
                } catch (JsonParseException e) {
                    retInfo = null;
                }
                if (retInfo == null) {
                    callbackHost.onFailure(-1, "parse data error!");
                    return;
                }
                final int retCode = retInfo.getRetCode();
                if(retCode == 0) {
                    try {
                        final BaseRespInfo result = parseRespInfo(data, respClass);
                        if (result != null) {
                            callbackHost.onSuccess(result);
                        } else {
                            callbackHost.onFailure(-1, "parse data error!");
                        }
                    } catch (JSONException e) {
                        callbackHost.onFailure(-1, "parse data error!");
                    }
                } else {
                    // A non-zero ret_code is passed through with the server's message, so callers
                    // can tell business errors apart from parse errors, which use -1.
                    callbackHost.onFailure(retCode, retInfo.getRetMsg());
                }
            }
        } else {
            callbackHost.onFailure(-1, "parse data error!");
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        t.getMessage();
        if (callbackHost != null) {
            callbackHost.onNetworkFailure(call, t);
        }
    }

    /**
     * Prefers a nested ret_data object mapped to clazz, with the envelope's ret_code, ret_msg and
     * ret_notice copied onto it. If any of those lookups or the mapping throws, the whole data is
     * mapped to clazz instead. Only data that is not a JSON object escapes as a JSONException.
     */
    public <T extends BaseRespInfo> T parseRespInfo(String data, Class<? extends BaseRespInfo> clazz) throws JSONException {
        BaseRespInfo baseRespInfo = null;

        JSONObject jsonObject = new JSONObject(data);
        try {
            final String obj = jsonObject.getJSONObject("ret_data").toString();
            baseRespInfo = (BaseRespInfo) gson.fromJson(obj, clazz);

            baseRespInfo.setRetCode(jsonObject.getInt("ret_code"));
            baseRespInfo.setRetMsg(jsonObject.getString("ret_msg"));
            baseRespInfo.setRetNotice(jsonObject.getString("ret_notice"));
        } catch (Exception e) {
            baseRespInfo = (BaseRespInfo) gson.fromJson(data, clazz);
        }

        return (T) baseRespInfo;
    }

}
