/*
 * Formats the current time or epoch timestamps as strings with SimpleDateFormat in the default
 * time zone, and counts whole days between two yyyyMMdd dates. Each method builds its own
 * formatter, so no formatter instance is shared between calls or threads.
 */
package com.taltabex.mqtt.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @Description: 时间相关工具类
 * 
 */
public class DateUtils {
	public static String getCurrentDate(){
		// Stays "" if anything in the try block throws, because the catch ignores the exception.
		String str = "";
		try{
			Date date=new Date(System.currentTimeMillis());
			SimpleDateFormat df=new SimpleDateFormat("yyyyMMdd");
			str = df.format(date);
		}catch(Exception e){}
		return str;
	}
	
	public static String getCurrentDateTimeCompact() {
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return dateFormat.format(date);
	}
	
	public static String getCurrentDateTime() {
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(date);
	}
	
	public static String formatTimestampSeconds(long timestamp) {
		SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
		// The input is in seconds and is widened to milliseconds in long arithmetic, so 1 becomes
		// 1000 ms.
		return sdf.format(new Date(timestamp*1000));         
	}
	
	public static String formatTimestampMillis(long timestamp) {
		SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
		return sdf.format(new Date(timestamp));         
	}
	
	public static int daysBetween(String smdate,String bdate){
		String seconds = ""; 
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	    Date sdate_date = null;
	    Date edate_date = null;
	    try {
	    	sdate_date = sdf.parse(smdate);
			edate_date = sdf.parse(bdate);
		}catch (ParseException e){
			e.printStackTrace();
			// A parse failure returns -1, which is also what two valid dates one day apart in
			// reverse order produce.
			return -1;
		}          
        Calendar cal1 = Calendar.getInstance();      
        cal1.setTime(sdate_date);
        long time1 = cal1.getTimeInMillis();          
        cal1.setTime(edate_date);       
        long time2 = cal1.getTimeInMillis();
        // Both dates parse to midnight, and dividing by 86400000 truncates toward zero, so dates
        // ten days apart give 864000000 / 86400000 = 10, and the result is negative when bdate is
        // earlier.
        long between_days=(time2-time1)/(1000*3600*24);       
        seconds = String.valueOf(between_days);
        return Integer.parseInt(seconds);
	}
}
