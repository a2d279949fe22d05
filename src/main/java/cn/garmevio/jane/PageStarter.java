package cn.garmevio.jane;

import cn.garmevio.data.entity.TemplatePreview;

/**
 * Opens a template that is ready on the device (built in or downloaded): the user picks the
 * photos for it next, in MainActivity's photo picker.
 */
public class PageStarter
{
	public static void start(TemplatePreview preview)
	{
		start(preview, false);
	}

	/** fromCommunity: the request came from the community pages; the template opens the same way. */
	public static void start(TemplatePreview preview, boolean fromCommunity)
	{
		MainActivity activity = MainActivity.getInstance();
		if (activity != null && preview != null)
		{
			activity.openPhotoPicker(preview, false, preview.getTheme() == 11 ? 16729857 : 16730371);
		}
	}
}
