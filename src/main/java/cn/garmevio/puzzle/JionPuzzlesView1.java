/*
 * Builds and displays a photo collage from a template and lets the user rearrange it by touch. A
 * size change calls updateBounds, which starts a thread running updateCartBack. That thread loads
 * the tiled base, background, overlay mask, foreground, variable foregrounds and watermarks, then
 * starts an AsynchronousLoadPicRunnable that decodes each image and fits it into its polygon slot.
 * onDraw stacks these layers and draws each image clipped to its polygon, through bitmapCache,
 * which is keyed by image index and guarded by synchronizing on itself. Touch input changes an
 * image's offset and scale, swaps images between slots and reports taps. The template and
 * imageInfos must be populated before the first layout, because the loader and onDraw read both of
 * them.
 */
package cn.garmevio.puzzle;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Handler;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.ImageEffect.ImageProcessor;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.image.filter;
import cn.garmevio.jsonBean.PolygonVariableFgData;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.puzzle.info.PolygonImageInfo;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.utils.JniUtils;
import cn.garmevio.jane.util.Time2StringUtils;
import cn.garmevio.jane.common.util.TimerFactory;
import cn.garmevio.jane.common.util.TimerFactory.OnTimerListener;
import cn.garmevio.jane.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

public class JionPuzzlesView1 extends View
{
	/**
	 * One entry per polygon slot, in drawing order. The array index is the key used by
	 * bitmapCache, selectedIndex, pressedIndex and swapDestIndex.
	 */
	public PolygonImageInfo[] imageInfos;
	/**
	 * Supplies every source this view uses: background and foreground sources, tile settings, mask
	 * path, variable foregrounds, watermarks and text areas. It is read both on the load threads
	 * and in onDraw.
	 */
	private PolygonTemplate template;
	/**
	 * When non-null, the loader also renders each image into the cache as soon as it loads, and
	 * calls onInitialized after the third image.
	 */
	OnInitializeListener initListener;

	// 底层平铺图
	private XqBitmap maskBitmap;
	// 背景图
	private XqBitmap bgBitmap;
	// 前景图
	private XqBitmap fgBitmap;
	// 前景图需要在绘制时放大
	private boolean bgOversized;
	// 覆盖图层
	private XqBitmap overlayBitmap;

	/**
	 * Rebuilt on every updateCartBack run from template.varFgs, index for index; a null data entry
	 * leaves a null slot.
	 */
	private PolygonVarFgInfo[] varFgInfos;
	/**
	 * Built only when the watermark resource list and the watermark shape list have the same
	 * non-zero size.
	 */
	private PolygonWaterInfo[] waterInfos;

	/**
	 * When non-null, onDraw clips the base layers to it and skips items whose bounds do not
	 * overlap it vertically.
	 */
	private Rect visibleRect;

	// 画布区域
	public Rect viewRect;
	/**
	 * Compared by reference with template.bgSource, so the background is decoded again only when
	 * the source object changes, not on every reload.
	 */
	private Object lastBgSource;
	private Object lastFgSource;

	/**
	 * One-finger drag state: the offsets at drag start (dragStart*) and the finger position at
	 * that moment (down*).
	 */
	private boolean isDragging;
	private int downX;
	private int downY;
	private int dragStartX;
	private int dragStartY;
	private boolean canDown;
	private int lastTouchX;
	/**
	 * True while two fingers are down over the pressed image; the pinch fields below are captured
	 * on the first two-finger move.
	 */
	private boolean isPinching;
	private int lastTouchY;
	private int pinchStartSpan;
	private float pinchStartScale;
	private float pinchAngle;
	/**
	 * Pinch centre in the image's own scaled coordinates, which keeps that point fixed under the
	 * fingers while zooming.
	 */
	private int pivotX;
	private int pivotY;
	/**
	 * Starts true on touch down and is cleared once a drag goes past 5 px or a second finger
	 * arrives; only a release that still has it set counts as a tap.
	 */
	private boolean possibleClick;
	private boolean scrollViewMoving;
	/**
	 * Subtracted from the decode size in loadImage and loadImageWithEffect; updateCartBack's
	 * memory loop adds 10 to it on each shrink step.
	 */
	private int sizeMargin;
	/**
	 * Upper bound on the longer side that renderImage decodes, and the floor at which
	 * updateCartBack's shrink loop stops.
	 */
	private int outputSize;
	/**
	 * Native width of the tile resource divided by the width of the blended tile, so tiles are
	 * drawn at native size times the view-to-design scale.
	 */
	private float bitmapScale;
	/**
	 * False while updateCartBack rebuilds the layers; onDraw draws nothing and touch handling
	 * defers to super until it is true.
	 */
	private boolean ready;
	/**
	 * Gates onDraw's reads and writes of bitmapCache and the cache clearing in the setters.
	 * renderImage stores into the cache without checking it.
	 */
	boolean cacheEnabled;
	/**
	 * Set by the image loader while it runs, so onDraw renders every image fresh and does not
	 * store the results in the cache.
	 */
	boolean cacheSuspended;

	/**
	 * Time of the last reported text tap; text taps within 1000 ms of it are not reported.
	 */
	private long lastClickTime;

	int pendingId;
	/**
	 * Id of the 150 ms tap-feedback timer. A non-zero value is cancelled before a new timer is
	 * scheduled.
	 */
	int timerId;
	/**
	 * True from a tap until timerListener fires; during that window onDraw draws the selected
	 * image inset by shrinkRect as press feedback.
	 */
	public boolean tapPending;
	/**
	 * Fires once per tap: it ends the feedback window, requests a redraw with postInvalidate
	 * (which is allowed off the UI thread) and cancels its own timer.
	 */
	private OnTimerListener timerListener = new OnTimerListener()
	{
		@Override
		public void onTimer()
		{
			tapPending = false;
			postInvalidate();
			TimerFactory.cancelTimer(timerId);
		}
	};

	// 画布宽度
	private int designWidth;
	/**
	 * Divisor applied to the canvas's long side to get the decode size in loadImageWithEffect.
	 * updateCartBack sets it and keeps it at 1 or more.
	 */
	private int sampleDivisor;
	// 画布上字体的路径
	private String fontPath;
	private int textIndex;
	// 画布上字体颜色
	private int textColor;

	/**
	 * True only for the duration of swapImages.
	 */
	private boolean swapping;

	/**
	 * Bound to the main looper so that loader threads can ask for UI work. For message 25 it first
	 * removes any queued 25s, so a burst of progress messages collapses into one invalidate.
	 */
	Handler handler = new Handler(android.os.Looper.getMainLooper())
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			// Message 25 repaints. Message 26 recycles the cache, requests layout and forgets the
			// finished picture loader.
			if(msg.what == 25)
			{ // 更新主界面
				removeMessages(25);
				invalidate();
			}
			else if(msg.what == 26)
			{ // 释放不显示的图片，并刷新界面
				recycleCache();
				requestLayout();
				picLoadThread = null;
			}
		}
	};

	/**
	 * Passed as the owner key to every XqBitmapManager call made by this view.
	 */
	String cacheKey;
	/**
	 * At most one picture loader is started by updateCartBack at a time: it starts one only when
	 * this is null, and the runnable sets it back to null when it finishes.
	 */
	Thread picLoadThread;
	Object syncLock = new Object();
	/**
	 * Index that renderImage stored last. onDraw keeps re-rendering the pressed image until this
	 * matches it, and a touch down resets it to -1.
	 */
	private int cachedIndex;
	/**
	 * Image chosen by the last tap, or -1 for none.
	 */
	private int selectedIndex;
	private OnTextClickListener textClickListener;
	private OnItemClickListener itemClickListener;
	/**
	 * Image under the finger at touch down, or -1 when the touch began outside every polygon; move
	 * and pinch only change this image.
	 */
	private int pressedIndex;
	/**
	 * Image under the finger during a one-finger drag when it differs from the pressed one, or -1.
	 * onDraw outlines it and dims the foreground.
	 */
	private int swapDestIndex;
	/**
	 * When true, renderImage discards its result instead of caching it. The loader sets it back to
	 * false when it finishes.
	 */
	private boolean skipCache;
	private Thread loadThread;
	/**
	 * Rendered polygon bitmaps keyed by image index. Bitmaps replaced or removed by this view are
	 * recycled, so callers must not keep references to them.
	 */
	private SparseArray<Bitmap> bitmapCache = new SparseArray<Bitmap>();

	public JionPuzzlesView1(Context context)
	{
		super(context);
	}

	/**
	 * Angle in radians of the line between two touch points. It is taken from acos(dx/r), or from
	 * PI/2 + acos(dy/r) when the point with the larger x is also lower, and PI is added when y2 <
	 * y1. Example: (0,0) and (10,0) give dx=10, dy=0, r=10, minY=maxY=0, so the angle is
	 * acos(1)=0.
	 */
	private float calcAngle(int x1, int y1, int x2, int y2)
	{
		float angle;
		int dx = Math.abs(x1 - x2);
		int dy = Math.abs(y1 - y2);
		int r = (int)Math.sqrt(dx * dx + dy * dy);
		int minY = x1 < x2 ? y2 : y1;
		int maxY = x1 < x2 ? y1 : y2;
		if(maxY < minY)
		{
			angle = (float)(Math.PI / 2 + Math.acos((double)dy / r));
		}
		else
		{
			angle = (float)Math.acos((double)dx / r);
		}
		if(y2 < y1)
		{
			angle += Math.PI;
		}
		return angle;
	}

	/**
	 * Largest value in the array. The array must have at least one element, since element 0 is
	 * read unconditionally.
	 */
	private float maxOf(float[] array)
	{
		float result = array[0];
		for(int i = 1; i < array.length; i++)
		{
			if(array[i] > result)
			{
				result = array[i];
			}
		}
		return result;
	}

	/**
	 * Cuts a bitmap to a polygon and returns a new ARGB bitmap the size of the polygon's bounding
	 * box that the caller owns. The polygon is shifted so its top-left corner is at (0,0), filled
	 * white into a mask, and the source is drawn scaled then offset by dx,dy before the native
	 * masking call. Example: points (100,50),(300,50),(300,250) become (0,0),(200,0),(200,200),
	 * giving a 200x200 result. Null is returned when the box has no area or the bitmap is missing
	 * or recycled.
	 */
	private Bitmap drawMaskedPolygon(Bitmap bitmap, Point[] source, int dx, int dy, int rotation, float scale)
	{
		Bitmap result = null;
		// Both start from a large value so the first point always replaces them.
		int left = 134217727;
		int top = 134217727;
		for(int i = 0; i < source.length; i++)
		{
			if(source[i].x < left)
			{
				left = source[i].x;
			}
			if(source[i].y < top)
			{
				top = source[i].y;
			}
		}
		Point[] points = new Point[source.length];
		for(int j = 0; j < source.length; j++)
		{
			points[j] = new Point(source[j].x - left, source[j].y - top);
		}
		// The strict bounds return null for a polygon with zero width or height, and then no
		// bitmap is allocated.
		Rect rect = this.getPathBounds(points);
		if(rect == null)
		{
			return result;
		}
		// The mask is opaque white inside the polygon and transparent outside, antialiased along
		// the edges.
		Bitmap mask = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
		Canvas maskCanvas = new Canvas(mask);
		Path maskPath = this.buildPath(points);
		Paint maskPaint = new Paint();
		maskPaint.setFilterBitmap(true);
		maskPaint.setAntiAlias(true);
		maskPaint.setColor(-1);
		maskCanvas.drawPath(maskPath, maskPaint);
		result = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		// Clearing flag 0 and adding antialiasing and bitmap filtering keeps scaled drawing
		// smooth.
		PaintFlagsDrawFilter setfil = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		canvas.setDrawFilter(setfil);
		canvas.drawColor(0);
		Matrix matrix = new Matrix();
		// Scaling comes before translating, so dx and dy are in result pixels, not source pixels.
		// Example: scale 1.5 and dx=-150 put source x=100 at 0.
		matrix.postScale(scale, scale);
		matrix.postTranslate(dx, dy);
		int width = (int)(bitmap.getWidth() * scale);
		int height = (int)(bitmap.getHeight() * scale);
		Rect rect2 = new Rect();
		rect2.left = dx;
		rect2.right = (dx + width);
		rect2.top = dy;
		rect2.bottom = (dy + height);
		// This check comes after both bitmaps are allocated, so both must be recycled before
		// returning null.
		if((matrix == null) || ((bitmap == null) || (bitmap.isRecycled())))
		{
			if((result != null) && (!result.isRecycled()))
			{
				result.recycle();
			}
			if((mask != null) && (!mask.isRecycled()))
			{
				mask.recycle();
			}
			result = null;
			return result;
		}
		// Reuses maskPaint only for its filtering and antialias flags.
		canvas.drawBitmap(bitmap, matrix, maskPaint);
		// The native helper combines result with the polygon mask; result is what the caller
		// receives, and the temporary mask is freed right after.
		JniUtils.getMaskedBitmap(result, mask);
		if((mask != null) && (!mask.isRecycled()))
		{
			mask.recycle();
		}
		return result;
	}

	/**
	 * Closed path through the points in order. The array needs at least one point, and the last
	 * lineTo returns to the start.
	 */
	private Path buildPath(Point[] source)
	{
		Path result = new Path();
		result.moveTo(source[0].x, source[0].y);
		for(int i = 1; i < source.length; i++)
		{
			result.lineTo(source[i].x, source[i].y);
		}
		result.lineTo(source[0].x, source[0].y);
		return result;
	}

	/**
	 * Axis-aligned box of the points. With ignoreOpen false, a box with zero width or height gives
	 * null; with true, only an inverted box does. Example: (0,5),(10,5) is null in strict mode but
	 * a zero-height rect in lenient mode. An empty array keeps the large starting left against
	 * right 0, so it gives null in both modes.
	 */
	private Rect getBounds(Point[] points, boolean ignoreOpen)
	{
		Rect result = null;
		if(points != null)
		{
			result = new Rect(134217727, 134217727, 0, 0);
			for(int i = 0; i < points.length; i++)
			{
				if(points[i].x < result.left)
				{
					result.left = points[i].x;
				}
				if(points[i].x > result.right)
				{
					result.right = points[i].x;
				}
				if(points[i].y < result.top)
				{
					result.top = points[i].y;
				}
				if(points[i].y > result.bottom)
				{
					result.bottom = points[i].y;
				}
			}
			if(!ignoreOpen)
			{
				if((result.left >= result.right) || (result.top >= result.bottom))
				{
					result = null;
				}
				return result;
			}
			if((result.left > result.right) || (result.top > result.bottom))
			{
				result = null;
			}
		}
		return result;
	}

	/**
	 * Allocates an ARGB bitmap through the manager and fills it with the colour. Returns null when
	 * the allocation gives no bitmap.
	 */
	private XqBitmap createCanvasBitmap(int color, int width, int height)
	{
		XqBitmap result = XqBitmapManager.createBitmap(cacheKey, width, height, Bitmap.Config.ARGB_8888);
		if((result == null) || (result.bitmap == null))
		{
			result = null;
			return result;
		}
		Canvas canvas = new Canvas(result.bitmap);
		PaintFlagsDrawFilter setfil = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		canvas.setDrawFilter(setfil);
		canvas.drawColor(color);
		return result;
	}

	/**
	 * Lays out and draws text area i inside its quadrilateral and records the result in the text
	 * info (lines, start_x, start_y, lineHeight, singleLine, cur_paint, wordSpace), which onDraw
	 * replays until a change flag forces another layout. The text comes from the explicit text,
	 * else the formatted date pattern (written back to saveStr), else the default text. Unless the
	 * size is fixed, up to three smaller sizes are tried until the wrapped lines fit.
	 */
	private void drawTextItem(Canvas canvas, int i)
	{
		String fontFile = Painter.getFontName(this.template, i);
		String textAlign = Painter.getAlign(this.template, i);
		String text;
		if(Painter.getText(this.template, i) != null)
		{
			text = Painter.getText(this.template, i);
		}
		else
		{
			// 否则，检测是否是日期
			String defaultText = Painter.getDefaultText(this.template, i);
			// A null from the formatter means saveTextAlign holds no usable date pattern, and the
			// default text is used instead.
			text = Time2StringUtils.format(this.template.textInfos.get(i).saveTextAlign);
			if(text != null)
			{
				// 同步文字内容
				this.template.textInfos.get(i).saveStr = text;
			}
			else
			{
				text = defaultText;
			}
		}
		int originalSize = Painter.getFontSize(this.template, i);
		int maxFontSize = Painter.getLineSpaceValue(this.template, i);
		int minFontSize = Painter.getMinLineSpaceValue(this.template, i);
		// The area must have at least four points, given as fractions of the view; they are
		// multiplied by viewRect's width and height below.
		float[] scaledPathX = new float[]{
				this.template.textInfos.get(i).polygons[0].x,
				this.template.textInfos.get(i).polygons[1].x,
				this.template.textInfos.get(i).polygons[2].x,
				this.template.textInfos.get(i).polygons[3].x
		};
		float[] scaledPathY = new float[]{
				this.template.textInfos.get(i).polygons[0].y,
				this.template.textInfos.get(i).polygons[1].y,
				this.template.textInfos.get(i).polygons[2].y,
				this.template.textInfos.get(i).polygons[3].y
		};
		float scaledBoundLeft = this.minOf(scaledPathX);
		float scaledBoundTop = this.minOf(scaledPathY);
		float scaledBoundRight = this.maxOf(scaledPathX);
		float scaledBoundBottom = this.maxOf(scaledPathY);
		Paint textPaint;
		// The stored paint is reused only when the size, text and font are all unchanged;
		// otherwise a new paint is sized for this view height.
		if((this.template.textInfos.get(i).cur_paint != null) && (!this.template.textInfos.get(i).mChangSize)
				&& (!this.template.textInfos.get(i).mChangText) && (!this.template.textInfos.get(i).mChangFont))
		{
			// 沿用模板中的画笔
			textPaint = this.template.textInfos.get(i).cur_paint;
		}
		else
		{
			// 重新计算文字大小
			textPaint = Painter.createPaint(this.getContext(), this.template, i, this.viewRect.height(), this.viewRect.height(), text);
		}

		// 文字可编辑区域的宽度
		float areaWidth = this.viewRect.width() * scaledBoundRight - this.viewRect.width() * scaledBoundLeft;
		// The baseline is moved down by the ascent so the top of the first line sits on the top
		// edge of the area.
		float baseline = (-textPaint.ascent());
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		// 行高
		float lineHeight = fontMetrics.bottom - fontMetrics.top;
		// 文字可编辑区域的高度
		float areaHeight = this.viewRect.height() * scaledBoundBottom - this.viewRect.height() * scaledBoundTop;
		// 行间距
		float lineSpacing;
		// 可编辑区域内所能绘制的最大行数
		int realLine;
		// A non-zero word-space flag adds 20% of the line height between lines, except for the one
		// font file that gets no spacing.
		if(Painter.getWordSpaceFlag(this.template, i) != 0)
		{
			// ZpixEX2_EX.ttf 字体的行间距为0
			if(fontFile.indexOf("ZpixEX2_EX.ttf") != -1)
			{
				lineSpacing = 0.0F;
			}
			else
			{
				lineSpacing = (float)(lineHeight * 0.2D);
			}
		}
		else
		{
			lineSpacing = 0.0F;
		}
		// Number of lines that fit the area height. Below 1, BigDecimal rounding mode 4 (half up)
		// is used, so 0.6 gives 1 line and 0.4 gives 0; from 1 upward it truncates, so 2.9 gives
		// 2.
		float realHeight = areaHeight / (lineHeight + lineSpacing);
		if(realHeight < 1.0F)
		{
			// A realLine of 0 makes the drawing loop below skip every line.
			realLine = (new BigDecimal("" + realHeight)).setScale(0, 4).intValue();
		}
		else
		{
			realLine = (int)realHeight;
		}

		float maxFontSize2 = (float)maxFontSize / originalSize * this.viewRect.height();

		if(lineHeight > areaHeight && textPaint.getTextSize() > maxFontSize2 * 0.5D)
		{
			realLine = 0;
		}
		// 从最大字号开始逐级缩小字体
		float gap2Min = (float)minFontSize / originalSize * this.viewRect.height();
		// Font sizes in pixels are the template sizes scaled by view height over the design size.
		// Example: original 100, max 40, min 10, height 1000 gives gap2Max 400, gap2Min 100 and
		// gap 100.
		float gap2Max = (float)maxFontSize / originalSize * this.viewRect.height();
		float gap = (gap2Max - gap2Min) / 3.0F;

		// A fixed-size text keeps its paint size and is only wrapped and clipped to the lines that
		// fit.
		if(!this.template.textInfos.get(i).fixedSize)
		{
			// The paint size is half the candidate size; layoutSize stores the unhalved value.
			// With the example above, the sizes tried are 200, then 150, 100 and 50.
			textPaint.setTextSize(0.5f * gap2Max);

			// Each pass measures the wrapped line count at the current size and stops when it
			// fits. After the third shrink, that size is kept without being checked again.
			for(int k = 0; k < 3; ++k)
			{
				Paint.FontMetrics fm = textPaint.getFontMetrics();
				lineHeight = fm.bottom - fm.top;
				realHeight = areaHeight / (lineHeight + lineSpacing);
				if(realHeight < 1.0F)
				{
					realLine = (new BigDecimal("" + realHeight)).setScale(0, 4).intValue();
				}
				else
				{
					realLine = (int)realHeight;
				}
				// 当前行数
				int lineCount = 1;
				// 当前行宽度
				float lineWidth = 0.0F;
				int len = text.length();
				float[] widths = new float[len];
				textPaint.getTextWidths(text, widths);

				// Wrapping rule shared with the layout loop below. A character that pushes the
				// width past the area starts a new line carrying its own width, and LF (10) or CR
				// (13) starts a new line at width 0, so "\r\n" counts as two breaks.
				for(int n = 0; n < len; ++n)
				{
					char ch = text.charAt(n);
					lineWidth += (float)Math.ceil((double)widths[n]);
					if(lineWidth <= areaWidth)
					{
						if(ch == 10 || ch == 13)
						{
							++lineCount;
							lineWidth = 0.0F;
						}
					}
					else if(ch != 10 && ch != 13)
					{
						++lineCount;
						lineWidth = widths[n];
					}
					else
					{
						++lineCount;
						lineWidth = 0.0F;
					}
				}
				// 行数不超过最大行数时停止缩小
				if(lineCount <= realLine)
				{
					// The text fits at this size, so the current paint size is kept.
					PLog.debug("lsj1", "break》");
					break;
				}
				if(lineCount > realLine)
				{
					// 行数超过最大行数，缩小字体后重新计算最大行数
					PLog.debug("lsj1", "k=》" + k);
					// Shrinks by one gap step and recomputes how many lines fit at the new line
					// height.
					this.template.textInfos.get(i).layoutSize = gap2Max - (float)(k + 1) * gap;
					textPaint.setTextSize((gap2Max - (float)(k + 1) * gap) * 0.5f);
					fm = textPaint.getFontMetrics();
					lineHeight = fm.bottom - fm.top;
					realHeight = areaHeight / (lineHeight + lineSpacing);
					if(realHeight < 1.0F)
					{
						realLine = (new BigDecimal("" + realHeight)).setScale(0, 4).intValue();
					}
					else
					{
						realLine = (int)realHeight;
					}

					PLog.debug("lsj1", "最终realLine=》" + realLine);
				}
			}
			// The baseline must follow the final paint size, or the first line would sit too high
			// or too low.
			baseline = (-textPaint.ascent());
		}
		float textWidth;
		// 根据宽度分行
		ArrayList<StringBuilder> lines = new ArrayList<>();
		// Second pass with the final paint: it builds the actual line strings under the same width
		// rule. Line breaks are never appended to a line.
		StringBuilder line = new StringBuilder();
		int length = text.length();
		float[] result = new float[length];
		textPaint.getTextWidths(text, result);

		float lineWidth = 0.0F;
		// 当前行
		int currentLine = 1;

		// Widths are rounded up per character, matching the counting pass, so both passes break
		// lines at the same places.
		for(int n = 0; n < length; ++n)
		{
			char ch = text.charAt(n);
			lineWidth += (float)Math.ceil((double)result[n]);

			if(lineWidth <= areaWidth)
			{
				if(ch != 10 && ch != 13)
				{
					line.append(ch);
				}
				else
				{
					// 遇到换行符，保存当前行，再建立一个新行
					++currentLine;
					lines.add(line);
					line = new StringBuilder();
					lineWidth = 0.0F;
				}
			}
			// 超过最大宽度时换行
			if(lineWidth > areaWidth)
			{
				// This branch is reached only when the current character overflowed, because a
				// line-break reset to 0 cannot exceed the area.
				if(ch != 10 && ch != 13)
				{
					++currentLine;
					lines.add(line);
					line = new StringBuilder();

					line.append(ch);
					lineWidth = result[n];
				}
				else
				{
					++currentLine;
					lines.add(line);
					line = new StringBuilder();
					lineWidth = 0.0F;
				}
			}
		}

		// StringBuilder compares by identity, and the current builder is never already in the
		// list, so the trailing line is always appended, even when it is empty.
		if(!lines.contains(line))
		{
			lines.add(line);
		}

		// Pixel edges of the area; line x positions are measured from areaLeft.
		float areaLeft = scaledBoundLeft * this.viewRect.width();
		float areaRight = scaledBoundRight * this.viewRect.width();
		// 字块的Y轴位置
		float areaTop = scaledBoundTop * this.viewRect.height();
		// 字体绘制的x轴位置
		float textX = 0.0F;
		// 字体绘制的Y轴位置
		float txtYCord;

		// The previous layout is cleared so that the lines and x positions recorded below replace
		// it rather than add to it.
		this.template.textInfos.get(i).lines.clear();
		this.template.textInfos.get(i).start_x.clear();
		this.template.textInfos.get(i).cur_paint = textPaint;
		this.template.textInfos.get(i).wordSpace = lineSpacing;

		// 对排版后的每一行进行绘制
		for(int j = 0; j < lines.size(); ++j)
		{
			// When exactly one line fits, only the first wrapped line is drawn and the text info
			// is marked singleLine; the remaining lines are dropped.
			if(realLine == 1)
			{
				String firstLine = lines.get(0).toString();
				length = firstLine.length();
				result = new float[length];
				textPaint.getTextWidths(firstLine, result);
				textWidth = 0.0F;

				for(int k = 0; k < length; ++k)
				{
					textWidth += (float)Math.ceil((double)result[k]);
				}

				// Left puts textX at 0, Center centres the line, Right puts it flush right.
				// Example: area 300 px and text 100 px gives Center 100 and Right 200. Any other
				// value keeps the previous textX.
				if(textAlign.equals("Left"))
				{
					textX = 0.0F;
				}
				else if(textAlign.equals("Center"))
				{
					textX = (areaRight - areaLeft) / 2.0F - textWidth / 2.0F;
				}
				else if(textAlign.equals("Right"))
				{
					textX = areaRight - areaLeft - textWidth;
				}

				txtYCord = baseline + areaTop;
				this.template.textInfos.get(i).lines.add(firstLine);
				this.template.textInfos.get(i).start_x.add(textX + areaLeft);
				this.template.textInfos.get(i).start_y = baseline + areaTop;
				this.template.textInfos.get(i).lineHeight = lineHeight;
				this.template.textInfos.get(i).singleLine = true;
				canvas.drawText(firstLine, textX + areaLeft, txtYCord, textPaint);
				break;
			}

			// Lines beyond the number that fits are neither drawn nor recorded.
			if(j < realLine)
			{
				String tagline = lines.get(j).toString();
				int tagLength = tagline.length();
				float[] aryTagWidth = new float[tagLength];
				textPaint.getTextWidths(tagline, aryTagWidth);
				textWidth = 0.0F;

				for(int k = 0; k < tagLength; ++k)
				{
					textWidth += (float)Math.ceil((double)aryTagWidth[k]);
				}

				// 根据对齐方式求得文字绘制的X轴位置
				if(textAlign.equals("Left"))
				{
					textX = 0.0F;
				}
				else if(textAlign.equals("Center"))
				{
					textX = (areaRight - areaLeft) / 2.0F - textWidth / 2.0F;
				}
				else if(textAlign.equals("Right"))
				{
					textX = areaRight - areaLeft - textWidth;
				}

				this.template.textInfos.get(i).lines.add(tagline);
				this.template.textInfos.get(i).start_x.add(textX + areaLeft);
				// start_y is the same for every line; each line's y is derived from it and its
				// index here and in onDraw.
				this.template.textInfos.get(i).start_y = baseline + areaTop;
				this.template.textInfos.get(i).lineHeight = lineHeight;
				this.template.textInfos.get(i).singleLine = false;
				txtYCord = baseline + areaTop + (float)j * lineHeight + (float)j * lineSpacing;
				canvas.drawText(tagline, textX + areaLeft, txtYCord, textPaint);
			}
		}
	}

	/**
	 * Converts fractional points to pixels, rounding, raising negatives to 0 and setting anything
	 * past size-1 to the full size. Example at width 1000: 0.9996 rounds to 1000 and stays 1000,
	 * 1.2 becomes 1000, and -0.1 becomes 0. A null source gives null.
	 */
	private Point[] toPoints(PointF[] source, int width, int height)
	{
		Point[] result = null;
		if(source != null)
		{
			result = new Point[source.length];
			for(int i = 0; i < source.length; i++)
			{
				result[i] = new Point();
				result[i].x = Math.round(source[i].x * width);
				if(result[i].x < 0)
				{
					result[i].x = 0;
				}
				if(result[i].x > width - 1)
				{
					result[i].x = width;
				}
				result[i].y = Math.round(source[i].y * height);
				if(result[i].y < 0)
				{
					result[i].y = 0;
				}
				if(result[i].y > height - 1)
				{
					result[i].y = height;
				}
			}
		}
		return result;
	}

	/**
	 * Smallest value in the array; the array must have at least one element.
	 */
	private float minOf(float[] array)
	{
		float result = array[0];
		for(int i = 1; i < array.length; i++)
		{
			if(array[i] < result)
			{
				result = array[i];
			}
		}
		return result;
	}

	/**
	 * Decodes variable foreground art at the pixel size of its rectangle, tints it when colorInt
	 * is not -1, locks it and stores it on the info. Zero-width or zero-height bounds are widened
	 * by one pixel so the decode size is never 0; onDraw repeats the same bounds steps so drawing
	 * matches the decode size.
	 */
	private void loadVarFg(PolygonVarFgInfo varFgInfo)
	{
		if((varFgInfo != null) && (varFgInfo.data != null) && (varFgInfo.data.rect_point != null))
		{
			Point[] points = toPoints(varFgInfo.data.rect_point, viewRect.width(), viewRect.height());
			Rect bounds = getBounds(points, true);
			if(bounds != null)
			{
				if(bounds.bottom == bounds.top)
				{
					bounds.bottom++;
				}
				if(bounds.right == bounds.left)
				{
					bounds.right++;
				}

				String resPath = varFgInfo.data.filePath;
				if(resPath != null)
				{
					XqBitmap resPathBitmap = null;
					// Paths containing the storage root are read as files; any other path is
					// opened from assets.
					if(resPath.contains(FileUtils.getSdcardPath()))
					{
						resPathBitmap = XqBitmapManager.decodeFile(cacheKey, resPath, bounds.width(), bounds.height());
					}
					else
					{
						// 从assets加载
						AssetManager am = getContext().getAssets();
						try
						{
							InputStream is = am.open(resPath);
							resPathBitmap = XqBitmapManager.decodeStream(cacheKey, is, bounds.width(), bounds.height());
							if(is != null)
							{
								is.close();
							}
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}

					// The tinted copy replaces the decoded bitmap, which is released. colorInt -1
					// means the art is kept untinted.
					if(resPathBitmap != null && resPathBitmap.bitmap != null && !resPathBitmap.bitmap.isRecycled() && varFgInfo.data.colorInt != -1)
					{
						Bitmap tintedBitmap = MakeMixAndEffect.colorizeBitmap(resPathBitmap.bitmap, varFgInfo.data.colorInt);
						XqBitmapManager.release(resPathBitmap);
						resPathBitmap = XqBitmapManager.wrap(cacheKey, tintedBitmap);
					}
					if(resPathBitmap != null)
					{
						resPathBitmap.setLocked(true);
					}
					varFgInfo.bitmap = resPathBitmap;
				}
			}
		}
	}

	/**
	 * Loads watermark art when there are shape points and either a reload is requested or no
	 * bitmap exists yet. The tag selects the source: an Integer is a resource id, a String is a
	 * file or asset path. The art is then tinted with the template's hex watermark colour when
	 * that colour parses.
	 */
	private void loadWater(PolygonWaterInfo waterInfo, boolean recycle)
	{
		if(((waterInfo != null) && waterInfo.points != null) && (recycle || waterInfo.bitmap == null))
		{
			int count = this.waterInfos.length;
			if(count < 1)
			{
				count = 1;
			}
			// Maximum decode side is the canvas's long side divided by the watermark count.
			// Example: 1080x1920 with 2 watermarks gives 960.
			int planStroke = (this.viewRect.height() > this.viewRect.width() ? this.viewRect.height() : this.viewRect.width()) / count;
			XqBitmap bitmap = null;
			if((waterInfo.tag instanceof Integer))
			{
				Integer res = (Integer)waterInfo.tag;
				int resId = res.intValue();
				bitmap = XqBitmapManager.decodeResource(cacheKey, getContext(), resId, planStroke);
			}
			else if((waterInfo.tag instanceof String))
			{
				String res = (String)waterInfo.tag;
				if(res.contains(FileUtils.getSdcardPath()))
				{
					bitmap = XqBitmapManager.decodeFileMax(cacheKey, res, planStroke);
				}
				else
				{
					AssetManager am = getContext().getAssets();
					try
					{
						InputStream is = am.open(res);
						bitmap = XqBitmapManager.decodeStreamMax(cacheKey, is, planStroke);
						if(is != null)
						{
							is.close();
						}
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
				}
			}
			if(bitmap != null)
			{
				bitmap.setLocked(true);
			}
			int colorValid = 0;
			// The colour is parsed base 16. "FF0000" parses, but an eight-digit value such as
			// "FFFF0000" exceeds int range, throws NumberFormatException and leaves the art
			// untinted.
			if(this.template.waterColor != null)
			{
				try
				{
					Integer.parseInt(this.template.waterColor, 16);
					colorValid = 1;
				}
				catch(NumberFormatException numberformatexception)
				{
				}
			}
			if(((bitmap == null) || (bitmap.bitmap == null)) || ((bitmap.bitmap.isRecycled()) || (colorValid == 0)))
			{
				waterInfo.bitmap = bitmap;
				return;
			}
			int mixColor = Integer.parseInt(this.template.waterColor, 16);
			Bitmap mixBitmap = MakeMixAndEffect.colorizeBitmap(bitmap.bitmap, mixColor);
			XqBitmapManager.release(bitmap);
			waterInfo.bitmap = XqBitmapManager.wrap(cacheKey, mixBitmap);
			if(waterInfo.bitmap != null)
			{
				waterInfo.bitmap.setLocked(true);
			}
		}
	}

	/**
	 * Cover fit: scales the bitmap so it fills mRect on both axes and centres the overflow,
	 * setting scale and minScale equal so a pinch cannot shrink the image below cover. Example:
	 * 400x200 into 300x300 gives ratio 2 >= 1, height 300, width 600, dx=-150 and scale 1.5. mRect
	 * must already be set.
	 */
	private void fitImage(PolygonImageInfo imageInfo)
	{
		if((imageInfo.bmp == null) || (imageInfo.bmp.bitmap == null))
		{
			return;
		}
		Rect bounds = imageInfo.mRect;
		float bitmapRatio = (float)imageInfo.bmp.bitmap.getWidth() / imageInfo.bmp.bitmap.getHeight();
		float boundsRatio = (float)bounds.width() / bounds.height();
		int dx = 0;
		int dy = 0;
		int finalWidth;
		int finalHeight;
		if(bitmapRatio < boundsRatio)
		{
			finalWidth = bounds.width();
			finalHeight = (int)(finalWidth / bitmapRatio);
			dy = (bounds.height() - finalHeight) / 2;
			imageInfo.scale = (float)finalWidth / imageInfo.bmp.bitmap.getWidth();
		}
		else
		{
			finalHeight = bounds.height();
			finalWidth = (int)(bitmapRatio * finalHeight);
			dx = (bounds.width() - finalWidth) / 2;
			imageInfo.scale = (float)finalHeight / imageInfo.bmp.bitmap.getHeight();
		}
		imageInfo.minScale = imageInfo.scale;
		imageInfo.xOffset = dx;
		imageInfo.yOffset = dy;
	}

	/**
	 * Decodes image slot data as RGB_565 at roughly one plane's size, then applies the stored
	 * rotation and the mirror, builds an effect copy when effectIndex > 0, and finally either
	 * refits to the polygon (recycle) or reapplies the user rotation to the existing fit. Each
	 * replaced bitmap is released and each new one locked.
	 */
	private void loadImage(PolygonImageInfo imageInfo, boolean recycle)
	{
		if((imageInfo == null) || (imageInfo.polygonPts == null))
		{
			return;
		}
		// Half the image count, kept at 1 or more. Example: 1080x1920 with 6 images gives 1920/3 =
		// 640 minus sizeMargin.
		int count = this.imageInfos.length / 2;
		if(count < 1)
		{
			count = 1;
		}
		int planeStride = (this.viewRect.height() > this.viewRect.width() ? this.viewRect.height() : this.viewRect.width()) / count;
		int margin = planeStride - this.sizeMargin;
		// RGB_565 has no alpha and uses half the bytes of ARGB; polygon clipping supplies
		// transparency later.
		imageInfo.bmp = XqBitmapManager.decodeImageWithConfig(this.cacheKey, imageInfo.img.pic, margin, margin, Bitmap.Config.RGB_565);
		if(imageInfo.bmp != null)
		{
			imageInfo.bmp.setLocked(true);
		}
		if(imageInfo.bmp != null && imageInfo.bmp.bitmap != null)
		{
			// The decoder may return more than the requested size, so anything over margin on
			// either side is scaled down to fit.
			if(imageInfo.bmp.bitmap.getWidth() > margin || imageInfo.bmp.bitmap.getHeight() > margin)
			{
				Bitmap smallBitmap = Utils.scaleBitmap(imageInfo.bmp.bitmap, margin);
				if(smallBitmap != null)
				{
					XqBitmapManager.release(imageInfo.bmp);
					imageInfo.bmp = null;
					imageInfo.bmp = XqBitmapManager.wrap(this.cacheKey, smallBitmap);
					if(imageInfo.bmp != null)
					{
						imageInfo.bmp.setLocked(true);
					}
				}
			}
		}
		// Rotation is applied before the horizontal mirror, so the mirror acts on the rotated
		// image.
		if(Math.abs(imageInfo.img.rotation % 360) != 0 || imageInfo.xinvert)
		{
			if(Math.abs(imageInfo.img.rotation % 360) != 0)
			{
				if(imageInfo.bmp != null && imageInfo.bmp.bitmap != null)
				{
					Matrix matrix = new Matrix();
					matrix.setRotate(imageInfo.img.rotation % 360);
					XqBitmap oldBitmap = imageInfo.bmp;
					imageInfo.bmp = XqBitmapManager.createTransformed(this.cacheKey,
							oldBitmap.bitmap,
							0,
							0,
							oldBitmap.bitmap.getWidth(),
							oldBitmap.bitmap.getHeight(),
							matrix,
							false
					);
					if(imageInfo.bmp != null)
					{
						imageInfo.bmp.setLocked(true);
					}
					XqBitmapManager.release(oldBitmap);
				}
			}
			if(imageInfo.xinvert && imageInfo.bmp != null && imageInfo.bmp.bitmap != null)
			{
				Matrix matrix = new Matrix();
				matrix.setScale(-1.0F, 1.0F);
				XqBitmap oldBitmap = imageInfo.bmp;
				imageInfo.bmp = XqBitmapManager.createTransformed(this.cacheKey,
						oldBitmap.bitmap,
						0,
						0,
						oldBitmap.bitmap.getWidth(),
						oldBitmap.bitmap.getHeight(),
						matrix,
						false
				);
				if(imageInfo.bmp != null)
				{
					imageInfo.bmp.setLocked(true);
				}
				XqBitmapManager.release(oldBitmap);
			}
		}
		// 对图片进行效果叠加
		if(imageInfo.effectIndex > 0 && imageInfo.bmp != null && imageInfo.bmp.bitmap != null)
		{
			// The effect runs on a mutable copy, so bmp stays the unprocessed original for
			// blending in onDraw.
			Bitmap sourceBitmap = MakeMixAndEffect.applyEffectItemAt(this.getContext(), imageInfo.bmp.bitmap.copy(Bitmap.Config.RGB_565, true), imageInfo.effectIndex, false);
			XqBitmapManager.release(imageInfo.bmpEff);
			imageInfo.bmpEff = XqBitmapManager.wrap(cacheKey, sourceBitmap);
			if(imageInfo.bmpEff != null)
			{
				imageInfo.bmpEff.setLocked(true);
			}
		}

		// With recycle, rotation is reset to 0 and mRect, scale and offsets come from a fresh
		// cover fit; without it, the previous scale, offsets and mRect are kept.
		if(recycle)
		{
			if(imageInfo.bmp != null && imageInfo.bmp.bitmap != null)
			{
				imageInfo.rotation = 0;
				Point[] imgPoints = this.toPoints(imageInfo.polygonPts, this.viewRect.width(), this.viewRect.height());
				Rect bounds = this.getPathBounds(imgPoints);
				if(bounds != null)
				{
					imageInfo.mRect = bounds;
					float bitmapRatio = (float)imageInfo.bmp.bitmap.getWidth() / imageInfo.bmp.bitmap.getHeight();
					float boundsRatio = (float)bounds.width() / bounds.height();
					int dx = 0;
					int dy = 0;
					int finalWidth;
					int finalHeight;
					if(bitmapRatio < boundsRatio)
					{
						finalWidth = bounds.width();
						finalHeight = (int)(finalWidth / bitmapRatio);
						dy = (bounds.height() - finalHeight) / 2;
						imageInfo.scale = (float)finalWidth / imageInfo.bmp.bitmap.getWidth();
					}
					else
					{
						finalHeight = bounds.height();
						finalWidth = (int)(bitmapRatio * finalHeight);
						dx = (bounds.width() - finalWidth) / 2;
						imageInfo.scale = (float)finalHeight / imageInfo.bmp.bitmap.getHeight();
					}
					imageInfo.minScale = imageInfo.scale;
					imageInfo.xOffset = dx;
					imageInfo.yOffset = dy;
				}
			}
		}
		else
		{
			// The user rotation is re-applied to the new bitmaps so they match the kept layout.
			if(imageInfo.bmp != null && imageInfo.bmp.bitmap != null && Math.abs(imageInfo.rotation % 360) != 0)
			{
				if((imageInfo.bmp != null) && (imageInfo.bmp.bitmap != null))
				{
					Matrix oldMatrix = new Matrix();
					oldMatrix.setRotate((float)(imageInfo.rotation % 360));
					XqBitmap oldBitmap = imageInfo.bmp;
					imageInfo.bmp = XqBitmapManager.createTransformed(cacheKey,
							oldBitmap.bitmap,
							0,
							0,
							oldBitmap.bitmap.getWidth(),
							oldBitmap.bitmap.getHeight(),
							oldMatrix,
							false
					);

					if(imageInfo.bmp != null)
					{
						imageInfo.bmp.setLocked(true);
					}

					XqBitmapManager.release(oldBitmap);
				}
			}
			if(imageInfo.bmpEff != null && imageInfo.bmpEff.bitmap != null && Math.abs(imageInfo.rotation % 360) != 0)
			{
				if(imageInfo.bmpEff != null && imageInfo.bmpEff.bitmap != null)
				{
					Matrix matrix = new Matrix();
					matrix.setRotate((float)(imageInfo.rotation % 360));
					XqBitmap oldBitmap = imageInfo.bmpEff;
					imageInfo.bmpEff = XqBitmapManager.createTransformed(cacheKey,
							oldBitmap.bitmap,
							0,
							0,
							oldBitmap.bitmap.getWidth(),
							oldBitmap.bitmap.getHeight(),
							matrix,
							false
					);
					if(imageInfo.bmpEff != null)
					{
						imageInfo.bmpEff.setLocked(true);
					}
					XqBitmapManager.release(oldBitmap);
				}
			}
		}
	}

	/**
	 * Same pipeline as loadImage, but sized by sampleDivisor and posting message 25 after each
	 * stage so the collage fills in as images arrive. The effect copy is built only when create is
	 * true, and in the non-recycle path only when none exists yet.
	 */
	private void loadImageWithEffect(PolygonImageInfo imageInfo, boolean recycle, boolean create)
	{
		if((imageInfo == null) || (imageInfo.polygonPts == null))
		{
			return;
		}
		int count = this.sampleDivisor;
		// Relies on updateCartBack having set sampleDivisor to at least 1; its default of 0 would
		// throw on this division.
		int planeStroke = (this.viewRect.height() > this.viewRect.width() ? this.viewRect.height() : this.viewRect.width()) / count;
		int margin = planeStroke - this.sizeMargin;
		imageInfo.bmp = XqBitmapManager.decodeImageWithConfig(this.cacheKey, imageInfo.img.pic, margin, margin, Bitmap.Config.RGB_565);
		if(imageInfo.bmp != null)
		{
			imageInfo.bmp.setLocked(true);
		}
		if(imageInfo.bmp != null && imageInfo.bmp.bitmap != null)
		{
			if((imageInfo.bmp.bitmap.getWidth() > margin || imageInfo.bmp.bitmap.getHeight() > margin))
			{
				Bitmap smallBitmap = Utils.scaleBitmap(imageInfo.bmp.bitmap, margin);
				if(smallBitmap != null)
				{
					XqBitmapManager.release(imageInfo.bmp);
					imageInfo.bmp = null;
					imageInfo.bmp = XqBitmapManager.wrap(this.cacheKey, smallBitmap);
					if(imageInfo.bmp != null)
					{
						imageInfo.bmp.setLocked(true);
					}
				}
			}
		}
		if(Math.abs(imageInfo.img.rotation % 360) != 0 || imageInfo.xinvert)
		{
			if(Math.abs(imageInfo.img.rotation % 360) != 0)
			{
				if(imageInfo.bmp != null && imageInfo.bmp.bitmap != null)
				{
					Matrix matrix = new Matrix();
					matrix.setRotate(imageInfo.img.rotation % 360);
					XqBitmap oldBitmap = imageInfo.bmp;
					imageInfo.bmp = XqBitmapManager.createTransformed(this.cacheKey,
							oldBitmap.bitmap,
							0,
							0,
							oldBitmap.bitmap.getWidth(),
							oldBitmap.bitmap.getHeight(),
							matrix,
							false
					);
					if(imageInfo.bmp != null)
					{
						imageInfo.bmp.setLocked(true);
					}
					XqBitmapManager.release(oldBitmap);
				}
			}
			if(imageInfo.xinvert && imageInfo.bmp != null && imageInfo.bmp.bitmap != null)
			{
				Matrix matrix = new Matrix();
				matrix.setScale(-1.0F, 1.0F);
				XqBitmap oldBitmap = imageInfo.bmp;
				imageInfo.bmp = XqBitmapManager.createTransformed(this.cacheKey,
						oldBitmap.bitmap,
						0,
						0,
						oldBitmap.bitmap.getWidth(),
						oldBitmap.bitmap.getHeight(),
						matrix,
						false
				);
				if(imageInfo.bmp != null)
				{
					imageInfo.bmp.setLocked(true);
				}
				XqBitmapManager.release(oldBitmap);
			}
		}

		if(recycle)
		{
			if(imageInfo.bmp != null && imageInfo.bmp.bitmap != null)
			{
				imageInfo.rotation = 0;
				Point[] source = this.toPoints(imageInfo.polygonPts, this.viewRect.width(), this.viewRect.height());
				Rect bounds = this.getPathBounds(source);
				if(bounds != null)
				{
					imageInfo.mRect = bounds;
					float bitmapRatio = (float)imageInfo.bmp.bitmap.getWidth() / imageInfo.bmp.bitmap.getHeight();
					float boundsRatio = (float)bounds.width() / bounds.height();
					int dx = 0;
					int dy = 0;
					int finalWidth;
					int finalHeight;
					if(bitmapRatio < boundsRatio)
					{
						finalWidth = bounds.width();
						finalHeight = (int)(finalWidth / bitmapRatio);
						dy = (bounds.height() - finalHeight) / 2;
						imageInfo.scale = (float)finalWidth / imageInfo.bmp.bitmap.getWidth();
					}
					else
					{
						finalHeight = bounds.height();
						finalWidth = (int)(bitmapRatio * finalHeight);
						dx = (bounds.width() - finalWidth) / 2;
						imageInfo.scale = (float)finalHeight / imageInfo.bmp.bitmap.getHeight();
					}
					imageInfo.minScale = imageInfo.scale;
					imageInfo.xOffset = dx;
					imageInfo.yOffset = dy;
					// Repaints as soon as the plain image is fitted, before the effect copy is
					// built.
					if(this.handler != null)
					{
						this.handler.obtainMessage(25).sendToTarget();
					}
					// 需要生成特效图时
					if(create && imageInfo.effectIndex > 0 && imageInfo.bmp != null && imageInfo.bmp.bitmap != null)
					{
						Bitmap bitmap = imageInfo.bmp.bitmap.copy(Bitmap.Config.RGB_565, true);
						Bitmap sourceBitmap = MakeMixAndEffect.applyEffectItemAt(this.getContext(), bitmap, imageInfo.effectIndex, false);
						XqBitmapManager.release(imageInfo.bmpEff);
						imageInfo.bmpEff = XqBitmapManager.wrap(cacheKey, sourceBitmap);
						if(imageInfo.bmpEff != null)
						{
							imageInfo.bmpEff.setLocked(true);
							if(this.handler != null)
							{
								this.handler.obtainMessage(25).sendToTarget();
							}
						}
					}
				}
			}
		}
		else
		{
			if(imageInfo.bmp != null && imageInfo.bmp.bitmap != null)
			{
				if(Math.abs(imageInfo.rotation % 360) != 0 && imageInfo.bmp != null && imageInfo.bmp.bitmap != null)
				{
					Matrix oldMatrix = new Matrix();
					oldMatrix.setRotate((float)(imageInfo.rotation % 360));
					XqBitmap oldBitmap = imageInfo.bmp;
					imageInfo.bmp = XqBitmapManager.createTransformed(this.cacheKey,
							oldBitmap.bitmap,
							0,
							0,
							oldBitmap.bitmap.getWidth(),
							oldBitmap.bitmap.getHeight(),
							oldMatrix,
							false
					);
					if(imageInfo.bmp != null)
					{
						imageInfo.bmp.setLocked(true);
					}
					XqBitmapManager.release(oldBitmap);
				}
				if(this.handler != null)
				{
					this.handler.obtainMessage(25).sendToTarget();
				}
			}
			// bmpEff == null keeps an existing effect copy in the non-recycle path;
			// setAllImageEffectBitmap clears it to force a new one.
			if(create && imageInfo.effectIndex > 0 && imageInfo.bmp != null && imageInfo.bmp.bitmap != null && imageInfo.bmpEff == null)
			{
				// 对图片进行效果叠加
				Bitmap bitmap = imageInfo.bmp.bitmap.copy(Bitmap.Config.RGB_565, true);
				Bitmap sourceBitmap = MakeMixAndEffect.applyEffectItemAt(this.getContext(), bitmap, imageInfo.effectIndex, false);
				XqBitmapManager.release(imageInfo.bmpEff);
				imageInfo.bmpEff = XqBitmapManager.wrap(cacheKey, sourceBitmap);
				if(imageInfo.bmpEff != null)
				{
					imageInfo.bmpEff.setLocked(true);
				}
				if(this.handler != null)
				{
					this.handler.obtainMessage(25).sendToTarget();
				}
			}
		}
	}

	/**
	 * Interrupts any previous load thread and always starts a new one that runs updateCartBack
	 * with the given recycle flag.
	 */
	private void startLoadThread(final boolean recycle)
	{
		if((this.loadThread != null) && (!this.loadThread.isInterrupted()))
		{
			this.loadThread.interrupt();
			this.loadThread = null;
		}

		this.loadThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				updateCartBack(recycle);
			}
		});
		this.loadThread.start();
	}

	/**
	 * Renders one slot into the cache on its own new thread; one thread is created per call.
	 */
	final void loadCacheAsync(final int index)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				JionPuzzlesView1.this.renderImage(index);
			}
		}).start();
	}

	// 按输出尺寸重新生成图片并放入缓存
	final void renderImage(int index)
	{
		// Out-of-range indexes and slots without a decoded bitmap are ignored.
		if(this.imageInfos != null && index >= 0 && index < this.imageInfos.length)
		{
			PolygonImageInfo info = this.imageInfos[index];
			if(info != null && info.polygonPts != null && info.bmp != null && info.bmp.bitmap != null)
			{
				int width = this.viewRect.width();
				int height = this.viewRect.height();
				int srcWidth = info.bmp.bitmap.getWidth();
				int srcHeight = info.bmp.bitmap.getHeight();
				Point[] points = toPoints(info.polygonPts, width, height);
				// Target side is the larger of the image's on-screen width and height, capped at
				// outputSize. Example: scale 1.5 on 400x200 gives 600x300, so size 600; with
				// outputSize 512 it becomes 512.
				int dstWidth = (int)(info.scale * srcWidth);
				int size = (int)(info.scale * srcHeight);
				if(dstWidth > size)
				{
					size = dstWidth;
				}
				if(size > this.outputSize)
				{
					size = this.outputSize;
				}
				XqBitmap bitmap = XqBitmapManager.decodeImage(this.cacheKey, info.img.pic, size, size);
				if(bitmap != null && bitmap.bitmap != null)
				{
					// A tolerance of 20 px avoids rescaling images that are only slightly larger
					// than requested.
					if((bitmap.bitmap.getWidth() > bitmap.bitmap.getHeight() ? bitmap.bitmap.getWidth() : bitmap.bitmap.getHeight()) > size + 20)
					{
						Bitmap smallBitmap = Utils.scaleBitmap(bitmap.bitmap, size);
						XqBitmapManager.release(bitmap);
						bitmap = XqBitmapManager.wrap(this.cacheKey, smallBitmap);
					}
					XqBitmap source;
					if(bitmap != null && bitmap.bitmap != null && (Math.abs(info.img.rotation % 360) != 0 || info.xinvert))
					{
						if(Math.abs(info.img.rotation % 360) != 0 && bitmap != null && bitmap.bitmap != null)
						{
							Matrix matrix = new Matrix();
							matrix.setRotate(info.img.rotation % 360);
							XqBitmap rotated = XqBitmapManager.createTransformed(this.cacheKey, bitmap.bitmap, 0, 0, bitmap.bitmap.getWidth(),
									bitmap.bitmap.getHeight(), matrix, false);
							XqBitmapManager.release(bitmap);
							bitmap = rotated;
						}
						if(info.xinvert && bitmap != null && bitmap.bitmap != null)
						{
							Matrix matrix = new Matrix();
							matrix.setScale(-1.0F, 1.0F);
							source = XqBitmapManager.createTransformed(this.cacheKey, bitmap.bitmap, 0, 0, bitmap.bitmap.getWidth(), bitmap.bitmap.getHeight(),
									matrix, false);
							XqBitmapManager.release(bitmap);
						}
						else
						{
							source = bitmap;
						}
					}
					else
					{
						source = bitmap;
					}
					XqBitmap effectBitmap;
					// The effect is built from an ARGB copy here, so the source is still available
					// for blending.
					if(source != null && source.bitmap != null && info.effectIndex > 0 && info.effectIndex > 0)
					{
						Bitmap effect = MakeMixAndEffect.applyEffectItemAt(getContext(), source.bitmap.copy(Bitmap.Config.ARGB_8888, true),
								info.effectIndex, true);
						XqBitmapManager.release((XqBitmap)null);
						effectBitmap = XqBitmapManager.wrap(this.cacheKey, effect);
					}
					else
					{
						effectBitmap = null;
					}
					// The user rotation is applied to both the source and the effect so that they
					// line up when blended.
					if(source != null && source.bitmap != null && Math.abs(info.rotation % 360) != 0)
					{
						Matrix matrix = new Matrix();
						matrix.setRotate(info.rotation % 360);
						XqBitmap rotated = XqBitmapManager.createTransformed(this.cacheKey, source.bitmap, 0, 0, source.bitmap.getWidth(),
								source.bitmap.getHeight(), matrix, false);
						XqBitmapManager.release(source);
						source = rotated;
					}
					XqBitmap rotatedEffect;
					if(effectBitmap != null && effectBitmap.bitmap != null && Math.abs(info.rotation % 360) != 0 && effectBitmap != null)
					{
						Matrix matrix = new Matrix();
						matrix.setRotate(info.rotation % 360);
						rotatedEffect = XqBitmapManager.createTransformed(this.cacheKey, effectBitmap.bitmap, 0, 0, effectBitmap.bitmap.getWidth(),
								effectBitmap.bitmap.getHeight(), matrix, false);
						XqBitmapManager.release(effectBitmap);
					}
					else
					{
						rotatedEffect = effectBitmap;
					}
					if(source != null && source.bitmap != null)
					{
						// The scale is chosen so the drawn width equals the on-screen width, and
						// the existing offsets still apply even though the source resolution
						// differs. Example: dstWidth 600 with a 512 px source gives about 1.17.
						float scale = (float)dstWidth / source.bitmap.getWidth();
						Bitmap result;
						// The effect is blended only when it exists and effectAlph is above 0;
						// otherwise the plain source is masked.
						if(rotatedEffect != null && rotatedEffect.bitmap != null && !rotatedEffect.bitmap.isRecycled() && info.effectAlph > 0)
						{
							Bitmap blended = ImageProcessor.blendBitmaps(source.bitmap, rotatedEffect.bitmap, info.effectAlph, Bitmap.Config.ARGB_8888);
							XqBitmapManager.release(source);
							XqBitmapManager.release(rotatedEffect);
							result = drawMaskedPolygon(blended, points, info.xOffset, info.yOffset, info.rotation, scale);
							if(blended != null && !blended.isRecycled())
							{
								blended.recycle();
							}
						}
						else
						{
							result = drawMaskedPolygon(source.bitmap, points, info.xOffset, info.yOffset, info.rotation, scale);
							XqBitmapManager.release(source);
						}
						// The cache write happens under the cache lock, and any old bitmap for the
						// index is recycled before being replaced.
						if(!this.skipCache)
						{
							synchronized(this.bitmapCache)
							{
								this.cachedIndex = index;
								Bitmap oldBitmap = this.bitmapCache.get(index);
								if(oldBitmap != null)
								{
									oldBitmap.recycle();
								}
								this.bitmapCache.put(index, result);
								postInvalidate();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the index of the image whose polygon contains (x,y), or -1. Images without a decoded
	 * bitmap are skipped.
	 */
	private int hitTestImage(int x, int y)
	{
		int index = -1;

		if(imageInfos != null)
		{
			// Searches from the last index down because onDraw paints in index order, so the
			// topmost image wins where polygons overlap.
			for(int i = imageInfos.length - 1; i >= 0; --i)
			{
				PolygonImageInfo image = imageInfos[i];
				if(image != null && image.polygonPts != null && image.bmp != null)
				{
					Point[] points = toPoints(image.polygonPts, viewRect.width(), viewRect.height());
					Path path = buildPath(points);
					Rect rect = getPathBounds(points);
					if(rect != null)
					{
						Region region = new Region();
						region.set(rect);
						// The polygon path is clipped to its own bounding box to form the region
						// that is tested.
						region.setPath(path, region);
						if(region.contains(x, y))
						{
							index = i;
							break;
						}
					}
				}
			}
		}

		return index;
	}

	private Rect getPathBounds(Point[] points)
	{
		return getBounds(points, false);
	}

	/**
	 * Returns 0 for an out-of-range index or when imageInfos is null.
	 */
	public int getEffectAlpha(int index)
	{
		int alpha = 0;
		if(this.imageInfos != null && index >= 0 && index < this.imageInfos.length)
		{
			alpha = this.imageInfos[index].effectAlph;
		}
		return alpha;
	}

	/**
	 * Returns -1 for an out-of-range index or when imageInfos is null.
	 */
	public int getEffectIndex(int index)
	{
		int effectIndex = -1;
		if(this.imageInfos != null && index >= 0 && index < this.imageInfos.length)
		{
			effectIndex = this.imageInfos[index].effectIndex;
		}
		return effectIndex;
	}

	/**
	 * Only the blend strength changes; the cached bitmap is dropped so the next draw blends again.
	 * Invalid indexes still cause a redraw.
	 */
	public void setImageEffectAlph(int index, int alpha)
	{
		if(this.imageInfos != null && index >= 0 && index < this.imageInfos.length)
		{
			this.imageInfos[index].effectAlph = alpha;
			// 清除该图片的缓存块
			if(this.cacheEnabled)
			{
				synchronized(this.bitmapCache)
				{
					Bitmap oldBitmap = this.bitmapCache.get(index);
					if((oldBitmap != null) && (!oldBitmap.isRecycled()))
					{
						oldBitmap.recycle();
						this.bitmapCache.remove(index);
					}
				}
			}
		}
		this.invalidate();
	}

	/**
	 * Applies one effect and strength to every image. Existing effect copies are released and set
	 * to null so that loadImageWithEffect builds new ones, and cached bitmaps are dropped.
	 */
	public void setAllImageEffectBitmap(int effectIndex, int effectAlph)
	{
		if(this.imageInfos != null && imageInfos.length > 0)
		{
			synchronized(imageInfos)
			{
				for(int i = 0; i < imageInfos.length; i++)
				{
					PolygonImageInfo info = imageInfos[i];

					XqBitmapManager.release(info.bmpEff);
					info.bmpEff = null;
					// 清除该图片的缓存块
					if(cacheEnabled)
					{
						synchronized(bitmapCache)
						{
							Bitmap oldBitmap = bitmapCache.get(i);
							if((oldBitmap != null) && (!oldBitmap.isRecycled()))
							{
								oldBitmap.recycle();
								bitmapCache.remove(i);
							}
						}
					}
					info.effectIndex = effectIndex;
					info.effectAlph = effectAlph;
				}
			}
			invalidate();
		}
	}

	public int getSelected()
	{
		return this.selectedIndex;
	}

	public int getSelectImageEffectIndex()
	{
		return getEffectIndex(this.selectedIndex);
	}

	public int getSelectImageEffectAlph()
	{
		return getEffectAlpha(this.selectedIndex);
	}

	/**
	 * Builds the overlay: decodes template.maskPath near view size, fills a width x height ARGB
	 * bitmap with the base colour or tiles bg4Txt over it, then hands it to filter.applyMask
	 * together with the resized mask. Returns null when there is no mask path, the decode fails,
	 * or width or height is 0.
	 */
	public XqBitmap makeMask(int nBaseColor, Bitmap bg4Txt, int width, int height)
	{
		XqBitmap mBitmapMask = null;
		// 是否有自定义图形
		if(template.maskPath != null)
		{
			int maxSide;

			if(viewRect.width() > viewRect.height())
			{
				maxSide = viewRect.width();
			}
			else
			{
				maxSide = viewRect.height();
			}

			String resPath = template.maskPath;
			if(resPath.contains(FileUtils.getSdcardPath()))
			{
				mBitmapMask = XqBitmapManager.decodeFile(cacheKey, resPath, viewRect.width(), viewRect.height());
			}
			else
			{
				AssetManager am = getContext().getAssets();
				try
				{
					InputStream is = am.open(resPath);
					mBitmapMask = XqBitmapManager.decodeStream(cacheKey, is, viewRect.width(), viewRect.height());
					if(is != null)
					{
						is.close();
					}
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}

			// Masks wider than the canvas's long side are scaled down first to limit memory.
			if((mBitmapMask != null) && ((mBitmapMask.bitmap != null) && mBitmapMask.bitmap.getWidth() > maxSide))
			{
				Bitmap smallBitmap = Utils.scaleBitmap(mBitmapMask.bitmap, maxSide);
				XqBitmapManager.release(mBitmapMask);
				mBitmapMask = XqBitmapManager.wrap(cacheKey, smallBitmap);
			}
		}
		else
		{
			XqBitmapManager.release((XqBitmap)null);
			mBitmapMask = null;
		}

		XqBitmap r_maskBmp;
		// The second clause is always true once mBitmapMask is non-null; in effect the mask's
		// bitmap must exist and both sizes must be non-zero.
		if(mBitmapMask != null && (mBitmapMask == null || mBitmapMask.bitmap != null) && width != 0 && height != 0)
		{
			if(mBitmapMask.bitmap.getWidth() != width || mBitmapMask.bitmap.getHeight() != height)
			{
				XqBitmap resized = XqBitmapManager.resize(cacheKey, mBitmapMask.bitmap, width, height, true);
				if(resized != null)
				{
					XqBitmapManager.release(mBitmapMask);
					mBitmapMask = resized;
				}
			}
			r_maskBmp = XqBitmapManager.createBitmap(cacheKey, width, height, Bitmap.Config.ARGB_8888);
			if(r_maskBmp != null && r_maskBmp.bitmap != null)
			{
				PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,
						Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG
				);
				Canvas canvDc = new Canvas(r_maskBmp.bitmap);
				canvDc.setDrawFilter(pfd);
				if(bg4Txt == null)
				{
					canvDc.drawColor(nBaseColor == -1 ? -1 : nBaseColor);
				}
				else
				{
					PLog.debug("Mask", "循环画Bitmap");
					// Tiles are drawn at their scaled size in a grid with ceiling division.
					// Example: view 1080, design 540 gives scale 2; a 100 px tile with bitmapScale
					// 1 becomes 200 px, so 6 columns.
					float scale = (float)viewRect.width() / designWidth;

					int dstWidth = (int)(bg4Txt.getWidth() * bitmapScale * scale);
					int dstHeight = (int)(bg4Txt.getHeight() * bitmapScale * scale);

					int column = (viewRect.width() + dstWidth - 1) / dstWidth;
					int row = (viewRect.height() + dstHeight - 1) / dstHeight;

					Matrix textm = new Matrix();
					for(int i = 0; i < row; i++)
					{
						for(int j = 0; j < column; j++)
						{
							textm.reset();
							textm.setScale(bitmapScale * scale, bitmapScale * scale);
							textm.postTranslate(j * dstWidth, i * dstHeight);
							canvDc.drawBitmap(bg4Txt, textm, null);
						}
					}
				}
				PLog.debug("Mask", "调用底层");
				// The mask is released after use; the returned overlay is the only bitmap the
				// caller owns.
				filter.applyMask(r_maskBmp.bitmap, mBitmapMask.bitmap);
				XqBitmapManager.release(mBitmapMask);
			}
		}
		else
		{
			r_maskBmp = null;
		}

		return r_maskBmp;
	}

	/**
	 * Same as makeMask, except that a non-null bg4Txt is wrapped and used as the overlay itself
	 * instead of being tiled into a new bitmap. Callers pass a tile already sized to the view; the
	 * colour fill is used only when bg4Txt is null.
	 */
	public XqBitmap buildMask(int nBaseColor, Bitmap bg4Txt, int width, int height)
	{
		XqBitmap mBitmapMask;
		if(template.maskPath != null)
		{
			int maxSide;
			if(viewRect.width() > viewRect.height())
			{
				maxSide = viewRect.width();
			}
			else
			{
				maxSide = viewRect.height();
			}

			String resPath = template.maskPath;
			if(resPath.contains(FileUtils.getSdcardPath()))
			{
				mBitmapMask = XqBitmapManager.decodeFile(cacheKey, resPath, viewRect.width(), viewRect.height());
			}
			else
			{
				AssetManager am = getContext().getAssets();
				mBitmapMask = null;
				try
				{
					InputStream is = am.open(resPath);
					mBitmapMask = XqBitmapManager.decodeStream(cacheKey, is, viewRect.width(), viewRect.height());
					if(is != null)
					{
						is.close();
					}
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}

			if((mBitmapMask != null) && ((mBitmapMask.bitmap != null) && mBitmapMask.bitmap.getWidth() > maxSide))
			{
				Bitmap smallBitmap = Utils.scaleBitmap(mBitmapMask.bitmap, maxSide);
				XqBitmapManager.release(mBitmapMask);
				mBitmapMask = XqBitmapManager.wrap(cacheKey, smallBitmap);
			}
		}
		else
		{
			XqBitmapManager.release((XqBitmap)null);
			mBitmapMask = null;
		}

		XqBitmap r_maskBmp;
		if(mBitmapMask != null && (mBitmapMask == null || mBitmapMask.bitmap != null) && width != 0 && height != 0)
		{
			XqBitmap sizedMask;
			// The mask is resized only when its size differs; if resizing fails, the unresized
			// mask is used.
			if((mBitmapMask.bitmap.getWidth() != width || mBitmapMask.bitmap.getHeight() != height)
					&& (sizedMask = XqBitmapManager.resize(cacheKey, mBitmapMask.bitmap, width, height, true)) != null)
			{
				XqBitmapManager.release(mBitmapMask);
			}
			else
			{
				sizedMask = mBitmapMask;
			}
			if(bg4Txt == null)
			{
				r_maskBmp = XqBitmapManager.createBitmap(cacheKey, width, height, Bitmap.Config.ARGB_8888);
				PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,
						Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG
				);
				Canvas canvDc = new Canvas(r_maskBmp.bitmap);
				canvDc.setDrawFilter(pfd);
				canvDc.drawColor(nBaseColor == -1 ? -1 : nBaseColor);
			}
			else
			{
				r_maskBmp = XqBitmapManager.wrap(cacheKey, bg4Txt);
			}
			if(r_maskBmp != null && r_maskBmp.bitmap != null)
			{
				PLog.debug("Mask", "调用底层");
				filter.applyMask(r_maskBmp.bitmap, sizedMask.bitmap);
				XqBitmapManager.release(sizedMask);
			}
		}
		else
		{
			r_maskBmp = null;
		}

		return r_maskBmp;
	}

	/**
	 * Sets the canvas rectangle from the new size and reloads every layer on a background thread.
	 * recycle follows template.reloadImages, so those templates get a full re-fit. Nothing is
	 * reloaded while imageInfos is null.
	 */
	private void updateBounds(int right, int bottom)
	{
		this.viewRect = new Rect(0, 0, right, bottom);

		if(this.imageInfos != null)
		{
			if(this.template.reloadImages)
			{
				startLoadThread(true);
			}
			else
			{
				startLoadThread(false);
			}
		}
	}

	/**
	 * Insets the rect by Utils.getRealPixel(10) on every side for tap feedback. Returns null for
	 * null input or when the inset leaves no area.
	 */
	public Rect shrinkRect(Rect src)
	{
		Object r_r = null;
		if(src != null)
		{
			r_r = new Rect();
			((Rect)r_r).left = (src.left + Utils.getRealPixel(10));
			((Rect)r_r).top = (src.top + Utils.getRealPixel(10));
			((Rect)r_r).right = (src.right - Utils.getRealPixel(10));
			((Rect)r_r).bottom = (src.bottom - Utils.getRealPixel(10));
			if((((Rect)r_r).left >= ((Rect)r_r).right) || (((Rect)r_r).top >= ((Rect)r_r).bottom))
			{
				r_r = null;
			}
		}
		return (Rect)r_r;
	}

	// 将底层图按设计尺寸平铺到整个画布
	public Bitmap tileBitmap(Bitmap txtBackGroundBmp, Bitmap.Config config)
	{
		// designWidth must be non-zero and the scaled tile at least 1 px wide and tall, or the
		// grid sizes below divide by zero.
		Bitmap r_Btp = null;
		if(txtBackGroundBmp != null && !txtBackGroundBmp.isRecycled())
		{
			float scale = (float)viewRect.width() / designWidth;
			r_Btp = Bitmap.createBitmap(viewRect.width(), viewRect.height(), config);
			Canvas canvas = new Canvas(r_Btp);
			int dstWidth = (int)(txtBackGroundBmp.getWidth() * bitmapScale * scale);
			int dstHeight = (int)(txtBackGroundBmp.getHeight() * bitmapScale * scale);

			// Ceiling division so a partial last tile covers the remaining edge. Example: 1080
			// wide with 200 px tiles gives 6 columns, the last one clipped.
			int column = (viewRect.width() + dstWidth - 1) / dstWidth;
			int row = (viewRect.height() + dstHeight - 1) / dstHeight;

			Matrix m = new Matrix();
			for(int i = 0; i < row; i++)
			{
				for(int j = 0; j < column; j++)
				{
					m.reset();
					m.setScale(bitmapScale * scale, bitmapScale * scale);
					m.postTranslate(j * dstWidth, i * dstHeight);
					canvas.drawBitmap(txtBackGroundBmp, m, null);
				}
			}
		}
		return r_Btp;
	}

	/**
	 * Recycles every cached rendering and empties the cache under its lock; onDraw then renders
	 * each image again on demand.
	 */
	public void recycleCache()
	{
		synchronized(this.bitmapCache)
		{
			for(int i = 0; i < this.bitmapCache.size(); ++i)
			{
				Bitmap bitmap = this.bitmapCache.valueAt(i);
				if((bitmap != null) && (!bitmap.isRecycled()))
				{
					bitmap.recycle();
				}
			}

			this.bitmapCache.clear();
		}
	}

	/**
	 * Swaps the picture, effect settings and user rotation between two slots, while each slot
	 * keeps its polygon. Both cache entries are dropped. With reload, both slots are decoded again
	 * and fitted fresh; without it, the decoded bitmaps are swapped and fitImage resets each slot
	 * to a cover fit with zero user zoom.
	 */
	public void swapImages(int fromIndex, int toIndex, boolean reload)
	{
		this.swapping = true;
		// 如果起始位置和目的位置在合理范围内
		if(fromIndex >= 0 && fromIndex < this.imageInfos.length && toIndex >= 0 && toIndex < this.imageInfos.length)
		{
			// An index outside the array, such as -1 from a release outside every polygon, turns
			// the swap into a no-op.
			RotationImg rotationImg = this.imageInfos[fromIndex].img;
			int effectAlph = this.imageInfos[fromIndex].effectAlph;
			int effectindex = this.imageInfos[fromIndex].effectIndex;
			int rotate = this.imageInfos[fromIndex].rotation;
			this.imageInfos[fromIndex].img = this.imageInfos[toIndex].img;
			this.imageInfos[fromIndex].effectAlph = this.imageInfos[toIndex].effectAlph;
			this.imageInfos[fromIndex].effectIndex = this.imageInfos[toIndex].effectIndex;
			this.imageInfos[fromIndex].rotation = this.imageInfos[toIndex].rotation;
			this.imageInfos[toIndex].img = rotationImg;
			this.imageInfos[toIndex].effectAlph = effectAlph;
			this.imageInfos[toIndex].effectIndex = effectindex;
			this.imageInfos[toIndex].rotation = rotate;

			// 清除两个位置的缓存图片
			if(this.cacheEnabled)
			{
				synchronized(this.bitmapCache)
				{
					Bitmap cached = this.bitmapCache.get(fromIndex);
					if((cached != null) && (!cached.isRecycled()))
					{
						cached.recycle();
						this.bitmapCache.remove(fromIndex);
					}

					cached = this.bitmapCache.get(toIndex);
					if((cached != null) && (!cached.isRecycled()))
					{
						cached.recycle();
						this.bitmapCache.remove(toIndex);
					}
				}
			}

			if(reload)
			{
				XqBitmapManager.release(this.imageInfos[fromIndex].bmp);
				XqBitmapManager.release(this.imageInfos[fromIndex].bmpEff);
				XqBitmapManager.release(this.imageInfos[toIndex].bmp);
				XqBitmapManager.release(this.imageInfos[toIndex].bmpEff);
				this.loadImage(this.imageInfos[fromIndex], reload);
				this.loadImage(this.imageInfos[toIndex], reload);
			}
			else
			{
				XqBitmap fromBitmap = this.imageInfos[fromIndex].bmp;
				XqBitmap fromEffect = this.imageInfos[fromIndex].bmpEff;
				this.imageInfos[fromIndex].bmp = this.imageInfos[toIndex].bmp;
				this.imageInfos[fromIndex].bmpEff = this.imageInfos[toIndex].bmpEff;
				this.imageInfos[toIndex].bmp = fromBitmap;
				this.imageInfos[toIndex].bmpEff = fromEffect;
				this.fitImage(this.imageInfos[fromIndex]);
				this.fitImage(this.imageInfos[toIndex]);
			}

			this.invalidate();
		}

		this.swapping = false;
	}

	/**
	 * Caps the heap limit with Utils.getMemoryLimit, then checks heap/p_barBitmap against p_diff
	 * ARGB images of outputSize squared. Example: outputSize 1024 and p_diff 3 need 12,582,912
	 * bytes; a 256 MB heap split by 2 gives 134,217,728, so the result is true.
	 */
	public boolean hasEnoughMemory(int p_diff, int p_barBitmap)
	{
		long maxMemory = Runtime.getRuntime().maxMemory();
		long memoryLimit = Utils.getMemoryLimit(this.getContext());
		if(maxMemory >= memoryLimit)
		{
			maxMemory = memoryLimit;
		}

		return maxMemory / (long)p_barBitmap > (long)this.outputSize * this.outputSize * p_diff * 4L;
	}

	/**
	 * Runs on the load thread and rebuilds every layer in order: background, tiled base and
	 * overlay, foreground, variable foregrounds and watermarks. It then picks decode sizes that
	 * fit in memory, sets ready, and starts the picture loader.
	 */
	private void updateCartBack(boolean recycle)
	{
		float fgRatio = -1.0F;
		if(this.imageInfos == null)
		{
			return;
		}
		// The cache is emptied and ready cleared first, so onDraw and touch handling pause while
		// the layers change.
		recycleCache();
		this.ready = false;

		// 背景图层
		if(this.template.bgSource != null)
		{
			// 背景资源变化时重新加载
			if(this.lastBgSource != this.template.bgSource)
			{
				// Recorded before decoding, so a failed decode is not retried until the source
				// object changes.
				this.lastBgSource = this.template.bgSource;

				// 画布最长的边
				int maxSide;
				if(this.viewRect.width() > this.viewRect.height())
				{
					maxSide = this.viewRect.width();
				}
				else
				{
					maxSide = this.viewRect.height();
				}
				XqBitmapManager.release(this.bgBitmap);
				this.bgBitmap = null;
				// 背景类型是内置资源
				if(this.template.resType == 0)
				{
					// resType 0 means bgSource is an Integer resource id; otherwise it must be a
					// String path.
					this.bgBitmap = XqBitmapManager.decodeResourceSized(this.cacheKey, this.getContext(), ((Integer)this.template.bgSource).intValue(), this.viewRect.width(), this.viewRect.height());
				}
				else
				{
					String resPath = (String)this.template.bgSource;
					if(resPath.contains(FileUtils.getSdcardPath()))
					{
						this.bgBitmap = XqBitmapManager.decodeFile(this.cacheKey, resPath, this.viewRect.width(), this.viewRect.height());
					}
					else
					{
						AssetManager am = this.getContext().getAssets();
						try
						{
							InputStream is = am.open(resPath);
							this.bgBitmap = XqBitmapManager.decodeStream(this.cacheKey, is, this.viewRect.width(), this.viewRect.height());
							if(is != null)
							{
								is.close();
							}
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}
				}
				if(this.bgBitmap != null)
				{
					this.bgBitmap.setLocked(true);
				}

				// 宽度超过画布最长边时按比例缩小
				if(this.bgBitmap != null && this.bgBitmap.bitmap != null && this.bgBitmap.bitmap.getWidth() > maxSide)
				{
					// A background wider than the canvas's long side is scaled down to that side.
					Bitmap smallBitmap = Utils.scaleBitmap(this.bgBitmap.bitmap, maxSide);
					XqBitmapManager.release(this.bgBitmap);
					this.bgBitmap = XqBitmapManager.wrap(cacheKey, smallBitmap);
					if(this.bgBitmap != null)
					{
						this.bgBitmap.setLocked(true);
					}
				}
			}
		}
		else
		{
			XqBitmapManager.release(this.bgBitmap);
			this.bgBitmap = null;
			this.lastBgSource = null;
		}

		// 底层平铺图
		if(this.template.tileRes != -1 && this.template.tileAlpha != -1.0f && this.template.tileMix != null)
		{
			// 几何图形缩放大小(默认画布长边的一半)
			int size = (this.viewRect.height() > this.viewRect.width() ? this.viewRect.height() : this.viewRect.width()) / 2;

			// Decoding the bounds only gives the tile resource's native width without allocating
			// pixels.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(this.getResources(), this.template.tileRes, options);
			int outWidth = options.outWidth;

			XqBitmap tileSource = XqBitmapManager.decodeResource(cacheKey, getContext(), this.template.tileRes, size);
			if(tileSource != null && tileSource.bitmap != null)
			{
				int width = tileSource.bitmap.getWidth();
				int height = tileSource.bitmap.getHeight();

				// 根据颜色值生成颜色Bitmap
				XqBitmap colorBitmap = createCanvasBitmap(this.template.bgColor, width, height);
				// The tile is blended over a solid bgColor bitmap of the same size using the
				// template's mix and alpha.
				Bitmap mixedBitmap = MakeMixAndEffect.blendBitmaps(colorBitmap.bitmap, tileSource.bitmap, 0, this.template.tileMix, this.template.tileAlpha);

				// The tile is released with the recycle flag only when the blend returned a
				// different bitmap; otherwise the tile is the result and must stay alive.
				if(tileSource != null && tileSource.bitmap != null && !tileSource.bitmap.isRecycled() && mixedBitmap != null && !mixedBitmap.equals(tileSource.bitmap))
				{
					XqBitmapManager.releaseRecycle(tileSource, true);
				}
				else
				{
					XqBitmapManager.releaseRecycle(tileSource, false);
				}

				if(colorBitmap != null && colorBitmap.bitmap != null && !colorBitmap.bitmap.isRecycled() && mixedBitmap != null && !mixedBitmap.equals(colorBitmap.bitmap))
				{
					XqBitmapManager.release(colorBitmap);
				}
				else
				{
					XqBitmapManager.releaseRecycle(colorBitmap, false);
				}

				XqBitmapManager.release(this.maskBitmap);
				if(mixedBitmap != null)
				{
					// Example: a resource 800 px wide that decoded at 400 gives bitmapScale 2, so
					// tiles are drawn back at native size.
					this.bitmapScale = (float)outWidth / mixedBitmap.getWidth();
					tileBitmap(mixedBitmap, Bitmap.Config.RGB_565);
					this.maskBitmap = XqBitmapManager.wrap(cacheKey, tileBitmap(mixedBitmap, Bitmap.Config.RGB_565));
					if(this.maskBitmap != null)
					{
						this.maskBitmap.setLocked(true);
					}
					// The ARGB tiling becomes the overlay through buildMask, which uses it as the
					// overlay bitmap, so it is not freed here.
					Bitmap cutbitmap = tileBitmap(mixedBitmap, Bitmap.Config.ARGB_8888);
					if((mixedBitmap != null) && (!mixedBitmap.isRecycled()))
					{
						mixedBitmap.recycle();
					}
					XqBitmapManager.release(this.overlayBitmap);
					this.overlayBitmap = buildMask(this.template.bgColor, cutbitmap, this.viewRect.width(), this.viewRect.height());
				}
				else
				{
					this.maskBitmap = null;
					XqBitmapManager.release(overlayBitmap);
					// When the blend fails, the base layer is cleared and the overlay is built
					// from the plain colour.
					this.overlayBitmap = makeMask(this.template.bgColor, null, this.viewRect.width(), this.viewRect.height());
				}
			}
		}
		else
		{
			XqBitmapManager.release(overlayBitmap);
			// Without tile settings, the overlay is the colour-filled mask, or null when the
			// template has no mask path.
			this.overlayBitmap = makeMask(this.template.bgColor, null, this.viewRect.width(), this.viewRect.height());
		}

		// 前景图层
		if(this.template.fgSource != null)
		{
			// Reference comparison, as for the background: the same source object is not decoded
			// again.
			if(this.lastFgSource != this.template.fgSource)
			{
				this.lastFgSource = this.template.fgSource;

				float imgRatio = (float)this.viewRect.width() / this.viewRect.height();
				int maxSide;
				if(this.viewRect.width() > this.viewRect.height())
				{
					maxSide = this.viewRect.width();
				}
				else
				{
					maxSide = this.viewRect.height();
				}

				int viewWidth = this.viewRect.width();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;

				if(this.template.resType == 0)
				{
					BitmapFactory.decodeResource(this.getResources(), ((Integer)this.template.fgSource).intValue(), options);
					fgRatio = (float)options.outWidth / options.outHeight;
					// A foreground with the canvas's aspect ratio (within 0.001) is decoded to the
					// exact view size; any other is decoded by width.
					if(Math.abs(fgRatio - imgRatio) < 0.001F)
					{
						this.fgBitmap = XqBitmapManager.decodeResourceSized(cacheKey, this.getContext(), ((Integer)this.template.fgSource).intValue(), this.viewRect.width(), this.viewRect.height());
					}
					else
					{
						this.fgBitmap = XqBitmapManager.decodeResourceByWidth(cacheKey, this.getContext(), ((Integer)this.template.fgSource).intValue(), viewWidth, true);
					}
				}
				else
				{
					String resPath = (String)this.template.fgSource;
					if(resPath.contains(FileUtils.getSdcardPath()))
					{
						BitmapFactory.decodeFile(resPath, options);
						fgRatio = (float)options.outWidth / options.outHeight;
						if(Math.abs(fgRatio - imgRatio) < 0.001F)
						{
							this.fgBitmap = XqBitmapManager.decodeFile(cacheKey, resPath, this.viewRect.width(), this.viewRect.height());
						}
						else
						{
							this.fgBitmap = XqBitmapManager.decodeFileByWidth(cacheKey, resPath, viewWidth, true);
						}
					}
					else
					{
						AssetManager am = this.getContext().getAssets();
						try
						{
							InputStream is = am.open(resPath);
							BitmapFactory.decodeStream(is, null, options);
							// Rewinds the asset stream after the bounds pass so the real decode
							// reads from the start.
							is.reset();
							fgRatio = (float)options.outWidth / options.outHeight;
							if(Math.abs(fgRatio - imgRatio) < 0.001F)
							{
								this.fgBitmap = XqBitmapManager.decodeStream(cacheKey, is, this.viewRect.width(), this.viewRect.height());
							}
							else
							{
								this.fgBitmap = XqBitmapManager.decodeStreamByWidth(cacheKey, is, viewWidth, true);
							}

							if(is != null)
							{
								is.close();
							}
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}
				}
				// Only an exact-aspect foreground is capped to the canvas's long side here.
				if((fgRatio > 0.0f)
						&& (Math.abs(fgRatio - imgRatio) < 0.001F)
						&& this.fgBitmap != null
						&& this.fgBitmap.bitmap != null
						&& (this.fgBitmap.bitmap.getWidth() > maxSide))
				{
					Bitmap bm = Utils.scaleBitmap(this.fgBitmap.bitmap, maxSide);
					XqBitmapManager.release(this.fgBitmap);
					this.fgBitmap = XqBitmapManager.wrapLocked(cacheKey, bm, true);
				}
				if(this.fgBitmap != null && this.fgBitmap.bitmap != null)
				{
					int fgWidth = this.fgBitmap.bitmap.getWidth();
					float fgScale = (float)this.viewRect.width() / fgWidth;
					// A scale above 1 means the foreground is narrower than the view; it is kept
					// and scaled while drawing. Otherwise it is scaled down once now. Example:
					// view 1080 with a 720 px foreground gives 1.5, oversized; a 2160 px one gives
					// 0.5 and is stored at 1080.
					if(fgScale > 1.0F)
					{
						this.bgOversized = true;
					}
					else
					{
						Matrix matrix = new Matrix();
						matrix.setScale(fgScale, fgScale);
						XqBitmap sourcebitmap = this.fgBitmap;
						this.fgBitmap = XqBitmapManager.createScaled(cacheKey, sourcebitmap.bitmap, fgScale, matrix, Bitmap.Config.ARGB_8888);
						XqBitmapManager.release(sourcebitmap);
						if(this.fgBitmap != null)
						{
							this.fgBitmap.setLocked(true);
						}
					}
				}
			}
		}
		else
		{
			XqBitmapManager.release(this.fgBitmap);
			this.fgBitmap = null;
			lastFgSource = null;
		}

		// Decoded images are released so the loader decodes them again at the new size.
		if(recycle)
		{
			for(int i = 0; i < this.imageInfos.length; i++)
			{
				XqBitmapManager.release(this.imageInfos[i].bmp);
			}
		}

		// Variable foregrounds are rebuilt on every run, so their bitmaps always match the current
		// canvas size.
		if(this.template.varFgs != null && this.template.varFgs.size() > 0)
		{
			this.varFgInfos = new PolygonVarFgInfo[this.template.varFgs.size()];
			for(int i = 0; i < this.template.varFgs.size(); i++)
			{
				PolygonVariableFgData data = this.template.varFgs.get(i);
				if(data != null)
				{
					PolygonVarFgInfo info = new PolygonVarFgInfo();
					info.data = data;
					this.varFgInfos[i] = info;
					loadVarFg(info);
				}
			}
		}

		if(this.template.waterRes.size() > 0 && this.template.waterShapes.size() == this.template.waterRes.size())
		{
			this.waterInfos = new PolygonWaterInfo[this.template.waterRes.size()];
			for(int i = 0; i < this.template.waterRes.size(); i++)
			{
				PolygonWaterInfo info = new PolygonWaterInfo();
				info.tag = this.template.waterRes.get(i);
				info.points = this.template.waterShapes.get(i);
				this.waterInfos[i] = info;
				loadWater(info, recycle);
			}
		}

		// 内存较小且图片较多时加大采样
		if(Runtime.getRuntime().maxMemory() / 1048576L <= 128L && this.imageInfos.length >= 8)
		{
			// With a small heap and many images the divisor grows faster to save memory. Example:
			// 128 MB or less with 10 images gives 12, otherwise 10/2 = 5.
			this.sampleDivisor = this.imageInfos.length + (this.imageInfos.length - 8);
		}
		else
		{
			this.sampleDivisor = this.imageInfos.length / 2;
		}
		if(this.sampleDivisor < 1)
		{
			this.sampleDivisor = 1;
		}

		if(this.imageInfos != null && this.imageInfos.length > 0)
		{
			int size = (this.viewRect.height() > this.viewRect.width() ? this.viewRect.height() : this.viewRect.width()) / this.sampleDivisor;
			long usedMemory = XqBitmapManager.getUsedMemory();
			long maxMemory = XqBitmapManager.getMaxMemory();
			boolean shrink;
			// 内存不足时逐步缩小图片尺寸
			do
			{
				// Estimates RGB_565 bytes for (2n + 5) bitmaps at this size plus memory already
				// used. While that exceeds the limit, the size drops by 10 px and sizeMargin grows
				// by 10, stopping once the size reaches outputSize.
				if(XqBitmapManager.getByteCount(size, size, Bitmap.Config.RGB_565) * (this.imageInfos.length * 2 + 5) + usedMemory < maxMemory)
				{
					shrink = false;
				}
				else
				{
					this.sizeMargin += 10;
					size -= 10;
					shrink = size > this.outputSize;
				}
			}
			while(shrink);
		}

		// ready is set before the picture loader starts, so images appear on screen as they finish
		// decoding.
		this.ready = true;
		// A loader that is still running is not replaced; it finishes and clears picLoadThread
		// itself.
		if(this.picLoadThread == null)
		{
			this.picLoadThread = new Thread(new AsynchronousLoadPicRunnable(recycle, false));
			this.picLoadThread.start();
		}
		postInvalidate();
	}

	/**
	 * Takes ownership of the given overlay and releases the previous one.
	 */
	public void setOverlay(XqBitmap mask, boolean invalidate)
	{
		// 清除原有图层
		XqBitmapManager.release(overlayBitmap);
		// 更换图层
		this.overlayBitmap = mask;
		if(invalidate)
		{
			this.postInvalidate();
		}
	}

	/**
	 * Updates drag, pinch, swap and tap state, then always passes the event to super. Before the
	 * layers are ready, only super handles touches.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		boolean r;

		if(this.imageInfos == null || this.viewRect == null || !ready)
		{
			r = super.dispatchTouchEvent(ev);
		}
		else
		{
			PolygonImageInfo info;
			int action = ev.getAction();
			int x = (int)ev.getX();
			int y = (int)ev.getY();

			switch(action)
			{
				// The pressed image is hit-tested once per gesture, and cachedIndex is reset so
				// onDraw renders it live while it moves.
				case MotionEvent.ACTION_DOWN:
					this.swapDestIndex = -1;
					this.pressedIndex = hitTestImage(x, y);
					cachedIndex = -1;
					invalidate();
					isPinching = false;
					isDragging = false;
					possibleClick = true;
					break;
				// Move and pinch act only when the touch began on an image.
				case MotionEvent.ACTION_MOVE:
					int pointerLength = ev.getPointerCount();
					if(this.pressedIndex >= 0 && this.pressedIndex < this.imageInfos.length)
					{
						info = imageInfos[pressedIndex];
						Rect bounds = getPathBounds(toPoints(info.polygonPts, viewRect.width(), viewRect.height()));
						// One finger drags. The first move records the start offset and position;
						// later moves set offset = start + delta, and more than 5 px on either
						// axis disqualifies a tap.
						if(pointerLength == 1)
						{
							this.swapDestIndex = -1;
							int hit = hitTestImage(x, y);
							if(hit != pressedIndex)
							{
								this.swapDestIndex = hit;
							}
							isPinching = false;
							if(isDragging)
							{
								int dx = x - downX;
								int dy = y - downY;
								info.xOffset = dragStartX + dx;
								info.yOffset = dragStartY + dy;
								if(Math.abs(dx) > 5 || Math.abs(dy) > 5)
								{
									possibleClick = false;
								}
							}
							if(!isDragging)
							{
								dragStartX = info.xOffset;
								dragStartY = info.yOffset;
								downX = x;
								downY = y;
								isDragging = true;
							}
						}
						else
						{
							// A second finger ends dragging and tapping. The span is the larger of
							// the x and y distances between the fingers.
							this.swapDestIndex = -1;
							possibleClick = false;
							isDragging = false;
							int x0 = (int)ev.getX(0);
							int y0 = (int)ev.getY(0);
							int x1 = (int)ev.getX(1);
							int y1 = (int)ev.getY(1);
							int dx = Math.abs(x0 - x1);
							int dy = Math.abs(y0 - y1);
							int span = dx > dy ? dx : dy;
							float angle = calcAngle(x0, y0, x1, y1);
							// Scale follows span over start span, floored at the cover scale. The
							// offset keeps the pivot fixed: start - (pivot*scale/startScale -
							// pivot). Example: pivot 100, scale 1 to 2, start -50 gives -150.
							if(isPinching)
							{
								// 控制缩放
								info.scale = pinchStartScale * span / pinchStartSpan;
								if(info.scale < info.minScale)
								{
									info.scale = info.minScale;
								}
								// 控制位移
								info.xOffset = dragStartX - (int)(pivotX * info.scale / pinchStartScale - pivotX);
								info.yOffset = dragStartY - (int)(pivotY * info.scale / pinchStartScale - pivotY);
							}
							if(!isPinching)
							{
								isPinching = true;
								pinchStartSpan = span;
								pinchStartScale = info.scale;
								int minx;
								if(x0 >= x1)
								{
									minx = x1;
								}
								else
								{
									minx = x0;
								}
								int miny;
								if(y0 < y1)
								{
									miny = y0;
								}
								else
								{
									miny = y1;
								}
								// Midpoint of the fingers relative to the polygon's box, minus the
								// offset, gives the pivot in scaled-image pixels.
								int cx = dx / 2 + minx - bounds.left;
								int cy = miny + dy / 2 - bounds.top;
								pivotX = cx - info.xOffset;
								pivotY = cy - info.yOffset;
								dragStartX = info.xOffset;
								dragStartY = info.yOffset;
								pinchAngle = angle;
							}
						}
						invalidate();
					}
					break;
				// Another finger coming down cancels any swap target and forces a live redraw of
				// the pressed image.
				case MotionEvent.ACTION_POINTER_DOWN:
				case MotionEvent.ACTION_POINTER_2_DOWN:
					this.swapDestIndex = -1;
					cachedIndex = -1;
					invalidate();
					break;
				// After a drag, a release over a different slot deselects and swaps the images;
				// releasing outside every image gives -1, and the swap ignores it.
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_POINTER_2_UP:
					if(isDragging)
					{
						int hit = hitTestImage(x, y);
						if(hit != pressedIndex)
						{
							this.selectedIndex = -1;
							if(this.itemClickListener != null)
							{
								this.itemClickListener.onItemClick(this.selectedIndex);
							}
							// 交换拖动的图片和落点处的图片
							swapImages(pressedIndex, hit, false);
						}
					}
					// Tap handling: with canDown, a text area hit takes priority, is reported at
					// most once per second and clears the selection; otherwise the image under the
					// finger is selected and the 150 ms feedback timer starts.
					if(this.possibleClick)
					{
						if(this.canDown)
						{
							this.selectedIndex = hitTestImage(x, y);

							textIndex = hitTestText(x, y);

							if(textIndex != -1)
							{
								// Calendar time in milliseconds is used only for the 1000 ms
								// debounce.
								long nowTimer = Calendar.getInstance().getTimeInMillis();
								if(nowTimer - lastClickTime > 1000L)
								{
									lastClickTime = nowTimer;
									if(textIndex != -1 && this.textClickListener != null)
									{
										this.textClickListener.onTextClick(textIndex, template, viewRect);
									}
								}
								this.selectedIndex = -1;
								if(this.itemClickListener != null)
								{
									this.itemClickListener.onItemClick(this.selectedIndex);
								}
							}
							else if(this.itemClickListener != null)
							{
								// The selection is reported even when the tap hit no image, in
								// which case the index is -1.
								this.tapPending = true;
								if(this.timerId != 0)
								{
									TimerFactory.cancelTimer(this.timerId);
								}
								this.timerId = TimerFactory.scheduleTimer(this.timerListener, 150);
								this.itemClickListener.onItemClick(this.selectedIndex);
							}
						}
						else
						{
							this.selectedIndex = hitTestImage(x, y);
							if(this.itemClickListener != null)
							{
								this.tapPending = true;
								if(this.timerId != 0)
								{
									TimerFactory.cancelTimer(this.timerId);
								}
								this.timerId = TimerFactory.scheduleTimer(this.timerListener, 150);
								this.itemClickListener.onItemClick(this.selectedIndex);
							}
						}
					}

					isPinching = false;
					isDragging = false;
					// On the final ACTION_UP only, the offsets are clamped so the scaled image
					// still covers mRect. Example: width 300 with a 400 px bitmap at scale 1.5 is
					// 600 px, so x is kept within [-300, 0].
					if(action == MotionEvent.ACTION_UP && this.pressedIndex >= 0 && this.pressedIndex < this.imageInfos.length)
					{
						// 限制图片不超出多边形外接矩形
						info = this.imageInfos[pressedIndex];
						Rect bounds = info.mRect;
						if(info.xOffset > 0)
						{
							info.xOffset = 0;
						}
						if(info.xOffset < bounds.width() - info.bmp.bitmap.getWidth() * info.scale)
						{
							info.xOffset = (int)(bounds.width() - info.bmp.bitmap.getWidth() * info.scale);
						}
						if(info.yOffset > 0)
						{
							info.yOffset = 0;
						}
						if(info.yOffset < bounds.height() - info.bmp.bitmap.getHeight() * info.scale)
						{
							info.yOffset = (int)(bounds.height() - info.bmp.bitmap.getHeight() * info.scale);
						}
					}
					invalidate();
					possibleClick = false;
					this.swapDestIndex = -1;
					PLog.debug("PUZZLESVIEW", "mInflating=" + isPinching + "mMoving=" + isDragging + "mSwapDestIndex=" + swapDestIndex);
					break;
			}
			r = super.dispatchTouchEvent(ev);
		}
		return r;
	}

	/**
	 * Width of the design the template was made for. Tiling divides the view width by it, so it
	 * must be non-zero before a tiled template loads.
	 */
	public void setSize(int it)
	{
		this.designWidth = it;
	}

	/**
	 * Returns the slots' own picture objects in slot order, or null when there are no images.
	 */
	public RotationImg[] getImages()
	{
		RotationImg[] r_ImgInfo = null;
		if(this.imageInfos != null)
		{
			r_ImgInfo = new RotationImg[this.imageInfos.length];
			for(int i = 0; i < this.imageInfos.length; i++)
			{
				r_ImgInfo[i] = this.imageInfos[i].img;
			}
		}
		return r_ImgInfo;
	}

	/**
	 * Returns the live cached bitmaps in key order, not copies; this view may recycle them later.
	 */
	public Bitmap[] getCacheBitmaps()
	{
		Bitmap[] r_bmps = null;
		if(this.bitmapCache != null)
		{
			int size = this.bitmapCache.size();
			r_bmps = new Bitmap[size];
			for(int i = 0; i < size; i++)
			{
				int key = this.bitmapCache.keyAt(i);
				r_bmps[i] = this.bitmapCache.get(key);
			}
		}
		return r_bmps;
	}

	/**
	 * Returns new info objects holding each slot's layout and effect values, so later drags do not
	 * change them. Decoded bitmaps are not included, and the picture and point objects are shared.
	 */
	public PolygonImageInfo[] getImagesInfo()
	{
		PolygonImageInfo[] r_imageInfos = null;
		if(this.imageInfos != null && this.imageInfos.length > 0)
		{
			r_imageInfos = new PolygonImageInfo[this.imageInfos.length];
			for(int i = 0; i < this.imageInfos.length; i++)
			{
				PolygonImageInfo tempPolygonImageInfo = new PolygonImageInfo();
				tempPolygonImageInfo.img = this.imageInfos[i].img;
				tempPolygonImageInfo.polygonPts = this.imageInfos[i].polygonPts;
				tempPolygonImageInfo.mRect = this.imageInfos[i].mRect;
				tempPolygonImageInfo.effectIndex = this.imageInfos[i].effectIndex;
				tempPolygonImageInfo.effectAlph = this.imageInfos[i].effectAlph;
				tempPolygonImageInfo.xOffset = this.imageInfos[i].xOffset;
				tempPolygonImageInfo.yOffset = this.imageInfos[i].yOffset;
				tempPolygonImageInfo.rotation = this.imageInfos[i].rotation;
				tempPolygonImageInfo.scale = this.imageInfos[i].scale;
				tempPolygonImageInfo.minScale = this.imageInfos[i].minScale;
				tempPolygonImageInfo.xinvert = this.imageInfos[i].xinvert;
				r_imageInfos[i] = tempPolygonImageInfo;
			}
		}
		return r_imageInfos;
	}

	/**
	 * Paints back to front: clear, tiled base or bgColor, background stretched to the view, images
	 * in index order with the swap outline, overlay, foreground, variable foregrounds, text and
	 * watermarks. Each later layer covers the ones before it.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		if(this.viewRect != null && this.imageInfos != null && this.ready)
		{
			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			paint.setAntiAlias(true);

			PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			canvas.setDrawFilter(pfd);

			// CLEAR resets every pixel, so leftovers from the previous frame never show through
			// transparent layers.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

			// 底层，画布背景
			if(this.maskBitmap != null && this.maskBitmap.bitmap != null)
			{
				float scale = (float)this.viewRect.width() / this.designWidth;
				Bitmap bgbitmap = this.maskBitmap.bitmap;
				if(bgbitmap != null)
				{
					canvas.save();
					// 只在可见区域内绘制
					if(this.visibleRect != null)
					{
						canvas.clipRect(this.visibleRect);
					}
					canvas.drawBitmap(bgbitmap, 0, 0, null);
					canvas.restore();
				}
				else
				{
					if(this.visibleRect == null)
					{
						canvas.drawColor(this.template.bgColor);
					}
					else
					{
						Paint paintBackGround = new Paint();
						paintBackGround.setColor(this.template.bgColor);
						canvas.drawRect(this.visibleRect, paintBackGround);
					}
				}
			}
			else
			{
				// 没有底层时使用背景颜色
				if(this.visibleRect == null)
				{
					canvas.drawColor(this.template.bgColor);
				}
				else
				{
					Paint paintBackGround = new Paint();
					paintBackGround.setColor(this.template.bgColor);
					canvas.drawRect(this.visibleRect, paintBackGround);
				}
			}

			if(this.bgBitmap != null && this.bgBitmap.bitmap != null && !this.bgBitmap.bitmap.isRecycled())
			{
				// The background is stretched to the full canvas regardless of its aspect ratio.
				canvas.drawBitmap(this.bgBitmap.bitmap, null, this.viewRect, paint);
			}

			// 依次绘制所有图片
			for(int i = 0; i < this.imageInfos.length; i++)
			{
				PolygonImageInfo info = this.imageInfos[i];
				if(info != null && info.polygonPts != null && info.bmp != null && info.mRect != null)
				{
					// 获取图片的多边形和外接四边形
					Point[] points = toPoints(info.polygonPts, this.viewRect.width(), this.viewRect.height());
					Rect bounds = info.mRect;

					// Images whose box lies fully above or below the visible band are skipped.
					if(this.visibleRect == null || bounds == null || (bounds.bottom >= this.visibleRect.top && bounds.top <= this.visibleRect.bottom))
					{
						Bitmap bitmap = null;

						// While the loader runs, the cache is neither read nor written, so each
						// frame renders afresh.
						if(this.cacheEnabled && !this.cacheSuspended)
						{
							synchronized(this.bitmapCache)
							{
								bitmap = this.bitmapCache.get(i);
							}
						}
						// 正在操作的图片或没有缓存时重新生成
						if((this.pressedIndex == i) && (this.cachedIndex != i) || (bitmap == null))
						{
							// Re-renders when the pressed image's cached copy did not come from
							// renderImage, or when nothing is cached; the blend or mask is built
							// under the image's lock.
							synchronized(info)
							{
								// 有特效图层时先与原图叠加
								if((info.bmpEff != null) && (info.bmpEff.bitmap != null) && (!info.bmpEff.bitmap.isRecycled()) && (info.effectAlph > 0))
								{
									Bitmap sourceBitmap = ImageProcessor.blendBitmaps(info.bmp.bitmap, info.bmpEff.bitmap, info.effectAlph, Bitmap.Config.RGB_565);
									bitmap = drawMaskedPolygon(sourceBitmap, points, info.xOffset, info.yOffset, info.rotation, info.scale);
									// The temporary blend is recycled unless drawMaskedPolygon
									// returned it.
									if((sourceBitmap != null) && !sourceBitmap.isRecycled() && !bitmap.equals(sourceBitmap))
									{
										sourceBitmap.recycle();
									}
								}
								else
								{
									bitmap = drawMaskedPolygon(info.bmp.bitmap, points, info.xOffset, info.yOffset, info.rotation, info.scale);
								}
							}
							if(this.cacheEnabled && !this.cacheSuspended)
							{
								synchronized(this.bitmapCache)
								{
									Bitmap old = this.bitmapCache.get(i);
									if(old != null && old != bitmap && !old.isRecycled())
									{
										old.recycle();
									}
									this.bitmapCache.put(i, bitmap);
								}
							}
						}

						// 图片没有被回收，并且在可见范围内
						if(bitmap != null && !bitmap.isRecycled() && (this.visibleRect == null || (bounds.bottom >= this.visibleRect.top && bounds.top <= this.visibleRect.bottom)))
						{
							// The polygon bitmap, the size of its box, is drawn into mRect; the
							// swap target and a freshly tapped selection use the inset rect
							// instead.
							Rect dst = this.swapDestIndex != i && (this.selectedIndex != i || !this.tapPending) ? bounds : shrinkRect(bounds);
							try
							{
								canvas.drawBitmap(bitmap, null, dst, null);
							}
							catch(Exception e)
							{
							}
						}

						// 拖动交换时描出目标多边形
						if(this.overlayBitmap == null && this.swapDestIndex == i)
						{
							// The green outline is drawn only when there is no overlay, so an
							// overlay hides swap feedback.
							paint.setColor(Color.GREEN);
							paint.setStrokeWidth(2.0F);
							paint.setStyle(Paint.Style.STROKE);

							for(int j = 0; j < points.length; j++)
							{
								if(j != points.length - 1)
								{
									canvas.drawLine(points[j].x, points[j].y, points[j + 1].x, points[j + 1].y, paint);
								}
								else
								{
									canvas.drawLine(points[j].x, points[j].y, points[0].x, points[0].y, paint);
								}
							}
						}
					}
				}
			}

			// 覆盖图层
			if(this.overlayBitmap != null && this.overlayBitmap.bitmap != null)
			{
				canvas.save();
				if(this.visibleRect != null)
				{
					canvas.clipRect(this.visibleRect);
				}
				canvas.drawBitmap(this.overlayBitmap.bitmap, 0, 0, null);
				canvas.restore();
			}

			// 绘制前景图层
			if(this.fgBitmap != null && this.fgBitmap.bitmap != null)
			{
				// The foreground is drawn at half opacity during a swap drag so the target stays
				// visible beneath it.
				if(this.swapDestIndex != -1)
				{
					paint.setAlpha(128);
				}
				else
				{
					paint.setAlpha(255);
				}
				int fgWidth = this.fgBitmap.bitmap.getWidth();
				float fgScale = (float)this.viewRect.width() / fgWidth;
				if(this.visibleRect != null)
				{
					// With a visible band, the foreground is skipped when it ends above the band's
					// top.
					if(!(this.fgBitmap.bitmap.getHeight() * fgScale < this.visibleRect.top) && this.visibleRect.bottom >= 0)
					{
						if(this.bgOversized)
						{
							Matrix matrix = new Matrix();
							matrix.setScale(fgScale, fgScale);
							canvas.drawBitmap(this.fgBitmap.bitmap, matrix, paint);
						}
						else
						{
							canvas.drawBitmap(this.fgBitmap.bitmap, 0, 0, paint);
						}
					}
				}
				else if(this.bgOversized)
				{
					Matrix matrix = new Matrix();
					matrix.setScale(fgScale, fgScale);
					canvas.drawBitmap(this.fgBitmap.bitmap, matrix, paint);
				}
				else
				{
					canvas.drawBitmap(this.fgBitmap.bitmap, 0, 0, paint);
				}
			}

			if(this.varFgInfos != null && this.varFgInfos.length > 0)
			{
				for(int i = 0; i < this.varFgInfos.length; i++)
				{
					PolygonVarFgInfo varFgInfo = this.varFgInfos[i];
					if(varFgInfo != null && varFgInfo.bitmap != null && varFgInfo.data != null && varFgInfo.data.rect_point != null)
					{
						Point[] points = toPoints(varFgInfo.data.rect_point, viewRect.width(), viewRect.height());
						// Same lenient bounds and one-pixel widening as loadVarFg, so the art is
						// drawn at the size it was decoded.
						Rect bounds = getBounds(points, true);
						if(bounds != null)
						{
							if(bounds.bottom == bounds.top)
							{
								bounds.bottom++;
							}
							if(bounds.right == bounds.left)
							{
								bounds.right++;
							}
						}
						if(this.visibleRect == null || bounds == null || (bounds.bottom >= this.visibleRect.top && bounds.top <= this.visibleRect.bottom))
						{
							if(bounds != null && varFgInfo.bitmap.bitmap != null && !varFgInfo.bitmap.bitmap.isRecycled())
							{
								canvas.drawBitmap(varFgInfo.bitmap.bitmap, null, bounds, null);
							}
						}
					}
				}
			}

			// 文字
			if(this.template.textInfos.size() > 0)
			{
				for(int i = 0; i < this.template.textInfos.size(); i++)
				{
					// No recorded lines and start_y at -1 mean the text has never been laid out,
					// so layout runs and draws it.
					if(this.template.textInfos.get(i).start_x.size() == 0 && this.template.textInfos.get(i).start_y == -1.0F)
					{
						// 首次绘制，计算排版
						drawTextItem(canvas, i);
					}
					else if(!this.template.textInfos.get(i).mChangText &&
							!this.template.textInfos.get(i).mChangFont &&
							!this.template.textInfos.get(i).alignChanged &&
							!this.template.textInfos.get(i).mChangSize)
					{
						// 使用已计算的排版结果绘制
						if(this.template.textInfos.get(i).mChangeColor)
						{
							// A colour change reuses the layout but recolours the shared paint and
							// records fontPath; the flag is then cleared so this runs once.
							if(this.template.textInfos.get(i).lines.size() > 0)
							{
								float textLineHeight = this.template.textInfos.get(i).lineHeight;
								float textStartY = this.template.textInfos.get(i).start_y;
								Paint textPaint = this.template.textInfos.get(i).cur_paint;
								float lineSpacing = this.template.textInfos.get(i).wordSpace;

								textPaint.setColor(this.textColor);
								this.template.textInfos.get(i).Font = this.fontPath;

								boolean singleLine = this.template.textInfos.get(i).singleLine;
								for(int j = 0; j < this.template.textInfos.get(i).lines.size() && (this.visibleRect == null
										|| !((this.template.textInfos.get(i).lines.size() * textLineHeight + textStartY) - (-textPaint.ascent()) < this.visibleRect.top)
										&& !(textStartY > this.visibleRect.bottom)); j++)
								{
									if(singleLine)
									{
										canvas.drawText(this.template.textInfos.get(i).lines.get(0), this.template.textInfos.get(i).start_x.get(0), textStartY, textPaint);
										break;
									}
									canvas.drawText(this.template.textInfos.get(i).lines.get(j), this.template.textInfos.get(i).start_x.get(j), (float)j * textLineHeight + textStartY + (float)j * lineSpacing, textPaint);
								}
							}
							this.template.textInfos.get(i).mChangeColor = false;
						}
						else if(this.template.textInfos.get(i).lines.size() > 0)
						{
							float textLineHeight = this.template.textInfos.get(i).lineHeight;
							float textStartY = this.template.textInfos.get(i).start_y;
							Paint textPaint = this.template.textInfos.get(i).cur_paint;
							float lineSpacing = this.template.textInfos.get(i).wordSpace;
							boolean singleLine = this.template.textInfos.get(i).singleLine;
							for(int j = 0; j < this.template.textInfos.get(i).lines.size() && (this.visibleRect == null
									|| !((this.template.textInfos.get(i).lines.size() * textLineHeight + textStartY) - (-textPaint.ascent()) < this.visibleRect.top)
									&& !(textStartY > this.visibleRect.bottom)); j++)
							{
								if(singleLine)
								{
									canvas.drawText(this.template.textInfos.get(i).lines.get(0), this.template.textInfos.get(i).start_x.get(0), textStartY, textPaint);
									break;
								}
								canvas.drawText(this.template.textInfos.get(i).lines.get(j), this.template.textInfos.get(i).start_x.get(j), (float)j * textLineHeight + textStartY + (float)j * lineSpacing, textPaint);
							}
						}
					}
					else
					{
						// 文字属性有改动，重新排版
						drawTextItem(canvas, i);
						// The change flags are cleared only after the new layout has been
						// recorded, so the following frames replay it.
						this.template.textInfos.get(i).mChangText = false;
						this.template.textInfos.get(i).mChangFont = false;
						this.template.textInfos.get(i).alignChanged = false;
						this.template.textInfos.get(i).mChangSize = false;
					}
				}
			}

			// 绘制水印
			if(this.waterInfos != null)
			{
				for(int i = 0; i < this.waterInfos.length; i++)
				{
					PolygonWaterInfo wateInfo = this.waterInfos[i];
					if(wateInfo != null && wateInfo.points != null && wateInfo.bitmap != null)
					{
						// Watermarks use strict bounds and are stretched into the box of their
						// shape.
						Point[] points = toPoints(wateInfo.points, viewRect.width(), viewRect.height());
						Rect bounds = getPathBounds(points);
						if((this.visibleRect == null || (bounds.bottom >= this.visibleRect.top && bounds.top <= this.visibleRect.bottom)) && wateInfo.bitmap.bitmap != null)
						{
							canvas.drawBitmap(wateInfo.bitmap.bitmap, null, bounds, null);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the topmost text area containing (x,y), searching from the last entry, or -1. Areas
	 * without polygons are skipped.
	 */
	private int hitTestText(int x, int y)
	{
		// 从最上层的文字开始向下查找
		for(int i = this.template.textInfos.size() - 1; i >= 0; --i)
		{
			// 文字区域的四个顶点
			PointF[] area = this.template.textInfos.get(i).polygons;
			if(area != null)
			{
				Point[] points = toPoints(area, this.viewRect.width(), this.viewRect.height());
				Path path = buildPath(points);
				Rect rect = getPathBounds(points);
				if(rect != null)
				{
					Region region = new Region();
					region.set(rect);
					region.setPath(path, region);
					if(region.contains(x, y))
					{
						return i;
					}
				}
			}
		}

		return -1;
	}

	/**
	 * Every size change triggers a full layer reload through updateBounds.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		updateBounds(w, h);
	}

	/**
	 * Copies effect index and strength per slot. imgEffects must have at least as many entries as
	 * there are images, and the call is ignored for reloadImages templates.
	 */
	public void setImagesEffect(ImgEffect[] imgEffects)
	{
		if(this.imageInfos != null && imgEffects != null && !this.template.reloadImages)
		{
			for(int i = 0; i < this.imageInfos.length; i++)
			{
				this.imageInfos[i].effectIndex = imgEffects[i].effectIndex;
				this.imageInfos[i].effectAlph = imgEffects[i].alpha;
			}
		}
	}

	/**
	 * When true, taps are hit-tested against text areas before images.
	 */
	public void setIsCanDown(boolean IsDown)
	{
		this.canDown = IsDown;
	}

	public void setScrollViewIsMove(boolean ScrollIsMove)
	{
		this.scrollViewMoving = ScrollIsMove;
	}

	public void setLastY(int x, int y)
	{
		lastTouchX = x;
		lastTouchY = y;
	}

	/**
	 * Takes effect on the next load or render; see outputSize.
	 */
	public void setOutputSize(int size)
	{
		this.outputSize = size;
	}

	/**
	 * An out-of-range index clears the selection; nothing changes while imageInfos is null.
	 */
	public void setSelected(int index)
	{
		if(imageInfos != null)
		{
			if((index < this.imageInfos.length) && (index >= 0))
			{
				this.selectedIndex = index;
			}
			else
			{
				this.selectedIndex = -1;
			}
			invalidate();
		}
	}

	/**
	 * Of these callbacks, this view calls only onInitialized, from the picture loader.
	 */
	public static interface OnInitializeListener
	{
		void onInitialized();

		void onPrepare();

		void onLoadFinished();

		void onRefreshed();

		void onReloaded();
	}

	public static interface OnItemClickListener
	{
		void onItemClick(int index);
	}

	public static interface OnTextClickListener
	{
		void onTextClick(int clickIndex, PolygonTemplate template, Rect viewRect);
	}

	/**
	 * Watermark slot: tag is a resource id (Integer) or a path (String), and points are fractions
	 * of the view.
	 */
	class PolygonWaterInfo
	{
		Object tag;
		XqBitmap bitmap;
		PointF[] points;
	}

	/**
	 * Variable foreground slot: its template data plus the art decoded for the current canvas.
	 */
	class PolygonVarFgInfo
	{
		XqBitmap bitmap;
		PolygonVariableFgData data;
	}

	/**
	 * Decodes every image slot in order on its own thread and posts a repaint after each one.
	 * onlyRefresh suppresses effect creation and calls onInitialized once more at the end;
	 * updateCartBack starts it with onlyRefresh false.
	 */
	class AsynchronousLoadPicRunnable implements Runnable
	{
		boolean recycle = false;
		boolean onlyRefresh = false;

		AsynchronousLoadPicRunnable(boolean recycle, boolean onlyRefresh)
		{
			this.recycle = recycle;
			this.onlyRefresh = onlyRefresh;
		}

		@Override
		public void run()
		{
			// The cache is suspended for the whole run so that onDraw does not store partial
			// renders.
			cacheSuspended = true;
			try
			{
				int i = 0;
				while(i < imageInfos.length)
				{
					PolygonImageInfo info = JionPuzzlesView1.this.imageInfos[i];

					if(this.recycle)
					{
						if(JionPuzzlesView1.this.template.reloadImages)
						{
							// create is !onlyRefresh, so a refresh reuses existing effect copies.
							loadImageWithEffect(info, true, !this.onlyRefresh);
						}
						else
						{
							loadImage(info, true);
						}
					}
					else
					{
						if(template.reloadImages)
						{
							loadImageWithEffect(info, false, !onlyRefresh);
						}
						else
						{
							loadImage(info, false);
						}
					}
					if(handler != null)
					{
						handler.obtainMessage(25).sendToTarget();
					}
					if(initListener != null)
					{
						// With a listener present, each slot is also rendered into the cache on
						// its own thread.
						loadCacheAsync(i);
					}
					// The listener is told after the third image (index 2); with fewer than three
					// images this call never happens.
					if(i == 2 && initListener != null)
					{
						initListener.onInitialized();
					}
					i += 1;
				}

				if(JionPuzzlesView1.this.initListener != null && this.onlyRefresh)
				{
					initListener.onInitialized();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// Runs after the loop even when an exception was caught, so caching resumes and a new
			// loader can start.
			cacheSuspended = false;
			skipCache = false;
			picLoadThread = null;
			JionPuzzlesView1.this.postInvalidate();
		}
	}
}
