package cn.garmevio.pageCloudAlbum;

/** EventBus message between the cloud album pages: a CAEventCode and, for some codes, a value such as a folder id. */
public class CAEvent
{
	private final int type;
	private final Object data;

	public CAEvent(int type)
	{
		this(type, null);
	}

	public CAEvent(int type, Object data)
	{
		this.type = type;
		this.data = data;
	}

	public int getType()
	{
		return type;
	}

	public Object getData()
	{
		return data;
	}
}
