/*
 * Routes template actions into TongJi.godpolicy events. A template code is resolved to a
 * TemplatePreview through TemplateManager, and the preview supplies its tracking code and
 * statistics category name. sendTemplateEvent then sends a Template behavior event, and a save
 * behavior sends a Save event first. Each stage returns silently when its input is empty or null.
 */
package cn.garmevio.statistics;

import android.content.Context;
import android.text.TextUtils;

import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.wrapper.TemplateManager;

/**
 * 模板统计的统一工具
 */
public final class TemplateStatisticsHelper {

    /**
     * @param trackingCode 模板行为
     * @param from         模板的 tracking_code
     */
    public static void trackTemplateByCode(Context context, @GOD_SENSOR.TemplateBehavior String trackingCode, String from) {
        // An empty or null code sends nothing; a code TemplateManager cannot resolve also sends
        // nothing, because trackTemplatePreview drops a null preview.
        if(!TextUtils.isEmpty(from)){
            TemplatePreview preview = TemplateManager.getTemplateOrRelated(from);

            trackTemplatePreview(context, preview, trackingCode);
        }
    }

    public static void trackTemplatePreview(Context context, TemplatePreview preview, @GOD_SENSOR.TemplateBehavior String trackingCode) {
        if(preview != null){
            sendTemplateEvent(context, trackingCode, preview.getTracking_codeStr(), preview.getCategoryNameForStatistics());
        }
    }

    public static void sendTemplateEvent(Context context, @GOD_SENSOR.TemplateBehavior String trackingCode, String templateId, String templateType) {
        // Only the save string, equal to TEMPLATE_BEHAVIOR_6, adds the Save event, with the
        // behavior text as the save entry; every behavior, save included, still reaches
        // trackTemplateBehavior.
        if ("保存模板".equals(trackingCode)) {
            TongJi.godpolicy.trackSave(templateType, templateId, trackingCode, context);
        }
        TongJi.godpolicy.trackTemplateBehavior(templateType, templateId, trackingCode, context);

    }

    public interface GOD_SENSOR{

        /**
         * The behavior strings callers pass as trackingCode; they are sent as-is in the
         * template_behavior property.
         */
        interface TEMPLATE_BEHAVIOR {
            String TEMPLATE_BEHAVIOR_1 = "下载模板";
            String TEMPLATE_BEHAVIOR_2 = "使用模板";
            String TEMPLATE_BEHAVIOR_3 = "长按模板";
            String TEMPLATE_BEHAVIOR_4 = "收藏模板";
            String TEMPLATE_BEHAVIOR_5 = "删除模板";
            String TEMPLATE_BEHAVIOR_6 = "保存模板";
            String TEMPLATE_BEHAVIOR_7 = "分享模板";
        }

        /**
         * Marker annotation with no elements, used on parameters meant to hold one of the
         * TEMPLATE_BEHAVIOR strings.
         */
        @interface TemplateBehavior {
        }
    }
}
