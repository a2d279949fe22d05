package cn.garmevio.shareWeibo;

import java.net.HttpURLConnection;

/**
 * ShareSendBlog.stopSend's worker: marks the send cancelled and drops the open upload connections.
 */
class StopSendTask implements Runnable
{
	final ShareSendBlog sender;

	StopSendTask(ShareSendBlog sender)
	{
		this.sender = sender;
	}

	@Override
	public void run()
	{
		sender.mSendCancelled = true;
		HttpURLConnection[] conns = {sender.uploadConnection, sender.qzoneConnection};
		for (HttpURLConnection conn : conns)
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}
}
