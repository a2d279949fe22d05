package cn.garmevio.blogcore;

/**
 * A platform user as a blog reads it: the account's id and names, its avatar, and the platform
 * (blogType of the blog that read it).
 */
public class UserInfo
{
	public String id;
	public String name;
	public String screenName;
	public String headUrl;
	public String avatarLarge;
	public int blogType;
}
