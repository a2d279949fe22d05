package cn.garmevio.shareWeibo;

/**
 * The account that the bind server made or found for a partner login (Share.getBindPocoItem):
 * its id, password, icon, nickname and the tip the bind dialog shows.
 */
public class BindPocoItem
{
	public String pocoID;
	public String pocoPassword;
	public String iconURL;
	public String nickName;
	public String tips;
	/** Where the downloaded icon is kept. */
	public String strThumbPath;
}
