package server;

import com.alibaba.fastjson.JSONObject;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the account server (LoginConstant: {base}/member/product/..., JSON bodies made by
 * RequestParam, answers read by HttpRequest): a plain sign-in stand-in. Any phone number with any
 * password signs in as the user of that number (made on first use) with a fresh token; a code that it
 * sends (printed to the log, and kept for sentCode) is accepted; the profile it returns is what that
 * user set. Bodies are checked against their sign as ParamSigner makes it, the phone is read as
 * RequestParam encrypts it (PhoneEncryptor, with the key that the tree gives it).
 */
public class AccountHandler extends Handler {

    private final Map<String, JSONObject> usersByPhone = new HashMap<>();
    private final Map<Long, JSONObject> users = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    private long nextUserId = 100001;

    /** The last code sent to this number (zone "86", phone as typed), or null. */
    public synchronized String sentCode(String zoneNum, String phone) {
        return codes.get(zoneNum + " " + phone);
    }

    @Override
    public void handle(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject param = body.getJSONObject("param");
        if (!sign(body).equals(body.getString("sign"))) {
            request.json(fail(400, "sign error"));
            return;
        }
        // doLoginByPhoneEncryption, doLoginByPhoneSecurity and doLoginByPhone are one call here
        String action = request.path.substring(request.path.lastIndexOf('/') + 1).replaceFirst("(Encryption|Security)$", "");
        String zone = param.getString("zoneNum");
        String phone = phone(param.getString("phone"));
        String key = zone + " " + phone;
        JSONObject user = param.containsKey("phone") ? usersByPhone.get(key) : users.get(param.getLong("userId"));
        switch (action) {
            case "sendSmsVerifyCode":
            case "sendSmsVerifyCodeForBindPhone":
                if ("register".equals(param.getString("type")) && user != null) {
                    request.json(fail(55033, "This number is registered already"));
                    return;
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(key, code);
                System.err.println("server: verification code for +" + zone + " " + phone + ": " + code);
                request.json(ok(new JSONObject()));
                return;
            case "checkSmsVerifyCode":
                request.json(ok(new JSONObject().fluentPut("checkResult", codeFits(key, param))));
                return;
            case "doRegisterByPhone":
            case "forgetPassword":
                if (!codeFits(key, param)) {
                    request.json(fail(400, "Wrong verification code"));
                } else if (action.equals("doRegisterByPhone") && user != null) {
                    request.json(fail(55033, "This number is registered already"));
                } else {
                    request.json(ok(signIn(user != null ? user : newUser(key, zone, phone))));
                }
                return;
            case "doLoginByPhone":
                request.json(ok(signIn(user != null ? user : newUser(key, zone, phone))));
                return;
            case "refreshToken":
                if (user == null || !user.getString("refreshToken").equals(param.getString("refreshToken"))) {
                    request.json(fail(401, "refreshToken invalid"));
                } else {
                    request.json(ok(signIn(user)));
                }
                return;
            default:
                break;
        }
        if (user == null || !user.getString("accessToken").equals(param.getString("accessToken"))) {
            request.json(fail(401, "accessToken invalid"));
            return;
        }
        JSONObject profile = user.getJSONObject("profile");
        switch (action) {
            case "getUserInfo":
                request.json(ok(profile));
                return;
            case "registerUserInfo":
            case "updateUserInfo":
                for (Map.Entry<String, Object> field : param.entrySet()) {
                    String name = field.getKey().equals("nickName") ? "nickname" : field.getKey();
                    if (!name.isEmpty() && !name.equals("userId") && !name.equals("accessToken") && field.getValue() != null) {
                        profile.put(name, field.getValue());
                    }
                }
                request.json(ok(new JSONObject()));
                return;
            default:
                System.err.println("server: account call not answered: " + request.path);
                request.json(fail(404, "no such call"));
        }
    }

    private boolean codeFits(String key, JSONObject param) {
        return codes.containsKey(key) && codes.get(key).equals(param.getString("verifyCode"));
    }

    private JSONObject newUser(String key, String zone, String phone) {
        long id = nextUserId++;
        JSONObject profile = new JSONObject(true);
        profile.put("userId", id);
        profile.put("mobile", phone);
        profile.put("zoneNum", Integer.valueOf(zone));
        profile.put("regTime", System.currentTimeMillis() / 1000);
        JSONObject user = new JSONObject().fluentPut("profile", profile);
        usersByPhone.put(key, user);
        users.put(id, user);
        return user;
    }

    /** A fresh token pair for the user, in the fields that HzLoginInfo reads. */
    private static JSONObject signIn(JSONObject user) {
        user.put("accessToken", UUID.randomUUID().toString().replace("-", ""));
        user.put("refreshToken", UUID.randomUUID().toString().replace("-", ""));
        long now = System.currentTimeMillis() / 1000;
        JSONObject login = new JSONObject(true);
        login.put("userId", user.getJSONObject("profile").getLong("userId"));
        login.put("accessToken", user.getString("accessToken"));
        login.put("refreshToken", user.getString("refreshToken"));
        login.put("expireTime", 30 * 24 * 3600);
        login.put("addTime", now);
        login.put("updateTime", now);
        return login;
    }

    private static JSONObject ok(JSONObject data) {
        return new JSONObject(true).fluentPut("code", 200).fluentPut("msg", "").fluentPut("data", data);
    }

    private static JSONObject fail(int code, String msg) {
        return new JSONObject(true).fluentPut("code", code).fluentPut("msg", msg);
    }

    /** ParamSigner.sign over the body's fields, the param object as its JSON text. */
    private static String sign(JSONObject body) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> field : new TreeMap<>(body).entrySet()) {
            if (!field.getKey().equals("sign")) {
                text.append(text.length() > 0 ? "&" : "").append(field.getKey()).append('=').append(field.getValue());
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** The phone as typed: RequestParam sends it encrypted by PhoneEncryptor with the key "". */
    private static String phone(String sent) {
        if (sent == null || sent.matches("\\d+")) {
            return sent;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(new byte[0]), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(sent)), "UTF-8");
        } catch (Exception e) {
            return sent;
        }
    }
}
