/*
 * Holds the result of a credit consumption request: the inherited code, message and notice, plus
 * the credit total and credit message, both kept as strings. parseCreditConsumerInfo builds it
 * from response JSON, and toString formats it for logs.
 */
package cn.garmevio.apiManage.credit.entity;

import cn.garmevio.api.jane.v1.BaseResponseInfo;

import org.json.JSONObject;

/**
 * Description: 积分消耗消息体
 */
public class CreditConsumerInfo extends BaseResponseInfo{
	public String creditMessage;
	public String creditTotal;

	@Override
	public String toString() {
		return "CreditConsumerInfo{" +
				"mCode=" + mCode +
				", mMsg='" + mMsg + '\'' +
				", mNotice='" + mNotice + '\'' +
				",mCreditMsg='" + creditMessage +
				"'mCreditTotal='" + creditTotal + '\'' +
				'}';
	}

	public static CreditConsumerInfo parseCreditConsumerInfo(String json){
		CreditConsumerInfo info = null;

		try{
			JSONObject body = new JSONObject(json);
			int c = body.getInt("code");
			// A top-level code other than 200 yields an object with only mCode set, and any parse
			// error returns null. A missing credit_total or credit_message leaves that field null.
			if (c == 200){
				JSONObject data = body.getJSONObject("data");
				info = new CreditConsumerInfo();

				int retCode = data.getInt("ret_code");
				info.mCode = retCode;
				info.mMsg = data.getString("ret_msg");
				info.mNotice = data.getString("ret_notice");

				if (retCode == 0 && data.has("ret_data")){
					data = data.getJSONObject("ret_data");
					if (data.has("credit_total")){
						info.creditTotal = data.getString("credit_total");
					}

					if (data.has("credit_message")){
						info.creditMessage = data.getString("credit_message");
					}

				}

			}else {
				info = new CreditConsumerInfo();
				info.mCode = body.getInt("code");
			}
		}catch (Throwable e){
			info = null;
			e.printStackTrace();
		}

		return info;
	}

}
