/*
 * Callbacks a template thumbnail raises when a style is picked, it is clicked or long-clicked, or
 * its thumb info changes.
 */
package cn.garmevio.jane.page.templatelist;

import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.jsonBean.StyleBean;

public interface OnThumbItemViewListener {
	void onStyleSelected(TemplatePreview data, StyleBean style);

	void onThumbClick(TemplatePreview data);

	void onThumbLongClick(TemplatePreview data);

	void onThumbInfoUpdate(TemplatePreview data, ThumbInfo thumbInfo);
}
