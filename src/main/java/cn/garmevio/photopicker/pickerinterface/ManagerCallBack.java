/*
 * Callback that receives one int value through onCallBack.
 */
package cn.garmevio.photopicker.pickerinterface;

public interface ManagerCallBack {
	abstract void onCallBack(int allPath);
}
