package cn.garmevio.jane.common.widget.pullrefreshlibrary.internal;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * View calls that differ between platform versions.
 */
public class ViewCompat
{
	/** Sets (or with null removes) the view's background drawable. */
	public static void setBackground(View view, Drawable background)
	{
		view.setBackground(background);
	}
}
