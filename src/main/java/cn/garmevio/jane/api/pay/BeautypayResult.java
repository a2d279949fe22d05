/*
 * Abstract base for payment results. It holds a result code and message that are fixed at
 * construction and read through getters; AlipayResult extends it with provider-specific fields.
 */
package cn.garmevio.jane.api.pay;

public abstract class BeautypayResult {

    protected final String resultCode;
    protected final String resultMessage;

    public BeautypayResult(String resultCode, String resultMessage) {
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

}
