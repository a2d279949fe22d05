package cn.garmevio.ModelManage;

/**
 * The template lists' reserved template: the one whose tracking id is rootPath gets no copy or
 * delete menu. No such template ships, so the id is empty and every template gets the menu.
 */
public class ModelManageUtils
{
	public static final String rootPath = "";
}
