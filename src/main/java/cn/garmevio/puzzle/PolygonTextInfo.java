package cn.garmevio.puzzle;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import java.io.Serializable;
import java.util.ArrayList;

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
	// Edit state of the older collage pages: selection, what changed since the text was last laid
	// out (the layout cache cur_paint, start_x, start_y is then dropped), and where it lies in the view.
	public boolean isSelected, isUserName, isTextChenged, mChangText, mChangSize, mChangeColor, mChangFont, mJustChangeColor;
	public transient Paint cur_paint;
	public ArrayList<Float> start_x = new ArrayList<>();
	public float start_y = -1;
	// The older join-collage view's layout cache: its lines, their height and spacing, and whether the size is fixed.
	public boolean alignChanged, fixedSize, singleLine;
	public float layoutSize, lineHeight, wordSpace;
	public ArrayList<String> lines = new ArrayList<>();
	public transient Rect mRect;
	private int offsetHeight;

	public int getOffsetHeight() {
		return offsetHeight;
	}

	public void setOffsetHeight(int offsetHeight) {
		this.offsetHeight = offsetHeight;
	}
}
