package cn.garmevio.cloudAlbum;

/**
 * One group header of the transfer list: its icon, its title and how many images it holds.
 */
public class GroupItemInfo
{
	public int iconRes;
	public String title;
	public int count;

	public GroupItemInfo(int iconRes, String title, int count)
	{
		this.iconRes = iconRes;
		this.title = title;
		this.count = count;
	}
}
