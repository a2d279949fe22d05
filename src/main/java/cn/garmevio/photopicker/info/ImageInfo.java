/*
 * Image record that adds a rotation and a selection flag to the shared media fields, with toString
 * joining all of them into one debug string.
 */
package cn.garmevio.photopicker.info;

public class ImageInfo extends CameraInfo {
	/**
	 * Rotation stays -1 until set, and every image starts unselected.
	 */
	private int rotation = -1;
	private boolean selected = false;
	
	public int getRotation() {
		return rotation;
	}
	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public String toString() {
		return "ImageInfo{id = "+getId()+"path = "+getPath()+"size = "+getSize()+"lastModified = "+ getLastModified()
				+"folder = "+getFolder()+"rotation = "+getRotation()+"}";
	}
}
