package cn.garmevio.galleryglview;

/**
 * Maps between view pixels and GL units: the view's centre is GL 0 and one view width (height) is
 * one GL unit, with GL y pointing up.
 */
public class MyGLUtils
{
	private float mLeft, mRight, mTop, mBottom;

	public MyGLUtils(float left, float right, float top, float bottom)
	{
		mLeft = left;
		mRight = right;
		mTop = top;
		mBottom = bottom;
	}

	public float glToScreenX(float x)
	{
		return x * (mRight - mLeft) + (mLeft + mRight) / 2;
	}

	public float glToScreenY(float y)
	{
		return (mTop + mBottom) / 2 - y * (mBottom - mTop);
	}

	public float screenToGLX(float x)
	{
		return (x - (mLeft + mRight) / 2) / (mRight - mLeft);
	}

	public float screenToGLDistX(float dx)
	{
		return dx / (mRight - mLeft);
	}
}
