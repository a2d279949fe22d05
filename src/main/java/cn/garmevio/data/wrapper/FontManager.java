/*
 * Static facade over the AppDataManager singleton for font previews: one lookup by tracking id,
 * and a list whose asset and default entries are chosen by the two flags.
 */
package cn.garmevio.data.wrapper;

import cn.garmevio.data.AppDataManager;
import cn.garmevio.data.entity.TemplatePreview;

import java.util.List;

public final class FontManager {
    public static TemplatePreview getFont(String trackingId) {
        return AppDataManager.getInstance().getFont(trackingId);
    }

    public static List<TemplatePreview> getFonts(boolean includeAssets, boolean includeDefault) {
        return AppDataManager.getInstance().getFonts(includeAssets, includeDefault);
    }
}
