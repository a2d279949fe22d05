package cn.garmevio.sina;

import cn.garmevio.blogcore.SinaBlog;
import cn.garmevio.shareConfig.ShareConfigure;

/**
 * Share2Sina's answer to a Sina bind: keeps the account in ShareConfigure, then reports to the
 * bind callback that Share2Sina holds.
 */
class SinaBindCallback implements SinaBlog.BindSinaCallback
{
	final Share2Sina share;

	SinaBindCallback(Share2Sina share)
	{
		this.share = share;
	}

	@Override
	public void onError()
	{
		if (share.bindCallback != null)
		{
			share.bindCallback.fail();
		}
	}

	@Override
	public void onSuccess(String token, String expiresIn, String uid, String userName, String screenName)
	{
		ShareConfigure.setSinaToken(token);
		ShareConfigure.setSinaExpiresIn(expiresIn);
		ShareConfigure.setSinaId(uid);
		ShareConfigure.setSinaUserName(userName);
		ShareConfigure.setSinaWeiboUserNick(screenName);
		ShareConfigure.setSinaSaveTime(String.valueOf(System.currentTimeMillis() / 1000));
		if (share.bindCallback != null)
		{
			share.bindCallback.success();
		}
	}
}
