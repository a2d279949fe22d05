package cn.garmevio.apiManage.invite;

import cn.garmevio.api.jane.v1.BaseResponseInfo;

class InviteRequest$1$1
	implements Runnable
{
	final InviteRequest$1 task;
	final BaseResponseInfo info;

	InviteRequest$1$1(InviteRequest$1 task, BaseResponseInfo info)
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
