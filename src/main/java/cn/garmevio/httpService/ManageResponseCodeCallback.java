package cn.garmevio.httpService;

/**
 * ServiceUtils.handleResponseCode 处理完授权相关的返回码后的回调：success 表示授权已恢复，可重试请求。
 */
public interface ManageResponseCodeCallback {
	void onResult(boolean success);
}
