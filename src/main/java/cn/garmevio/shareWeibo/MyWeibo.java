/*
 * Declares an empty public class with no members at all.
 */
package cn.garmevio.shareWeibo;

public class MyWeibo {

}
