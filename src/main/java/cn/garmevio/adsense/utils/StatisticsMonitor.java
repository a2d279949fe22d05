package cn.garmevio.adsense.utils;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Ad monitoring: the ad API hands out show, click and position monitor URLs; formatUrls keeps the
 * decoded http(s) ones, report calls each of them once with a GET on a background thread. A
 * failed call (offline, no server) is dropped, as a lost ping would be.
 */
public final class StatisticsMonitor {

    private static final StatisticsMonitor INSTANCE = new StatisticsMonitor();
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static StatisticsMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * @return the decoded http(s) URLs of the list, never null
     */
    public static List<String> formatUrls(List<String> urls) {
        List<String> result = new ArrayList<>();
        if (urls != null) {
            for (String url : urls) {
                String decoded = UrlAssist.decodeIfHttpUrl(url);
                if (!TextUtils.isEmpty(decoded)) {
                    result.add(decoded);
                }
            }
        }
        return result;
    }

    public static void report(List<String> urls) {
        if (urls == null) {
            return;
        }
        for (final String url : urls) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);
                        connection.getResponseCode();
                    } catch (Exception e) {
                        // a monitor call that fails is not retried
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
            });
        }
    }

    public static void reportShow(List<String> urls) {
        report(urls);
    }

    public static void reportClick(List<String> urls) {
        report(urls);
    }

    public static void reportImpression(List<String> urls) {
        report(urls);
    }

    public static void sendMonitors(List<String> urls) {
        report(urls);
    }

    public static void sendShowMonitor(List<String> urls) {
        report(urls);
    }

    public static void sendClickMonitor(List<String> urls) {
        report(urls);
    }
}
