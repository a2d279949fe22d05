/*
 * Declares an empty public class with no fields or methods.
 */
package cn.garmevio.shareWeibo;

public class MyStatus {

}
