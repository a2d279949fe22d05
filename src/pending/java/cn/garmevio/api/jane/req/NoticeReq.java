/*
 * Fetches a user's notifications with two GET requests built from the user id and access token:
 * one returns the unread count, the other a page of notices. The paging values are strings here
 * and go out exactly as passed, so callers must format the numbers themselves, for example "1" and
 * "20".
 */
package cn.garmevio.api.jane.req;

import cn.garmevio.api.jane.ApiReq;
import cn.garmevio.api.jane.entity.NoticeListInfo;
import cn.garmevio.api.jane.entity.UnReadCountInfo;
import cn.garmevio.api.jane.listener.ReqListener;

import java.util.HashMap;
import java.util.Map;

public class NoticeReq
{
	public interface NoticeUri{
		String UNREAD_COUNT_PATH = "Notice/unreadcount";
		String NOTICE_LIST_PATH = "Notice/GetNoticeList";
	}

	/*
	 获取未读通知数量
	 */
	public static void getUnreadCount(String userId, String accessToken, ReqListener<UnReadCountInfo> listener){
		Map<String, String> params = new HashMap<>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);

		ApiReq.get(NoticeUri.UNREAD_COUNT_PATH, params, listener, UnReadCountInfo.class);
	}

	/*
	 获取通知列表
	 */
	public static void getNoticeList(String userId, String accessToken, String page,
									  String pageSize, ReqListener<NoticeListInfo> listener){
		Map<String, String> params = new HashMap<>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("page", page);
		params.put("page_size", pageSize);

		ApiReq.get(NoticeUri.NOTICE_LIST_PATH, params, listener, NoticeListInfo.class);
	}
}
