/*
 * Adds a poco-prefixed copy of the id, token, expiry, password and first-login fields.
 */
package cn.garmevio.api.jane.login.v1;

public class PocoLoginInfo extends LoginInfoWithCheck
{
	public String m_pocoId;
	public String m_pocoAccessToken;
	public String m_pocoEefreshToken;
	public long m_pocoExpireTime;
	public String m_pocoPw;
	public boolean m_pocoIsFirst;
}
