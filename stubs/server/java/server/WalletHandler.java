package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnenor.beautymall.utils.PasswordEncryptor;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Stands in for the wallet and account server of the mall and mission hall (HttpConstant.BASE_WALLET_URL,
 * RetrofitManager.Status.PASSWORDSET, account.example; the password check of account.shop.example):
 * the wallet's agreement, balance and bills (nothing is earned or paid here, so 0 and none), the phone bound
 * to the wallet (else the account's), the withdrawal account (find, create, delete), the transaction password and its verification codes (a sent code is printed to the log and kept for
 * sentCode). Requests are checked against their sign as UrlEncryption makes it; the mall's as SignUtils.
 */
public class WalletHandler extends Handler {

    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> phones = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Integer> tries = new HashMap<>();
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final Random random = new Random();

    /** The last code sent to this user, or null. */
    public synchronized String sentCode(String userId) {
        return codes.get(userId);
    }

    @Override
    public void handle(Request request) throws Exception {
        Map<String, String> fields = MissionHandler.fields(request);
        String user = fields.get("userId");
        if (!MissionHandler.signed(fields) && !MallHandler.signed(fields)) {
            request.json(MissionHandler.answer(401, null));
            return;
        }
        switch (request.path) {
            case "/services/wallet/agreement":
                request.json(MissionHandler.answer(200, "Rewards in the wallet come from missions; cash coupons are used in the mall."));
                return;
            case "/services/wallet/balance":
                request.json(MissionHandler.answer(200, new JSONObject().fluentPut("balance", 0)));
                return;
            case "/services/account/transactionPassword/checkBindPhone":
                // the phone that the wallet's code went to, else the one bound to the account
                String phone = phones.get(user);
                JSONObject profile = AppServer.handler(AccountHandler.class).profile(user);
                if (phone == null && profile != null) phone = profile.getString("mobile");
                request.json(phone != null ? MissionHandler.answer(200, new JSONObject().fluentPut("phone", phone))
                        : MissionHandler.answer(50126, null)); // no phone bound
                return;
            case "/services/wallet/withdrawAccount/find":
                request.json(accounts.containsKey(user) ? MissionHandler.answer(200, accounts.get(user))
                        : MissionHandler.answer(30003, null)); // 30003: no withdrawal account
                return;
            case "/services/wallet/withdrawAccount/create":
                accounts.put(user, new JSONObject(true).fluentPut("withdrawAccount", fields.get("withdrawAccount"))
                        .fluentPut("withdrawUserName", fields.get("withdrawUserName")).fluentPut("withdrawType", fields.get("withdrawType")));
                request.json(MissionHandler.answer(200, null));
                return;
            case "/services/wallet/withdrawAccount/delete":
                request.json(MissionHandler.answer(accounts.remove(user) != null ? 200 : 30003, null));
                return;
            case "/services/account/transactionPassword/checkExists":
                request.json(MissionHandler.answer(200, new JSONObject().fluentPut("flag", passwords.containsKey(user))));
                return;
            case "/services/account/transactionPassword/sendVerifyCode":
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(user, code);
                phones.put(user, fields.get("phone"));
                System.err.println("server: wallet verification code for user " + user + ": " + code);
                request.json(MissionHandler.answer(200, null));
                return;
            case "/services/account/transactionPassword/changePassword":
                // set with the code sent to the user's phone; kept as the client encrypts it
                boolean sent = code(fields) != null && code(fields).equals(codes.get(user));
                if (sent) {
                    passwords.put(user, fields.get("password"));
                }
                request.json(MissionHandler.answer(sent ? 200 : 400, null));
                return;
            case "/services/account/transactionPassword/validatePassword":
                // the popup sends the password as typed; it is kept as the client encrypts it
                boolean right = PasswordEncryptor.encrypt(fields.get("password")).equals(passwords.get(user));
                int left = right ? 5 : tries.getOrDefault(user, 5) - 1;
                tries.put(user, left);
                request.json(right ? MissionHandler.answer(200, null)
                        : MissionHandler.answer(left > 0 ? 50121 : 50122, new JSONObject().fluentPut("leftTryCount", left)));
                return;
            case "/services/wallet/pageTrace":
                // nothing is earned or paid here: no bill
                request.json(MissionHandler.answer(200, new JSONObject().fluentPut("total", 0).fluentPut("rows", new JSONArray())));
                return;
            case "/services/account/transactionPassword/validateVerifyCode":
                boolean fits = code(fields) != null && code(fields).equals(codes.get(user));
                request.json(MissionHandler.answer(fits ? 200 : 50125, null)); // 50125: the code is wrong
                return;
            default:
                request.json(MissionHandler.answer(404, null));
        }
    }

    private static String code(Map<String, String> fields) {
        return fields.containsKey("verifyCode") ? fields.get("verifyCode") : fields.get("code");
    }
}
