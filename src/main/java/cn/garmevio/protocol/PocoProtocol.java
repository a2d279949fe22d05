/*
 * Builds a signed JSON request envelope and sends it through NetCore2. POST puts the envelope in a
 * "req" header, and GET puts it in a "req" query parameter. Both senders call buildSignedJson
 * first. They return the response bytes, or null when httpPost or httpGet returns no message.
 */
package cn.garmevio.protocol;

import android.util.Base64;

import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.NetCore2;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PocoProtocol {

    /**
     * A null param is replaced by an empty object, so the signature and the "param" field are
     * still produced. Any exception is printed, and the fields already put are still returned as
     * JSON text.
     */
    public static String buildSignedJson(String appVersion, String appName, boolean isEnc, String imei, JSONObject param){
        JSONObject json = new JSONObject();

        try {
            if(param == null){
                param = new JSONObject();
            }
            // sign code is a slice of the MD5 of the wrapped params
            String encoded = CommonUtils.hash("MD5", "poco_"+param.toString()+"_app");
            // Drops the first 5 and last 8 characters of the digest. For a 32-character hex digest
            // this keeps characters 5 to 23, which is 19 characters.
            encoded = encoded.substring(5, encoded.length()-8);

            json.put("version", appVersion);
            json.put("os_type", "android");
            json.put("ctime", System.currentTimeMillis());
            json.put("app_name", appName);
            if(isEnc){
                json.put("is_enc", 1);
            }else {
                json.put("is_enc", 0);
            }
            if(imei != null) {
                json.put("imei", imei);
            }
            json.put("sign_code", encoded);
            json.put("param", param);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public static byte[] postRequest(String url, String appVersion, String appName, boolean isEnc, String imei, JSONObject param, HashMap<String, String> headers, List<NetCore2.FormData> formDataList){
        byte[] ret = null;

        String input = buildSignedJson(appVersion, appName, isEnc, imei, param);
        if(headers == null){
            headers = new HashMap<String, String>();
        }
        // The caller's map is used in place, so it gains the "req" entry. URL-encoding keeps the
        // JSON text usable as a header value.
        headers.put("req", URLEncoder.encode(input));

        NetCore2 core = new NetCore2();
        NetCore2.NetMsg netMsg = core.httpPost(url, headers, formDataList);
        if(netMsg != null){
            ret = netMsg.data;
        }
        return ret;
    }

    public static byte[] getRequest(String url, String appVersion, String appName, boolean isEnc, String imei, JSONObject param, HashMap<String, String> headers)
    {
        byte[] ret = null;

        StringBuilder sbUrl = new StringBuilder(256);
        sbUrl.append(url);
        // Picks the separator so that req becomes one more query parameter. For example, "/a?x=1"
        // becomes "/a?x=1&req=..." and "/a" becomes "/a?req=...".
        if(url.contains("?")){
            sbUrl.append('&');
        }
        else{
            sbUrl.append('?');
        }
        sbUrl.append("req=");

        String input = buildSignedJson(appVersion, appName, isEnc, imei, param);
        // URL-safe Base64 with no line wrapping gives a value that needs no further escaping in
        // the query string. getBytes() uses the platform default charset.
        sbUrl.append(new String(Base64.encode(input.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP)));

        NetCore2 core = new NetCore2();
        NetCore2.NetMsg netMsg = core.httpGet(sbUrl.toString(), headers);
        if(netMsg != null){
            ret = netMsg.data;
        }

        return ret;
    }
}
