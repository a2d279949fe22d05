package cn.garmevio.cloudalbum.jane;

/**
 * One queued upload or download of the cloud album. status is the transfer code of
 * TransPortManager (32770 upload, 36866 download, 32771 / 36867 failed, ...), and actId the id
 * that the storage service reports its callbacks under. path is what is sent: the local file of an
 * upload, the url of a download; thumbPath is the picture shown for it in the transfer list.
 */
public class TransPortInfo
{
	public interface ProgressListener
	{
		void onProgress(TransPortInfo info);
	}

	private int actId;
	private int status;
	private int progress;
	private long size;
	private String path;
	private String thumbPath;
	private String name;
	private String folderId;
	private String folderName;
	private ProgressListener progressListener;

	public int getActId()
	{
		return actId;
	}

	public void setActId(int actId)
	{
		this.actId = actId;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public int getProgress()
	{
		return progress;
	}

	public void setProgress(int progress)
	{
		this.progress = progress;
	}

	public long getSize()
	{
		return size;
	}

	public void setSize(long size)
	{
		this.size = size;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public String getThumbPath()
	{
		return thumbPath;
	}

	public void setThumbPath(String thumbPath)
	{
		this.thumbPath = thumbPath;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getFolderId()
	{
		return folderId;
	}

	public void setFolderId(String folderId)
	{
		this.folderId = folderId;
	}

	public String getFolderName()
	{
		return folderName;
	}

	public void setFolderName(String folderName)
	{
		this.folderName = folderName;
	}

	/** The view showing this transfer's progress; null when none is on screen. */
	public void setProgressListener(ProgressListener listener)
	{
		progressListener = listener;
	}

	public void notifyProgress()
	{
		if (progressListener != null)
		{
			progressListener.onProgress(this);
		}
	}
}
