package cn.garmevio.cloudAlbum;

/** One photo on its way up to an album or down to the phone, with where it stands. */
public class TransportImgsInfo
{
	public int state;
	public int progress;
	public int retryCount;
	public int priority;
	public long loadedSize;
	public long fileSize;
	/** The file to send, or the address to fetch. */
	public String srcPath;
	public String localPath;
	public String url;
	public String name;
	public String folderName;
	public String folderId;
	public String albumName;
	/** The task the service runs it in, and its index there. */
	public int taskId;
	public int index;
}
