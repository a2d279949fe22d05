package cn.garmevio.cloudalbum.jane;

import cn.garmevio.api.jane.storage.entity.PhotoInfo;

import java.util.List;

/**
 * State the cloud album pages share while they are open: whether the inner page is selecting or
 * editing photos, the photos selected there, and which hints the user has closed.
 */
public class CloudAlbumOperationCallback
{
	public static boolean isSelectMode;
	/** While set, finished transfers don't start the next one and progress isn't shown. */
	public static boolean isEditMode;
	public static List<PhotoInfo> selectedPhotos;
	public static boolean tipClosed;
	public static boolean transBarClosed;
	public static boolean isAllowUpload;
}
