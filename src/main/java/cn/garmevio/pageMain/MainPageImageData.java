package cn.garmevio.pageMain;

/**
 * One home-gallery item read from the "sort" list: its picture (a URL, a downloaded file path or a
 * resource id), the image shown, its id, and whether it is new. The id is the item's link.
 */
public class MainPageImageData
{
	private Object pic;
	private Object image;
	private String fileIdOrUrl;
	private boolean needDownload;
	private boolean isNew;
	private boolean advertisement;
	private String trackingCode;

	public MainPageImageData(Object pic, Object image, String fileIdOrUrl, boolean needDownload, boolean isNew)
	{
		this.pic = pic;
		this.image = image;
		this.fileIdOrUrl = fileIdOrUrl;
		this.needDownload = needDownload;
		this.isNew = isNew;
	}

	public Object getPic() { return pic; }

	public void setPic(Object pic) { this.pic = pic; }

	public Object getImage() { return image; }

	public String getFileIdOrUrl() { return fileIdOrUrl; }

	public String getLink() { return fileIdOrUrl; }

	public boolean isNew() { return isNew; }

	public void setNew(boolean isNew) { this.isNew = isNew; }

	public boolean isAdvertisement() { return advertisement; }

	public String getTrackingCode() { return trackingCode; }

	/** The item as parseSortJson reads it back. */
	public String toJson()
	{
		org.json.JSONObject o = new org.json.JSONObject();
		try
		{
			o.put("id", fileIdOrUrl);
			if(pic != null) o.put("coverThumbURL", pic.toString());
			o.put("needDownload", needDownload);
			o.put("isNew", isNew);
		}
		catch(org.json.JSONException e)
		{
			e.printStackTrace();
		}
		return o.toString();
	}
}
