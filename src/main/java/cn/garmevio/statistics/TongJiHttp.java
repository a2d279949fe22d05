package cn.garmevio.statistics;

import java.util.Collections;

import cn.garmevio.adsense.utils.StatisticsMonitor;

/**
 * Counts a statistics URL by calling it once on a background thread; a failed call (offline, no
 * statistics server) is dropped.
 */
public class TongJiHttp {

    public void addCount(String url) {
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            StatisticsMonitor.report(Collections.singletonList(url));
        }
    }
}
