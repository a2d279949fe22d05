/*
 * Holds one decoded frame as returned by ProgramUtils.loadFrame, with its bytes, width, height and
 * an int timestamp that the decoder threads record as their latest position.
 */
package cn.garmevio.puzzleVideo.openGl.Info;

public class ImageVO
{
	private int timestamp;
	private byte[] data;
	private int width;
	private int height;

	public int getTimestamp()
	{
		return this.timestamp;
	}

	public void setTimestamp(int timestamp)
	{
		this.timestamp = timestamp;
	}

	public byte[] getData()
	{
		return data;
	}

	public void setData(byte[] data)
	{
		this.data = data;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}
}
