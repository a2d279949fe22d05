/*
 * Holds the optional text, image and video parts of one share, each null until its setter runs,
 * and defines string keys under the circle.share prefix for the text, image and video paths, app
 * name, time, package name and image and video UI entries.
 */
package BaseDataType;

public class CircleMultiInfo {
	public static final String SHARE_TEXT = "circle.share.text";
	public static final String SHARE_IMG_PATH = "circle.share.imgpath";
	public static final String SHARE_VIDEO_PATH = "circle.share.videopath";
	public static final String SHARE_APP_NAME = "circle.share.appname";
	public static final String SHARE_TIME = "circle.share.time";
	public static final String SHARE_PACKAGE_NAME = "circle.share.packagename";
	public static final String SHARE_IMG_UI = "circle.share.imgui";
	public static final String SHARE_VIDEO_UI = "circle.share.videoui";

	/**
	 * Setters store the given reference as is, so passing null clears that part.
	 */
	TextObject textObject = null;
	ImageObject imageObject = null;
	VideoObject videoObject = null;

	public void setTextObject(TextObject textObject_){
		textObject = textObject_;
	}
	public TextObject getTextObject(){
		return textObject;
	}

	public void setImageObject(ImageObject imageObject_){
		imageObject = imageObject_;
	}
	public ImageObject getImageObject(){
		return imageObject;
	}

	public void setVideoObject(VideoObject videoObject_){
		videoObject = videoObject_;
	}
	public VideoObject getVideoObject(){
		return videoObject;
	}
}
