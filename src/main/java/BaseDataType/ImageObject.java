/*
 * Holds an image as a Uri, a file path or both; each starts null.
 */
package BaseDataType;

import android.net.Uri;

public class ImageObject extends BaseMediaObject{

	public Uri imageUri = null;
	public String imagePath = null;

}
