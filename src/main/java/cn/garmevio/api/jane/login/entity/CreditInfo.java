/*
 * Decodes a credit response into a value and an optional message, alongside the result code,
 * message and notice kept in the base fields. Data is read only when the outer code is 200, and
 * ret_data only when ret_code is 0. Any other outer code gives an object holding only that code,
 * and parse errors give null. toString prints every field for logging.
 */
package cn.garmevio.api.jane.login.entity;

import cn.garmevio.api.jane.v1.BaseResponseInfo;

import org.json.JSONObject;

public class CreditInfo extends BaseResponseInfo {
    public static final class CreditEntry {
        public static final String CODE = "ret_code";
        public static final String MSG = "ret_msg";
        public static final String NOTICE = "ret_notice";
        public static final String VALUE = "credit_value";
        public static final String MESSAGE = "credit_message";
        public static final String DETAIL = "credit_datail";
    }

    public String mValue;
    public String mMessage;
    public String mDetail;

    @Override
    public String toString() {
        return "CreditInfo{" +
                "mCode=" + mCode +
                ", mMsg='" + mMsg + '\'' +
                ", mNotice='" + mNotice + '\'' +
                ", mValue='" + mValue + '\'' +
                ", mMessage='" + mMessage + '\'' +
                ", mDetail='" + mDetail + '\'' +
                '}';
    }

    public static CreditInfo decodeCreditInfo(String src) {
        CreditInfo out = null;
        try {
            JSONObject json = new JSONObject(src);
            int code = json.getInt("code");
            if (code == 200) {
                json = json.getJSONObject("data");
                out = new CreditInfo();
                code = json.getInt(CreditEntry.CODE);
                out.mCode = code;
                out.mMsg = json.getString(CreditEntry.MSG);
                out.mNotice = json.getString(CreditEntry.NOTICE);
                // credit_value is required here, while credit_message may be absent, in which case
                // mMessage stays null.
                if (code == 0 && json.has("ret_data")) {
                    json = json.getJSONObject("ret_data");
                    out.mValue = json.getString(CreditEntry.VALUE);

                    if (json.has(CreditEntry.MESSAGE)) {
                        out.mMessage = json.getString(CreditEntry.MESSAGE);
                    }
                }
            } else {
                // mCode here holds the outer code, for example 404, so the same field carries one
                // kind of code or the other depending on the branch.
                out = new CreditInfo();
                out.mCode = json.getInt("code");
            }
        } catch (Throwable e) {
            out = null;
            e.printStackTrace();
        }

        return out;
    }
}
