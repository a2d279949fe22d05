/*
 * Callbacks ThumbItemV2 invokes on clicks; a true onConfirm ends loading and unchecks the item.
 */
package cn.garmevio.pageModelList;

public interface ThumbItemV2$OnOperateListener
{
	public boolean onConfirm();
	public void onImageClick();
	public void onFirstButtonClick();
	public void onSecondButtonClick();
}
