/*
 * Sends credit income and credit consumption requests. Each blocking method collects user_id,
 * access_token, the action id and an optional MD5 unique_code into one JSON body, posts it through
 * ServerJsonUtil and parses the reply into its entity type. The Async variants read the URL and
 * two further settings from APIConfig. They run the blocking method on a new thread and hand the
 * result, which may be null, to the callback.
 */
package cn.garmevio.apiManage.credit;

import android.os.Handler;
import android.text.TextUtils;

import cn.garmevio.api.jane.v1.APIConfig;
import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.apiManage.credit.entity.CreditConsumerInfo;
import cn.garmevio.apiManage.credit.entity.CreditIncomeInfo;
import cn.garmevio.api.jane.v1.util.ServerJsonUtil;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.tianutils.CommonUtils;

import org.json.JSONObject;

/**
 * Description: 积分相关接口请求
 */
public class CreditRequest {

	public static CreditIncomeInfo requestCreditIncome(String address, String appId, String channel,
														 String userId, String accessToken,
														 String actionIds,
														 String... uniqueCodesBeforeMD5){
		// Empty or null action ids return null without any request being made.
		if (TextUtils.isEmpty(actionIds)){
			return null;
		}

		JSONObject body = new JSONObject();
		try{
			body.put("user_id", userId);
			body.put("access_token", accessToken);
			// Spaces are stripped for the server, but the parser receives the original string and
			// trims each comma-separated id itself. So "3, 5" is sent as "3,5" and still matched
			// as ids 3 and 5.
			body.put("action_id", actionIds.replace(" ",""));

			// The parts are joined in order before hashing, so ("a", "b") digests "ab". A null
			// part is appended as the text "null", and when every part is empty no unique_code is
			// sent.
			if (uniqueCodesBeforeMD5.length > 0){
				String beforeMD5 = "";
				for (String codePart : uniqueCodesBeforeMD5){
					beforeMD5 += codePart;
				}

				if (!TextUtils.isEmpty(beforeMD5)){
					body.put("unique_code", CommonUtils.digest("MD5", beforeMD5));
				}
			}
		}catch (Throwable e){
			e.printStackTrace();
		}
		String s = ServerJsonUtil.requestPost(address, appId, channel, body);

		return CreditIncomeInfo.parseCreditIncomeInfo(s, actionIds);
	}

	public static void requestCreditIncomeAsync(final Handler handler, final RequestCallback<CreditIncomeInfo> callback,
												   final String userId, final String accessToken,
												   final String actionIds,
												   final String... uniqueCodesBeforeMD5){
		// With a null callback no thread is started and no request is made.
		if (callback != null){
			final APIConfig config = APIConfig.getInstance();

			new Thread(new Runnable() {
				@Override
				public void run() {
					final CreditIncomeInfo creditInfo = requestCreditIncome(config.getCreditIncomeUrl(), config.getVersion(), config.getAppKey(),
							userId, accessToken, actionIds, uniqueCodesBeforeMD5);
					// A non-null handler runs the callback on that handler's thread; otherwise the
					// callback runs on the worker thread.
					if (handler != null){
						handler.post(new Runnable() {
							@Override
							public void run() {
								callback.callback(creditInfo);
							}
						});
					}else {
						callback.callback(creditInfo);
					}
				}
			}).start();

		}
	}

	public static CreditConsumerInfo requestCreditConsume(String address, String appId, String channel,
														  String userId, String accessToken,
														  int actionId,
														  String... uniqueCodesBeforeMD5){
		JSONObject body = new JSONObject();
		try{
			body.put("user_id", userId);
			body.put("access_token", accessToken);
			body.put("action_id", actionId);

			// This uses the same joining rule as the income request: parts are concatenated in
			// order, and no unique_code is sent when the result is empty.
			if (uniqueCodesBeforeMD5.length > 0){
				String beforeMD5 = "";
				for (String codePart : uniqueCodesBeforeMD5){
					beforeMD5 += codePart;
				}

				PLog.d("creditIncome: the unique_code before MD5 -> " + (beforeMD5.isEmpty() ? "empty" : beforeMD5),new Object[0]);

				if (!beforeMD5.isEmpty()){
					String unique_code = CommonUtils.digest("MD5", beforeMD5);
					PLog.d("creditIncome: the unique_code after MD5 -> " + unique_code, new Object[0]);
					body.put("unique_code", unique_code);
				}
			}
		}catch (Throwable e){
			e.printStackTrace();
		}

		String s = ServerJsonUtil.requestPost(address, appId, channel, body);
		return CreditConsumerInfo.parseCreditConsumerInfo(s);
	}

	public static void requestCreditConsumeAsync(final Handler handler, final RequestCallback<CreditConsumerInfo> callback,
												 final String userId, final String accessToken,
												 final int actionId,
												 final String... uniqueCodesBeforeMD5){
		if (callback != null){
			final APIConfig config = APIConfig.getInstance();

			new Thread(new Runnable() {
				@Override
				public void run() {
					final CreditConsumerInfo creditInfo = requestCreditConsume(config.getCreditConsumerUrl(), config.getVersion(), config.getAppKey(),
							userId, accessToken, actionId, uniqueCodesBeforeMD5);
					if (handler != null){
						handler.post(new Runnable() {
							@Override
							public void run() {
								callback.callback(creditInfo);
							}
						});
					}else {
						callback.callback(creditInfo);
					}
				}
			}).start();

		}
	}

}
