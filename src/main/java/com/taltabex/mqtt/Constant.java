/*
 * Holds a public static, non-final string initialised to "client".
 */
package com.taltabex.mqtt;

public class Constant {
	public static String clientValue =  "client";

}
