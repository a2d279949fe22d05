/*
 * Mutable holder for a thumbnail's checked flag, pixel size and attached payload.
 */
package cn.garmevio.jane.page.templatelist;

public class ThumbInfo {
	public boolean checked = false;
	public int width;
	public int height;
	public Object data;
}
