package cn.garmevio.cloudalbum.jane;

/** Transfer bookkeeping of the app's run. */
public class TransPortHelper
{
	/** True until the transfers stored by an earlier run have been loaded back into the queues once. */
	public static boolean l = true;
}
