/*
 * Builds the signed JSON request bodies for account calls such as login, registration, SMS codes,
 * phone binding, profile changes and token refresh. Each builder puts its fields into a TreeMap
 * ordered by KeyAscComparator, and most of them first pass the password through
 * ParamSigner.encryptPassword when LoginConstant.INT_VERSION exceeds 102 and the phone through
 * PhoneEncryptor.encrypt when it exceeds 103. The map then goes to encryptJson, which wraps it in
 * an envelope of app metadata and a timestamp and adds the result of ParamSigner.sign over the
 * same values. uploadPicParam signs a smaller set and returns a multipart form instead, and
 * isRightPassword checks password format locally.
 */
package com.elnenor.beautyaccount;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RequestParam {
    //登录:
    public static String loginParam(String zoneNum, String phone, String password) {
        // The steps are gated by version: with INT_VERSION 103 this branch runs, but the phone
        // branch below does not, because it needs 104 or higher. An empty or null password skips
        // the step and is sent as given.
        if (!TextUtils.isEmpty(password) && LoginConstant.INT_VERSION > 102)
            password = ParamSigner.encryptPassword(password);
        if (!TextUtils.isEmpty(phone) && LoginConstant.INT_VERSION > 103) {
            phone = PhoneEncryptor.encrypt(phone, "");
        }
        // The comparator keeps keys in ascending String.compareTo order, so this map iterates
        // password, phone, zoneNum ("pa" sorts before "ph").
        Map<String, Object> param = new TreeMap<>(new KeyAscComparator());
        param.put("phone", phone);
        param.put("password", password);
        // Integer.valueOf throws NumberFormatException when zoneNum is null or not a decimal
        // integer, so callers must pass a numeric zone string such as "86".
        param.put("zoneNum", Integer.valueOf(zoneNum));
        return encryptJson(new JSONObject(param)).toString();
    }

    //第三方登录:
    public static String thirdLoginParam(String openid, String token, String refreshToken, Long expires, String unionid, String partner) {
        Map<String, Object> param = new TreeMap<>(new KeyAscComparator());
        param.put("openid", openid);
        param.put("accessToken", token);
        // Optional fields are left out entirely when empty, whereas expiresIn and partner are
        // always put, even when null.
        if (!TextUtils.isEmpty(refreshToken))
            param.put("refreshToken", refreshToken);
        param.put("expiresIn", expires);
        if (!TextUtils.isEmpty(unionid))
            param.put("unionid", unionid);
        param.put("partner", partner);
        return encryptJson(new JSONObject(param)).toString();
    }

    //注册:
    public static String registerParam(String zoneNum, String phone, String password, String verifyCode) {
        // Same version gates as loginParam: the phone is transformed only above 103 and the
        // password only above 102.
        if (!TextUtils.isEmpty(phone) && LoginConstant.INT_VERSION > 103) {
            phone = PhoneEncryptor.encrypt(phone, "");
        }

        if (!TextUtils.isEmpty(password) && LoginConstant.INT_VERSION > 102) {
            password = ParamSigner.encryptPassword(password);
        }

        Map<String, Object> param = new TreeMap<>(new KeyAscComparator());
        param.put("phone", phone);
        // An empty password adds no entry at all, so the body then carries one key fewer.
        if (!TextUtils.isEmpty(password))
            param.put("", password);
        param.put("zoneNum", Integer.valueOf(zoneNum));
        param.put("verifyCode", verifyCode);
        return encryptJson(new JSONObject(param)).toString();

    }

    //重置密码:
    public static String resetPwdParam(String zone, String phone, String verifyCode, String newPwd) {
        if (!TextUtils.isEmpty(phone) && LoginConstant.INT_VERSION > 103) {
            phone = PhoneEncryptor.encrypt(phone, "");
        }

        if (!TextUtils.isEmpty(newPwd) && LoginConstant.INT_VERSION > 102) {
            newPwd = ParamSigner.encryptPassword(newPwd);
        }

        Map<String, Object> param = new TreeMap<>(new KeyAscComparator());
        param.put("phone", phone);
        param.put("password", newPwd);
        param.put("zoneNum", Integer.valueOf(zone));
        param.put("verifyCode", verifyCode);
        return encryptJson(new JSONObject(param)).toString();
    }

    //发送验证码:
    public static String sendSmsParam(String zoneNum, String phone, String type) {
        if (!TextUtils.isEmpty(phone) && LoginConstant.INT_VERSION > 103) {
            phone = PhoneEncryptor.encrypt(phone, "");
        }
        Map<String, Object> param = new TreeMap<>(new KeyAscComparator());
        param.put("phone", phone);
        param.put("type", type);
        param.put("zoneNum", Integer.valueOf(zoneNum));
        return encryptJson(new JSONObject(param)).toString();
    }

    //绑定手机:
    public static String bindPhoneParam(String zone, String phone, String verifyCode, String userId, String password) {
        if (!TextUtils.isEmpty(phone) && LoginConstant.INT_VERSION > 103) {
            phone = PhoneEncryptor.encrypt(phone, "");
        }

        if (!TextUtils.isEmpty(password) && LoginConstant.INT_VERSION > 102) {
            password = ParamSigner.encryptPassword(password);
        }
        Map<String, Object> param = new TreeMap<>(new KeyAscComparator());
        param.put("zoneNum", Integer.valueOf(zone));
        param.put("phone", phone);
        param.put("verifyCode", verifyCode);
        // Long.valueOf needs a decimal userId string; null or text throws NumberFormatException
        // before any body is built.
        param.put("userId", Long.valueOf(userId));
        param.put("password", password);
        return encryptJson(new JSONObject(param)).toString();
    }

    //发送绑定验证码:
    public static String bindPhoneSendSmsParam(String zoneNum, String phone, String type, long userId) {

        if (!TextUtils.isEmpty(phone) && LoginConstant.INT_VERSION > 103) {
            phone = PhoneEncryptor.encrypt(phone, "");
        }
        Map<String, Object> param = new TreeMap<>(new KeyAscComparator());
        param.put("phone", phone);
        param.put("type", type);
        param.put("zoneNum", Integer.valueOf(zoneNum));
        // The primitive long is autoboxed, so userId is always present here, unlike the builders
        // that take a nullable Long.
        param.put("userId", userId);
        return encryptJson(new JSONObject(param)).toString();
    }

    //加密json对象:
    private static JSONObject encryptJson(JSONObject jsonObject) {
        // The time is read once and used both in the signed map and in the envelope, so the signed
        // ctime and the sent ctime are always equal.
        long time = System.currentTimeMillis();

        // The signature input repeats the envelope fields, but param is the JSON text of the
        // fields rather than the nested object.
        HashMap<String, Object> signParams = new HashMap<>();

        signParams.put("param", jsonObject.toString());
        signParams.put("version", LoginConstant.version);
        signParams.put("osType", "android");
        signParams.put("ctime", time);
        signParams.put("appName", LoginConstant.appName);
        signParams.put("", "0");
        // deviceMark is added to both maps under the same condition; adding it to only one would
        // make the sign disagree with the body.
        if (!TextUtils.isEmpty(LoginConstant.deviceId)) {
            signParams.put("deviceMark", LoginConstant.deviceId);
        }

        // The sign is computed before "sign" is put into the envelope, so it never covers itself.
        String sign = ParamSigner.sign(signParams);

        JSONObject obj = new JSONObject();
        obj.put("param", jsonObject);
        obj.put("version", LoginConstant.version);
        obj.put("osType", "android");
        obj.put("ctime", time);
        obj.put("appName", LoginConstant.appName);
        obj.put("", "0");
        if (!TextUtils.isEmpty(LoginConstant.deviceId)) {
            obj.put("deviceMark", LoginConstant.deviceId);
        }
        obj.put("sign", sign);

        return obj;
    }

    //修改用户信息:
    public static String userInfoParam(long userId, String token, String icon, String nikeName, String fieldValue) {
        // Only fieldValue goes through encryptPassword; the token, icon and nickname go as given,
        // and null values are still put.
        if (!TextUtils.isEmpty(fieldValue) && LoginConstant.INT_VERSION > 102) {
            fieldValue = ParamSigner.encryptPassword(fieldValue);
        }
        Map<String, Object> param = new TreeMap<>(new KeyAscComparator());
        param.put("userId", userId);
        param.put("accessToken", token);
        param.put("userIcon", icon);
        param.put("nickName", nikeName);
        param.put("", fieldValue);
        return encryptJson(new JSONObject(param)).toString();
    }

    //更新用户信息:
    public static String updateUserInfoParam(Map<String, Object> userInfo) {
        // This changes the caller's map in place: when the version is above 102 and that entry
        // holds a non-empty value, the value is replaced by the encryptPassword result.
        if (userInfo.containsKey("") && LoginConstant.INT_VERSION > 102) {
            Object value = userInfo.get("");
            if (value != null) {
                String valueString = String.valueOf(value);
                if (!TextUtils.isEmpty(valueString)) {
                    userInfo.put("", ParamSigner.encryptPassword(valueString));
                }
            }
        }
        // sortMapByKeyAsc returns null for an empty map, and the check below then returns null
        // instead of a body.
        Map<String, Object> sortedMap = sortMapByKeyAsc(userInfo);
        return userInfo != null && !userInfo.isEmpty() ? encryptJson(new JSONObject(sortedMap)).toString() : null;
    }

    //刷新token:
    public static String refreshTokenParam(Long userId, String refreshToken) {

        Map<String, Object> param = new TreeMap<>(new KeyAscComparator());
        param.put("userId", userId);
        param.put("refreshToken", refreshToken);
        return encryptJson(new JSONObject(param)).toString();
    }


    //上传用户图片
    public static MultipartBody uploadPicParam(long userId, String accessToken, File file) {

        Map<String, Object> param = new TreeMap<>(new KeyAscComparator());
        param.put("userId", userId);
        param.put("accessToken", accessToken);

        // Unlike encryptJson, only param and appName are signed and sent here; the form carries no
        // version, osType, ctime or deviceMark.
        JSONObject object = new JSONObject(param);

        HashMap<String, Object> signParams = new HashMap<>();

        signParams.put("param", object.toString());
        signParams.put("appName", LoginConstant.appName);

        String sign = ParamSigner.sign(signParams);
        // The image goes as form part "userIcon" with the file's name, and param, appName and sign
        // follow as plain text parts.
        return new MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("userIcon", file.getName(), RequestBody.create(HttpRequest.MEDIA_TYPE_IMG, file))
            .addFormDataPart("param", object.toString())
            .addFormDataPart("appName", LoginConstant.appName)
            .addFormDataPart("sign", sign).build();
    }

    //修改密码:
    public static String changePassword(Long userId, String token, String oldPwd, String newPwd) {
        // Both passwords go through encryptPassword whatever INT_VERSION is, unlike the other
        // builders.
        if (!TextUtils.isEmpty(oldPwd)) {
            oldPwd = ParamSigner.encryptPassword(oldPwd);
        }
        if (!TextUtils.isEmpty(newPwd)) {
            newPwd = ParamSigner.encryptPassword(newPwd);
        }
        Map<String, Object> param = new TreeMap<>(new KeyAscComparator());
        param.put("userId", userId);
        param.put("accessToken", token);
        param.put("", oldPwd);
        param.put("", newPwd);
        return encryptJson(new JSONObject(param)).toString();
    }

    //校验验证码:
    public static String checkSmsParam(String zoneNum, String phone, String code,String type) {
        if (!TextUtils.isEmpty(phone) && LoginConstant.INT_VERSION > 103) {
            phone = PhoneEncryptor.encrypt(phone, "");
        }
        Map<String, Object> param = new TreeMap<>(new KeyAscComparator());
        param.put("phone", phone);
        param.put("type", type);
        param.put("zoneNum", Integer.valueOf(zoneNum));
        param.put("verifyCode",code);
        return encryptJson(new JSONObject(param)).toString();
    }
    //获取用户信息:
    public static String getUserInfoParam(Long userId, String token) {
        Map<String, Object> param = new TreeMap<>(new KeyAscComparator());
        param.put("userId", userId);
        param.put("accessToken", token);
        return encryptJson(new JSONObject(param)).toString();
    }

    //打开app统计:
    public static String openAppRecord(Long userId, String accessToken, String dayFirst) {
        Map<String, Object> param = new TreeMap<>(new KeyAscComparator());
        param.put("userId", userId);
        // deviceMark is put inside param as the raw LoginConstant.deviceId, even when it is empty
        // or null, in addition to the envelope copy that encryptJson adds only when it is
        // non-empty.
        param.put("deviceMark", LoginConstant.deviceId);
        param.put("accessToken", accessToken);
        param.put("dayFirst", dayFirst);
        return encryptJson(new JSONObject(param)).toString();
    }

    /**
     * Copies the entries into a new comparator-ordered TreeMap and leaves the source map
     * untouched; null or empty input returns null.
     */
    private static Map<String, Object> sortMapByKeyAsc(Map<String, Object> oriMap) {
        if (oriMap == null || oriMap.isEmpty()) {
            return null;
        }

        Map<String, Object> sortedMap = new TreeMap<>(new KeyAscComparator());
        sortedMap.putAll(oriMap);
        return sortedMap;
    }

    // a~z
    private static class KeyAscComparator implements Comparator<String> {

        /**
         * Keys are ordered by String.compareTo, that is, by UTF-16 code units, so uppercase sorts
         * before lowercase: "Zone" comes before "appName".
         */
        @Override
        public int compare(String lhs, String rhs) {
            return compareStrings(lhs, rhs);
        }

        public int compareStrings(String lhs, String rhs) {
            return lhs.compareTo(rhs);
        }
    }

    /**
     * 密码格式验证
     * 密码合法验证长度8~20
     */
    public static int isRightPassword(String pw) {
        // The checks run in order and the first failing one decides. Null or empty gives -1, a
        // pattern match gives -2, a length under 8 or over 20 gives -3, and anything else gives 1.
        // For example, the 7-character "abc1234" returns -3, while a 20-character ASCII string
        // returns 1.
        if (TextUtils.isEmpty(pw)) {
            return -1;
        } else if (isContainChinese(pw)) {
            return -2;
        } else if (pw.length() < 8 || pw.length() > 20) {
            return -3;
        } else {
            return 1;
        }
    }

    /**
     * Compiles the pattern on every call and returns true as soon as find() locates a match
     * anywhere in str.
     */
    private static boolean isContainChinese(String str) {
        String chinese = "";
        Pattern pattern = Pattern.compile(chinese);
        Matcher matcher = pattern.matcher(str);
        if (matcher.find()) {
            return true;
        }
        return false;
    }
}
