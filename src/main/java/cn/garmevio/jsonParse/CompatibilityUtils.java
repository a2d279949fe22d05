/*
 * Declares an empty public utility class with no fields or methods.
 */
package cn.garmevio.jsonParse;

public class CompatibilityUtils {
}
