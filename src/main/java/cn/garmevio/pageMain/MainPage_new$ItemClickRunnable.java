/*
 * Wraps a template preview so that a posted Handler task can start it through PageStarter later.
 */
package cn.garmevio.pageMain;

import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.jane.PageStarter;

class MainPage_new$ItemClickRunnable implements Runnable
{
	final MainPage_new page;
	private TemplatePreview preview;
	
	public MainPage_new$ItemClickRunnable(MainPage_new page, TemplatePreview preview)
	{
		this.page = page;
		this.preview = preview;
	}
	
	@Override
	public void run()
	{
		PageStarter.start(preview);
	}
}
