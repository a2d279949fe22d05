package server;

import com.alibaba.fastjson.JSONObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the account server (LoginConstant: {base}/member/product/..., JSON bodies made by
 * RequestParam, answers read by HttpRequest): a plain sign-in stand-in. Any phone number with any
 * password signs in as the user of that number (made on first use, named "user" and its id) with a fresh token,
 * and the password of the last sign-in, registration (its user info), reset or change (APIConfig's
 * "r=OAuth/ChangePassword", which checks the old one) is the one kept; a code
 * that it sends (printed to the log, and kept for sentCode) is accepted, another is refused; the profile it
 * returns is what that user set. A third-party sign-in (partnerDoLogin) signs in the user of that openid, with no phone
 * until one is bound (bindPhone, with a sent code and the password kept); the daily sign-in (userLoginAction) earns points, each change of the credits kept as a credit record (creditLog);
 * an uploaded picture (uploadPicLimitOne) is kept and served from the picUrl it answers. Bodies are checked against their sign as ParamSigner makes it, the phone is read as
 * RequestParam encrypts it (PhoneEncryptor, with the key that the tree gives it).
 */
public class AccountHandler extends Handler {

    private final Map<String, JSONObject> usersByPhone = new HashMap<>();
    private final Map<Long, JSONObject> users = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final Map<String, JSONObject> usersByOpenid = new HashMap<>();
    private final Map<String, List<JSONObject>> creditLogs = new HashMap<>();
    private final Random random = new Random();
    private long nextUserId = 100001;

    /** The last code sent to this number (zone "86", phone as typed), or null. */
    public synchronized String sentCode(String zoneNum, String phone) {
        return codes.get(zoneNum + " " + phone);
    }

    /** The profile that the server keeps for this user id (for a test to look at), or null. */
    public synchronized JSONObject profile(String userId) {
        JSONObject user = users.get(Long.valueOf(userId));
        return user == null ? null : user.getJSONObject("profile");
    }

    /**
     * Adds points (fewer than 0: takes them) to the user's credits, the one total that the account, mall and
     * unlock calls answer: what is left, or -1 (nothing taken) when the user has fewer.
     */
    public int addCredit(String userId, int points) {
        return addCredit(userId, points, "");
    }

    /** Adds points as addCredit does, and keeps the change in the user's credit records with its reason. */
    public synchronized int addCredit(String userId, int points, String reason) {
        JSONObject profile = userId == null || !userId.matches("\\d+") ? null : profile(userId);
        int left = (profile == null ? 0 : profile.getIntValue("freeCredit")) + points;
        if (profile != null && left >= 0) {
            profile.put("freeCredit", String.valueOf(left));
            if (points == 0) return left;
            List<JSONObject> log = creditLogs.computeIfAbsent(userId, k -> new ArrayList<>());
            long now = System.currentTimeMillis();
            // as the mall's points detail reads them: 1 earned, 2 spent; the value without its sign
            log.add(0, new JSONObject(true).fluentPut("logId", log.size() + 1).fluentPut("userId", Long.parseLong(userId))
                    .fluentPut("changeCreditType", points > 0 ? 1 : 2).fluentPut("changeCreditValue", Math.abs(points))
                    .fluentPut("common", reason).fluentPut("showCommon", reason).fluentPut("addTime", now / 1000)
                    .fluentPut("formatAddTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)))
                    .fluentPut("currentFreeCredit", String.valueOf(left)).fluentPut("currentTotalCredit", String.valueOf(left)));
        }
        return Math.max(left, -1);
    }

    /** The user's credit records, the latest first. */
    public synchronized List<JSONObject> creditLog(String userId) {
        return new ArrayList<>(creditLogs.getOrDefault(userId, new ArrayList<>()));
    }

    /** Whether this user id holds this access token now (for the other servers of the app). */
    public synchronized boolean signedIn(String userId, String accessToken) {
        JSONObject user = userId == null || !userId.matches("\\d+") ? null : users.get(Long.valueOf(userId));
        return user != null && accessToken != null && accessToken.equals(user.getString("accessToken"));
    }

    /** Whether this is the password that the user last signed in with or set (for a test to look at). */
    public synchronized boolean passwordIs(String userId, String password) throws Exception {
        JSONObject user = users.get(Long.valueOf(userId));
        return user != null && md5(password).equals(user.getString("password"));
    }

    @Override
    public void handle(Request request) throws Exception {
        if ("OAuth/ChangePassword".equals(request.param("r"))) {
            changePassword(request);
            return;
        }
        if (request.method.equals("GET") && pictures.containsKey(request.path)) {
            request.reply(200, "image/jpeg", pictures.get(request.path));
            return;
        }
        if (request.path.endsWith("/uploadPicLimitOne")) {
            uploadPic(request);
            return;
        }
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
                request.json(codeFits(key, param) ? ok(new JSONObject().fluentPut("checkResult", true)) : fail(400, "Wrong verification code"));
                return;
            case "doRegisterByPhone":
            case "forgetPassword":
                if (!codeFits(key, param)) {
                    request.json(fail(400, "Wrong verification code"));
                } else if (action.equals("doRegisterByPhone") && user != null) {
                    request.json(fail(55033, "This number is registered already"));
                } else {
                    user = user != null ? user : newUser(key, zone, phone);
                    user.put("password", param.getString("password")); // registering sends it with the user info
                    request.json(ok(signIn(user)));
                }
                return;
            case "doLoginByPhone":
                user = user != null ? user : newUser(key, zone, phone);
                user.put("password", param.getString("password"));
                request.json(ok(signIn(user)));
                return;
            case "bindPhone":
                user = users.get(param.getLong("userId"));
                if (!codeFits(key, param)) {
                    request.json(fail(400, "Wrong verification code"));
                } else if (user == null || usersByPhone.containsKey(key)) {
                    request.json(fail(55033, "This number is registered already"));
                } else {
                    user.getJSONObject("profile").fluentPut("mobile", phone).put("zoneNum", Integer.valueOf(zone));
                    user.put("password", param.getString("password")); // the password set with the phone
                    usersByPhone.put(key, user);
                    request.json(ok(new JSONObject()));
                }
                return;
            case "partnerDoLogin":
                // a third-party sign-in (WeChat, Weibo): the user of that openid, with no phone until one is bound
                String openKey = param.getString("partner") + " " + param.getString("openid");
                if (!usersByOpenid.containsKey(openKey)) {
                    usersByOpenid.put(openKey, newUser(null, "0", null));
                }
                JSONObject login = signIn(usersByOpenid.get(openKey));
                JSONObject third = new JSONObject(true).fluentPut("userId", login.get("userId")).fluentPut("accessInfo", login);
                JSONObject bound = usersByOpenid.get(openKey).getJSONObject("profile");
                if (bound.getString("mobile") != null) {
                    third.put("checkMobile", new JSONObject().fluentPut("mobile", bound.getString("mobile")).fluentPut("zoneNum", bound.getString("zoneNum")));
                }
                request.json(ok(third));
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
            case "userLoginAction":
                // the day's first sign-in earns 5 points (the reply's data), kept as the user's credit
                int points = String.valueOf(System.currentTimeMillis() / 86400000).equals(user.getString("lastLoginDay")) ? 0 : 5;
                user.put("lastLoginDay", String.valueOf(System.currentTimeMillis() / 86400000));
                addCredit(profile.getString("userId"), points, "Daily sign-in");
                request.json(new JSONObject(true).fluentPut("code", 200).fluentPut("msg", "").fluentPut("data", points));
                return;
            case "registerUserInfo":
            case "updateUserInfo":
                for (Map.Entry<String, Object> field : param.entrySet()) {
                    String name = field.getKey().equals("nickName") ? "nickname" : field.getKey();
                    if (name.isEmpty() && field.getValue() != null) {
                        user.put("password", field.getValue()); // the password's MD5, under the empty key that RequestParam gives it
                    } else if (!name.equals("userId") && !name.equals("accessToken") && field.getValue() != null) {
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

    /** uploadPicLimitOne: multipart userIcon with param {userId, accessToken}, appName, sign; answers data.picUrl, served here. */
    private void uploadPic(Request request) throws Exception {
        Map<String, byte[]> parts = request.multipart();
        JSONObject signed = new JSONObject();
        signed.put("param", new String(parts.get("param"), "UTF-8"));
        signed.put("appName", new String(parts.get("appName"), "UTF-8"));
        JSONObject param = JSONObject.parseObject(signed.getString("param"));
        JSONObject user = users.get(param.getLong("userId"));
        if (!sign(signed).equals(new String(parts.get("sign"), "UTF-8"))) {
            request.json(fail(400, "sign error"));
        } else if (user == null || !user.getString("accessToken").equals(param.getString("accessToken"))) {
            request.json(fail(401, "accessToken invalid"));
        } else if (parts.get("userIcon") == null || parts.get("userIcon").length == 0) {
            request.json(fail(400, "no picture"));
        } else {
            String path = "/services/member/file/pic/" + param.getLong("userId") + "-" + (pictures.size() + 1) + ".jpg";
            pictures.put(path, parts.get("userIcon"));
            request.json(ok(new JSONObject().fluentPut("picUrl", "https://" + request.host + path)));
        }
    }

    /**
     * APIConfig's "r=OAuth/ChangePassword" (ServerJsonUtil's form, plain old_pwd and new_pwd) for the signed-in
     * user: the old password must be the one kept (10002 with a notice, as ModifyPasswordPage shows it), the new one is kept.
     */
    private synchronized void changePassword(Request request) throws Exception {
        JSONObject param = ServiceHandler.param(request);
        JSONObject user = param == null || !signedIn(param.getString("user_id"), param.getString("access_token")) ? null : users.get(param.getLong("user_id"));
        if (user == null) {
            request.json(ServiceHandler.failure(param == null ? 215 : 205, param == null ? "sign error" : "access_token invalid"));
        } else if (user.getString("password") != null && !md5(param.getString("old_pwd")).equals(user.getString("password"))) {
            JSONObject answer = ServiceHandler.failure(10002, "wrong old password");
            answer.getJSONObject("data").put("ret_notice", "The old password is wrong");
            request.json(answer);
        } else {
            user.put("password", md5(param.getString("new_pwd")));
            request.json(envelope(new JSONObject()));
        }
    }

    private boolean codeFits(String key, JSONObject param) {
        return codes.containsKey(key) && codes.get(key).equals(param.getString("verifyCode"));
    }

    private JSONObject newUser(String key, String zone, String phone) {
        long id = nextUserId++;
        JSONObject profile = new JSONObject(true);
        profile.put("userId", id);
        profile.put("nickname", "user" + id); // a sign-in service's user always has a name
        profile.put("mobile", phone);
        profile.put("zoneNum", Integer.valueOf(zone));
        profile.put("regTime", System.currentTimeMillis() / 1000);
        JSONObject user = new JSONObject().fluentPut("profile", profile);
        if (phone != null) {
            usersByPhone.put(key, user);
        }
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
        return md5(text.toString());
    }

    /** ParamSigner's MD5 in hex: the sign, and a password as the account calls carry it. */
    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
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
