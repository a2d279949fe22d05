/*
 * Posted to the handler by InviteRequestTask, and hands the captured response to the task's
 * callback on that handler's thread.
 */
package cn.garmevio.apiManage.invite;

import cn.garmevio.api.jane.v1.BaseResponseInfo;

class InviteResultRunnable
	implements Runnable
{
	final InviteRequestTask task;
	final BaseResponseInfo info;

	InviteResultRunnable(InviteRequestTask task, BaseResponseInfo info)
	{
		this.task = task;
		this.info = info;
	}

	@Override
	public void run()
	{
		task.callback.callback(info);
	}
}
