package cn.garmevio.puzzle;

import android.graphics.Bitmap;

/** One entry of the effect list: the effect's name ("ORIGINAL" for none), its icons and a preview. */
public class ItemInfos {
	public String name;
	public int[] icons;
	public Bitmap thumb;
}
