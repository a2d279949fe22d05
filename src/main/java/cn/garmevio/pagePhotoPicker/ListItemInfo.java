/*
 * Wraps one folder record; rows and cache entries match it by reference.
 */
package cn.garmevio.pagePhotoPicker;

import com.velrivex.common.photopicker.ImageStore;

class ListItemInfo
{
	public ImageStore.FolderInfo folder;
}
