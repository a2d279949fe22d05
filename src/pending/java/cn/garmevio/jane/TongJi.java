/*
 * Static statistics facade: init keeps the context, builds a CountCoreV2 from it after casting it
 * to Activity, creates the HTTP event sender and initializes TJCode. flush, trackPageKey and
 * trackEvent do nothing until init has run with a non-null context, and they record codes with the
 * current time in whole seconds as a string.
 */
package cn.garmevio.jane;

import android.app.Activity;
import android.content.Context;

import cn.garmevio.config.TJCode;
import cn.garmevio.statistics.CountCoreV2;

public class TongJi
{

	private static Context context = null;
	private static CountCoreV2 countCore = null;
	
	private static TongJiHttp tongJiHttp=null;
	public static void init(Context context)
	{
		TongJi.context = context;
		if(TongJi.context != null)
		{
			countCore = new CountCoreV2((Activity)TongJi.context);
		}

		tongJiHttp=new TongJiHttp();
		TJCode.init();
	}
	
	public static void flush()
	{
		if(context != null && countCore != null)
			countCore.flush();
	}

	public static void trackPageKey(String key)
	{
		if(context == null || countCore == null || key == null)
			return;
		// Page keys are mapped through TJCode.codeMap; keys with no code or an empty code are
		// dropped.
		String code = TJCode.codeMap.get(key);
		if(code == null || code.equals(""))
			return;
		System.out.println("tongji:"+key+","+code);
		countCore.record(code, System.currentTimeMillis() / 1000 + "");
	}
	
	public static void trackEvent(String eventKey)
	{
		if(context == null || countCore == null || eventKey == null || eventKey == null || eventKey.equals(""))
			return;
		countCore.record(eventKey, System.currentTimeMillis() / 1000 + "");
	}

	public static void sendHttpEvent(String eventKey){

		if(eventKey==null)
			return;

		tongJiHttp.sendEvent(eventKey);
	}
}
