/*
 * Callbacks from the preview pager: one selects the record on the current page, and the other goes
 * back.
 */
package cn.garmevio.photopicker.previewviewpager;

import cn.garmevio.photopicker.info.CameraInfo;

public interface OnPreviewPagerBtnClickListener {
	//选择按钮
	void onSelectClick(CameraInfo info);
	//返回按钮
	void onBackClick();
}
