/*
 * Pairs a picture path with its layer index as two public fields.
 */
package cn.garmevio.business.video;

public class LayerPic
{
	public  String picPath;
	public int layerIndex;
}
