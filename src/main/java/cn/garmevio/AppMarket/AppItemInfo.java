package cn.garmevio.AppMarket;

/**
 * One app of the market list, as the list server's XML or the saved JSON list gives it. The
 * category (1, 2 or 3) picks the tab it is shown under.
 */
public class AppItemInfo {
	private String appId;
	private String appName;
	private String iconUrl;
	private String iconPath;
	private String downloadUrl;
	private String describe;
	private String category;
	private String fileId;

	public String getAppId() { return appId; }
	public void setAppId(String appId) { this.appId = appId; }
	public String getAppName() { return appName; }
	public void setAppName(String appName) { this.appName = appName; }
	public String getIconUrl() { return iconUrl; }
	public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
	public String getIconPath() { return iconPath; }
	public void setIconPath(String iconPath) { this.iconPath = iconPath; }
	public String getDownloadUrl() { return downloadUrl; }
	public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
	public String getDescribe() { return describe; }
	public void setDescribe(String describe) { this.describe = describe; }
	public String getCategory() { return category; }
	public void setCategory(String category) { this.category = category; }
	public String getFileId() { return fileId; }
	public void setFileId(String fileId) { this.fileId = fileId; }
}
