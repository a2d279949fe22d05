/*
 * Empty implementation of every thumbnail callback, so a listener can extend it and override only
 * the events it cares about instead of all four.
 */
package cn.garmevio.jane.page.templatelist;

import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.jsonBean.StyleBean;

public class SimpleThumbItemViewListener implements OnThumbItemViewListener {
	@Override
	public void onStyleSelected(TemplatePreview data, StyleBean style) {

	}

	@Override
	public void onThumbInfoUpdate(TemplatePreview data, ThumbInfo thumbInfo) {

	}

	@Override
	public void onThumbClick(TemplatePreview data) {

	}

	@Override
	public void onThumbLongClick(TemplatePreview data) {

	}
}
