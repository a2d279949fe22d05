package cn.garmevio.gif;

/**
 * One frame of a GifFrameData sequence: the JPEG-encoded picture, the original picture when it is
 * kept, its size and its delay in milliseconds.
 */
public class GifFrame
{
	public byte[] data;
	public byte[] originalData;
	public int width;
	public int height;
	public int delay;
}
