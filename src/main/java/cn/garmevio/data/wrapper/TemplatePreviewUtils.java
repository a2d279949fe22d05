/*
 * Static helpers that forward a preview update to the AppDataManager singleton and fetch either a
 * font or a template by tracking id.
 */
package cn.garmevio.data.wrapper;

import cn.garmevio.data.AppDataManager;
import cn.garmevio.data.entity.TemplatePreview;

public final class TemplatePreviewUtils {
    public static void updatePreview(TemplatePreview src) {
        AppDataManager.getInstance().updatePreview(src);
    }

    /**
     * 获取模板或者字体
     *
     * @param validParam true ：获取字体；false：获取模板
     * @param trackingId 跟踪id
     */
    public static TemplatePreview getPreview(boolean validParam, String trackingId) {
        // The template branch uses getTemplateOrRelated, so a not-ready template may come back as
        // its related one.
        if (validParam) {
            return FontManager.getFont(trackingId);
        } else {
            return TemplateManager.getTemplateOrRelated(trackingId);
        }
    }
}
