/*
 * Mutable base record for one media file, holding its id, path, folder name, size and modification
 * time; the image, video and music records extend it and add their own fields.
 */
package cn.garmevio.photopicker.info;

public class CameraInfo {
	/**
	 * The numeric fields start at -1, which marks a value that has not been set yet.
	 */
	private int id = -1;
	private long lastModified = -1;
	private long size = -1;
	private String path;
	private String folder;
	
	public String getFolder() {
		return folder;
	}
	public void setFolder(String folder) {
		this.folder = folder;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public long getLastModified() {
		return lastModified;
	}
	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
	
}
