/*
 * Declares two boolean queries, canOpen and canClose, for implementers to answer.
 */
package cn.garmevio.jane.page;

public interface OpenCloseListener
{
	boolean canOpen();

	boolean canClose();
}
