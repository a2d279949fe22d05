/*
 * Builds a TemplatePreview whose only set field is its height, taken from PreviewHelper.
 */
package cn.garmevio.data;

import cn.garmevio.data.entity.TemplatePreview;

import com.cyretro.jane.data.protheus.PreviewHelper;

public class TemplatePreviewFactory {

    public static TemplatePreview createPreview(int divisionManagement, int orientationManagement) {
        TemplatePreview preview = new TemplatePreview();
        // 只设置高度的默认预览
        int unit = PreviewHelper.getPreviewHeight(divisionManagement, orientationManagement == 0, null);
        preview.setHeight(unit);
        return preview;
    }


}
