package cn.garmevio.galleryglview;

/**
 * One item of the GalleryView carousel: its texture, drawn size and horizontal position in GL units.
 */
public class GalleryBean
{
	public int mTexture = -1;
	public float mW;
	public float mH;
	public float mRatio;
	public float mOffsetTarget;
	public float mChangedOffsetTarget;
	public float mDownOffset;
}
