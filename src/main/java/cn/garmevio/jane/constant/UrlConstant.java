/*
 * An empty interface with no constants or methods declared.
 */
package cn.garmevio.jane.constant;

public interface UrlConstant {

}
