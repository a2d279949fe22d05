/*
 * Callback that receives the int id for a pressed delete button.
 */
package cn.garmevio.photopicker.pickerinterface;

public interface OnDeleteListener {
	//删除按钮点击事件
	public void onDelete(int id);
}
