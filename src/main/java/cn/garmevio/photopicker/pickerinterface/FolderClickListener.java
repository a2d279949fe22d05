/*
 * Callback that receives the FolderInfo of a folder that was clicked.
 */
package cn.garmevio.photopicker.pickerinterface;

import cn.garmevio.photopicker.info.FolderInfo;

public interface FolderClickListener {
	abstract void onFolderClick(FolderInfo folderInfo);
}
