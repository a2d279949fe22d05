package cn.garmevio.sina;

import cn.garmevio.shareConfig.ShareConfigure;

/**
 * Share2Sina's share thread: posts the effect's text and picture with the saved token, then
 * reports the outcome to the share callback on Share2Sina's handler.
 */
class SinaShareRunnable implements Runnable
{
	final Share2Sina share;

	SinaShareRunnable(Share2Sina share)
	{
		this.share = share;
	}

	@Override
	public void run()
	{
		share.mSinaBlog.setAccessToken(ShareConfigure.getSinaToken());
		final boolean success = share.mSinaBlog.share(share.effectContent, share.effectPath, null, null) != null;
		share.handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (share.shareCallback == null)
				{
					return;
				}
				if (success)
				{
					share.shareCallback.success();
				}
				else
				{
					share.shareCallback.fail();
				}
			}
		});
	}
}
