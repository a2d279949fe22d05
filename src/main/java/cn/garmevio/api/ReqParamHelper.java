package cn.garmevio.api;

import android.text.TextUtils;
import android.util.Base64;

import cn.garmevio.apiManage.utils.log.PLog;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReqParamHelper {

    public enum  HttpMethod {
        GET,
        POST
    }

    public static Map<String, String> buildParams(HttpMethod method,String appName, String version, int isEnc, Map<String, String> param) {
        return buildParams(method,appName,version,isEnc,param, null);
    }

    /**
     *
     * @param method GET 时对组合后的参数进行 Base64 编码，POST 时不编码
     * @param extra 额外加入请求最外层的键值
     */
    public static Map<String, String> buildParams(HttpMethod method,String appName, String version, int isEnc, Map<String, String> param, Map<String, Object> extra) {
        Map<String, String> headerMap = new LinkedHashMap<>();
        String parmStr = new JSONObject(param).toString();
        headerMap.put("version", version);
        headerMap.put("os_type", "android");
        headerMap.put("ctime", System.currentTimeMillis() + "");
        headerMap.put("app_name", appName);
        // The sign is the MD5 hex of "poco_" + param JSON + "_app", with the first 5 and last 8
        // characters dropped. That leaves 32 - 5 - 8 = 19 characters.
        String encStr = md5("poco_" + parmStr + "_app");
        encStr = encStr.substring(5, encStr.length() - 8);
        headerMap.put("sign_code", encStr);
        headerMap.put("is_enc", isEnc + "");
        // 组合参数
        String headerStr = new JSONObject(headerMap).toString();
        // Splice param in as raw JSON by dropping the header's closing brace. For example,
        // {"version":"1"} becomes {"version":"1", "param":{...}}.
        String resultStr = headerStr.substring(0, headerStr.length() - 1) + ", \"param\":" + parmStr + "}";
        if(extra != null){
            for (Map.Entry<String, Object> entry : extra.entrySet()){
                String key = toParamValue(entry.getKey());
                String value = toParamValue(entry.getValue());
                if(!TextUtils.isEmpty(key)){
                    // Each extra entry is inserted right after the opening brace, so later entries
                    // end up first. Simple values are quoted, so 1 becomes "1". Other values are
                    // inserted via toString, and a null value becomes the text null.
                    resultStr = "{"+ key + ":" + value + ","+ resultStr.substring(1,resultStr.length());
                }
            }
        }


        PLog.print(resultStr);
        // NO_WRAP keeps line breaks out of the Base64 query value.
        String postStr = (HttpMethod.GET == method) ? new String(Base64.encode(resultStr.getBytes(), Base64.NO_WRAP)) : resultStr;
        // The returned map holds only "req".
        headerMap.clear();
        headerMap.put("req", postStr);
        return headerMap;
    }


    /**
     * Returns null for null input.
     */
    private static String toParamValue(Object obj){
        String value = null;
        if (null != obj){
            try {
                if(isSimpleType(obj.getClass())){
                    value = JSONObject.quote(obj.toString());
                }else{
                    value = obj.toString();
                }
            } catch (Exception e) {
                value = obj.toString();
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * These types are written as quoted strings. Anything else is inserted unquoted.
     */
    private static boolean isSimpleType(Class clazz) throws Exception {

        return clazz.equals(java.lang.Integer.class) ||
                clazz.equals(java.lang.String.class) ||
                clazz.equals(java.lang.Byte.class) ||
                clazz.equals(java.lang.Long.class) ||
                clazz.equals(java.lang.Double.class) ||
                clazz.equals(java.lang.Float.class) ||
                clazz.equals(java.lang.Character.class) ||
                clazz.equals(java.lang.Short.class) ||
                clazz.equals(java.math.BigDecimal.class) ||
                clazz.equals(java.math.BigInteger.class) ||
                clazz.equals(java.lang.Boolean.class) ||
                clazz.equals(java.util.Date.class) ||
                clazz.isPrimitive();
    }

    /**
     * Returns lowercase hex, two digits per byte, or an empty string if MD5 or UTF-8 is
     * unavailable.
     */
    public static String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            return "";
        } catch (UnsupportedEncodingException e2) {
            return "";
        }
        StringBuilder hex = new StringBuilder();
        for (byte aHash : hash) {
            // Pad single-digit bytes; for example, 0x0a becomes "0a".
            if (Integer.toHexString(aHash & 255).length() == 1) {
                hex.append("0").append(Integer.toHexString(aHash & 255));
            } else {
                hex.append(Integer.toHexString(aHash & 255));
            }
        }
        return hex.toString();
    }
}
