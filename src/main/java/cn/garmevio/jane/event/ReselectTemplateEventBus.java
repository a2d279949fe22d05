package cn.garmevio.jane.event;

/**
 * Empty marker classes. Subscribers tell these events apart only by type.
 */
public interface ReselectTemplateEventBus
{
	/**
	 * 重新选择模板
	 */
	static class RetoMaterialRepo{}

	/**
	 * 返回到模板列表
	 */
	static class BackToTemplateList{}

	/**
	 * 去素材库
	 */
	static class ToMaterialRepo{}

	/**
	 * select pure template
	 */
	static class SelectPureTemplate{}
}
