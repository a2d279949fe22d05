package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

/**
 * Stands in for the app's update check ("index.php?r=Init/UpdateApp&req=...", AppUpdateReq, read as
 * AppUpdateInfo by VersionUpManager): the latest release is stubs/server/data/update.json. The request's
 * sign_code is checked as ReqParamHelper makes it; an app older than that release gets it, a current
 * one gets update_type 0 (no update).
 */
public class UpdateHandler extends Handler {

    @Override
    public void handle(Request request) throws Exception {
        String req = new String(Base64.getDecoder().decode(request.param("req")), StandardCharsets.UTF_8);
        String param = req.substring(req.indexOf("\"param\":") + 8, req.length() - 1);
        JSONObject header = JSON.parseObject(req);
        String md5 = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(("acme_" + param + "_app").getBytes(StandardCharsets.UTF_8))));
        JSONObject latest = JSON.parseObject(data("update.json"), Feature.OrderedField);
        JSONObject answer;
        if (!md5.substring(5, 24).equals(header.getString("sign_code"))) {
            answer = envelope(new JSONObject());
            answer.getJSONObject("data").fluentPut("ret_code", 1).fluentPut("ret_msg", "sign_code");
        } else if (older(header.getString("version"), latest.getJSONObject("version").getString("val"))) {
            answer = envelope(latest);
        } else {
            answer = envelope(new JSONObject(true).fluentPut("update_type", 0).fluentPut("pop_version", ""));
        }
        request.json(answer);
    }

    /** Whether version a ("2.7.6") comes before b, number by number. */
    private static boolean older(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q;
            }
        }
        return false;
    }
}
