/*
 * Login result extended with a first-login flag and mobile and zone check values.
 */
package cn.garmevio.api.jane.login.v1;

public class LoginInfoWithCheck extends LoginInfo
{
	public boolean m_isFirst;

	public String m_checkMobile;
	public String m_checkZoneNum;
}
