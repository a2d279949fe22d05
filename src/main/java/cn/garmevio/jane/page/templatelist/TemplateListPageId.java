/*
 * Integer identifiers one to three for the template list pages.
 */
package cn.garmevio.jane.page.templatelist;

public interface TemplateListPageId
{
	int PAGE_ID_FIRST = 1;
	int PAGE_ID_SECOND = 2;
	int PAGE_ID_THIRD = 3;
}
