/*
 * Callback a bind flow uses to hand over the session and profile fields after a successful bind.
 */
package cn.garmevio.shareLoginAndRegister;

public interface BindSinaDialog$OnBindOkListener
{
	/**
	 * 绑定成功
	 * @param session
	 *            用户凭证
	 */
	public void onBindOk(String session, String organization, String username, String avatar, String title);
}
