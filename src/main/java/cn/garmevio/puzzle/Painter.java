package cn.garmevio.puzzle;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import cn.garmevio.puzzleVideo.utils.CreateTextUtils;

/**
 * Reads the text areas of a collage template (template.textInfos by index) for the older
 * collage views, and builds the paint a text area is drawn with.
 */
public class Painter
{
	private static PolygonTextInfo info(PolygonTemplate template, int i)
	{
		return template.textInfos.get(i);
	}

	/** The font file name, never null. */
	public static String getFontName(PolygonTemplate template, int i)
	{
		String font = info(template, i).Font;
		return font != null ? font.trim() : "";
	}

	public static String getAlign(PolygonTemplate template, int i)
	{
		return info(template, i).alignment;
	}

	/** The text the user gave, or null when the area still shows its default. */
	public static String getText(PolygonTemplate template, int i)
	{
		return info(template, i).saveStr;
	}

	public static String getDefaultText(PolygonTemplate template, int i)
	{
		return info(template, i).autoStr;
	}

	/** The layout height the font sizes are given against. */
	public static int getFontSize(PolygonTemplate template, int i)
	{
		return info(template, i).LayoutHeight;
	}

	public static int getLineSpaceValue(PolygonTemplate template, int i)
	{
		return info(template, i).MaxFontSize;
	}

	public static int getMinLineSpaceValue(PolygonTemplate template, int i)
	{
		return info(template, i).MinFontSize;
	}

	/** Nonzero when the lines get extra spacing. */
	public static int getWordSpaceFlag(PolygonTemplate template, int i)
	{
		return info(template, i).lineSpace;
	}

	/**
	 * A paint in the area's colour and font, at half the size the template gives for a picture
	 * skHeight high (DefaultSize against evenHeight, or MaxFontSize against the layout height
	 * when DefaultSize is -1).
	 */
	public static Paint createPaint(Context context, PolygonTemplate template, int i, float skHeight, float evenHeight, String text)
	{
		PolygonTextInfo info = info(template, i);
		float size = info.DefaultSize / evenHeight * skHeight;
		if(info.DefaultSize == -1 || info.DefaultSize == 0)
		{
			size = info.MaxFontSize / (float)Math.max(info.LayoutHeight, 1) * skHeight;
		}
		Paint paint = new Paint();
		int color = -1;
		if(info.FontColor != null && !info.FontColor.isEmpty())
		{
			color = (int)(Long.parseLong("ff000000", 16) + Long.parseLong(info.FontColor, 16));
		}
		paint.setColor(color);
		paint.setTextSize(size * 0.5f);
		Typeface typeface = CreateTextUtils.loadTypeface(context, getFontName(template, i), info.downFont);
		paint.setTypeface(typeface != null ? typeface : Typeface.DEFAULT);
		paint.setAntiAlias(true);
		return paint;
	}
}
