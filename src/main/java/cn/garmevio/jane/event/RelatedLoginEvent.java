/*
 * Empty marker event classes for login success, logout and a red-dot notice.
 */
package cn.garmevio.jane.event;

public interface RelatedLoginEvent
{
	/**
	 * 登陆成功的事件
	 */
	static class LoginSuccess{}

	/**
	 * 退出事件
	 */
	static class LoginOut{}

	/**
	 * 有红点事件
	 */
	static class HasRedDot{}
}
