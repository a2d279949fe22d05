/*
 * Checked exception for network connection failures; just() is shorthand for the no-argument
 * constructor, and a cause may be wrapped.
 */
package cn.garmevio.jane.exception;

public class NetworkConnectionException extends Exception
{
	public static NetworkConnectionException just()
	{
		return new NetworkConnectionException();
	}
	
	public NetworkConnectionException()
	{
		super();
	}

	public NetworkConnectionException(Throwable throwable)
	{
		super(throwable);
	}
}
