package cn.garmevio.pagePhotoPicker;

/**
 * Row model. getCachedBitmap and setItemBitmap match rows by identity, not by content.
 */
class ListItemInfo
{
	public ImageStore.FolderInfo folder;
}
