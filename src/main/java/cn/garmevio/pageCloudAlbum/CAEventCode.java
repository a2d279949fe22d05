/*
 * Integer codes that the cloud album pages put in CAEvent objects and post on the default
 * EventBus, so other screens learn which action just finished, such as an album created, a folder
 * picked or renamed, or going back.
 */
package cn.garmevio.pageCloudAlbum;

public class CAEventCode {
	public static final int EVENT_ALBUM_CREATED = 16719873;
	public static final int EVENT_FOLDER_ADDED = 16719874;
	public static final int EVENT_FOLDER_CREATE_FAILED = 16719875;
	public static final int EVENT_FOLDER_PICKED = 16719876;

	public static final int EVENT_UPLOAD_START = 16723969;
	public static final int EVENT_CREATE_FOLDER_DONE = 16723970;
	public static final int EVENT_ALBUM_BACK = 16723971;
	public static final int EVENT_TRANSFER_BEGIN = 16728065;
	public static final int EVENT_TRANSFER_DONE = 16728066;
	public static final int EVENT_FOLDER_RENAMED = 16728067;
}
