package cn.garmevio.gif;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * A photo frame drawn over the GIF frames: frame i shows bitmaps.get(i % bitmaps.size()), placed
 * by type (0 fill, 1 center, 2 left top, 3 right top, 4 left bottom, 5 right bottom); the number
 * of frames sets how many frames a single-frame source is padded to.
 */
public class GifPhotoFrame
{
	public int type;
	public ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	public ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
}
