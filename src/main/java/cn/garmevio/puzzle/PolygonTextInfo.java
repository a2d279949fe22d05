package cn.garmevio.puzzle;

import android.graphics.PointF;

import java.io.Serializable;

/**
 * One text area of a collage template: its polygon (fractions of the picture's size), the text
 * shown and saved, its font, colour, alignment, size limits and line spacing.
 */
public class PolygonTextInfo implements Serializable, Cloneable {
	public PointF[] polygons;
	public String text;
	public String saveStr;
	public String autoStr;
	public String saveTextAlign;
	public String FontColor;
	public String Font;
	public String alignment;
	public int LayoutWidth;
	public int LayoutHeight;
	public int lineSpace;
	public int MaxFontSize;
	public int MinFontSize;
	public float DefaultSize;
	public boolean downFont;
	public boolean isSizeChenged;
}
