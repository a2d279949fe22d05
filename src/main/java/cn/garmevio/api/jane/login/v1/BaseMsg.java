/*
 * Response status fields; m_code starts at -1 until a reply assigns it.
 */
package cn.garmevio.api.jane.login.v1;

public class BaseMsg
{
	public int m_code = -1;
	public String m_msg;
	public String m_notice;
}
