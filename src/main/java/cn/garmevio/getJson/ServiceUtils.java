/*
 * Sends signed JSON requests to a backend and parses access-token replies. getServiceJson is the
 * shared path: it fills in a user id, signs the parameters with an MD5 digest, and wraps them in
 * an envelope posted as the form field "req". It then passes the reply through
 * filterServiceResponse, which may turn it into null based on its "code". getPocoAccessToken and
 * refreshToken call getServiceJson and unpack the nested "data", "ret_data" and "access_info"
 * layers into a TokenInfo, while register returns the filtered text as is. The static
 * tokenRefreshing flag is the only shared state and is read only by the filter.
 */
package cn.garmevio.getJson;

import android.text.TextUtils;
import android.util.Pair;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.shareConfig.ShareConfigure;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.jane.util.MD5Utils;

import com.velrivex.utils.HttpExecutor;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceUtils {
    /**
     * Starts false and is consulted only when a reply carries code 205: while false such replies
     * are dropped, while true they are passed on.
     */
    private static boolean tokenRefreshing = false;

    public ServiceUtils() {
    }

    //错误码拦截处理
    private static String filterServiceResponse(String response, String url, JSONObject param) {
        // Decides which replies reach callers. Code 205 passes only while tokenRefreshing is true,
        // 216 and 217 never pass, and any other code passes unchanged. An empty reply, a reply
        // without "code", or text that fails to parse as JSON (or has a non-integer code) yields
        // null. Example: {"code":200,...} comes back unchanged, {"code":217} becomes null.
        String filterRet = null;
        boolean isEmptyResult = TextUtils.isEmpty(response);

        try {
            if (!isEmptyResult) {
                JSONObject responseJson = new JSONObject(response);
                if (responseJson.has("code")) {
                    int code = responseJson.getInt("code");
                    switch (code) {
                        case 205:
                            PLog.out("tester", "token 过期");
                            // With no refresh under way, the 205 reply is only logged and
                            // filterRet stays null, so the caller receives no response at all.
                            if (!tokenRefreshing) {
                                PLog.out("tester", "更新token");
                            } else {
                                filterRet = response;
                            }
                            break;
                        case 216:
                        case 217:
                            break;
                        default:
                            filterRet = response;
                            break;
                    }
                }
            }
        } catch (Exception e) {
            // Any parse or type error while reading "code" lands here and leaves filterRet null.
            e.printStackTrace();
        }

        return filterRet;
    }

    //获取token
    public static TokenInfo getPocoAccessToken(JSONObject param) {
        // Reads the token from three nested layers: "data" and "ret_data" hold JSON text inside
        // strings, which is re-parsed each time, while "access_info" is a real object. Null comes
        // back when the filtered reply is empty, lacks "code", has a code other than 200, or has
        // no or empty "data"; missing inner keys just leave TokenInfo fields at null or 0.
        String url = "http://www1.app.example/api/get_access_token_info_api.php";
        TokenInfo info = null;
        String result = getServiceJson(url, param);
        PLog.out("LoginWeiXin", " ");
        PLog.out("LoginWeiXin", "getPocoAccessToken result -->" + result);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject resultJson = new JSONObject(result);
                if (resultJson.has("code")) {
                    int code = resultJson.getInt("code");
                    if (code == 200) {
                        if (resultJson.has("data")) {
                            info = new TokenInfo();
                            String dataJson = resultJson.getString("data");
                            if (!TextUtils.isEmpty(dataJson)) {
                                JSONObject dataJsonObj = new JSONObject(dataJson);
                                if (dataJsonObj.has("ret_code")) {
                                    info.code = dataJsonObj.getInt("ret_code");
                                }

                                if (dataJsonObj.has("ret_msg")) {
                                    info.msg = dataJsonObj.getString("ret_msg");
                                }

                                if (dataJsonObj.has("ret_data")) {
                                    String retDateJson = dataJsonObj.getString("ret_data");
                                    if (!TextUtils.isEmpty(retDateJson)) {
                                        JSONObject retDataJsonObj = new JSONObject(retDateJson);
                                        if (retDataJsonObj.has("access_info")) {
                                            JSONObject accessInfoJson = retDataJsonObj.getJSONObject("access_info");
                                            if (accessInfoJson.has("access_token")) {
                                                info.accessToken = accessInfoJson.getString("access_token");
                                            }

                                            if (accessInfoJson.has("expire_time")) {
                                                info.tokenExp = accessInfoJson.getString("expire_time");
                                            }

                                            if (accessInfoJson.has("refresh_token")) {
                                                info.refreshToken = accessInfoJson.getString("refresh_token");
                                            }
                                        }
                                    }
                                }
                            } else {
                                info = null;
                            }
                        } else {
                            info = null;
                        }
                    } else {
                        info = null;
                    }
                } else {
                    info = null;
                }
            } catch (JSONException e) {
                // A JSONException after TokenInfo was created does not reset info, so the fields
                // read up to that point are still returned.
                e.printStackTrace();
            }

            return info;
        } else {
            return null;
        }
    }

    //获取数据的通用方法
    public static String getServiceJson(String url, JSONObject param) {
        // Builds the request envelope; param is the caller's own object and is changed in place
        // when user_id is added.
        JSONObject json = new JSONObject();

        try {
            // A null param becomes an empty object, so the signed text still contains at least the
            // user_id entry.
            if (param == null) {
                param = new JSONObject();
            }

            // The user id is added only when absent, so a caller-supplied user_id wins. It must be
            // in place before the digest below, because the signature covers param.toString(); a
            // key added after that line would not be covered by sign_code.
            if (!param.has("user_id")) {
                param.put("user_id", ShareConfigure.getLoginUid());
            }

            String jsonParam = MD5Utils.md5OfString("YOUR_SALT_" + param.toString() + "_app");
            // The sign code drops the first 5 and last 8 characters of the digest; for a
            // 32-character hex digest that keeps characters 5 to 23, which is 19 characters.
            String signCode = jsonParam.substring(5, jsonParam.length() - 8);
            json.put("version", Utils.getAppVersion(MainActivity.instance));
            json.put("os_type", "android");
            json.put("ctime", System.currentTimeMillis());
            json.put("app_name", "YOUR_APP_NAME");
            json.put("is_enc", 0);
            json.put("sign_code", signCode);
            json.put("param", param);
        } catch (Exception e) {
            // A failure here is only logged, and whatever keys were put so far are still sent.
            e.printStackTrace();
        }

        String jsonParam1 = json.toString();
        ArrayList postParams = new ArrayList();
        // The whole envelope travels as a single form field named "req".
        postParams.add(new Pair("req", jsonParam1));
        PLog.out("ServiceUtils", "发送参数    url--" + url + ":" + jsonParam1);
        HttpExecutor exe = new HttpExecutor();
        String result = exe.requestWithFiles(url, "POST", postParams, null, null, null);
        PLog.out("ServiceUtils", "返回--url " + url + ":" + result);
        // Characters past index 3409 get a second log line; for example, a 5000-character reply
        // logs its last 1591 characters separately.
        if (result != null && result.length() > 3409) {
            PLog.out("ServiceUtils", result.substring(3409));
        }

        // A null transport result is returned as null without filtering.
        if (result != null) {
            result = filterServiceResponse(result, url, param);
        }

        return result;
    }

    //刷新token
    public static TokenInfo refreshToken(JSONObject param) {
        // Works like getPocoAccessToken but is stricter on errors. Any exception returns null
        // instead of a partial object, and a non-200 code or empty "data" returns null early. A
        // 200 reply with no "data" key yields an empty TokenInfo rather than null.
        String url = "http://www1.app.example/api/refresh_access_token_info_api.php";
        TokenInfo info = null;
        String result = getServiceJson(url, param);
        if (!TextUtils.isEmpty(result)) {
            PLog.out("LoginWeiXin", "refreshToken result -->" + result);

            try {
                JSONObject resultJson = new JSONObject(result);
                if (resultJson.has("code")) {
                    int code = resultJson.getInt("code");
                    if (code != 200) {
                        return null;
                    }

                    info = new TokenInfo();
                    if (resultJson.has("data")) {
                        String mDataJsonStr = resultJson.getString("data");
                        if (TextUtils.isEmpty(mDataJsonStr)) {
                            return null;
                        }

                        PLog.out("LoginWeiXin", " ");
                        PLog.out("LoginWeiXin", "refreshToken mDataJsonStr --> " + mDataJsonStr);
                        JSONObject mDataJson = new JSONObject(mDataJsonStr);
                        if (mDataJson.has("ret_code")) {
                            info.code = mDataJson.getInt("ret_code");
                        }

                        if (mDataJson.has("ret_msg")) {
                            info.msg = mDataJson.getString("ret_msg");
                        }

                        if (mDataJson.has("ret_data")) {
                            mDataJson.getString("ret_data");
                        }

                        if (mDataJson.has("access_info")) {
                            ;
                        }

                        if (mDataJson.has("ret_data")) {
                            String retDateJson = mDataJson.getString("ret_data");
                            if (!TextUtils.isEmpty(retDateJson)) {
                                JSONObject retDataJsonObj = new JSONObject(retDateJson);
                                if (retDataJsonObj.has("access_info")) {
                                    JSONObject accessInfoJson = retDataJsonObj.getJSONObject("access_info");
                                    if (accessInfoJson.has("access_token")) {
                                        info.accessToken = accessInfoJson.getString("access_token");
                                    }

                                    if (accessInfoJson.has("expire_time")) {
                                        info.tokenExp = accessInfoJson.getString("expire_time");
                                    }

                                    if (accessInfoJson.has("refresh_token")) {
                                        info.refreshToken = accessInfoJson.getString("refresh_token");
                                    }
                                }
                            }
                        }
                    }
                } else {
                    info = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return info;
        } else {
            PLog.out("LoginWeiXin", " ");
            PLog.out("LoginWeiXin", "refreshToken result --> null");
            return null;
        }
    }

    //注册
    public static String register(JSONObject param) {
        // Account creation: the caller receives the filtered reply text and parses it itself.
        String url = "http://www1.app.example/api/create_account_by_mobile_api.php";
        return getServiceJson(url, param);
    }
}
