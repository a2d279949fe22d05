/*
 * Builds request signatures from a map of string parameters. The map is sorted by key, joined as
 * key=value pairs with '&', and percent-encoded as one string. That string is hashed with
 * HMAC-SHA256 under a fixed key, Base64-encoded and then URL-encoded again. sign and signUrl run
 * this pipeline and differ only in which string builder they use. The methods are static and keep
 * no state between calls.
 */
package com.elnenor.beautymall.utils;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignUtils {
    private static final String TAG = SignUtils.class.getSimpleName();

    /**
     * The key string and getBytes() use the platform default charset. The Base64 digest may
     * contain '+', '/' and '=', which the last URLEncoder call turns into %2B, %2F and %3D.
     */
    public static String sign(Map<String,String> paramSortMap){
        //1.urlEncode(排序后的参数)
        String urlEncodeUrl = buildSignString(paramSortMap);
        //2.HmacSha256
        String hmac = hmacSha256(urlEncodeUrl.getBytes(), "SIGN_SECRET_PLACEHOLDER".getBytes());
        //3.HmacSha256再urlEncode
        String sign = URLEncoder.encode(hmac).trim();
        LogUtils2.log("sign","sign"+sign);
        return sign;
    }
    /**
     * Works like sign but builds the string with buildQueryString, so keys are not trimmed; a key
     * with surrounding spaces signs differently here than in sign.
     */
    public static String signUrl(Map<String,String> paramSortMap){

        String urlEncodeUrl = buildQueryString(paramSortMap);
        LogUtils2.log("双节棍","urlEncodeUrl = "+urlEncodeUrl);

        String hmac = hmacSha256(urlEncodeUrl.getBytes(), "SIGN_SECRET_PLACEHOLDER".getBytes());

        return URLEncoder.encode(hmac).trim();
    }

    /*
    * 创建签名字符串说明：
        step1. 对待签名请求的应用级请求参数按照key进行的字典升序排序。
        step2. 将应用级输入参数的名字和取值用“=”进行拼装。例如参数名=a，值=b，则拼装后的串为a=b
        step3. 将排序后的参数(即步骤1排序后的参数)与其对应值，合并成“参数=参数值”的格式，
        并且把这些参数用&字符连接起来，此时生成的字符串为：参数一=参数一取值&参数二=参数二取值
    */
    public static String buildSignString(Map<String, String> params){

        // sortByKey returns null for a null or empty map, so callers pass at least one entry.
        Map<String , String> sortedMap = sortByKey(params);

        //2、sort map -> build string

        StringBuilder stringBuilder = new StringBuilder();

        for(String key: sortedMap.keySet()){

            // The key is trimmed, but the value is looked up with the untrimmed key, so each pair
            // still matches; a null value is appended as the text "null".
            stringBuilder
                    .append(key.trim())
                    .append("=")
                    .append(params.get(key))
                    .append("&");

        }

        String signString = stringBuilder.toString();

        // The substring drops the trailing '&'. The whole joined string is encoded at once, so '='
        // and '&' also become %3D and %26.
        signString = URLEncoder.encode(signString.substring(0,signString.length()-1));

        // URLEncoder writes spaces as '+', leaves '*' raw and escapes '~'; these replacements move
        // to RFC 3986 style. A literal '+' was already escaped to %2B, so only spaces change.
        // Example: {b="x y", a="1"} joins to a=1&b=x y, encodes to a%3D1%26b%3Dx+y and ends as
        // a%3D1%26b%3Dx%20y.
        signString = signString.replace("+","%20")
                .replace("*","%2A")
                .replace("%7E","~");

        return signString;
    }
    public static String buildQueryString(Map<String, String> params){

        Map<String , String> sortedMap = sortByKey(params);

        //2、sort map -> build string

        StringBuilder stringBuilder = new StringBuilder();

        for(String key: sortedMap.keySet()){

            stringBuilder
                    .append(key)
                    .append("=")
                    .append(params.get(key))
                    .append("&");

        }

        String signString = stringBuilder.toString();

        signString = URLEncoder.encode(signString.substring(0,signString.length()-1));

        signString = signString.replace("+","%20")
                .replace("*","%2A")
                .replace("%7E","~");

        return signString;
    }

    /**
     * Returns null if the algorithm or key is rejected. The 32-byte digest encodes to 44
     * characters; Base64.DEFAULT adds a trailing newline, which trim removes.
     */
    public static String hmacSha256(byte[] data, byte [] mkey){

        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(mkey, "HmacSHA256");
            Mac mac;
            mac = Mac.getInstance("HmacSHA256");
            mac.init(secretKeySpec);
            byte[] hmacSha256 = mac.doFinal(data);
            return Base64.encodeToString(hmacSha256,Base64.DEFAULT).trim();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Map<String,String> sortByKey(Map<String,String> oldSortMap){

        if(oldSortMap==null||oldSortMap.isEmpty())return null;

        // String.compareTo compares UTF-16 code units, so uppercase sorts before lowercase ("Zeta"
        // before "alpha").
        TreeMap<String ,String> newSortMap = new TreeMap<>(new ParamKeyComparator());

        newSortMap.putAll(oldSortMap);

        return newSortMap;
    }


    public static class ParamKeyComparator implements Comparator {
        @Override
        public int compare(Object p1, Object p2) {
            return compareKeys((String) p1, (String) p2);
        }

        public int compareKeys(String p1, String p2) {
            return p1.compareTo(p2);
        }
    }
}
