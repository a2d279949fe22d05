/*
 * Builds the single req parameter sent with every request. buildParams assembles a JSON header
 * holding the version, device and a signature over the body, then splices in the body and any
 * extra values as one JSON text. It Base64-encodes the result for GET and returns it as the only
 * map entry, and buildGetUrl appends that value to a URL.
 */
package cn.garmevio.api.jane;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import cn.garmevio.apiManage.utils.log.PLog;

import com.blankj.utilcode.util.DeviceUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 请求参数、header 生成类
 */
public class ReqParamHelper {

    public enum HttpMethod {
        GET, POST
    }

    public static String buildGetUrl(String baseUrl, String appName, String version, int isEnc, Map<String, String> rawParams) {
        // A URL without "?" gets one, and a URL with a query that does not end in "&" gets one, so
        // "a?x=1" becomes "a?x=1&req=...".
        if (!baseUrl.contains("?")) { //没有参数
            baseUrl += "?";
        } else if (!baseUrl.substring(baseUrl.length() - 1).equals("&")) { //没有参数结尾的&
            baseUrl += "&";
        }

        // The GET value is already Base64, and Uri.encode escapes its "+", "/" and "=" characters
        // for the query string.
        return baseUrl + "req=" + Uri.encode(buildParams(HttpMethod.GET, appName, version, isEnc, rawParams).get("req"));
    }

    public static Map<String, String> buildParams(HttpMethod method, String appName, String version, int isEnc, Map<String, String> rawParams) {
        return buildParams(method, appName, version, isEnc, rawParams, null);
    }

    /**
     * 生成请求参数、Header
     *
     * @param method      Get 或 Post
     * @param appName     即 ApiConfig 中的 appName
     * @param version     即 ApiConfig 中的 version
     * @param isEnc       is_enc 字段的值，默认传 0
     * @param rawParams   业务请求参数
     * @param extraParams 与接口标准无关的非请求参数
     * @return 只含 "req" 一项的请求参数
     * @see ApiConfig
     */
    public static Map<String, String> buildParams(HttpMethod method, String appName, String version, int isEnc, Map<String, String> rawParams, Map<String, Object> extraParams) {
        Map<String, String> header = new LinkedHashMap<>();

        //组合请求参数 header 和 body
        final String reqBody = new JSONObject(rawParams).toString();
        header.put("version", version);
        header.put("os_type", "android");
        header.put("ctime", System.currentTimeMillis() + "");
        header.put("app_name", appName);
        // sign_code is the lowercase hex MD5 of the body wrapped in a fixed prefix and suffix, cut
        // to characters 5 through 23. Dropping 5 leading and 8 trailing characters from the
        // 32-character digest leaves 19.
        header.put("sign_code", md5("acme_" + reqBody + "_app").substring(5, md5("acme_" + reqBody + "_app").length() - 8));
        header.put("device", DeviceUtils.getModel());
        header.put("is_enc", String.valueOf(isEnc));

        String reqHeader = new JSONObject(header).toString();
        // The header's closing brace is dropped so the body can be appended as a "param" member.
        // For example, {"version":"1"} plus the body {"a":"b"} gives {"version":"1",
        // "param":{"a":"b"}}.
        reqHeader = reqHeader.substring(0, reqHeader.length() - 1);
        //组合请求
        String reqStr = reqHeader + ", "
                + "\"param\":" + reqBody + "}";

        if (extraParams != null) {
            // Each extra entry is inserted right after the opening brace, so entries end up in
            // reverse iteration order. Null keys are skipped. For example, key "uid" with Integer
            // 5 yields {"uid":"5",...
            for (Map.Entry<String, Object> entry : extraParams.entrySet()) {
                String key = stringifyValue(entry.getKey());
                String value = stringifyValue(entry.getValue());
                if (!TextUtils.isEmpty(key)) {
                    String end = reqStr.substring(1, reqStr.length());
                    reqStr = "{" + key + ":" + value + "," + end;
                }
            }
        }
        PLog.log(reqStr);

        //GET 请求以 Base64 编码
        if (HttpMethod.GET == method) {
            // getBytes uses the platform default charset, and NO_WRAP keeps the Base64 output on
            // one line.
            String okString = new String(Base64.encode(reqStr.getBytes(), Base64.NO_WRAP));
            reqStr = okString;
        }

        //组合请求参数
        header.clear();
        // The header map is reused as the result, so the returned map holds only "req".
        header.put("req", reqStr);

        return header;
    }

    /**
     * Returns null for null, which buildParams treats as an empty key. A null value becomes the
     * text null once concatenated.
     */
    private static String stringifyValue(Object o) {
        String retStr = null;
        try {
            if (o != null) {
                // Plain values are wrapped in quotes, so numbers and booleans arrive as JSON
                // strings; true becomes "true". Other objects are inserted as their toString text.
                if (isPlainType(o.getClass())) {
                    retStr = "\"" + o.toString() + "\"";
                } else {
                    retStr = o.toString();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            if (o != null) {
                retStr = o.toString();
            }
        }

        return retStr;
    }

    private static boolean isPlainType(Class<?> clz) throws Exception {
        if (clz.equals(String.class)) {
            return true;
        } else if (clz.equals(Integer.class)) {
            return true;
        } else if (clz.equals(Byte.class)) {
            return true;
        } else if (clz.equals(Long.class)) {
            return true;
        } else if (clz.equals(Double.class)) {
            return true;
        } else if (clz.equals(Float.class)) {
            return true;
        } else if (clz.equals(Character.class)) {
            return true;
        } else if (clz.equals(Short.class)) {
            return true;
        } else if (clz.equals(BigDecimal.class)) {
            return true;
        } else if (clz.equals(BigInteger.class)) {
            return true;
        } else if (clz.equals(Boolean.class)) {
            return true;
        } else if (clz.equals(Date.class)) {
            return true;
        } else if (clz.isPrimitive()) {
            return true;
        }
        return false;
    }

    /**
     * 生成 md5 加密结果
     */
    public static String md5(String origin) {
        String md5Str = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(origin.getBytes("UTF-8"));
            byte[] md5Byte = digest.digest();

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < md5Byte.length; i++) {
                // Each byte is masked to 0..255 and left-padded to two hex digits, so 0x0a gives
                // "0a" rather than "a" and a successful digest is 32 characters.
                if (Integer.toHexString(0xFF & md5Byte[i]).length() == 1)
                    sb.append("0").append(Integer.toHexString(0xFF & md5Byte[i]));
                else sb.append(Integer.toHexString(0xFF & md5Byte[i]));
            }

            md5Str = sb.toString();
        } catch (NoSuchAlgorithmException e) {
        } catch (UnsupportedEncodingException e) {
        }

        // Returns an empty string if MD5 or UTF-8 is unavailable.
        return md5Str;
    }

}
