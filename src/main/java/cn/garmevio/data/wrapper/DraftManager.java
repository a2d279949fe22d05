/*
 * Static pass-through to the AppDataManager singleton: looks up the draft preview for a relate id,
 * and closes drafts.
 */
package cn.garmevio.data.wrapper;

import cn.garmevio.data.AppDataManager;
import cn.garmevio.data.entity.TemplatePreview;

public final class DraftManager {
    public static TemplatePreview getDraft(String relateId) {
        return AppDataManager.getInstance().getDraft(relateId);
    }

    public static void close() {
        AppDataManager.getInstance().closeDraft();
    }
}
