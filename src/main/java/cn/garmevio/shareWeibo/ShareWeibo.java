package cn.garmevio.shareWeibo;

import cn.garmevio.blogcore.BlogConfig;
import cn.garmevio.blogcore.QzoneBlog2;

import org.json.JSONException;

/**
 * A QZone account (the token and open id of an AccessItem) for ShareSendBlog's photo uploads:
 * finds the album of a name, or makes it, through the live QZone blog's album calls.
 */
public class ShareWeibo
{
	private final int type;
	private AccessItem accessItem;

	public ShareWeibo(int type)
	{
		this.type = type;
	}

	public void setAccessItem(AccessItem item)
	{
		accessItem = item;
	}

	/** The id of the album named albumName, made first when the account has none; null offline. */
	public String creatQzoneAlbum(String albumName) throws JSONException
	{
		return new QzoneBlog2(null).getOrCreateAlbumId(albumName, accessItem.getAccessToken(),
				BlogConfig.qzoneAppKey, accessItem.getOpen_id());
	}
}
