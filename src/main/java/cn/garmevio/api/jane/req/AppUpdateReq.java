/*
 * Checks for an app update by sending a GET to Init/UpdateApp with an empty parameter map, and
 * hands the listener the reply parsed as AppUpdateInfo.
 */
package cn.garmevio.api.jane.req;

import cn.garmevio.api.jane.ApiReq;
import cn.garmevio.api.jane.entity.AppUpdateInfo;
import cn.garmevio.api.jane.listener.ReqListener;

import java.util.HashMap;
import java.util.Map;

public class AppUpdateReq
{
	public static final String UPDATE_APP_PATH = "Init/UpdateApp";

	public static void checkAppUpdate(ReqListener<AppUpdateInfo> listener)
	{
		Map<String, String> params = new HashMap<>();

		ApiReq.get(UPDATE_APP_PATH, params, listener, AppUpdateInfo.class);
	}
}
