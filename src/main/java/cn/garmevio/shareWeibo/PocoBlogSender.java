package cn.garmevio.shareWeibo;

import android.os.Handler;

import java.util.HashMap;

/**
 * ShareSendBlog.sendPocoBlog's worker: posts the blog off the calling thread, then reports to the
 * listener on the handler's thread (an "err" entry means failure, with it as the message).
 */
class PocoBlogSender implements Runnable
{
	final ShareSendBlog sender;
	final Handler handler;

	PocoBlogSender(ShareSendBlog sender, Handler handler)
	{
		this.sender = sender;
		this.handler = handler;
	}

	@Override
	public void run()
	{
		final HashMap<String, String> r = sender.sendPocoBlogRequest(sender.mSendPocoParams);
		sender.mSendPocoParams = null;
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (sender.mSendPocoListener != null)
				{
					String err = r.get("err");
					sender.mSendPocoListener.onSendFinish(err == null, err, r.get("id"));
				}
			}
		});
	}
}
