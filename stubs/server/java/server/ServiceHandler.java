package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Stands in for the app's user calls beside the account server: the pay platform's paid goods
 * (PayReq, open.service.example "app_source/biz/prod/...?r=User/GetUserPaidGoods"), a plain billing
 * stand-in that answers unpaid (an empty list), the VIP goods of stubs/server/data/goods.json
 * ("r=Goods/GetGoodsList"), orders made for a signed-in user ("r=Order/CreateOrder", "r=Order/GetOrderInfo": each
 * stays unpaid) and the payment of an order (account.service.example "services/materialpay/trade/pay", which
 * hands out no payment ticket: nothing is paid), and APIConfig's "r=User/ChangeToPocoID" (the
 * community id of an account: the same id and token), "r=Credit/CreditIncome" (no credit rules
 * here: nothing is awarded) and "r=Credit/CreditConsumer" (an unlock paid from the user's credits). The APIConfig calls
 * (ServerJsonUtil's form "req={..., sign_code, param}") are checked against their sign_code and the account server's token.
 */
public class ServiceHandler extends Handler {

    static final String API = "/jane/biz/prod/api/public/index.php?r=";

    /** Set only by a test's call: the pay platform then fails each paid-goods request (503), as when it is down. */
    public volatile boolean payPlatformDown;

    /** The orders made, each {order_code, goods_id, pay_status, user_id}. */
    public final List<JSONObject> orders = new ArrayList<>();

    /** A route of AppServer: hosts, path, handler. */
    public interface Routes {
        void route(String hosts, String path, Handler handler);
    }

    /** Registers this handler's calls (one line in AppServer.routes()). */
    public void register(Routes routes) {
        routes.route("open.service.example tw.service.example", "/app_source/biz/prod/api/public/index.php?r=User/GetUserPaidGoods", this);
        for (String r : new String[]{"Goods/GetGoodsList", "Order/CreateOrder", "Order/GetOrderInfo"}) {
            routes.route("open.service.example tw.service.example", "/app_source/biz/prod/api/public/index.php?r=" + r, this);
        }
        routes.route("account.service.example", "/services/materialpay/trade/pay", this);
        routes.route("open.api.example tw.api.example", API + "User/ChangeToPocoID", this);
        routes.route("open.api.example tw.api.example", API + "Credit/CreditIncome", this);
        routes.route("open.api.example tw.api.example", API + "Credit/CreditConsumer", this);
    }

    @Override
    public void handle(Request request) throws Exception {
        if (request.path.equals("/services/materialpay/trade/pay")) {
            // the billing stand-in: no payment ticket (pay_info) for the order, so nothing is paid
            request.json(new JSONObject(true).fluentPut("code", 200).fluentPut("msg", "").fluentPut("data", new JSONObject()));
            return;
        }
        String action = request.param("r");
        if (action.equals("User/GetUserPaidGoods")) {
            if (payPlatformDown) {
                request.reply(503, "text/plain", new byte[0]);
            } else {
                request.json(envelope(new JSONObject().fluentPut("list", new JSONArray())));
            }
            return;
        }
        if (action.startsWith("Goods/") || action.startsWith("Order/")) {
            order(request, action);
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
            int left = AppServer.handler(AccountHandler.class).addCredit(param.getString("user_id"), -60, "Unlock");
            request.json(left < 0 ? failure(20001, "Not enough credits")
                    : envelope(new JSONObject().fluentPut("credit_total", String.valueOf(left)).fluentPut("credit_message", "")));
        } else {
            JSONObject answer = envelope(new JSONObject().fluentPut("credit_detail", new JSONObject()));
            request.json(answer.fluentPut("message", ""));
        }
    }

    /** The goods list, a new unpaid order of a signed-in user, or an order's state (PayReq's base64 "req" query). */
    private void order(Request request, String action) throws Exception {
        JSONObject param = param(new String(Base64.getDecoder().decode(request.param("req").replace(' ', '+')), StandardCharsets.UTF_8), "YOUR_SIGN_KEY");
        if (param == null) {
            request.json(failure(215, "sign error"));
        } else if (action.equals("Goods/GetGoodsList")) {
            request.json(envelope(JSONObject.parseObject(data("goods.json"))));
        } else if (!signedIn(param)) {
            request.json(failure(205, "access_token invalid"));
        } else if (action.equals("Order/CreateOrder")) {
            JSONObject order = new JSONObject(true).fluentPut("order_code", "JP" + (100001 + orders.size()))
                    .fluentPut("goods_id", param.getString("goods_id")).fluentPut("pay_status", "0").fluentPut("user_id", param.getString("user_id"));
            orders.add(order);
            request.json(envelope(order));
        } else {
            JSONObject found = null;
            for (JSONObject order : orders) {
                if (order.getString("order_code").equals(param.getString("order_code")) && order.getString("user_id").equals(param.getString("user_id"))) {
                    found = order;
                }
            }
            request.json(found == null ? failure(30001, "no such order") : envelope(new JSONObject().fluentPut("order_info", found)));
        }
    }

    /** The "param" of ServerJsonUtil's req, or null when its sign_code does not fit. */
    static JSONObject param(Request request) throws Exception {
        String req = request.form().get("req");
        return req == null ? null : param(req, "poco");
    }

    /** The "param" of a req made with this sign key, or null when its sign_code does not fit. */
    static JSONObject param(String req, String key) throws Exception {
        // the param object as sent (the last field of req): its sign is made over that text
        String raw = req.substring(req.indexOf("\"param\":") + 8, req.lastIndexOf('}'));
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest((key + "_" + raw + "_app").getBytes("UTF-8"))) {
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
