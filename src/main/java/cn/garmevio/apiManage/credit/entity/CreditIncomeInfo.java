/*
 * Holds the result of a credit income request: the total credit gained and one CreditBodyInfo for
 * each requested action id the server reports. parseCreditIncomeInfo fills it from the response
 * JSON, matching entries in credit_detail against the caller's comma-separated action ids. It then
 * logs the outcome through toString.
 */
package cn.garmevio.apiManage.credit.entity;

import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.api.jane.v1.BaseResponseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Description: 积分获取消息实体
 */
public class CreditIncomeInfo extends BaseResponseInfo{
	/**
	 * 本次获取积分总额
	 */
	public int totalCredit;

	/**
	 * 各类单项的积分获取
	 */
	public List<CreditBodyInfo> creditBodies;


	@Override
	public String toString() {
		String r = "";
		for (CreditBodyInfo info : creditBodies){
			r += info.toString() + " -- ";
		}
		return "CreditIncomeInfo{" +
				"mCredits = [" + r + "]" +
				", mTotalCredit=" + totalCredit +
				'}';
	}

	public static CreditIncomeInfo parseCreditIncomeInfo(String json, String actionIds){
		CreditIncomeInfo info = null;
		// Empty json, a top-level code other than 200 and any parse error all return null.
		if (!TextUtils.isEmpty(json)){
			try {
				JSONObject body = new JSONObject(json);
				int c = body.getInt("code");

				if (c == 200){

					info = new CreditIncomeInfo();
					info.creditBodies = new ArrayList<>();
					//200是表示数据正常
					info.mMsg = body.getString("message");
					JSONObject data = body.getJSONObject("data");
					int retCode = data.getInt("ret_code");
					info.mCode = retCode;
					if (retCode == 0){
						// With ret_code 0, ret_data is required; if it is absent the call throws
						// and the whole result becomes null.
						data = data.getJSONObject("ret_data");
						if (data.has("credit_total")){
							info.totalCredit = data.getInt("credit_total");
						}

						if (data.has("credit_detail")){
							JSONObject creditDetails = data.getJSONObject("credit_detail");
							// Entries follow the order of actionIds, and only ids present in
							// credit_detail get one. For "3,5" with only "5" in the details, the
							// list holds a single entry. Value and message are read only when that
							// entry's own ret_code is 0.
							String[] ids = actionIds.split(",");
							for (int i = 0;i < ids.length;i++){
								String id = ids[i].trim();

								if (creditDetails.has(id)){
									JSONObject detail = creditDetails.getJSONObject(id);
									CreditBodyInfo bodyInfo = new CreditBodyInfo();
									bodyInfo.actionId = id;
									bodyInfo.code = detail.getInt("ret_code");
									bodyInfo.msg = detail.getString("ret_msg");
									if (detail.getInt("ret_code") == 0){
										bodyInfo.creditValue = detail.getJSONObject("ret_data").getInt("credit_value");
										bodyInfo.creditMsg = detail.getJSONObject("ret_data").getString("credit_message");
									}
									info.creditBodies.add(bodyInfo);
								}
							}
						}
					}
				}
			}catch (Throwable e){
				info = null;
				e.printStackTrace();
			}

			Log.d("CreditIncomeInfo", "decodeInfo: the decode info -> " + (null == info ? "null" : info.toString()));
		}
		return info;
	}
}
