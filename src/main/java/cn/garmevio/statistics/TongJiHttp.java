package cn.garmevio.statistics;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the statistics URLs that were hit, one count per formatted URL. The statistics server
 * is not part of this program, so the counts stay in memory.
 */
public class TongJiHttp {
    private final Map<String, Integer> counts = new HashMap<>();

    public synchronized void addCount(String url) {
        if (url == null) {
            return;
        }
        Integer count = counts.get(url);
        counts.put(url, count == null ? 1 : count + 1);
    }
}
