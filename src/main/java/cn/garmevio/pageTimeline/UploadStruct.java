package cn.garmevio.pageTimeline;

/**
 * One work handed to TimelineManager.upload: the local files, what the upload fills in (ids and
 * the files' urls) and the texts posted with it.
 */
public class UploadStruct
{
	public String userId;
	public String accessToken;
	/** Template category; 8 is a video. */
	public int type;
	public String imagePath;
	public String videoPath;
	public String imageUrl;
	public String videoUrl;
	public boolean videoUploaded;
	public String title;
	public String timelineContent;
	/** "width,height" of the image. */
	public String timelineExtra;
	public String timelineOption;
}
