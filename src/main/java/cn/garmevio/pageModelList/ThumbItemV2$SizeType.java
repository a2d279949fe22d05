/*
 * Template size choices, each keeping its aspect ratio as a string.
 */
package cn.garmevio.pageModelList;

public enum ThumbItemV2$SizeType{	//模板尺寸
	Normal("9:16"),
	Square("1:1");
	private String type;
	
	private ThumbItemV2$SizeType(String type)
	{
		this.type = type;
	}
}
