package cn.garmevio.pagePhotoPicker;

/**
 * Receives the folder of the tapped row; it is not called for a row with no info.
 */
public interface OnItemClickListener{
	public void onFolderClick(ImageStore.FolderInfo folder);
}
