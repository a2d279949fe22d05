package cn.garmevio.shareLoginAndRegister;

/**
 * Also called from useOtherAccount with only the account type set and every string null.
 */
public interface LoginDialog$OnLoginOkListener
{
	/**
	 * 登录成功
	 * @param accountType 帐号类型
	 * @param account 帐号
	 * @param password 密码
	 * @param session 用户凭证
	 */
	public void onLoginOk(int accountType, String account, String password, String session, String organization);
}
