package cn.garmevio.shareWeibo;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Builds the button images of the share and login dialogs at the size those dialogs use.
 */
public class ShareFrame
{
	/**
	 * Decodes resId and scales it by screenWidth / resScale / 360, the factor the dialogs size
	 * their content with (a 360 dp wide screen keeps the decoded size). Null when the resource
	 * does not decode.
	 */
	public static Bitmap makeResourceByScreenScale(Resources res, int resId, int screenWidth, float resScale)
	{
		Bitmap src = BitmapFactory.decodeResource(res, resId);
		if(src == null)
		{
			return null;
		}
		float scale = screenWidth / resScale / 360.0f;
		int w = Math.max(1, Math.round(src.getWidth() * scale));
		int h = Math.max(1, Math.round(src.getHeight() * scale));
		if(w == src.getWidth() && h == src.getHeight())
		{
			return src;
		}
		Bitmap out = Bitmap.createScaledBitmap(src, w, h, true);
		if(out != src)
		{
			src.recycle();
		}
		return out;
	}
}
