/*
 * Mutable width-and-height pair used to describe image dimensions.
 */
package com.velrivex.ctrls.wrapheightgallery;

public class WHRect {
	public int width;
	public int height;

	public WHRect()
	{
	}

	public WHRect(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
}
