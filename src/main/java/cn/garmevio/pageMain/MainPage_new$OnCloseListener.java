/*
 * An empty interface with no methods to implement.
 */
package cn.garmevio.pageMain;

public interface MainPage_new$OnCloseListener
{
}
