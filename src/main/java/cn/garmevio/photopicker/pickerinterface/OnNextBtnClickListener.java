/*
 * Callback for the next button, given a mode value and the chosen media records.
 */
package cn.garmevio.photopicker.pickerinterface;

import cn.garmevio.photopicker.info.CameraInfo;

import java.util.List;

public interface OnNextBtnClickListener {
	//下一步按钮点击事件
	void onNextBtnClick(int mode, List<CameraInfo> infos);
}
