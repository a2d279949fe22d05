/*
 * Extends Shape with scale limits, saved size, scale and position values, a tag, flags and a lock
 * flag, and can duplicate itself field by field.
 */
package cn.garmevio.puzzle;

import cn.garmevio.graphics.Shape;

public class ShapeEx extends Shape
{
	public float maxScale = 2;
	public float defaultScale = 1;
	public float minScale = 0.5f;

	public Object tag;
	public int flags;
	public float savedHeight;
	public float savedWidth;
	public float savedScale;
	public float savedX;
	public float savedY;
	public boolean locked;

	/**
	 * Clamps each axis on its own into the range minScale to maxScale; with the defaults 0.5 and
	 * 2, the input (3, 0.2) sets scaleX to 2 and scaleY to 0.5.
	 */
	public void clampScale(float x, float y)
	{
		if(x > maxScale)
		{
			scaleX = maxScale;
		}
		else if(x < minScale)
		{
			scaleX = minScale;
		}
		else
		{
			scaleX = x;
		}

		if(y > maxScale)
		{
			scaleY = maxScale;
		}
		else if(y < minScale)
		{
			scaleY = minScale;
		}
		else
		{
			scaleY = y;
		}
	}

	/**
	 * tag is shared by reference, and locked is not copied, so the target keeps its own value.
	 */
	public void copyFrom(ShapeEx from)
	{
		this.degree = from.degree;
		this.savedWidth = from.savedWidth;
		this.savedHeight = from.savedHeight;
		this.savedScale = from.savedScale;
		this.scaleX = from.scaleX;
		this.scaleY = from.scaleY;
		this.savedX = from.savedX;
		this.savedY = from.savedY;
		this.x = from.x;
		this.y = from.y;
		this.width = from.width;
		this.height = from.height;
		this.maxScale = from.maxScale;
		this.defaultScale = from.defaultScale;
		this.minScale = from.minScale;
		this.tag = from.tag;
		this.flags = from.flags;
	}

	/**
	 * Creates an instance of the runtime class through its public no-argument constructor, so a
	 * subclass needs such a constructor; if creation fails, the result is null.
	 */
	public Object duplicate()
	{
		ShapeEx item = null;
		try
		{
			Class clazz = this.getClass();
			item = (ShapeEx)clazz.getConstructor().newInstance();
		}
		catch(Throwable ex)
		{
			ex.printStackTrace();
		}
		if(item != null)
		{
			item.copyFrom(this);
		}
		return item;
	}
}
