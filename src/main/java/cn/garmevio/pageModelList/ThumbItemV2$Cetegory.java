/*
 * Enumerates thumbnail categories, each constant storing its Chinese display label in a private
 * name field.
 */
package cn.garmevio.pageModelList;

public enum ThumbItemV2$Cetegory
{
	JianYue("简约"),
	Note("便签"),
	Cover("封面"),
	Splice("拼接"),
	Namecard("名片"),
	Postcard("明信片"),
	History("历史"),
	Drafts("草稿箱");

	private String name;
	private ThumbItemV2$Cetegory(String type)
	{
		this.name = type;
	}
}
