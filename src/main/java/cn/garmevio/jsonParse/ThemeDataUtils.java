/*
 * Declares a utility class whose only member is a log tag.
 */
package cn.garmevio.jsonParse;

public class ThemeDataUtils {

	private static String TAG = "ThemeDataUtils";

}
