package cn.garmevio.cloudStorage;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view of the older cloud album page (CloudAlbumPage), which shows the album's pages.
 */
public class AlbumWebView extends WebView
{
	public AlbumWebView(Context context)
	{
		super(context);
	}
}
