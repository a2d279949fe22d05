package cn.garmevio.business.puzzle;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import cn.garmevio.ImageEffect.ImageProcessor;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.jsonBean.PolygonVariableFgData;
import cn.garmevio.puzzle.Painter;
import cn.garmevio.puzzle.PolygonCardData;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.utils.Time2StringUtils;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PolygonPuzzlesView extends View
{
	public boolean dirty;
	public Rect bounds;

	private PolygonTemplate template;

	public PolygonImageInfoV2[] imageInfos;
	private PolygonWaterInfo[] waterInfos;
	private PolygonQRCodeInfo[] qrCodeInfos;
	private PolygonCardInfo[] cardInfos;
	private final int cacheSize;
	private int activeIndex;
	private int selectedIndex;
	private int activeIndex2;
	private int hoverIndex;
	private final String cacheKey;

	private int baseSize;
	private float alphaScale;
	private boolean disableCache;

	private XqBitmap backgroundBitmap;
	private XqBitmap backgroundBitmap2;
	private XqBitmap backgroundBitmap3;

	private SparseArray<Bitmap> bitmapCache;
	private boolean bitmapsReady;
	private PolygonVarFgInfo[] varFgInfos;

	private PolygonHeaderInfo headerInfo;

	private XqBitmap colorBackgroundBitmap;
	private Object holder;
	private boolean dirty2;
	private boolean cacheEnabled;
	private int colorValue;
	private String changeColor;

	private class PolygonWaterInfo
	{
		PointF[] points;
		XqBitmap bitmap;
		Object data;
	}

	private class PolygonQRCodeInfo
	{
		PointF[] points;
		XqBitmap bitmap;
		Object source;
	}

	private class PolygonCardInfo
	{
		PolygonCardData cardData;
		int index;
		List<XqBitmap> bitmaps;
		List<CardInfo> cards;
		HashMap<String, Integer> indexMap;
		int selected = 0;
	}

	private class PolygonVarFgInfo
	{
		PolygonVariableFgData data;
		XqBitmap bitmap;
	}

	/**
	 * Lays the text of template item `item` out inside the bounding box of its polygon. It wraps
	 * by measured width and draws the lines. It stores the lines, their x positions, the first
	 * baseline, the paint and the line gap on the text info, so onDraw can redraw them later
	 * without laying them out again.
	 */
	private void drawTextItem(Canvas canvas, int item)
	{
		Painter.getTypefaceName(template, item);
		int size = Painter.getReferenceSize(template, item);
		Painter.getFontSize(template, item);
		int default_size = Painter.getDefaultSize(template, item);
		int min_size = Painter.getMinSize(template, item);
		Painter.isVertical(template, item);
		String font = Painter.getFontName(template, item);
		String gravity = Painter.getAlignment(template, item);
		// Polygon corners are fractions of the view size and are later multiplied by bounds width
		// and height; at least four corners must exist.
		float[] x = new float[]{ template.textInfos.get(item). polygons[0].x, template.textInfos.get(item).polygons[1].x,
				template.textInfos.get(item).polygons[2].x, template.textInfos.get(item).polygons[3].x};
		float[] y = new float[]{ template.textInfos.get(item).polygons[0].y, template.textInfos.get(item).polygons[1].y,
				template.textInfos.get(item).polygons[2].y, template.textInfos.get(item).polygons[3].y};
		float rightX = findMax(x);
		float leftX = findMin(x);
		float topY = findMin(y);
		float bottomY = findMax(y);

		String s;
		if(Painter.getCustomText(template, item) != null){
			s = Painter.getCustomText(template, item);
		}else{
			s = Painter.getDefaultText(template, item);
			// Two specific default texts are replaced by fixed strings before drawing.
			if(s.contains("第") && s.contains("6") && s.contains("回")){
				s = "\n\n\n\n第6回";
			}
			if(s.contains("味") && s.contains("之") && s.contains("选")){
				s = "味之选";
			}
			// A non-null result from toTimeString overrides the default text and is also kept in
			// autoStr.
			String tempStr = Time2StringUtils.toTimeString(template.textInfos.get(item).saveTextAlign);
			if((tempStr) != null){
				s = tempStr;
				template.textInfos.get(item).autoStr = s;
			}
		}

		Paint paint;

		// The cached paint is reused only when no font, size or colour change is pending.
		// DefaultSize holds the full size and the paint gets half of it, e.g. DefaultSize 40 gives
		// text size 20.
		if(template.textInfos.get(item).cur_paint != null && template.textInfos.get(item).
				mChangeColor == false&&template.textInfos.get(item).mChangFont == false&&template.textInfos.get(item).mChangSize == false)
		{
			paint = template.textInfos.get(item).cur_paint;
			if(template.textInfos.get(item).DefaultSize != -1)
			{
				paint.setTextSize(template.textInfos.get(item).DefaultSize * 0.5f);
			}
		}else
		{
			paint = Painter.createPaint(getContext(), template, item, bounds.height(), bounds.height(), s);
		}
		float width = bounds.width() * rightX - bounds.width() * leftX;
		float base_x = -paint.ascent();
		Paint.FontMetrics  fm = paint.getFontMetrics();
		float fontHeight = fm.bottom - fm.top;
		float height = bounds.height() * bottomY - bounds.height() * topY;
		float margin;

		int temp_rows;
		int mRows;
		float temp_row = 0;
		// Lines are separated by 20% of the font height when line spacing is on, except for the
		// ZpixEX2_EX.ttf font. For example, font height 30 gives a gap of 6.
		if(Painter.getLineSpacing(template, item)!=0)
		{
			if(font.indexOf("ZpixEX2_EX.ttf")!=-1)
			{
				margin = 0;
			}else
			{
				margin = (float) (fontHeight * 0.2);
			}
		}else
		{
			margin = 0;
		}
		// Number of rows that fit the box. Below 1 it rounds half up, so 0.5 becomes one row and
		// 0.4 none; from 1 up it truncates. For example, height 100 with 30 + 6 per row gives
		// 2.77, so 2 rows.
		temp_row = (float) (height/(fontHeight+margin));
		if(temp_row<1)
		{
			BigDecimal b = new BigDecimal(temp_row + "");
			temp_rows = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		}else
		{
			temp_rows = (int) temp_row;
		}

		mRows = (int)temp_rows;
		// A font taller than the box, at more than half the scaled default size, draws no rows.
		if(fontHeight>height&&paint.getTextSize()>((float) default_size) / size*bounds.height()*0.5)
		{
			mRows = 0;
		}

		float mSpaceTemp;
		// Auto-fit runs only while the user has not changed the size. The step is a third of the
		// gap between the scaled default and minimum sizes. For example, 60 and 30 give a step of
		// 10, so the paint tries 30, then 25, 20 and 15. The last reduction is kept without
		// another fit check.
		if(template.textInfos.get(item).isSizeChenged == false)
		{
			mSpaceTemp = (((float) default_size) / size*bounds.height()-(float) min_size / size*bounds.height())/3;
			paint.setTextSize(((float) default_size) / size*bounds.height()*0.5f);
			// shrink the font in up to three steps until the wrapped text fits the box
			for(int i=0;i<3;i++)
			{
				fm = paint.getFontMetrics();
				fontHeight = fm.bottom - fm.top;
				float temp_row1 = (float) (height/(fontHeight + margin));
				if(temp_row1<1)
				{
					BigDecimal n = new BigDecimal(temp_row1 + "");
					temp_rows = n.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				}else
				{
					temp_rows = (int) temp_row1;
				}
				mRows = (int)temp_rows;
				int mLines;
				int count = s.length();
				float[] widths = new float[count];
				paint.getTextWidths(s, widths);
				float word_width[] = new float[count];
				for (int j = 0; j < count; j++)
				{
					word_width[j]=(float) Math.ceil(widths[j]);
				}
				// Same wrapping rule as the drawing pass below, used here only to count lines.
				float temp_len = 0;
				int row = 1;
				for (int j = 0; j < count; j++)
				{
					temp_len += word_width[j];
					if (temp_len <= width){
						if(s.charAt(j) == '\n'||s.charAt(j) == '\r')
						{
							row ++;
							temp_len = 0;
						}
					}else{
						if(s.charAt(j) == '\n'||s.charAt(j) == '\r')
						{
							row ++;
							temp_len = 0;
						}else
						{
							row ++;
							temp_len = widths[j];
						}
					}
				}
				mLines =  row;
				// Stop shrinking as soon as the wrapped lines fit the available rows.
				if(mLines <= mRows)
				{
					break;
				}else if(mLines > mRows)
				{
					template.textInfos.get(item).DefaultSize = ((float) default_size) / size*bounds.height() - mSpaceTemp*(i+1);
					paint.setTextSize((((float) default_size) / size*bounds.height() - mSpaceTemp*(i+1)) * 0.5f);

					fm = paint.getFontMetrics();
					fontHeight = fm.bottom - fm.top;
					float temp_row2 = (float) (height/(fontHeight + margin));
					if(temp_row2<1)
					{
						BigDecimal n = new BigDecimal(temp_row2 + "");
						temp_rows = n.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
					}else
					{
						temp_rows = (int) temp_row2;
					}
					mRows = (int)temp_rows;
				}
			}
			base_x = -paint.ascent();
		}

		StringBuilder mBuilder = new StringBuilder();
		List<StringBuilder> mList = new ArrayList<StringBuilder>();
		int count = s.length();
		float[] widths = new float[count];
		paint.getTextWidths(s, widths);
		float word_width[] = new float[count];
		for(int i=0;i<count;i++){
			word_width[i] = (float) Math.ceil(widths[i]);
		}
		// Widths are rounded up per character. A newline or carriage return ends the row and is
		// not drawn. A character that overflows the width opens a new row that starts with that
		// character.
		float temp_len = 0;
		int row = 1;
		for (int j = 0; j < count; j++)
		{
			temp_len += word_width[j];

			if (temp_len <= width)
			{
				if(s.charAt(j) == '\n'||s.charAt(j) == '\r')
				{
					row ++;
					mList.add(mBuilder);
					mBuilder = new StringBuilder();
					temp_len = 0;
				}else
				{
					mBuilder.append(s.charAt(j));
				}
			}
			else
			{
				if(s.charAt(j) == '\n'||s.charAt(j) == '\r')
				{
					row ++;
					mList.add(mBuilder);
					mBuilder = new StringBuilder();
					temp_len = 0;
				}else
				{
					row ++;
					mList.add(mBuilder);
					mBuilder = new StringBuilder();
					mBuilder.append(s.charAt(j));
					temp_len = widths[j];
				}
			}
		}

		// StringBuilder compares by identity and the current builder is never in the list yet, so
		// the last row is always added, even an empty one after a trailing newline.
		if(!mList.contains(mBuilder))
		{
			mList.add(mBuilder);
		}
		float startX = leftX*bounds.width();
		float startY = topY*bounds.height();
		float endX = rightX*bounds.width();
		float temp = 0;
		// The cached layout is cleared before refilling. An empty start_x together with start_y of
		// -1 is how onDraw recognises an item that was never laid out.
		template.textInfos.get(item).TextList.clear();
		template.textInfos.get(item).start_x.clear();
		template.textInfos.get(item).cur_paint = paint;
		template.textInfos.get(item).cur_space = margin;
		for(int n=0;n<mList.size();n++){
			// With a single row only the first wrapped line is drawn. oneLine makes cached redraws
			// stop after one line too.
			if(mRows == 1){
				String Str = mList.get(0).toString();

				count = Str.length();
				word_width = new float[count];
				paint.getTextWidths(Str, word_width);
				temp_len = 0;
				for(int m = 0;m<count;m++){
					temp_len += (float) Math.ceil(word_width[m]);
				}
				// Left, Center and Right offset the line inside the box; any other value keeps the
				// previous offset, which starts at 0.
				if(gravity.equals("Left")){
					temp = 0;
				}else if(gravity.equals("Center")){
					temp = (endX-startX)/2-temp_len/2;
				}
				else if(gravity.equals("Right")){
					temp = endX-startX-temp_len;
				}
				template.textInfos.get(item).TextList.add(Str);
				template.textInfos.get(item).start_x.add(temp+startX);

				template.textInfos.get(item).start_y = base_x+startY;
				template.textInfos.get(item).mCur_TextHeight = fontHeight;
				template.textInfos.get(item).oneLine = true;

				canvas.drawText(Str, temp+startX, base_x+startY,paint);
				break;
			}else{
				if(n<mRows){
					String Str = mList.get(n).toString();
					count = Str.length();
					word_width = new float[count];
					paint.getTextWidths(Str, word_width);
					temp_len = 0;
					for(int m = 0;m<count;m++){
						temp_len += (float) Math.ceil(word_width[m]);
					}
					if(gravity.equals("Left")){
						temp = 0;
					}else if(gravity.equals("Center")){
						temp = (endX-startX)/2-temp_len/2;
					}
					else if(gravity.equals("Right")){
						temp = endX-startX-temp_len;
					}
					template.textInfos.get(item).TextList.add(Str);
					template.textInfos.get(item).start_x.add(temp+startX);

					template.textInfos.get(item).start_y = base_x+startY;
					template.textInfos.get(item).mCur_TextHeight = fontHeight;
					template.textInfos.get(item).oneLine = false;
					canvas.drawText(Str, temp+startX, base_x+startY+n*fontHeight+n*margin,paint);
				}
			}
		}
	}
	/**
	 * Expects a non-empty array.
	 */
	private float findMax(float[] data){
		float f = data[0];
		for(int i=1;i<data.length;i++){
			if(data[i]>f){
				f = data[i];
			}
		}
		return f;
	}
	private float findMin(float[] data){
		float f = data[0];
		for(int i=1;i<data.length;i++){
			if(data[i]<f){
				f = data[i];
			}
		}
		return f;
	}
	/**
	 * Draws only when bounds and images are set, dirty2 is false and bitmaps are ready. Layers go
	 * from back to front: background, images, header, colour layer, overlay, variable foregrounds,
	 * texts, watermarks, QR codes and cards. Reordering changes what covers what.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		if(this.bounds != null && this.imageInfos != null && !dirty2 && bitmapsReady)
		{
			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			paint.setAntiAlias(true);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			//冲屏
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			if(this.backgroundBitmap2 == null)
			{
				canvas.drawColor(this.template.clrBackground);
			}else
			{
				// Tile size follows the longest side relative to baseSize, times alphaScale. Tile
				// counts use ceiling division, e.g. width 1000 with 300-pixel tiles gives 4
				// columns.
				int maxValue = this.bounds.width() > this.bounds.height() ? this.bounds.width() : this.bounds.height();
				float scale = (float) maxValue / this.baseSize;
				Bitmap bmp = this.backgroundBitmap2.bitmap;
				if(bmp != null)
				{
					int w = (int)(bmp.getWidth() * this.alphaScale * scale);
					int h = (int)(bmp.getHeight() * this.alphaScale * scale);
					int countX = (this.bounds.width() + w - 1) / w;
					int countY = (this.bounds.height() + h - 1) / h;
					Matrix matrix = new Matrix();
					for(int j = 0; j < countY; j++)
					{
						for(int i = 0; i < countX; i++)
						{
							matrix.reset();
							matrix.setScale(this.alphaScale * scale, this.alphaScale * scale);
							matrix.postTranslate(i * w, j * h);
							canvas.drawBitmap(bmp, matrix, null);
						}
					}
				}else
				{
					canvas.drawColor(this.template.clrBackground);
				}
			}
			if(this.backgroundBitmap != null && this.backgroundBitmap.bitmap != null && !this.backgroundBitmap.bitmap.isRecycled())
			{
				canvas.drawBitmap(this.backgroundBitmap.bitmap, null, this.bounds, paint);
			}

			PolygonImageInfoV2 info;
			for(int i = 0; i < this.imageInfos.length; i++)
			{
				info = this.imageInfos[i];

				if(info == null || info.polygon == null || info.image == null)
				{
					continue;
				}

				Point[] points = toScreenPoints(info.polygon, this.bounds.width(), this.bounds.height());

				Rect srcRect = info.rect;
				Bitmap cropBitmap = null;
				// Cropped images are cached per index. An image is cropped again on a cache miss,
				// or when it is activeIndex2 but not activeIndex.
				if(this.cacheEnabled && !this.disableCache)
				{
					synchronized(this.bitmapCache)
					{
						cropBitmap = this.bitmapCache.get(i);
					}
				}
				if((this.activeIndex2 == i && this.activeIndex != i) || cropBitmap == null)
				{
					// Locks the info while its image, effect and transform are read.
					synchronized(info)
					{
						if(info.effect != null && info.effect.bitmap != null && !info.effect.bitmap.isRecycled() && info.effectAlpha > 0 && info.image != null && info.image.bitmap != null)
						{
							// The effect is blended in first and the result cropped. The blended
							// intermediate is recycled once the crop exists.
							Bitmap b = ImageProcessor.blend(info.image.bitmap, info.effect.bitmap, info.effectAlpha, Bitmap.Config.ARGB_8888);
							Bitmap bmp = cropPolygonBitmap(b, points, info.offsetX, info.offsetY, info.rotation, info.scale);
							cropBitmap = bmp;
							if(b != null && !b.isRecycled())
							{
								b.recycle();
							}
						}else
						{
							cropBitmap = cropPolygonBitmap(info.image.bitmap, points, info.offsetX, info.offsetY, info.rotation, info.scale);
						}
					}
					if(this.cacheEnabled && !this.disableCache)
					{
						synchronized(this.bitmapCache)
						{
							this.bitmapCache.put(i, cropBitmap);
						}
					}
				}
				if(cropBitmap != null && !cropBitmap.isRecycled())
				{
					Rect r;
					// The hovered image, or the selected one while dirty, is drawn into an inset
					// rectangle.
					if(this.hoverIndex == i || (this.selectedIndex == i && this.dirty))
					{
						r = insetRect(srcRect);
					}else
					{
						r = srcRect;
					}
					try
					{
						canvas.drawBitmap(cropBitmap, null, r,  null);
					}catch(Exception e)
					{

					}
				}
				// The green hover outline is drawn only when there is no colour background layer.
				if(this.colorBackgroundBitmap == null)
				{
					if(this.hoverIndex == i)
					{
						paint.setColor(Color.GREEN);
						paint.setStrokeWidth(2.0f);
						paint.setStyle(Paint.Style.STROKE);
						for(int j = 0; j < points.length; j++)
						{
							if(j != points.length - 1)
							{
								canvas.drawLine(points[j].x, points[j].y, points[j + 1].x, points[j + 1].y, paint);
							}else
							{
								canvas.drawLine(points[j].x, points[j].y, points[0].x, points[0].y, paint);
							}
						}
					}
				}
			}
			if(this.headerInfo != null && this.headerInfo.points != null && this.headerInfo.bitmap != null && this.headerInfo.bitmap.bitmap != null)
			{
				Point[] points = toScreenPoints(this.headerInfo.points, this.bounds.width(), this.bounds.height());
				Rect rr = getBounds(points);
				// The header is cropped on every frame, and the cropped bitmap is recycled right
				// after drawing.
				Bitmap b = cropPolygonBitmap(this.headerInfo.bitmap.bitmap, points, 0, 0, 0, 1.0f);
				if(b != null && rr != null)
				{
					canvas.drawBitmap(b, null, rr, null);
					if(b != null && !b.isRecycled())
					{
						b.recycle();
					}
				}

			}
			if(this.colorBackgroundBitmap != null && this.colorBackgroundBitmap.bitmap != null)
			{
				canvas.drawBitmap(this.colorBackgroundBitmap.bitmap, 0, 0, null);
			}
			if(this.backgroundBitmap3 != null && this.backgroundBitmap3.bitmap != null && !this.backgroundBitmap3.bitmap.isRecycled())
			{
				// The overlay is drawn at half opacity (128) while something is hovered.
				if(this.hoverIndex != -1)
				{
					paint.setAlpha(128);
				}else
				{
					paint.setAlpha(255);
				}
				canvas.drawBitmap(this.backgroundBitmap3.bitmap, null, this.bounds, paint);
			}

			//var fg
			if(this.varFgInfos != null && this.varFgInfos.length > 0)
			{
				PolygonVarFgInfo info2;
				for(int i = 0; i < this.varFgInfos.length; i++)
				{
					info2 = this.varFgInfos[i];
					if(info2 == null || info2.bitmap == null || info2.data == null || info2.data.rect_point == null)
					{
						continue;
					}

					Point[] sp = toScreenPoints(info2.data.rect_point, this.bounds.width(), this.bounds.height());
					Rect r = computeBounds(sp, true);

					if(r == null || info2.bitmap.bitmap == null || info2.bitmap.bitmap.isRecycled())
					{
						continue;
					}
					// A zero-height or zero-width destination is widened to one pixel so the
					// bitmap still gets a destination area.
					if(r.bottom == r.top)
					{
						r.bottom += 1;
					}
					if(r.right == r.left)
					{
						r.right += 1;
					}
					canvas.drawBitmap(info2.bitmap.bitmap, null, r, null);
				}
			}
			//texts
			if(this.template.textInfos.size() > 0)
			{
				for(int i = 0 ; i<this.template.textInfos.size(); i++)
				{
					// Items are laid out on first draw and after a font, size, text or colour
					// change, and the change flags are reset. A colour-only change recolours the
					// cached paint, records changeColor in FontColor and redraws the cached lines.
					if(this.template.textInfos.get(i).start_x.size()==0 && this.template.textInfos.get(i).start_y == -1)
					{
						drawTextItem(canvas, i);
					}
					else
					{
						if(this.template.textInfos.get(i).mChangFont||this.template.textInfos.get(i).mChangSize
								||this.template.textInfos.get(i).mChangText||this.template.textInfos.get(i).mChangeColor)
						{
							drawTextItem(canvas, i);
							this.template.textInfos.get(i).mChangFont = false;
							this.template.textInfos.get(i).mChangSize = false;
							this.template.textInfos.get(i).mChangText = false;
							this.template.textInfos.get(i).mChangeColor = false;
						}else if(this.template.textInfos.get(i).mJustChangeColor)
						{

							if(this.template.textInfos.get(i).TextList.size()>0)
							{
								float    m_item_start_y = this.template.textInfos.get(i).mCur_TextHeight;
								float    m_item_base_line = this.template.textInfos.get(i).start_y;
								Paint mPaint = this.template.textInfos.get(i).cur_paint;
								float margin = this.template.textInfos.get(i).cur_space;
								mPaint.setColor(colorValue);
								this.template.textInfos.get(i).FontColor = changeColor;
								boolean isOneLine = this.template.textInfos.get(i).oneLine;
								for(int j=0;j<this.template.textInfos.get(i).TextList.size();j++)
								{
									String s = this.template.textInfos.get(i).TextList.get(j);
									canvas.drawText(s, this.template.textInfos.get(i).start_x.get(j), m_item_base_line+j*m_item_start_y+j*margin, mPaint);
									if(isOneLine)
									{
										break;
									}
								}
							}
							this.template.textInfos.get(i).mJustChangeColor = false;

						}else
						{
							if(this.template.textInfos.get(i).TextList.size()>0)
							{
								float    m_item_start_y = this.template.textInfos.get(i).mCur_TextHeight;
								float    m_item_base_line = this.template.textInfos.get(i).start_y;
								Paint mPaint = this.template.textInfos.get(i).cur_paint;
								boolean isOneLine = this.template.textInfos.get(i).oneLine;
								float margin = this.template.textInfos.get(i).cur_space;
								for(int j=0;j<this.template.textInfos.get(i).TextList.size();j++)
								{
									String s = this.template.textInfos.get(i).TextList.get(j);
									canvas.drawText(s, this.template.textInfos.get(i).start_x.get(j), m_item_base_line+j*m_item_start_y+j*margin, mPaint);
									if(isOneLine)
									{
										break;
									}
								}
							}
						}
					}
				}
			}
			//water
			if(this.waterInfos != null)
			{
				PolygonWaterInfo info2;
				for(int i = 0; i < this.waterInfos.length; i++)
				{
					info2 = this.waterInfos[i];
					if(info2 == null || info2.points == null || info2.bitmap == null || info2.bitmap.bitmap == null)
					{
						continue;
					}
					Rect br = getBounds(toScreenPoints(info2.points, this.bounds.width(), this.bounds.height()));
					if(info2.bitmap.bitmap != null)
					{
						canvas.drawBitmap(info2.bitmap.bitmap, null, br, null);
					}
				}
			}
			//qrcode
			if(this.qrCodeInfos != null)
			{
				PolygonQRCodeInfo info2;
				for(int i = 0; i < this.qrCodeInfos.length; i++)
				{
					info2 = this.qrCodeInfos[i];
					if(info2 == null || info2.points == null || info2.bitmap == null || info2.bitmap.bitmap == null)
					{
						continue;
					}
					Rect br = getBounds(toScreenPoints(info2.points, this.bounds.width(), this.bounds.height()));

					if(info2.bitmap.bitmap != null)
					{
						canvas.drawBitmap(info2.bitmap.bitmap, null, br, null);
					}
				}
			}
			//cards
			if(this.cardInfos != null && this.cardInfos.length > 0)
			{
				PolygonCardInfo info2;
				for(int i = 0; i < this.cardInfos.length; i++)
				{
					info2 = this.cardInfos[i];
					if(info2 == null || info2.cardData == null)
					{
						continue;
					}
					Rect br = getBounds(toScreenPoints(info2.cardData.card_point, this.bounds.width(), this.bounds.height()));

					// Card metrics are defined for standHeight and scaled by the view height. For
					// example, standHeight 1000 at height 500 gives row 45, font 25, icon 35 and
					// left margin 10, with vertical insets 5 and 10.
					int h = (int)(90 * ((float)this.bounds.height() / info2.cardData.standHeight));
					int fontSize = (int)(50 * ((float)this.bounds.height() / info2.cardData.standHeight));
					int imgSize = (int)(70 * ((float)this.bounds.height() / info2.cardData.standHeight));
					int leftM = (int)(20 * ((float)this.bounds.height() / info2.cardData.standHeight));
					int hm = (h - imgSize) / 2;
					int vm = (h - fontSize) / 2;
					Matrix matrix = new Matrix();
					// Icons are drawn only when there is exactly one bitmap per card row; row j
					// starts h × j below the card top.
					if(info2.index > 0 && info2.bitmaps != null && info2.bitmaps.size() == info2.index)
					{
						for(int j = 0; j < info2.bitmaps.size(); j++)
						{
							XqBitmap bmp = info2.bitmaps.get(j);
							if(bmp != null && bmp.bitmap != null && !bmp.bitmap.isRecycled())
							{
								matrix.reset();
								float scale = (float)imgSize / (float)bmp.bitmap.getHeight();
								matrix.setScale(scale, scale);
								matrix.postTranslate(br.left, br.top + h * j + hm);
								canvas.drawBitmap(bmp.bitmap, matrix, null);
							}
						}
					}
					//text
					if(info2.index > 0 && info2.indexMap != null)
					{
						Paint tp = new Paint();
						if(info2.cardData != null)
						{
							tp.setColor(info2.cardData.textColor);
						}
						tp.setTextSize(fontSize);
						tp.setAntiAlias(true);
						float base_line = -tp.ascent();
						for(int j = 0; j < info2.index; j++)
						{
							CardInfo card = info2.cards.get(j);
							if(card == null || TextUtils.isEmpty(card.itemValue))
							{
								continue;
							}
							// indexMap gives how many characters of itemValue to draw. Each drawn
							// card's key must be present, because a missing key unboxes null and
							// throws.
							int m = info2.indexMap.get(card.key);
							int start = 0;
							// A positive selected value shifts the text right by selected plus the
							// left margin.
							if(info2.selected > 0)
							{
								start = info2.selected + leftM;
							}
							canvas.drawText(card.itemValue, 0, m, br.left + start, br.top + h * j + vm + base_line, tp);
						}
					}
				}
			}
		}
	}

}
