package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.MessageDigest;

/**
 * Stands in for the app's user calls beside the account server: the pay platform's paid goods
 * (PayReq, open.service.example "app_source/biz/prod/...?r=User/GetUserPaidGoods"), a plain billing
 * stand-in that answers unpaid (an empty list), and APIConfig's "r=User/ChangeToPocoID" (the
 * community id of an account: the same id and token), "r=Credit/CreditIncome" (no credit rules
 * here: nothing is awarded) and "r=Credit/CreditConsumer" (an unlock paid from the user's credits). The APIConfig calls
 * (ServerJsonUtil's form "req={..., sign_code, param}") are checked against their sign_code and the account server's token.
 */
public class ServiceHandler extends Handler {

    static final String API = "/jane/biz/prod/api/public/index.php?r=";

    /** Set only by a test's call: the pay platform then fails each paid-goods request (503), as when it is down. */
    public volatile boolean payPlatformDown;

    /** A route of AppServer: hosts, path, handler. */
    public interface Routes {
        void route(String hosts, String path, Handler handler);
    }

    /** Registers this handler's calls (one line in AppServer.routes()). */
    public void register(Routes routes) {
        routes.route("open.service.example tw.service.example", "/app_source/biz/prod/api/public/index.php?r=User/GetUserPaidGoods", this);
        routes.route("open.api.example tw.api.example", API + "User/ChangeToPocoID", this);
        routes.route("open.api.example tw.api.example", API + "Credit/CreditIncome", this);
        routes.route("open.api.example tw.api.example", API + "Credit/CreditConsumer", this);
    }

    @Override
    public void handle(Request request) throws Exception {
        String action = request.param("r");
        if (action.equals("User/GetUserPaidGoods")) {
            if (payPlatformDown) {
                request.reply(503, "text/plain", new byte[0]);
            } else {
                request.json(envelope(new JSONObject().fluentPut("list", new JSONArray())));
            }
            return;
        }
        JSONObject param = param(request);
        if (param == null || !signedIn(param)) {
            request.json(failure(param == null ? 215 : 205, param == null ? "sign error" : "access_token invalid"));
        } else if (action.equals("User/ChangeToPocoID")) {
            JSONObject token = new JSONObject(true).fluentPut("access_token", param.getString("access_token"))
                    .fluentPut("refresh_token", param.getString("access_token")).fluentPut("expire_time", String.valueOf(System.currentTimeMillis() / 1000 + 30 * 24 * 3600));
            request.json(envelope(new JSONObject(true).fluentPut("poco_id", param.getString("user_id")).fluentPut("pwd_hash", "hash-" + param.getString("user_id"))
                    .fluentPut("account_status", "1").fluentPut("access_token", token)));
        } else if (action.equals("Credit/CreditConsumer")) {
            // an unlock (template 1048, topic 1091) costs the face value that the client shows, from the user's credits
            int left = AppServer.handler(AccountHandler.class).addCredit(param.getString("user_id"), -60);
            request.json(left < 0 ? failure(20001, "Not enough credits")
                    : envelope(new JSONObject().fluentPut("credit_total", String.valueOf(left)).fluentPut("credit_message", "")));
        } else {
            JSONObject answer = envelope(new JSONObject().fluentPut("credit_detail", new JSONObject()));
            request.json(answer.fluentPut("message", ""));
        }
    }

    /** The "param" of ServerJsonUtil's req, or null when its sign_code does not fit. */
    static JSONObject param(Request request) throws Exception {
        String req = request.form().get("req");
        if (req == null) {
            return null;
        }
        // the param object as sent (the last field of req): its sign is made over that text
        String raw = req.substring(req.indexOf("\"param\":") + 8, req.lastIndexOf('}'));
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(("poco_" + raw + "_app").getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.substring(5, hex.length() - 8).equals(JSONObject.parseObject(req).getString("sign_code")) ? JSONObject.parseObject(raw) : null;
    }

    static boolean signedIn(JSONObject param) {
        AccountHandler account = AppServer.handler(AccountHandler.class);
        return account != null && account.signedIn(param.getString("user_id"), param.getString("access_token"));
    }

    static JSONObject failure(int retCode, String msg) {
        JSONObject answer = envelope(null);
        answer.getJSONObject("data").fluentPut("ret_code", retCode).put("ret_msg", msg);
        return answer;
    }
}
