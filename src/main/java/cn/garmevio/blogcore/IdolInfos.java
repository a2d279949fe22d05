/*
 * Holds one page of users; getIdols fills only users.
 */
package cn.garmevio.blogcore;

import java.util.ArrayList;

public class IdolInfos
{
	public ArrayList<UserInfo> users;

	public int offset;

	public int limit;

	public int cursor;

	public int total;
}
