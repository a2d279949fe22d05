/*
 * Callback that receives the folder of a tapped row in the folder list.
 */
package cn.garmevio.pagePhotoPicker;

import com.velrivex.common.photopicker.ImageStore;

public interface OnItemClickListener{
	public void onFolderClick(ImageStore.FolderInfo folder);
}
