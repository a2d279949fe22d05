/*
 * Audio record that adds duration, track number, album id, artist, title and an isMusic value to
 * the shared media fields. The values are written through setters and, except for isMusic, read
 * back through getters.
 */
package cn.garmevio.photopicker.info;

public class MusicInfo extends CameraInfo {
	/**
	 * Duration, track and album id start at -1, which marks them as not set, while isMusic starts
	 * at 0 as an int field.
	 */
	private long duration = -1;
	private int track = -1;
	private int albumId = -1;
	private int isMusic;

	private String artist;
	private String title;

	public long getDuration() {
		return duration;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}
	public int getTrack() {
		return track;
	}
	public void setTrack(int track) {
		this.track = track;
	}
	public int getAlbumId() {
		return albumId;
	}
	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public void setIsMusic(int isMusic) {
		this.isMusic = isMusic;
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

	/**
	 * The string has the id, path, size, time, folder, duration, artist, title and album id, with
	 * no separators between the entries.
	 */
	@Override
	public String toString() {
		return "VideoInfo{id = "+getId()+"path = "+getPath()+"size = "+getSize()+"lastModified = "+ getLastModified()
				+"folder = "+getFolder()+"duration = "+getDuration()+"artist"+getArtist()+"title"+getTitle()
				+"album_id"+getAlbumId()+"}";
	}
}
