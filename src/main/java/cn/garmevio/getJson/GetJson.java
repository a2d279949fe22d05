/*
 * Declares an empty public class with no fields or methods of its own.
 */
package cn.garmevio.getJson;

public class GetJson {
}
