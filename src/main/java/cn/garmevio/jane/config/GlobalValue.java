/*
 * Holds one process-wide int, starting at 0, with plain static getter and setter.
 */
package cn.garmevio.jane.config;

public class GlobalValue {
	
	private static int value = 0;
	
	public static int getValue() {
		return value;
	}
	
	public static void setValue(int value){
		GlobalValue.value = value;
	}
}
