/*
 * Runs the invite request on whichever thread executes it, then passes the response to callback.
 * With a handler set, the callback runs on that handler's thread; otherwise it runs directly on
 * the current thread. All fields must be set before run.
 */
package cn.garmevio.apiManage.invite;

import android.os.Handler;

import cn.garmevio.api.jane.v1.APIConfig;
import cn.garmevio.api.jane.v1.BaseResponseInfo;
import cn.garmevio.api.jane.v1.RequestCallback;

final class InviteRequestTask
	implements Runnable
{
	Handler handler;
	APIConfig config;
	String userId;
	String accessToken;
	String code;
	RequestCallback callback;

	@Override
	public void run()
	{
		final BaseResponseInfo info = InviteRequest.requestInvite(config.getHost(), config.getUrlPath(), config.getSignKey(), userId, accessToken, code);
		if(handler != null)
		{
			handler.post(new InviteResultRunnable(this, info));
		}
		else
		{
			callback.callback(info);
		}
	}
}
