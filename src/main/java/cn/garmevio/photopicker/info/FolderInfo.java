/*
 * Mutable record for one media folder: its name, path, a count and the image and video records
 * that belong to it, all set and read through plain accessors.
 */
package cn.garmevio.photopicker.info;

import java.util.List;

public class FolderInfo {
	private String name;
	/**
	 * count is stored on its own through setCount and is not worked out from the sizes of the
	 * lists.
	 */
	private int count;
	private String path;
	private List<ImageInfo> images;

	private List<VideoInfo> videos;
	public List<VideoInfo> getVideos() {
		return videos;
	}

	public void setVideos(List<VideoInfo> videos) {
		this.videos = videos;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public List<ImageInfo> getImages() {
		return images;
	}
	/**
	 * The list is kept by reference, so later changes to the caller's list show through here.
	 */
	public void setImages(List<ImageInfo> images) {
		this.images = images;
	}
	
}
