package cn.garmevio.PickImages;

/**
 * One picture to load: its address, the name it is kept under (may be null), a tag for the caller
 * and a callback that, when set, is told instead of the loader's own.
 */
public class AsynImageInfo {
	public String url;
	public String path;
	public Object tag;
	public AsynImage.ImageLoaderCallback callback;

	public AsynImageInfo(String url, String path, Object tag, AsynImage.ImageLoaderCallback callback) {
		this.url = url;
		this.path = path;
		this.tag = tag;
		this.callback = callback;
	}
}
