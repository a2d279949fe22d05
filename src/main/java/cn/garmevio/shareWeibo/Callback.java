/*
 * Delivers a result object on success, or a code and message on failure.
 */
package cn.garmevio.shareWeibo;

public interface Callback
{

	public void onSuccess(Object object);

	public void onFail(int code, String msg);
}
