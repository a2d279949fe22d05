/*
 * Controls a third-party page and event statistics service (StatService) through a single static
 * enabled flag. init starts a background request for the server's switch settings. In the same
 * call it turns the service on from the switch already saved in Configure, unless the protocol
 * environment is beta or the API environment is devl. The fetched switch is saved back into
 * Configure on the main thread, so it affects the next init rather than the current one. Every
 * tracking method checks the flag, and page and event calls also require a name or key of exactly
 * seven characters. Exceptions from the service are caught and logged.
 */
package com.velrivex.common.statistics;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ProtocolParams;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.utils.HttpExecutor;
import com.velrivex.utils.JSONQuery;
import com.velrivex.utils.Utils;
import com.garnefen.circle.ConfigIni;
import com.garnefen.circle.Configure;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ThirdPartyStat {

    private static class ThirdStatisticsInfo extends PageDataInfo.ResultMessage {
        /**
         * Both start as true and change only when the response has code 0 and the flag lookups
         * succeed.
         */
        public boolean baiduEnabled = true;
        public boolean buglyEnabled = true;
    }

    /**
     * Raw AsyncTask: the String[] given to execute becomes the varargs array itself, so the cast
     * in doInBackground holds, with params[0] as the OS type and params[1] as the version name.
     */
    @SuppressWarnings("rawtypes")
    private static class MyTask extends AsyncTask {
        Context context;

        public MyTask(Context context) {
            this.context = context;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchConfig((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            applyConfig((ThirdStatisticsInfo) result);
        }

        protected ThirdStatisticsInfo fetchConfig(String... params) {

            ThirdStatisticsInfo statisticsInfo = null;

            HttpExecutor executor = new HttpExecutor();

            String url = ServiceUtils.buildUrl("/public/app_tongji.php");

            ArrayList<Pair<String, String>> args = new ArrayList<Pair<String, String>>();
            try {
                // Both values are URL-encoded before they are added as query pairs.
                args.add(new Pair<String, String>("os_type",
                    URLEncoder.encode(params[0], "UTF-8")));
                args.add(new Pair<String, String>("app_version",
                    URLEncoder.encode(params[1], "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String content = executor.requestWithPairs(url, "GET", args, null, null);

            Log.d("cgfstag", "statis api--->" + content);

            // An empty body, a code other than 0 or an exception before the object is created
            // leaves the result null, and applyConfig treats null as no change.
            if (!TextUtils.isEmpty(content)) {

                try {
                    JSONQuery jq = new JSONQuery(content);

                    int errorCode = jq.getInt("code", -1);
                    if (errorCode == 0) {
                        statisticsInfo = new ThirdStatisticsInfo();
                        statisticsInfo.errorCode = errorCode;
                        statisticsInfo.requestId = jq.getString("message");
                        int status = 0;
                        // Any nonzero value turns a switch on. If this lookup throws after the
                        // object was created, the catch still returns that object with its
                        // remaining switches at true.
                        status = jq.getInt("data.is_open_baidu_tj");

                        statisticsInfo.baiduEnabled = status != 0;

                        status = jq.getInt("data.is_open_qq_bugly");
                        statisticsInfo.buglyEnabled = status != 0;
                    }
                } catch (Exception e) {

                }
            }

            return statisticsInfo;
        }

        protected void applyConfig(ThirdStatisticsInfo result) {
            // Calls AsyncTask's own onPostExecute; this method runs from the overriding
            // onPostExecute on the main thread.
            super.onPostExecute(result);

            if (result != null) {
                // Here enabled can only be cleared, and only by the environment check; a fetched
                // switch of false does not stop tracking in the current session.
                if ("beta".equals(ProtocolParams.env)
                    || "devl".equals(Configure.getConfigInfo(false).strApiEnvironment)) {
                    enabled = false;
                }
                // Only the first switch is saved, and the next init reads it.
                Configure.getConfigInfo(false).bolThirdPartyStat = result.baiduEnabled;
                Configure.saveConfig(context.getApplicationContext());
            }
        }
    }

    /**
     * Written by init and by applyConfig on the main thread; it stays false until init turns the
     * service on.
     */
    private static boolean enabled = false;

    public static void init(Context context) {
        MyTask task = new MyTask(context);
        task.execute(new String[]{"android", Utils.getVersionName(context)});

        if (Configure.getConfigInfo(false).bolThirdPartyStat &&
            !"beta".equals(ProtocolParams.env) &&
            !"devl".equals(Configure.getConfigInfo(false).strApiEnvironment)) {

            try {
                enabled = true;
                String id = ConfigIni.channel;
                if (id == null || id.length() == 0) {
                    // A missing or empty channel is reported as "nochannel".
                    id = "nochannel";
                }
                StatService.setAppChannel(context, id, true);
                StatService.setSessionTimeOut(30);
                StatService.setLogSenderDelayed(0);
                // These service settings are applied on each init that turns the service on, with
                // reports sent on app start and no sending delay.
                StatService.setSendLogStrategy(context, SendStrategyEnum.APP_START, 0);
                StatService.setDebugOn(false);
            } catch (Exception e) {
                Log.d("thirdpartytongji", "initStat Exception msg--->" + e.getMessage());

            }

        } else {
            Log.i("wxf", "环境：ServiceUtils.BETA_ENVIROMENT");
        }
    }

    public static void startPage(final Context context, final String pageName) {
        // Names of any other length are ignored; once the flag is on, pageName must be non-null
        // because its length is read.
        if (enabled && pageName.length() == 7) {
            try {
                StatService.onPageStart(context, pageName);
            } catch (Exception e) {
                Log.d("thirdpartytongji", "onPageStart Exception msg--->" + e.getMessage());

            }
        }
    }

    public static void endPage(final Context context, final String pageName) {
        if (enabled && pageName.length() == 7) {
            try {
                StatService.onPageEnd(context, pageName);
            } catch (Exception e) {
                Log.d("thirdpartytongji", "onPageEnd Exception msg--->" + e.getMessage());
            }
        }
    }

    public static void trackPageView(final Context context, final String pageName) {
        if (enabled && pageName.length() == 7) {
            try {
                StatService.onPageStart(context, pageName);
            } catch (Exception e) {

            }
            // Ends the page one second later on the main thread, so one call records a short page
            // view; the posted runnable holds the context until it runs.
            new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {

                    @Override
                    public void run() {
                        try {
                            StatService.onPageEnd(context, pageName);
                        } catch (Exception e) {
                            Log.d("thirdpartytongji", "onPageEnd Exception msg--->" + e.getMessage());
                        }
                    }
                }

                , 1000);
        }
    }

    public static void trackEvent(Context context, String key, String value) {
        if (enabled && key.length() == 7) {
            try {
                Log.d("thirdpartytongji", "id--->" + key);
                StatService.onEvent(context, key, value, 1);
            } catch (Exception e) {
                Log.d("thirdpartytongji", "onEvent Exception msg--->" + e.getMessage());
            }
        }
    }

    public static void onResume(Context context) {
        if (enabled) {
            try {
                // A Context that is not an Activity throws ClassCastException here, and the catch
                // logs it.
                StatService.onResume((Activity) context);
            } catch (Exception e) {
                Log.d("thirdpartytongji", "onResume Exception msg--->" + e.getMessage());

            }
        }
    }

    public static void onPause(Context context) {
        if (enabled) {
            try {
                StatService.onPause((Activity) context);
            } catch (Exception e) {
                Log.d("thirdpartytongji", "onPause Exception msg--->" + e.getMessage());
            }
        }
    }
}
