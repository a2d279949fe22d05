/*
 * Holds one boot-screen ad as read from the ad XML: image address and local image path, link,
 * weight, active time window in milliseconds and display time, with rangeStart and rangeEnd filled
 * in during weighted picking.
 */
package cn.garmevio.bootScreen;

/**
 * 开机启动界面接口中一个广告实体类
 * 
 */
public class BootScreenInfo
{
	/**
	 * 小图网址
	 */
	public String pic;
	/**
	 * 链接
	 */
	public String tjUrl;
	/**
	 * 出现概率
	 */
	public int probability;
	/**
	 * 开始时间
	 */
	public long beginTime;
	/**
	 * 结束时间
	 */
	public long endTime;
	/**
	 * 显示的时间,默认显示1s
	 */
	public int showTime = 1000;
	/**
	 * 概率出现的开始区间
	 */
	public int rangeStart;
	/**
	 * 概率出现的结束区间
	 */
	public int rangeEnd;
	/**
	 * 小图的SD卡存放路径
	 */
	public String picPath = null;

	@Override
	public String toString()
	{
		return "BootScreenInfo [pic=" + pic + ", tjUrl=" + tjUrl + ", probability=" + probability + ", beginTime=" + beginTime + ", endTime=" + endTime
				+ ", showTime=" + showTime + ", rangeStart=" + rangeStart + ", rangeEnd=" + rangeEnd + ", picPath=" + picPath + "]";
	}

}
