/*
 * Declares only Listener, the callback contract for thumbnail clicks, template clicks and long
 * clicks, and style selection on template previews.
 */
package cn.garmevio.pageModelList;

import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.jsonBean.StyleBean;

public class ThumbItemView {

    public interface Listener {
        void onThumbClick(TemplatePreview template, ThumbInfo info);

        void onTemplateLongClick(TemplatePreview template);

        void onTemplateClick(TemplatePreview template);

        void onStyleClick(TemplatePreview template, StyleBean styleBean);
    }
}
