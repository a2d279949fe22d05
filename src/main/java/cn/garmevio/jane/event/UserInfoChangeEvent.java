/*
 * Names which user detail changed: the head icon or the nickname.
 */
package cn.garmevio.jane.event;

/**
 * 用户信息更改广播
 */
public enum UserInfoChangeEvent
{
	CHANGE_HEAD_ICON, CHANGE_NICK_NAME
}
