/*
 * Parses the outer response envelope that ApiCallback reads first. Each of the five fields is
 * optional: missing int fields stay 0 and missing strings stay null.
 */
package cn.garmevio.api.jane;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RespInfoWrapper {
    private int code;
    private String message;
    private String data;
    private int clientCode;
    private String ver;

    public static RespInfoWrapper parse(String data) {
        RespInfoWrapper respInfoWrapper = null;
        // Null or empty text returns null, as does text that is not a JSON object, because the
        // wrapper is only created after the object parses.
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);

                // The wrapper exists before any field is read. A type error later, such as a
                // non-numeric code, therefore returns a partly filled wrapper with the remaining
                // fields at their defaults rather than null.
                respInfoWrapper = new RespInfoWrapper();
                if (jsonObject.has("code")) {
                    respInfoWrapper.setCode(jsonObject.getInt("code"));
                }
                if (jsonObject.has("message")) {
                    respInfoWrapper.setMessage(jsonObject.getString("message"));
                }
                if (jsonObject.has("data")) {
                    // getString returns a nested object as its JSON text, which ApiCallback then
                    // parses as the inner data.
                    respInfoWrapper.setData(jsonObject.getString("data"));
                }
                if (jsonObject.has("clientCode")) {
                    respInfoWrapper.setClientCode(jsonObject.getInt("clientCode"));
                }
                if (jsonObject.has("ver")) {
                    respInfoWrapper.setVer(jsonObject.getString("ver"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return respInfoWrapper;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getClientCode() {
        return clientCode;
    }

    public void setClientCode(int clientCode) {
        this.clientCode = clientCode;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
