/*
 * Holds a video as a Uri, a file path or both; each starts null.
 */
package BaseDataType;

import android.net.Uri;

public class VideoObject extends BaseMediaObject {
	public Uri videoUri = null;
	public String videoPath = null;
}
