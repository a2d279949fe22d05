/*
 * Empty marker interface for the template list package, declaring no members.
 */
package cn.garmevio.pageModelList;

public interface TemplateListPageId{}
