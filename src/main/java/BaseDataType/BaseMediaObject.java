package BaseDataType;

/**
 * What an image or a video handed to the Circle share API has in common: ui names the sending
 * app's screen that the receiver may return to; it starts as null.
 */
public class BaseMediaObject {
	public String ui = null;
}
