/*
 * Static facade that forwards history-preview reads, marking and cache clearing to the
 * AppDataManager singleton.
 */
package cn.garmevio.data.wrapper;

import cn.garmevio.data.AppDataManager;
import cn.garmevio.data.entity.TemplatePreview;

import java.util.List;

public final class HistoryManager {
    public static List<TemplatePreview> getHistory() {
        return AppDataManager.getInstance().getHistory();
    }

    public static List<TemplatePreview> getHistoryOfSubtype(int subtype) {
        return AppDataManager.getInstance().getHistoryOfSubtype(subtype);
    }

    /**
     * Static synchronized locks HistoryManager.class, so concurrent markHistory calls run one at a
     * time; the other methods take no lock.
     */
    public synchronized static void markHistory(TemplatePreview templatePreview) {
        AppDataManager.getInstance().markHistory(templatePreview);
    }

    public static boolean clearCache() {
        return AppDataManager.getInstance().clearHistoryCache();
    }
}
