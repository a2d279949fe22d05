package cn.garmevio.cloudStorage;

/** What the album's web pages ask of CloudAlbumPage. */
public interface AlbumWebView$Callback
{
	/** Pick images to upload into the folder at path. */
	void onUpload(String path);

	void onDownload(String[] urls);
}
