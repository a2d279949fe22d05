/*
 * Enum naming two kinds of user info change: head icon and nickname.
 */
package cn.garmevio.event;

public enum UserInfoChangeEvent {

    CHANGE_HEAD_ICON,
    CHANGE_NICK_NAME,//昵称
    ;
}
