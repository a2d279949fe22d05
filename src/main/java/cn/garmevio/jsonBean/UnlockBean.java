/*
 * Holds one public string, ret, which starts as YES.
 */
package cn.garmevio.jsonBean;

public class UnlockBean {
    public String ret = "YES" ;
}
