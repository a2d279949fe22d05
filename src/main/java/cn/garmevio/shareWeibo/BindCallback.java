/*
 * Reports whether a binding ended in success or failure, without details.
 */
package cn.garmevio.shareWeibo;

public interface BindCallback
{

	public void success();

	public void fail();

}
