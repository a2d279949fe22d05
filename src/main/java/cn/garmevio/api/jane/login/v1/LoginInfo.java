/*
 * Login result adding user id, access and refresh tokens, expiry and password.
 */
package cn.garmevio.api.jane.login.v1;

public class LoginInfo extends BaseMsg
{
	public String m_id;
	public String m_accessToken;
	public String m_refreshToken;
	public long m_expireTime;

	public String m_pw;
}
