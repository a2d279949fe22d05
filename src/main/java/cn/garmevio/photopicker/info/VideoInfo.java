/*
 * Video record that adds duration, MIME type, artist and title to the shared media fields, with
 * toString joining all of them into one debug string.
 */
package cn.garmevio.photopicker.info;

public class VideoInfo extends CameraInfo {
	/**
	 * Unlike the -1 defaults in the base record, duration starts at 0 when it is not set.
	 */
	private long duration;
	private String mimeType;

	private String artist;
	private String title;

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}


	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getDuration() {
		return duration;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}
	/**
	 * Fields are concatenated in a fixed order with no separators, so the output is only for
	 * reading by eye.
	 */
	@Override
	public String toString() {
		return "VideoInfo{id = "+getId()+"path = "+getPath()+"size = "+getSize()+"lastModified = "+ getLastModified()
				+"folder = "+getFolder()+"duration = "+getDuration()+"mimeType"+getMimeType()+"artist"+getArtist()+"title"+getTitle()+"}";
	}
}
