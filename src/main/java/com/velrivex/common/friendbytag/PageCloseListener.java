package com.velrivex.common.friendbytag;

/**
 * 页面关闭监听接口
 */
public interface PageCloseListener
{
	/**
	 * 执行关闭，并处理数据
	 * @param data 执行参数
	 */
	void onPageClose(Object data);
}
