/*
 * Empty event classes whose type alone is the signal; AboutPage subscribes to ChangeLanguage.
 */
package cn.garmevio.jane.event;

public interface AppEvent
{
	public static class ChangeLanguage
	{
		
	}

	/**
	 * 会员状态更新事件
	 */
	public static class VipStateEvent
	{
	}
}
