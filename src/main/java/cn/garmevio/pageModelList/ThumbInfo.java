/*
 * Holds a thumbnail's position, height and attached data object.
 */
package cn.garmevio.pageModelList;

public class ThumbInfo {

    public int position;
    public Object data;
    public int height;

}
