package cn.garmevio.apiManage.credit.entity;

/**
 * 一项积分获取的结果（CreditIncomeInfo 的 credit_detail 中的一项）：code 为 0 时 creditValue、creditMsg 有值。
 */
public class CreditBodyInfo {
	public String actionId;
	public int code;
	public String msg;
	public int creditValue;
	public String creditMsg;

	@Override
	public String toString() {
		return "CreditBodyInfo{" +
				"actionId='" + actionId + '\'' +
				", code=" + code +
				", msg='" + msg + '\'' +
				", creditValue=" + creditValue +
				", creditMsg='" + creditMsg + '\'' +
				'}';
	}
}
