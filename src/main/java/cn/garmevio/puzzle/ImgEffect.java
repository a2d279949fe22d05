package cn.garmevio.puzzle;

/**
 * The effect of one picture of a collage: the effect's index (-1 none) and how strongly it is
 * mixed over the picture.
 */
public class ImgEffect
{
	public int effectIndex = -1;
	public int alpha;
}
