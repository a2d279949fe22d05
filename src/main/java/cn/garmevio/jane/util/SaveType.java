package cn.garmevio.jane.util;

/**
 * What the save page was asked to do with the finished work, and (Signal) whether that work is a
 * picture or a video.
 */
public enum SaveType
{
	NONE, SAVE, DRAFT, TIMELINE;

	public enum Signal
	{
		IMAGE, VIDEO
	}
}
