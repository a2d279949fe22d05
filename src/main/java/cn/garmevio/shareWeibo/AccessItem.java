/*
 * Holds the token data for one authorized account as plain strings. The access token and expiry
 * come through the constructor, while the refresh token, open id and user name are filled in
 * afterwards by setters.
 */
package cn.garmevio.shareWeibo;

public class AccessItem
{
	private String accessToken = "";
	private String refreshToken = "";
	private String expiresIn = "";// 过期时间
	private String openId = "";
	private String userName = "";

	/**
	 * Refresh token, open id and user name keep their empty-string defaults until set, so they
	 * print as empty rather than null.
	 */
	public AccessItem(String accessToken, String expires_in)
	{
		this.accessToken = accessToken;
		expiresIn = expires_in;
	}

	@Override
	public String toString()
	{
		// Labels use underscore keys such as access_token rather than the field names.
		return "AccessItem [access_token=" + accessToken + ", " + "refresh_token=" + refreshToken + ", expires_in=" + expiresIn + ", " + "open_id=" + openId + ", userName=" + userName + "]";
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public String getExpiresIn()
	{
		return expiresIn;
	}

	public String getOpen_id()
	{
		return openId;
	}

	public String getRefreshToken()
	{
		return refreshToken;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setAccessToken(String access_token)
	{
		accessToken = access_token;
	}

	public void setExpiresIn(String expires_in)
	{
		expiresIn = expires_in;
	}

	public void setOpen_id(String open_id)
	{
		openId = open_id;
	}

	public void setRefreshToken(String refresh_token)
	{
		refreshToken = refresh_token;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

}
