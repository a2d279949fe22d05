/*
 * Static facade over the AppDataManager singleton for template previews. Lookups by id or tracking
 * code pass through resolveRelated, which swaps a preview that TemplatePreviewHelper.isReady
 * rejects for the template named by its relate id. Queries and checks are forwarded unchanged, and
 * queryStyleBeans also turns a page of previews into style beans. reloadTemplatesFromServer resets
 * cached data and then either clears templates locally or, on the DataManager executor, deletes
 * stored previews and restarts the sync service.
 */
package cn.garmevio.data.wrapper;

import android.content.Context;
import android.text.TextUtils;

import cn.garmevio.config.Configure;
import cn.garmevio.data.AppDataManager;
import cn.garmevio.data.TemplatePreviewHelper;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jsonBean.StyleBean;

import com.cyretro.jane.data.DataManager;
import com.cyretro.jane.data.service.SyncService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class TemplateManager {
    /**
     * Process-wide state for other callers; nothing in this class reads or writes it.
     */
    public static final List<String> templateIds = new ArrayList<String>();
    public static String lastTemplateId = "";

    /**
     * Looks up by id, then falls back to the related template when the found one is not valid;
     * one not yet downloaded that has no relate id is returned as found.
     */
    public static TemplatePreview getTemplateOrRelated(String tracking) {
        TemplatePreview preview = AppDataManager.getInstance().getTemplateById(tracking);
        TemplatePreview related = resolveRelated(preview);
        return related != null ? related : preview;
    }

    public static TemplatePreview getTemplateById(String id) {
        return AppDataManager.getInstance().getTemplateById(id);
    }

    /**
     * Unlike getTemplateOrRelated, this returns null, not the preview itself, when the preview is
     * not ready and has no relate id.
     */
    public static TemplatePreview getTemplateByTrackingCode(String tracking) {
        return resolveRelated(AppDataManager.getInstance().getTemplateByTrackingCode(tracking));
    }

    /**
     * An unknown id (null) and an invalid preview with an empty relate id yield null. With a relate
     * id, the related template is returned without a second validity check.
     */
    private static TemplatePreview resolveRelated(TemplatePreview templatePreview) {
        // Example: a not-ready preview A with relate id "B" returns whatever getTemplateById("B")
        // gives, which may be null.
        if (templatePreview != null && !TemplatePreviewHelper.isReady(templatePreview)) {
            String relateId = templatePreview.getRelateId();
            if (TextUtils.isEmpty(relateId)) {
                templatePreview = null;
            } else {
                templatePreview = AppDataManager.getInstance().getTemplateById(relateId);
            }
        }
        return templatePreview;
    }

    public static TemplatePreview getTemplateAt(int position) {
        return AppDataManager.getInstance().getTemplateAt(position);
    }

    public static List<TemplatePreview> getTemplateList(int sceneId) {
        return AppDataManager.getInstance().getTemplateList(sceneId);
    }

    public static List<TemplatePreview> queryTemplates(int sceneId, int strictSceneId,
                                                       int subtypeOption,
                                                       boolean order) {
        return AppDataManager.getInstance().queryTemplates(sceneId, strictSceneId, subtypeOption, order);
    }

    public static List<TemplatePreview> queryTemplatesPage(int sceneId, int offset,
                                                           boolean order) {
        return AppDataManager.getInstance().queryTemplatesPage(sceneId, offset, order);
    }

    public static List<TemplatePreview> queryTemplatesWithType(int sceneId, int subtypeOption,
                                                               boolean order, int type) {
        return AppDataManager.getInstance().queryTemplatesWithType(sceneId, subtypeOption, order, type);
    }

    /**
     * Locks TemplateManager.class, so style-bean builds run one at a time. It fetches a page
     * through queryTemplatesPage, and TemplatePreviewHelper builds style beans from it filtered by
     * type, with MainActivity.instance as the context.
     */
    public synchronized static List<StyleBean> queryStyleBeans(int sceneId, int subtypeOption, boolean order, int type) {
        List<TemplatePreview> templatePreviews = AppDataManager.getInstance().queryTemplatesPage(sceneId, subtypeOption, order);
        return TemplatePreviewHelper.buildStyleBeansFiltered(MainActivity.instance, templatePreviews, type);
    }

    public static boolean checkTemplate(TemplatePreview templatePreview) {
        return AppDataManager.getInstance().checkTemplate(templatePreview);
    }

    public static void clearTemplates() {
        AppDataManager.getInstance().clearTemplates();
    }

    /**
     * Local reload only: it resets data and clears templates without contacting the server.
     */
    public static void reloadTemplates(Context context) {
        reloadTemplatesFromServer(context, false);
    }

    public static void reloadTemplatesFromServer(Context context,
                                                 boolean fromServer) {
        // Data is reset on both paths before anything else, so cached results are dropped even
        // when the server sync is skipped.
        AppDataManager.getInstance().resetData();
        if (!fromServer) {
            clearTemplates();
            return;
        }
        // Deletion and sync run on the DataManager executor, off the caller's thread, so this
        // method returns before they finish.
        DataManager.getInstance().getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                // Runs three deletions of previews listed under type 16777233: two with the true
                // flag for subtypes 7 and 12, and one with false for both. An exception stops the
                // remaining deletions, but the sync below still starts.
                try {
                    DataManager.getInstance().deletePreviews(
                            DataManager.getInstance().listPreviewsByType(16777233, true, new int[]{7}));
                    DataManager.getInstance().deletePreviews(
                            DataManager.getInstance().listPreviewsByType(16777233, true, new int[]{12}));
                    DataManager.getInstance().deletePreviews(
                            DataManager.getInstance().listPreviewsByType(16777233, false, new int[]{7, 12}));
                } catch (Exception ignore) {
                }
                // Debug mode is applied before SyncService.start is called, so it is in place
                // when the sync starts.
                DataManager.getInstance().setApiEnabled(Configure.isDebugMode());
                SyncService.start(context);
            }
        });
    }

    /**
     * Sorts previews by ascending order value; comparing with > and == instead of subtracting
     * keeps the int result from overflowing on large long orders.
     */
    public static class OrderComparator implements Comparator<TemplatePreview> {
        @Override
        public int compare(TemplatePreview o1, TemplatePreview o2) {
            return compareByOrder(o1, o2);
        }

        public int compareByOrder(TemplatePreview o1, TemplatePreview o2) {
            long p1 = o1.getOrder();
            long p2 = o2.getOrder();
            return p1 > p2 ? 1 : p1 == p2 ? 0 : -1;
        }
    }
}
