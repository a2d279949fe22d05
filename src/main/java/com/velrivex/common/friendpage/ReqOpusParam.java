/*
 * Plain holder of paging state and user or keyword filters for an opus list request.
 */
package com.velrivex.common.friendpage;

import com.velrivex.common.serverapi.PageDataInfo;

/**
 * 获取作品列表时的请求参数
 */

public class ReqOpusParam
{
	public PageDataInfo.FriendsOpusListInfoV2 listInfo;
	public String pageToken;
	public String opusType;
	public boolean hasMore;

	//要显示哪个用户的作品
	public String userId;

	//搜索时用的关键字
	public String keyword;
}
