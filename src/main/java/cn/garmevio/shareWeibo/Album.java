/*
 * Holds one album's id, name, picture count and type as strings, read and written through plain
 * accessors with no checks. Every field starts as null.
 */
package cn.garmevio.shareWeibo;

public class Album
{
	private String albumid;// 相册id
	private String name;// 相册名
	/**
	 * The picture count is kept as text and never parsed here.
	 */
	private String picnum;
	private String type;// 相册类型

	public String getAlbumid()
	{
		return albumid;
	}

	public String getName()
	{
		return name;
	}

	public String getPicnum()
	{
		return picnum;
	}

	public String getType()
	{
		return type;
	}

	public void setAlbumid(String albumid)
	{
		this.albumid = albumid;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setPicnum(String picnum)
	{
		this.picnum = picnum;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	@Override
	public String toString()
	{
		return "Album [albumid=" + albumid + ", name=" + name + ", picnum=" + picnum + ", type=" + type + "]";
	}

}
