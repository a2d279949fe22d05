/*
 * Plain result record for a request; requestId stays -1 until it is assigned.
 */
package cn.garmevio.httpService;

public class ResultMessage
{
	public int requestId = -1;
	public boolean success;
	public int status;
	public String message;

	public String data;
	public String url;
	public String extra;
	public int subCode;
}
