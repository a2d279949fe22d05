/*
 * Wraps the map from Alipay's synchronous pay callback. It keeps the resultStatus, result and memo
 * entries on top of the code and message held by BeautypayResult, and isSuccess decides the
 * outcome from the status alone.
 */
package cn.garmevio.jane.api.pay;

import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

public class AlipayResult extends BeautypayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public AlipayResult(String resultCode, String resultMessage, Map<String, String> payResult) {
        super(resultCode, resultMessage);
        // A null map leaves all three fields null. Keys other than these three are ignored, and a
        // missing key leaves its field null.
        if (payResult != null) {
            Set<String> set = payResult.keySet();
            for (String key : set) {
                if (TextUtils.equals(key, "resultStatus")) {
                    this.resultStatus = payResult.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    this.result = payResult.get(key);
                } else if (TextUtils.equals(key, "memo")) {
                    this.memo = payResult.get(key);
                }
            }
        }
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }

    /**
     * 成功
     *
     * @return true for success, false for failed
     */
    public boolean isSuccess() {
        // Calling equals on the literal makes a null status return false instead of throwing.
        return "9000".equals(resultStatus); // 支付宝同步支付回调的支付成功标志
    }

    /**
     * 获取支付结果状态
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * 获取支付结果信息
     */
    public String getMemo() {
        return memo;
    }

    /**
     * 获取支付宝同步支付回调的支付结果
     */
    public String getResult() {
        return result;
    }

}
