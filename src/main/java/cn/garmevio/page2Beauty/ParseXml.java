/*
 * Declares an empty public class with no fields or methods.
 */
package cn.garmevio.page2Beauty;

public class ParseXml {
}
