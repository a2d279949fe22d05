/*
 * Reports two one-time events, first app open and first login, to a server, and fetches the stored
 * first-open record. The public report methods validate their arguments, keep the first Context
 * they receive in a static field, and skip the report once that Action's SharedPreferences flag is
 * set. A shared private path picks or builds the static OkHttpClient, fixes the first-open time in
 * a separate preferences file, reads the device id and posts a signed JSON body. The flag is
 * written only from the asynchronous response, so a failed report is retried on a later call.
 * getFirstOpenAppTime sends a signed GET and answers through CallBack.
 */
package com.elnenor.beautyaccount.firstopenapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.elnenor.beautyaccount.LoginConstant;
import com.elnenor.beautyaccount.ParamSigner;
import com.elnenor.beautyaccount.firstopenapp.bean.FirstOpenApp;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首次打开App 统计与 首次登录统计 管理类
 */
public class FirstOpenAppStaManager {

    /**
     * Set only by a public report call that finds it null, so a later call with another Context
     * does not replace it. Every preferences helper dereferences it, so none of them may run
     * before firstLogin or firstOpenApp has stored a Context.
     */
    private static Context sApplication;
    /**
     * Shared by both request paths: a non-null client passed to a report call replaces it, and
     * otherwise initOkhttpClient builds it lazily.
     */
    public static OkHttpClient sOkHttpClient;


    //统计接口
    public static final String ADD_TIME_SERVICE = "services/member/addOrUpdateFirstTimeInfo";
    //测试域名
    public static final String DEVELOP_HOST = "http://192.168.4.101:18001/";
    //调试域名
    public static final String DEBUG_HOST = "http://member.dev.account.example/";

    /**
     * Chosen instead of DEBUG_HOST whenever LoginConstant.isDebug is false.
     */
    public static final String HOST = "https://openapi.account.example/";

    //首次打开app的监听数据的枚举类
    public enum Action {OPENAPP, LOGIN}

    /**
     * This is only an initial value: each report reassigns it from LoginConstant.isDebug just
     * before posting, so the requests here never go to DEVELOP_HOST.
     */
    public static String url = DEVELOP_HOST + ADD_TIME_SERVICE;

    //获取首次打开app时间接口
    public static final String GET_TIME_SERVICE = "services/member/getFirstTimeInfo";
    /**
     * Like url, this is replaced from isDebug at the start of every getFirstOpenAppTime call.
     */
    public static String getTimeUrl = DEVELOP_HOST + GET_TIME_SERVICE;


    public static final String TAG = FirstOpenAppStaManager.class.getSimpleName();


    /**
     * The first-open timestamp lives in this file regardless of isDebug, so it survives a mode
     * switch.
     */
    private static final String FIRST_OPEN_APP = "firstOpenApp";
    /**
     * The Boolean flags go to the debug or the formal file depending on LoginConstant.isDebug, so
     * after a mode switch both events count as unreported again.
     */
    private static final String FIRST_OPEN_APP_DEBUG = "firstOpenAppDebug";
    private static final String FIRST_OPEN_APP_FORMAL = "firstOpenAppFormal";
    private static final String USER_FIRST_OPEN_APP = "userFirstOpenApp";
    public static final String USER_FIRST_LOGIN = "userFirstLogin";
    private static final String USER_FIRST_OPEN_APP_TIME = "userFirstOpenApptIME";
    private static final String RECORD_TIME_MODEL_LOGIN = "recordTimeModelLogin";
    private static final String RECORD_TIME_MODEL_OPEN = "recordTimeModelOpen";


    /*
    保存首次打开app的统计到本地文件
     */
    private static void cacheFirstOpenSP(String key, Boolean value) {
        // The overload is picked by argument type: this Boolean version writes a flag into the
        // mode-specific file. apply() updates memory at once and writes to disk asynchronously.
        SharedPreferences.Editor editor = sApplication.getSharedPreferences(LoginConstant.isDebug ? FIRST_OPEN_APP_DEBUG : FIRST_OPEN_APP_FORMAL, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /*
    保存首次打开app的时间到本地文件
     */
    private static void cacheFirstOpenSP(String key, Long value) {
        // The Long version always writes the timestamp into FIRST_OPEN_APP, whichever mode is
        // active.
        SharedPreferences.Editor editor = sApplication.getSharedPreferences(FIRST_OPEN_APP, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * 首次登录统计
     *
     * @param sApplication application
     * @param appName      app名称
     * @param version      app版本
     * @param projectName  首次登录所属app的projectName
     * @param userId       用户id
     * @param sOkHttpClient okHttpClient;
     */
    public static void firstLogin(Context sApplication, String appName, String version, String projectName, @NonNull Long userId, @Nullable OkHttpClient sOkHttpClient) {
        //context、appName、version、projectName 都不能为空
        if (sApplication == null) {
            return;
        }
        if (appName == null) {
            return;
        }
        if (version == null) {
            return;
        }
        if (projectName == null) {
            return;
        }

        Log.i(TAG, "firstLogin: ");
        // readFirstOpenSP below reads through the static Context, so storing it first keeps that
        // read from throwing NullPointerException.
        if (FirstOpenAppStaManager.sApplication == null) {
            FirstOpenAppStaManager.sApplication = sApplication;
        }
        //检查是否统计过
        Boolean firstLogin = readFirstOpenSP(USER_FIRST_LOGIN);

        // The flag turns true only once a response with body code 200 or 50239 arrives, so until
        // then every call posts the login report again.
        if (!firstLogin) {  //没有统计过
            firstOpenApp(sApplication, appName, version, projectName, userId, sOkHttpClient, Action.LOGIN);
        }
    }


    /**
     * 首次打开app统计
     *
     * @param sApplication   appliation
     * @param appName       appName
     * @param version       version
     * @param projectName   projectName
     * @param userId        userId
     * @param sOkHttpClient okHttpclient //传入null 在内部自动初始化
     */
    public static void firstOpenApp(Context sApplication, String appName, String version, String projectName, @Nullable Long userId, @Nullable OkHttpClient sOkHttpClient) {
        //context、appName、version、projectName 都不能为空
        if (sApplication == null) {
            return;
        }
        if (appName == null) {
            return;
        }
        if (version == null) {
            return;
        }
        if (projectName == null) {
            return;
        }

        Log.i(TAG, "firstOpenApp: ");
        if (FirstOpenAppStaManager.sApplication == null) {
            FirstOpenAppStaManager.sApplication = sApplication;
        }
        //检查是否统计过
        Boolean openApp = readFirstOpenSP(USER_FIRST_OPEN_APP);

        // userId may be null for this event; it is then left out of both the sign and the body.
        if (!openApp) {  //没有统计过

            firstOpenApp(sApplication, appName, version, projectName, userId, sOkHttpClient, Action.OPENAPP);
        }
    }

    /**
     * Shared by both events: picks the client, fixes the first-open time, then hands off to the
     * posting overload with osType "android". This Context is used only for the telephony service,
     * while preferences go through the static sApplication.
     */
    private static void firstOpenApp(Context context, String appName, String version, String projectName, @Nullable Long userId, OkHttpClient sOkHttpClient, Action action) {
        // A passed client always wins; a null one keeps the existing shared client or creates it
        // if none exists yet.
        if (sOkHttpClient != null) {
            FirstOpenAppStaManager.sOkHttpClient = sOkHttpClient;
        } else {
            if (FirstOpenAppStaManager.sOkHttpClient == null) {
                initOkhttpClient();
            }
        }

        long ctime;
        // A stored value of 0 means no time has been saved yet. The first run stores the current
        // time and uses it, and later runs reuse it, so an open reported at time T and a login
        // reported days later both carry ctime T. The time is saved before the request, so it
        // stays fixed even if the post fails.
        Long saveTime = readFirstOpenTimeSP(FirstOpenAppStaManager.USER_FIRST_OPEN_APP_TIME);
        if (saveTime == 0) {
            long time = System.currentTimeMillis();
            cacheFirstOpenSP(FirstOpenAppStaManager.USER_FIRST_OPEN_APP_TIME, time);
            ctime = time;
        } else {
            ctime = readFirstOpenTimeSP(FirstOpenAppStaManager.USER_FIRST_OPEN_APP_TIME);
        }

        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService
                (Context.TELEPHONY_SERVICE));
        // This call requires the READ_PHONE_STATE permission. When it returns null, nothing is
        // posted and no flag changes, so a later call tries again.
        String deviceId = telephonyManager.getDeviceId();
        if (deviceId != null) {
            Log.i("FirstOpenAppStaManager", "firstOpenApp: " + deviceId);

            firstOpenApp(appName, deviceId, version, "android", ctime, projectName, userId, action);
        }

    }

    /**
     * Builds the sign map and the JSON body from the same values. The sign map holds ctime and
     * userId as strings, while the body holds them as numbers, and sign is added to the body only
     * after it is computed.
     */
    private static void firstOpenApp(String appName, String deviceId, String version, String osType, Long ctime, String projectName, @Nullable Long userId, Action action) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("appName", appName);
        hashMap.put("device", deviceId);
        hashMap.put("deviceMark", deviceId);
        hashMap.put("version", version);
        hashMap.put("osType", osType);
        hashMap.put("ctime", String.valueOf(ctime));
        hashMap.put("", projectName);

        // userId is added to both the sign map and the body or to neither, which keeps the two in
        // step.
        if (userId != null) {
            hashMap.put("userId", String.valueOf(userId));
        }
        String sign = ParamSigner.sign(hashMap);


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appName", appName);
            jsonObject.put("device", deviceId);
            jsonObject.put("deviceMark", deviceId);
            jsonObject.put("version", version);
            jsonObject.put("osType", osType);
            jsonObject.put("ctime", ctime);
            jsonObject.put("", projectName);
            if (userId != null) {
                jsonObject.put("userId", userId);
            }
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("FirstOpenAppStaManager", "firstOpenApp:      jsonObject:" + jsonObject.toString());

        // The host is picked from isDebug right before the request is built.
        url = (LoginConstant.isDebug ? DEBUG_HOST : HOST) + ADD_TIME_SERVICE;
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Request request = new Request.Builder().url(url).post(requestBody).build();

        // enqueue returns at once, and the callbacks run on an OkHttp background thread. Transport
        // failures are only logged, so the flag stays unset and the next call reports again.
        sOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                Log.e(FirstOpenAppStaManager.TAG, "onFailure: ", e);
            }

            @Override
            public void onResponse(Call call, final Response response) {
                try {
                    // Only HTTP 200 is examined; any other status is ignored without logging and
                    // leaves the flag unset.
                    if (response.code() == 200) {
                        String responseString = response.body().string();
                        Log.i(FirstOpenAppStaManager.TAG, "onResponse: " + responseString);
                        if (responseString != null) {
                            JSONObject jsonObject = new JSONObject(responseString);
                            int code = jsonObject.optInt("code");
                            // Body code 200 sets the Action's flag and returns. Code 50239 sets
                            // the same flag but falls through to log code and msg as an error. Any
                            // other code only logs, so the event is reported again on a later
                            // call.
                            if (code == 200) {
                                switch (action) {
                                    case OPENAPP: //成功打开 App 统计
                                        FirstOpenAppStaManager.cacheFirstOpenSP(FirstOpenAppStaManager.USER_FIRST_OPEN_APP, true);
                                        break;
                                    case LOGIN://成功登录统计
                                        FirstOpenAppStaManager.cacheFirstOpenSP(FirstOpenAppStaManager.USER_FIRST_LOGIN, true);
                                        break;
                                }
                                return;
                            } else if (code == 50239) {
                                switch (action) {
                                    case OPENAPP: //成功打开 App 统计
                                        FirstOpenAppStaManager.cacheFirstOpenSP(FirstOpenAppStaManager.USER_FIRST_OPEN_APP, true);
                                        break;
                                    case LOGIN://成功登录统计
                                        FirstOpenAppStaManager.cacheFirstOpenSP(FirstOpenAppStaManager.USER_FIRST_LOGIN, true);
                                        break;
                                }
                            }


                            String msg = jsonObject.optString("msg");
                            Log.e(FirstOpenAppStaManager.TAG, "onResponse: code:" + code + "" + msg);
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(FirstOpenAppStaManager.TAG, "onResponse: ", e);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(FirstOpenAppStaManager.TAG, "onResponse: ", e);
                }

            }
        });

    }

    /**
     * 获取打开app 时间的结果返回
     */
    public interface CallBack {
        //加载失败回调
        void onFailure(String errorMsg);

        //返回数据
        void onResponse(FirstOpenApp firstOpenApp);
    }

    /**
     * 获取首次打开app的时间，结果通过 callBack 返回
     */
    public static String getFirstOpenAppTime(@NonNull Long userId, String projectName, final CallBack callBack) {

        // Only userId, as a string, and projectName are signed; no app name, time or device goes
        // into this sign.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("userId", String.valueOf(userId));
        hashMap.put("projectName", projectName);

        String sign = ParamSigner.sign(hashMap);

        // The host is chosen from isDebug, and the values are appended to the query string exactly
        // as they are.
        getTimeUrl = (LoginConstant.isDebug ? DEBUG_HOST : HOST) + GET_TIME_SERVICE;
        final Request request = new Request.Builder()
                .url(getTimeUrl + "?userId=" + userId + "&projectName=" + projectName + "&sign=" + sign)
                .get()
                .build();
        // Creates the shared client if no report call has set one; this path never touches
        // sApplication.
        if (sOkHttpClient == null) {
            initOkhttpClient();
        }
        Log.i("getFirstOpenAppTime", "getFirstOpenAppTime: " + getTimeUrl + "?userId=" + userId + "&projectName=" + projectName + "&sign=" + sign);
        // The call is asynchronous, so CallBack methods run later on OkHttp's background thread;
        // UI work inside them needs a switch to the main thread.
        sOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //返回失败
                callBack.onFailure(e.getMessage());

            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-200 status, a body code other than 200 (passed on with its msg) and
                    // JSON or read errors all go to onFailure; only body code 200 reaches
                    // onResponse.
                    if (response.code() == 200) {
                        String responseString = response.body().string();
                        if (responseString != null) {
                            Log.i("getFirstOpenAppTime", "onResponse:    responseString" + responseString);
                            JSONObject jsonObject = new JSONObject(responseString);
                            int code = jsonObject.optInt("code");
                            if (code == 200) {

                                // Missing fields fall back to the opt defaults: 0 for numbers and
                                // an empty string for text. The userId and projectName locals
                                // shadow the parameters, so the object carries the server's
                                // values.
                                JSONObject data = jsonObject.optJSONObject("data");
                                int id = data.optInt("");
                                String deviceMark = data.optString("deviceMark");
                                long userId = data.optLong("userId");
                                long firstTime = data.optLong("firstTime");
                                long updateTime = data.optLong("updateTime");
                                String projectName = data.optString("projectName");
                                String appName = data.optString("appName");
                                FirstOpenApp firstOpenApp = new FirstOpenApp();
                                firstOpenApp.setId(id);
                                firstOpenApp.setDeviceMark(deviceMark);
                                firstOpenApp.setUserId(userId);
                                firstOpenApp.setFirstTime(firstTime);
                                firstOpenApp.setUpdateTime(updateTime);
                                firstOpenApp.setProjectName(projectName);
                                firstOpenApp.setAppName(appName);
                                Log.i("getFirstOpenAppTime", "onResponse:       firstOpenApp" + firstOpenApp);
                                callBack.onResponse(firstOpenApp);

                            } else { //失败
                                String msg = jsonObject.optString("msg");
                                callBack.onFailure(msg);
                            }
                        } else {
                            callBack.onFailure("response.body()为空");
                        }

                    } else {
                        callBack.onFailure("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onFailure(e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onFailure(e.getMessage());
                }
            }
        });

        // The result arrives only through callBack; this return value is always null.
        return null;
    }


    /**
     * 创建OkHttpClient
     */
    private static void initOkhttpClient() {
        // The connect, write and read timeouts are each 10 * 1000 ms, that is, 10 seconds.
        sOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * 读取本地记录的是否已统计过
     */
    private static Boolean readFirstOpenSP(String key) {
        // A key that was never written reads as false, which both callers treat as not yet
        // reported.
        SharedPreferences sharedPreferences = sApplication.getSharedPreferences(LoginConstant.isDebug ? FIRST_OPEN_APP_DEBUG : FIRST_OPEN_APP_FORMAL, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, false);
    }

    /*
    读取上次统计的app首次打开时间
     */
    private static Long readFirstOpenTimeSP(String key) {
        // A missing key reads as 0, which firstOpenApp treats as the first run and replaces with
        // the current time.
        SharedPreferences sharedPreferences = sApplication.getSharedPreferences(FIRST_OPEN_APP, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(key, 0);
    }


}
