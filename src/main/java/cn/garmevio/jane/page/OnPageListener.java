/*
 * Callback through which a page reports whether it can go back or close.
 */
package cn.garmevio.jane.page;

public interface OnPageListener
{
	boolean canGoBack();

	boolean canClose();
}
