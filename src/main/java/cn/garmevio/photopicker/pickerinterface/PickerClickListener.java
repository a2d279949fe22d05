/*
 * Callback for a tap or long press on one media item, given that item's record.
 */
package cn.garmevio.photopicker.pickerinterface;

import cn.garmevio.photopicker.info.CameraInfo;

public interface PickerClickListener {
	//图片点击
	void onItemClick(CameraInfo cameraInfo);
	void onItemLongClick(CameraInfo cameraInfo);
}
