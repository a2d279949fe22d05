/*
 * Shows a photo collage: each photo is clipped to a polygon cell of a PolygonTemplate and layered
 * with a tiled texture, background, mask layer, overlay, foreground pieces, text, watermarks and a
 * signature, and createResultBitmap redraws it all at export size. Once a template, photos and
 * bounds exist, a worker runs loadTemplateBitmaps, which starts AsynchronousLoadPicRunnable to
 * decode photos and post UPDATE_IMAGE so onDraw repaints. The images array, cacheBitmaps (locked
 * on itself) and the ready and loaded flags are shared across those threads. dispatchTouchEvent
 * drags, scales, selects and swaps photos by editing cell offsets and scale.
 */
package cn.garmevio.puzzle;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.ImageEffect.ImageProcessor;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.image.filter;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jsonBean.PolygonVariableFgData;
import cn.garmevio.apiManage.utils.log.PLog;
import com.velrivex.common.photopicker.ImageStore;
import cn.garmevio.puzzle.info.PolygonImageInfo;
import cn.garmevio.puzzle.info.PolygonVarFgInfo;
import cn.garmevio.puzzle.info.PolygonWaterInfo;
import cn.garmevio.puzzle.signature.SignatureCallback;
import cn.garmevio.puzzle.signature.SignatureInfo;
import cn.garmevio.puzzle.utils.BitmapUtils;
import cn.garmevio.puzzle.utils.MaxMinUtils;
import cn.garmevio.puzzle.utils.ShapeUtils;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.util.Time2StringUtils;
import cn.garmevio.jane.common.util.TimerFactory;
import cn.garmevio.jane.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Cell and text geometry stay in template units and are scaled to pixels against bounds each time
 * they are used, so a size change only needs the layers reloaded, not the template rebuilt.
 */
public class JionPuzzlesView extends View
{
	/**
	 * Owner tag passed to every XqBitmapManager call in this view; release ends with releaseAll on
	 * this tag, so bitmaps created under it are freed there even when no field still points at
	 * them.
	 */
	final String tag = JionPuzzlesView.class.getSimpleName();
	//---------------------------------------------------常量---------------------------------------------------//
	private final int delayMillis = 1000;

	//---------------------------------------------------外部数据---------------------------------------------------//
	private int selectedIndex = -1;//选中的索引
	private int pendingIndex = -1;
	/**
	 * When true, createResultBitmap keeps each cell's bmp and bmpEff after an export, so the view
	 * can go on drawing them without a reload.
	 */
	public boolean keepBitmaps = false;//不回收图片

	//---------------------------------------------------相关属性---------------------------------------------------//
	public Rect bounds;//边框
	/**
	 * One entry per photo cell, indexed like template.shapes; written by the loader threads and
	 * read by the UI thread, and null until setImages or setImagesInfo runs.
	 */
	public PolygonImageInfo[] images;//所有图片

	//---------------------------------------------------相关参数---------------------------------------------------//
	private SparseArray<Bitmap> cacheBitmaps = new SparseArray<Bitmap>();
	/**
	 * Index of the cell renderCache stored last; onDraw clips the touched cell live unless this
	 * equals its index, and touch, zoom and rotate reset it to -1 to force that.
	 */
	private int cachedIndex = -1;
	/**
	 * Set true at the end of createResultBitmap; while true renderCache stores no cache entries
	 * and fixTouchImagePosition does nothing.
	 */
	private boolean cacheBusy = false;//图片保存使用
	/**
	 * False while loadTemplateBitmaps rebuilds the layers; until it turns true onDraw draws
	 * nothing and dispatchTouchEvent hands events straight to the superclass.
	 */
	private boolean ready = false;

	//---------------------------------------------------事件回调---------------------------------------------------//
	private JionPuzzlesView.OnItemClickListener itemClickListener;
	/**
	 * Called for a tap on a text block, at most once per second.
	 */
	private JionPuzzlesView.OnTextClickListener textClickListener;

	/**
	 * Receives the selected photo index, or -1 whenever the selection is cleared by a template
	 * change, a signature touch, a drag onto another cell or a text tap.
	 */
	public static interface OnItemClickListener
	{
		public void onItemClick(int index);
	}

	/**
	 * Gets the tapped text block index with the template and the current view bounds, so the
	 * listener can map the block's quad to pixels.
	 */
	public static interface OnTextClickListener
	{
		public void onTextClick(int index, PolygonTemplate template, Rect bounds);
	}
	//---------------------------------------------------相关组件---------------------------------------------------//

	private XqBitmap tileBitmap = null;//拼图的背景纹理
	/**
	 * Background picture, decoded only when template.background changes, drawn stretched over
	 * bounds beneath the photos.
	 */
	private XqBitmap backgroundBitmap = null;//图片的背景图
	/**
	 * Layer built by createMaskBitmap and drawn over the photos; while it exists the green outline
	 * of a swap target is not drawn.
	 */
	private XqBitmap topBitmap = null;//拼图顶层的图片
	/**
	 * Foreground overlay, already at view width when the decode was wide enough, otherwise drawn
	 * scaled up (see overlayOversized).
	 */
	private XqBitmap overlayBitmap;//拼图的浮层
	/**
	 * One entry per template.varFgs item, rebuilt on every load; an entry stays null when its data
	 * item is null.
	 */
	private PolygonVarFgInfo[] varFgInfos;//拼图变量前景信息
	/**
	 * Built only when template.waterRes and waterShapes have the same non-zero size; otherwise the
	 * previous array is kept.
	 */
	private PolygonWaterInfo[] waterInfos;//拼图水印信息

	/**
	 * Created in loadTemplateBitmaps when template.signaturePath is set; it gets the first chance
	 * at every touch event and is drawn last.
	 */
	SignatureInfo signature;//签名信息
	private SignatureCallback signatureCallback;//签名选择回调
	/**
	 * Last template.foreground that was decoded; compared by identity, so a reload with the same
	 * object keeps the current overlay bitmap.
	 */
	private Object overlaySource;
	/**
	 * When true, clipped cell bitmaps are kept in cacheBitmaps by onDraw and renderCache, and each
	 * edit that changes a cell drops that cell's entry.
	 */
	boolean useCache;
	private PolygonTemplate template;//拼图模版

	/**
	 * Cell under the finger at ACTION_DOWN, or -1; drag, pinch, clampCurrent and
	 * fixTouchImagePosition act on it.
	 */
	private int touchIndex = -1;
	/**
	 * Cell under the finger during a one-finger drag when it differs from touchIndex; onDraw
	 * shrinks it, outlines it when there is no top layer and dims the overlay to half alpha.
	 */
	private int swapDestIndex = -1;

	/**
	 * Bound to the looper of the thread that constructs the view; it runs the delayed zoom
	 * re-render and is handed to the signature.
	 */
	private Handler handler = new Handler();
	/**
	 * When set, onDraw skips tiles, cells and layers whose vertical span lies outside it;
	 * setClipRect(null) makes it the whole bounds.
	 */
	private Rect clipRect;
	/**
	 * Cap on the renderCache decode size, the floor of the memory loop in loadTemplateBitmaps and
	 * the unit in hasMemoryFor; createResultBitmap uses its own parameter of the same name
	 * instead.
	 */
	private int outputSize = 640;

	/**
	 * Last template.background decoded; compared by identity like overlaySource.
	 */
	private Object backgroundSource;

	/**
	 * Text block found at the last tap, or -1.
	 */
	private int clickedIndex = -1;
	/**
	 * Raw hex string from the last setColorHex call, copied into a text block's FontColor when
	 * that block's color is redrawn.
	 */
	private String colorHex;
	/**
	 * Color put on a block's saved paint in onDraw when its mChangeColor flag is set.
	 */
	private int textColor = 0xffffffff;
	/**
	 * Set by the photo loader after every cell is decoded; onDraw reads and writes cacheBitmaps
	 * only while this is false and useCache is on.
	 */
	boolean loaded = false;
	/**
	 * Time of the last accepted text tap, for the one-second debounce in dispatchTouchEvent.
	 */
	private long lastClickTime = 0;

	/**
	 * True inside swapImages; setImageEffectBitmap recycles and drops any bitmap handed to it
	 * during that time.
	 */
	private boolean swapping = false;

	//缓存图片加延迟备用
	int delayedIndex = 0;
	/**
	 * Renders delayedIndex on a fresh thread; scheduleRepeat removes and reposts it, so a burst of
	 * zoom steps produces a single render 500 ms after the last step.
	 */
	private Runnable delayedRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			loadPageAsync(delayedIndex);
		}
	};

	/**
	 * Filled by initHints; export draws an empty string instead of a template text equal to one of
	 * these hints.
	 */
	private ArrayList<String> hintTexts;

	/**
	 * Clickable, so the view keeps receiving the rest of a gesture after ACTION_DOWN; any drawing
	 * cache is destroyed and the cache is disabled.
	 */
	public JionPuzzlesView(Context context)
	{
		super(context);
		this.setClickable(true);
		if(this.isDrawingCacheEnabled())
		{
			this.destroyDrawingCache();
		}
		this.setDrawingCacheEnabled(false);
	}

	//---------------------------------------------------工作线程---------------------------------------------------//
	private Thread loadThread = null;
	Object lock = new Object();

	/**
	 * Allocates an ARGB_8888 bitmap of the given size and floods it with color, or returns null
	 * when the allocation yields nothing; it is the solid base the texture is blended onto.
	 */
	private XqBitmap createFilledBitmap(int color, int maxWidth, int maxHeight)
	{
		XqBitmap result = null;
		XqBitmap bitmap = XqBitmapManager.createBitmap(tag, maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
		if(bitmap != null && bitmap.bitmap != null)
		{
			Canvas canvas = new Canvas(bitmap.bitmap);
			PaintFlagsDrawFilter filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			canvas.setDrawFilter(filter);
			canvas.drawColor(color);

			result = bitmap;
		}
		return result;
	}

	/**
	 * Lays out and draws text block i inside the bounding box of its four-point quad, scaled from
	 * 0..1 units to the view bounds. Unless the block is fixedSize it tries up to four text sizes,
	 * shrinking in three equal steps, and keeps the first whose wrapped row count fits the box.
	 * The lines, their x starts, first baseline, line height, paint and line gap are saved on the
	 * text info so onDraw can repaint without laying out again.
	 */
	private void drawItemText(Canvas canvas, int i)
	{
		int lines;
		Paint mPaint;

		String fontName = Painter.getFontName(template, i);
		String textAlign = Painter.getAlign(template, i);
		String text = null;

		// Text source in order: explicit text; else saveTextAlign formatted by Time2StringUtils,
		// remembered in saveStr; else the default text.
		if(Painter.getText(template, i) != null)
		{
			text = Painter.getText(template, i);
		}
		else
		{
			String defaultText = Painter.getDefaultText(template, i);
			text = Time2StringUtils.format(template.textInfos.get(i).saveTextAlign);
			if(text != null)
			{
				template.textInfos.get(i).saveStr = text;
			}
			else
			{
				text = defaultText;
			}
		}
		int fontSize = Painter.getFontSize(template, i);
		int lineSpaceInt = Painter.getLineSpaceValue(template, i);
		int minLineSpaceInt = Painter.getMinLineSpaceValue(template, i);

		// Only the first four quad points are read, so each text quad needs at least four; their
		// min and max give the box in 0..1 units.
		float[] allX = new float[]{template.textInfos.get(i).polygons[0].x, template.textInfos.get(i).polygons[1].x, template.textInfos.get(i).polygons[2].x, template.textInfos.get(i).polygons[3].x};
		float[] allY = new float[]{template.textInfos.get(i).polygons[0].y, template.textInfos.get(i).polygons[1].y, template.textInfos.get(i).polygons[2].y, template.textInfos.get(i).polygons[3].y};

		float minX = MaxMinUtils.min(allX);
		float minY = MaxMinUtils.min(allY);
		float maxX = MaxMinUtils.max(allX);
		float maxY = MaxMinUtils.max(allY);

		// The result of this call is not used.
		Utils.isEnglish(text);

		// The saved paint is reused only when text, font and size are all unchanged since the last
		// layout.
		if(template.textInfos.get(i).cur_paint != null && !template.textInfos.get(i).mChangText && !(template.textInfos.get(i).mChangFont) && !(template.textInfos.get(i).mChangSize))
		{
			mPaint = template.textInfos.get(i).cur_paint;
		}
		else
		{
			mPaint = Painter.createPaint(getContext(), template, i, bounds.height(), bounds.height(), text);
		}

		float rectWidth = (float)bounds.width() * maxX - (float)bounds.width() * minX;//每一个文字可排版区的宽
		float space_up = -mPaint.ascent();
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Line height from the font's top to bottom, which is larger than the text size itself.
		float font_W = fm.bottom - fm.top;
		float rectHeight = (float)bounds.height() * maxY - (float)bounds.height() * minY;//每一个文字可排版区的高

		float wordSpace = 0.0f;
		// With the word-space flag set, lines are separated by an extra fifth of the line height,
		// except for fonts whose name contains the file name tested here.
		if(Painter.getWordSpaceFlag(template, i) != 0)
		{
			if(fontName.indexOf("ZpixEX2_EX.ttf") != -1)
			{
				wordSpace = 0.0f;
			}
			else
			{
				wordSpace = (float)(font_W * 0.2);//文字的间距
			}
		}

		// Capacity in lines: below 1 it rounds half up, at or above 1 it truncates. Example: a 30
		// px box with 50 px per line gives 0.6, so 1 line; a 140 px box gives 2.8, so 2 lines.
		float lines_float = rectHeight / (font_W + wordSpace);
		if(lines_float < 1)
		{
			lines = new BigDecimal("" + lines_float).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		}
		else
		{
			lines = (int)lines_float;
		}

		// Line slot height in pixels from the template's line space over font size. Example: line
		// space 60, font size 1000, height 1200 give 72 px; a line taller than the box with text
		// above 36 px then gets 0 lines and nothing is drawn.
		float limitContent = (float)lineSpaceInt / fontSize * bounds.height();
		//判断文字总高度是否大于规定高度
		if(font_W > rectHeight && mPaint.getTextSize() > limitContent * 0.5)
		{
			lines = 0;
		}

		// Shrink plan: start at half the line slot and lower the slot three times by a third of
		// its gap to the minimum. Example: slot 60 and minimum 30 give steps of 10, so text sizes
		// 30, 25, 20 and 15.
		float minHeight = (float)minLineSpaceInt / fontSize * bounds.height();//下限高度
		float rectHeightTemp = (float)lineSpaceInt / fontSize * bounds.height();
		float space1 = (rectHeightTemp - minHeight) / 3.0f;//上限与下限的差值平均分三次递减

		if(!(template.textInfos.get(i).fixedSize))
		{
			mPaint.setTextSize(0.5f * rectHeightTemp);//先确定单次排版的文字大小
			// Each pass counts the rows the text needs at the current size with the same wrapping
			// rules used for drawing below, stops if they fit, else shrinks and recomputes
			// capacity; after the third shrink the size is kept whether or not it fits.
			for(int k = 0; k < 3; k++)//最多缩小3次
			{
				Paint.FontMetrics fm1 = mPaint.getFontMetrics();
				font_W = fm1.bottom - fm1.top;
				float lines_float1 = rectHeight / (font_W + wordSpace);
				if(lines_float1 < 1)
				{
					lines = new BigDecimal("" + lines_float1).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				}
				else
				{
					lines = (int)lines_float1;
				}

				//统计当前文字大小下需要的行数
				int char_num = text.length();
				float[] textWidthsAcc = new float[char_num];
				mPaint.getTextWidths(text, textWidthsAcc); // 获得每一个字符的宽度
				// index counts characters since the current row began and breakIndex marks the
				// last space in it, so an overflowing word can be carried whole to the next row.
				int index = -1;
				int breakIndex = -1;
				int row = 1;
				float customW = 0.0f;

				for(int j = 0; j < char_num; j++)
				{
					index++;
					char chara = text.charAt(j);
					customW = customW + (float)Math.ceil(textWidthsAcc[j]);
					if(customW <= rectWidth)
					{
						if(chara != '\n' && chara != '\r')
						{
							if(chara == ' ')
							{
								breakIndex = index;
							}
						}
						else
						{
							row++;
							customW = 0.0f;
							index = 0;
						}
					}
					else if(chara != '\n' && chara != '\r')//如果当前这个字符的宽度已经超出了排版区域的宽度
					{
						if(Utils.isEnglish(String.valueOf(chara)))
						{
							if(Utils.isEnglish(String.valueOf(text.charAt(j - 1)).toString()) && breakIndex != -1)
							{
								row++;
								customW = 0.0f;
								// Re-measures the carried word, from the last space through the
								// current character, as the new row's starting width.
								for(int z = j - (index - breakIndex); z <= j; z++)
								{
									customW = customW + textWidthsAcc[z];
								}
								index = 0;
								breakIndex = -1;
							}
							else
							{
								row++;
								customW = textWidthsAcc[j];
								index = 0;
							}
						}
						else
						{
							row++;
							customW = textWidthsAcc[j];
							index = 0;
						}
					}
					else
					{
						row++;
						customW = 0.0f;
						index = 0;
					}
				}

				if(row <= lines)
				{
					break;
				}

				// layoutSize records the slot height in use after each shrink.
				template.textInfos.get(i).layoutSize = rectHeightTemp - (k + 1) * space1;
				mPaint.setTextSize((rectHeightTemp - (k + 1) * space1) * 0.5f);
				Paint.FontMetrics fm2 = mPaint.getFontMetrics();
				font_W = fm2.bottom - fm2.top;
				float lines_float2 = rectHeight / (font_W + wordSpace);
				if(lines_float2 < 1)
				{
					lines = new BigDecimal("" + lines_float2).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				}
				else
				{
					lines = (int)lines_float2;
				}
			}
			// Baseline offset recomputed because the text size may have changed in the loop.
			space_up = -mPaint.ascent();
		}

		//对需要绘制的字符串分段，使每段的内容在文字目标区域中排版正确
		StringBuilder line = new StringBuilder();
		// Wrapping pass that builds the drawn lines: characters are added while the running width,
		// each glyph rounded up, fits rectWidth, and CR or LF ends a line without being kept.
		ArrayList<StringBuilder> str_line = new ArrayList<StringBuilder>();
		int char_num = text.length();
		float[] textWidthsAcc = new float[char_num];
		mPaint.getTextWidths(text, textWidthsAcc); // 获得每一个字符的宽度
		int breakIndex = -1;
		float customW = 0.0f;
		int row = 1;

		for(int j = 0; j < char_num; j++)
		{
			char chara = text.charAt(j);
			customW = customW + (float)Math.ceil(textWidthsAcc[j]);
			if(customW <= rectWidth)
			{
				if(chara != '\n' && chara != '\r')
				{
					line.append(chara);
					if(chara == ' ')
					{
						breakIndex = line.length() - 1;
					}
				}
				else
				{
					row++;
					str_line.add(line);
					line = new StringBuilder();
					customW = 0.0f;
				}
			}

			// On overflow, an English character after English text with a space earlier on the
			// line moves the partial word to a new line; anything else starts the new line with
			// the overflowing character.
			if(customW > rectWidth)
			{
				if(chara != '\n' && chara != '\r')
				{
					if(Utils.isEnglish(String.valueOf(chara)))
					{
						String str = line.toString();
						if(Utils.isEnglish(str.substring(str.length() - 1, str.length())) && breakIndex != -1)
						{
							//把被截断的单词移到下一行
							row++;
							// Start index of the carried word in the text, used only to re-measure
							// its width.
							int m = j - (str.length() - breakIndex);
							customW = 0.0f;
							for(; m <= j; m++)
							{
								customW = textWidthsAcc[m] + customW;
							}
							// tail starts at the space, so a carried word begins its new line with
							// that space.
							String tail = str.substring(breakIndex, str.length());
							line.replace(breakIndex, line.length(), "");
							str_line.add(line);
							line = new StringBuilder();
							line.append(tail);
							line.append(chara);
							breakIndex = -1;
						}
						else
						{
							row++;
							str_line.add(line);
							line = new StringBuilder();
							line.append(chara);
							customW = textWidthsAcc[j];
						}
					}
					else
					{
						row++;
						str_line.add(line);
						line = new StringBuilder();
						line.append(chara);
						customW = textWidthsAcc[j];
					}
				}
				else
				{
					row++;
					str_line.add(line);
					line = new StringBuilder();
					customW = 0.0f;
				}
			}
		}
		// contains compares StringBuilder objects by identity, since StringBuilder does not
		// override equals, so the last line is added once.
		if(!(str_line.contains(line)))
		{
			str_line.add(line);
		}

		// 绘制文字
		float singleX = minX * bounds.width();//可排版区矩形最左边的X值
		float singleRight = maxX * bounds.width();//可排版区矩形最右边的X值
		float singleY = minY * bounds.height();//可排版区的顶部Y值
		// The saved layout is cleared before it is rebuilt below.
		template.textInfos.get(i).lines.clear();
		template.textInfos.get(i).start_x.clear();
		template.textInfos.get(i).cur_paint = mPaint;
		template.textInfos.get(i).wordSpace = wordSpace;

		float textX = 0f;
		for(int k = 0; k < str_line.size(); k++)
		{
			if(lines == 1)
			{
				//绘制一行文字
				String content = str_line.get(0).toString();
				float[] widths = new float[content.length()];
				mPaint.getTextWidths(content, widths);
				float textWidthsSum = 0.0f;
				for(int j = 0; j < widths.length; j++)
				{
					textWidthsSum += (float)Math.ceil(widths[j]);
				}

				// Alignment inside the box: Left 0, Center half the spare width, Right all of it;
				// any other value keeps the previous textX. Example: a 200 px box and 120 px of
				// text give 40 for Center and 80 for Right.
				if(textAlign.equals("Left"))
				{
					textX = 0f;
				}
				else if(textAlign.equals("Center"))
				{
					textX = (singleRight - singleX) / 2.0f - textWidthsSum / 2.0f;
				}
				else if(textAlign.equals("Right"))
				{
					textX = singleRight - singleX - textWidthsSum;
				}

				template.textInfos.get(i).lines.add(content);
				template.textInfos.get(i).start_x.add(Float.valueOf(textX + singleX));
				// start_y holds the first baseline; onDraw places later lines from it using
				// lineHeight and wordSpace.
				template.textInfos.get(i).start_y = space_up + singleY;
				template.textInfos.get(i).lineHeight = font_W;
				template.textInfos.get(i).singleLine = true;
				canvas.drawText(content, textX + singleX, space_up + singleY, mPaint);
				break;
			}

			//绘制段落文字
			if(k < lines)
			{
				String content = str_line.get(k).toString();
				float[] widths = new float[content.length()];
				mPaint.getTextWidths(content, widths);
				float textWidthsSum = 0.0f;
				for(int j = 0; j < widths.length; j++)
				{
					textWidthsSum += (float)Math.ceil(widths[j]);
				}

				if(textAlign.equals("Left"))
				{
					textX = 0f;
				}
				else if(textAlign.equals("Center"))
				{
					textX = (singleRight - singleX) / 2.0f - textWidthsSum / 2.0f;
				}
				else if(textAlign.equals("Right"))
				{
					textX = singleRight - singleX - textWidthsSum;
				}
				template.textInfos.get(i).lines.add(content);
				template.textInfos.get(i).start_x.add(Float.valueOf(textX + singleX));
				template.textInfos.get(i).start_y = space_up + singleY;
				template.textInfos.get(i).lineHeight = font_W;
				template.textInfos.get(i).singleLine = false;
				// Baseline of line k: top of the box plus ascent plus k times line height plus
				// gap.
				canvas.drawText(content, textX + singleX, space_up + singleY + k * font_W + k * wordSpace, mPaint);
			}
		}
	}

	//---------------------------------------------------初始化相关---------------------------------------------------//
	/**
	 * Called on the main looper: onInitialize and onLoadFinished after a fresh placement, onReloaded after a reload.
	 */
	public interface OnInitializeListener
	{
		public void onInitialize();

		public void onPrepare();

		public void onLoadFinished();

		public void onRefreshed();

		public void onReloaded();
	}

	/**
	 * Cleared by release; the posted loader callbacks test it again on the main looper, so none
	 * runs after release.
	 */
	OnInitializeListener initializeListener;

	public void setOnInitializeListener(OnInitializeListener l)
	{
		initializeListener = l;
	}

	public void setOnItemClickListener(OnItemClickListener l)
	{
		itemClickListener = l;
	}

	public void setOnTextClickListener(OnTextClickListener l)
	{
		textClickListener = l;
	}

	/** Told when the signature is tapped to be edited or removed; set before the template loads. */
	public void setSignatureCallback(SignatureCallback l)
	{
		signatureCallback = l;
	}

	/**
	 * Turns the displayed photo and its effect bitmap a quarter turn clockwise, refits the photo
	 * to cover its cell box and advances rotation, wrapping 360 to 0. It needs mRect from an
	 * earlier fresh placement.
	 */
	private void rotateImage90(PolygonImageInfo p)//旋转
	{
		if(p != null && p.polygonPts != null)
		{
			if(p.bmp != null && p.bmp.bitmap != null)
			{
				Matrix mi = new Matrix();
				mi.setRotate(90);
				XqBitmap bmp = p.bmp;
				p.bmp = XqBitmapManager.createTransformed(tag, bmp.bitmap, 0, 0, bmp.bitmap.getWidth(), bmp.bitmap.getHeight(), mi, false);
				XqBitmapManager.release(bmp);
				Rect bound = p.mRect;

				//原始bitmap宽高
				int bitmapW = p.bmp.bitmap.getWidth();
				int bitmapH = p.bmp.bitmap.getHeight();

				//MASK区域宽高
				int maskW = bound.width();
				int maskH = bound.height();

				int dw = 0;//最终显示bitmap的宽
				int dh = 0;//最终显示bitmap的高
				int dx = 0;//最终显示bitmap的X坐标
				int dy = 0;//最终显示bitmap的Y坐标

				float bmpRect = (float)bitmapW / (float)bitmapH;
				float maskRect = (float)maskW / (float)maskH;
				// Cover fit: a photo narrower than the box fills the box width and is centred
				// vertically with a negative dy. Example: a turned 300x400 photo in a 200x200 box
				// gives dw 200, dh 266, dy -33 and scale 0.667.
				if(bmpRect < maskRect)//宽度铺满
				{
					dw = maskW;
					dh = (int)(dw / bmpRect);
					dy = (maskH - dh) / 2;
				}
				else
				{
					dh = maskH;
					dw = (int)(dh * bmpRect);
					dx = (maskW - dw) / 2;
				}

				// scale maps decoded pixels to view pixels and also becomes the lower limit for
				// pinch zoom.
				p.scale = (float)(dw) / (float)(p.bmp.bitmap.getWidth());
				p.minScale = p.scale;
				p.xOffset = (dx);
				p.yOffset = (dy);
				// rotation moves in quarter turns: 270 plus 90 becomes 0.
				p.rotation = (p.rotation + 90);
				if(p.rotation >= 360)
				{
					p.rotation = 0;
				}
			}

			if(p.bmpEff != null)
			{
				Matrix mi = new Matrix();
				mi.setRotate(90);
				XqBitmap bmp = p.bmpEff;
				p.bmpEff = XqBitmapManager.createTransformed(tag, bmp.bitmap, 0, 0, bmp.bitmap.getWidth(), bmp.bitmap.getHeight(), mi, false);
				XqBitmapManager.release(bmp);
			}
		}
	}

	/**
	 * Decodes one cell's photo on the calling thread for setImage and swapImages, in the same
	 * stages as loadImageBitmaps but building the effect at once and posting no redraw messages.
	 * The decode size comes from the image count here rather than from sampleSize.
	 */
	private void loadImageInfo(PolygonImageInfo p, boolean isOrig)
	{
		if(p != null && p.polygonPts != null)
		{
			// Example: 6 photos in a 1080x1920 view give sample 3 and size 640 before sizeOffset
			// is taken off.
			int sample = images.length / 2;
			if(sample < 1)
			{
				sample = 1;
			}
			int size;
			size = bounds.height() > bounds.width() ? bounds.height() / sample : bounds.width() / sample;

			size = size - sizeOffset;

			// RGB_565 uses 2 bytes per pixel, half of ARGB_8888.
			p.bmp = XqBitmapManager.decodeImageWithConfig(tag, p.img.pic, size, size, Bitmap.Config.RGB_565);
			if(p.bmp != null)
			{
				p.bmp.setRetained(true);
			}

			// The decoder may return a bitmap larger than asked; it is scaled down so neither side
			// exceeds size.
			if(p.bmp != null && p.bmp.bitmap != null && (p.bmp.bitmap.getWidth() > size || p.bmp.bitmap.getHeight() > size))
			{
				Bitmap bitmap = Utils.scaleToMax(p.bmp.bitmap, size);
				if(bitmap != null)
				{
					XqBitmapManager.release(p.bmp);
					p.bmp = null;
					p.bmp = XqBitmapManager.wrap(tag, bitmap);
					if(p.bmp != null)
					{
						p.bmp.setRetained(true);
					}
				}
			}

			// The photo's own rotation is applied first and its mirroring next; the cell rotation
			// comes after, so a cell turn acts on the upright photo.
			if(Math.abs(p.img.rotation % 360) != 0)
			{
				if(p.bmp != null && p.bmp.bitmap != null)
				{
					Matrix mi = new Matrix();
					mi.setRotate(p.img.rotation % 360);
					XqBitmap snap = p.bmp;
					p.bmp = XqBitmapManager.createTransformed(tag, snap.bitmap, 0, 0, snap.bitmap.getWidth(), snap.bitmap.getHeight(), mi, false);
					if(p.bmp != null)
					{
						p.bmp.setRetained(true);
					}
					XqBitmapManager.release(snap);
				}
			}

			if(p.bmp != null && p.bmp.bitmap != null && p.xinvert)
			{
				Matrix mi = new Matrix();
				mi.setScale(-1, 1);
				XqBitmap snap = p.bmp;
				p.bmp = XqBitmapManager.createTransformed(tag, snap.bitmap, 0, 0, snap.bitmap.getWidth(), snap.bitmap.getHeight(), mi, false);
				if(p.bmp != null)
				{
					p.bmp.setRetained(true);
				}
				XqBitmapManager.release(snap);
			}

			// The effect bitmap is built from a copy of the oriented photo, leaving bmp unchanged;
			// any previous effect bitmap is released first.
			if(p.effectIndex > 0)
			{
				if(p.bmp != null && p.bmp.bitmap != null)
				{
					Bitmap bmp = p.bmp.bitmap.copy(Bitmap.Config.RGB_565, true);
					bmp = MakeMixAndEffect.applyEffectItemAt(getContext(), bmp, p.effectIndex, false);
					XqBitmapManager.release(p.bmpEff);
					p.bmpEff = XqBitmapManager.wrap(tag, bmp);
					if(p.bmpEff != null)
					{
						p.bmpEff.setRetained(true);
					}
				}
			}
			// isOrig places the photo fresh: rotation is reset and the cover fit is computed
			// against the cell box. Otherwise the saved rotation, offsets and scale are kept and
			// only the bitmaps are turned to match.
			if(isOrig)
			{
				if(p.bmp != null && p.bmp.bitmap != null)
				{
					p.rotation = 0;

					// 加载形状
					Rect bound;
					// mRect is the pixel bounding box of the cell polygon.
					Point[] r = ShapeUtils.scalePointsToScreen(p.polygonPts, bounds.width(), bounds.height());
					bound = ShapeUtils.pointsToRect(r);
					if(bound != null)
					{
						p.mRect = (bound);
						int bmpRect = p.bmp.bitmap.getWidth();
						int bmpRect2 = p.bmp.bitmap.getHeight();
						int dw = 0, dh = 0, dx = 0, dy = 0;
						float rect1 = (float)bmpRect / bmpRect2;
						float rect2 = (float)bound.width() / bound.height();
						// Example: a 300x600 photo in a 400x300 box has ratio 0.5 below 1.33, so
						// it fills the width: dw 400, dh 800, dy -250, scale 1.33.
						if(rect1 < rect2)//横向填充
						{
							dw = bound.width();
							dh = (int)(dw / rect1);
							dy = (bound.height() - dh) / 2;
							dx = 0;
							p.scale = ((float)(dw)) / ((float)(p.bmp.bitmap.getWidth()));
						}
						else
						{
							dh = bound.height();
							dw = (int)(dh * rect1);
							dx = (bound.width() - dw) / 2;
							dy = 0;
							p.scale = ((float)(dh)) / ((float)(p.bmp.bitmap.getHeight()));
						}
						p.minScale = p.scale;
						p.xOffset = (dx);
						p.yOffset = (dy);
					}
				}
			}
			else
			{
				if(p.bmp != null && p.bmp.bitmap != null)
				{
					if(Math.abs(p.rotation % 360) != 0)
					{
						if(p.bmp != null && p.bmp.bitmap != null)
						{
							Matrix mi = new Matrix();
							mi.setRotate(p.rotation % 360);
							XqBitmap snap = p.bmp;
							p.bmp = XqBitmapManager.createTransformed(tag, snap.bitmap, 0, 0, snap.bitmap.getWidth(), snap.bitmap.getHeight(), mi, false);
							if(p.bmp != null)
							{
								p.bmp.setRetained(true);
							}
							XqBitmapManager.release(snap);
						}
					}
				}

				if(p.bmpEff != null && p.bmpEff.bitmap != null)
				{
					if(Math.abs(p.rotation % 360) != 0)
					{
						if(p.bmpEff != null && p.bmpEff.bitmap != null)
						{
							Matrix mi = new Matrix();
							mi.setRotate(p.rotation % 360);
							XqBitmap snap = p.bmpEff;
							p.bmpEff = XqBitmapManager.createTransformed(tag, snap.bitmap, 0, 0, snap.bitmap.getWidth(), snap.bitmap.getHeight(), mi, false);
							if(p.bmpEff != null)
							{
								p.bmpEff.setRetained(true);
							}
							XqBitmapManager.release(snap);
						}
					}
				}
			}
		}
	}

	/**
	 * Pixels taken off every photo decode size; the memory loop in loadTemplateBitmaps raises it
	 * in steps of 10 and it accumulates across loads.
	 */
	int sizeOffset = 0;

	/**
	 * Worker-thread form of loadImageInfo used by AsynchronousLoadPicRunnable: decode at the
	 * longer side over sampleSize, orient, then place fresh or reapply the saved rotation. It
	 * posts UPDATE_IMAGE after each stage so cells show before their effects are ready. Effect
	 * bitmaps are made only when loadeffect is set, and for saved placements only when none exists
	 * yet.
	 */
	private void loadImageBitmaps(PolygonImageInfo p, boolean isOrig, boolean loadeffect)
	{
		if(p != null && p.polygonPts != null)
		{
			int size = (bounds.height() > bounds.width() ? bounds.height() / sampleSize : bounds.width() / sampleSize);

			size = size - sizeOffset;

			p.bmp = XqBitmapManager.decodeImageWithConfig(tag, p.img.pic, size, size, Bitmap.Config.RGB_565);
			if(p.bmp != null)
			{
				p.bmp.setRetained(true);
			}

			if(p.bmp != null && p.bmp.bitmap != null && (p.bmp.bitmap.getWidth() > size || p.bmp.bitmap.getHeight() > size))
			{
				Bitmap bitmap = Utils.scaleToMax(p.bmp.bitmap, size);
				if(bitmap != null)
				{
					XqBitmapManager.release(p.bmp);
					p.bmp = null;
					p.bmp = XqBitmapManager.wrap(tag, bitmap);
					if(p.bmp != null)
					{
						p.bmp.setRetained(true);
					}
				}
			}

			if(Math.abs(p.img.rotation % 360) != 0)
			{
				if(p.bmp != null && p.bmp.bitmap != null)
				{
					Matrix mi = new Matrix();
					mi.setRotate(p.img.rotation % 360);
					XqBitmap snap = p.bmp;
					p.bmp = XqBitmapManager.createTransformed(tag, snap.bitmap, 0, 0, snap.bitmap.getWidth(), snap.bitmap.getHeight(), mi, false);
					if(p.bmp != null)
					{
						p.bmp.setRetained(true);
					}
					XqBitmapManager.release(snap);
				}
			}

			if(p.bmp != null && p.bmp.bitmap != null && p.xinvert)
			{
				Matrix mi = new Matrix();
				mi.setScale(-1, 1);
				XqBitmap snap = p.bmp;
				p.bmp = XqBitmapManager.createTransformed(tag, snap.bitmap, 0, 0, snap.bitmap.getWidth(), snap.bitmap.getHeight(), mi, false);
				if(p.bmp != null)
				{
					p.bmp.setRetained(true);
				}
				XqBitmapManager.release(snap);
			}

			if(isOrig)
			{
				if(p.bmp != null && p.bmp.bitmap != null)
				{
					p.rotation = 0;

					// 加载形状
					Rect bound;
					Point[] r = ShapeUtils.scalePointsToScreen(p.polygonPts, bounds.width(), bounds.height());
					bound = ShapeUtils.pointsToRect(r);
					if(bound != null)
					{
						p.mRect = (bound);
						int bmpRect = p.bmp.bitmap.getWidth();
						int bmpRect2 = p.bmp.bitmap.getHeight();
						int dw, dh, dx, dy;
						dw = dh = dx = dy = 0;
						float rect1 = (float)bmpRect / bmpRect2;
						float rect2 = (float)bound.width() / bound.height();
						if(rect1 < rect2)
						{
							dw = bound.width();
							dh = (int)(dw / rect1);
							dy = (bound.height() - dh) / 2;
							dx = 0;
							p.scale = ((float)(dw)) / ((float)(p.bmp.bitmap.getWidth()));
						}
						else
						{
							dh = bound.height();
							dw = (int)(dh * rect1);
							dx = (bound.width() - dw) / 2;
							dy = 0;
							p.scale = ((float)(dh)) / ((float)(p.bmp.bitmap.getHeight()));
						}
						p.minScale = p.scale;
						p.xOffset = (dx);
						p.yOffset = (dy);
						if(uiHandler != null)
						{
							uiHandler.obtainMessage(UPDATE_IMAGE).sendToTarget();
						}

						// The first load passes loadeffect false, so a freshly placed cell has no
						// effect bitmap until reloadAsync, setImage or setImageEffectBitmap
						// supplies one.
						if(loadeffect && p.effectIndex > 0)
						{
							if(p.bmp != null && p.bmp.bitmap != null)
							{
								Bitmap bmp = p.bmp.bitmap.copy(Bitmap.Config.RGB_565, true);
								bmp = MakeMixAndEffect.applyEffectItemAt(getContext(), bmp, p.effectIndex, false);
								XqBitmapManager.release(p.bmpEff);
								p.bmpEff = XqBitmapManager.wrap(tag, bmp);
								if(p.bmpEff != null)
								{
									p.bmpEff.setRetained(true);
									if(uiHandler != null)
									{
										uiHandler.obtainMessage(UPDATE_IMAGE).sendToTarget();
									}
								}
							}
						}
					}
				}
			}
			else
			{
				// The saved rotation is applied to bmp before the effect is built below, so the
				// effect already carries the cell's rotation.
				if(p.bmp != null && p.bmp.bitmap != null)
				{
					if(Math.abs(p.rotation % 360) != 0)
					{
						if(p.bmp != null && p.bmp.bitmap != null)
						{
							Matrix mi = new Matrix();
							mi.setRotate(p.rotation % 360);
							XqBitmap snap = p.bmp;
							p.bmp = XqBitmapManager.createTransformed(tag, snap.bitmap, 0, 0, snap.bitmap.getWidth(), snap.bitmap.getHeight(), mi, false);
							if(p.bmp != null)
							{
								p.bmp.setRetained(true);
							}
							XqBitmapManager.release(snap);
						}
					}

					if(uiHandler != null)
					{
						uiHandler.obtainMessage(UPDATE_IMAGE).sendToTarget();
					}
				}

				if(loadeffect)
				{
					if(p.effectIndex > 0)
					{
						// An existing effect bitmap is kept, so a reload only fills in missing
						// effects.
						if(p.bmp != null && p.bmp.bitmap != null && p.bmpEff == null)
						{
							Bitmap bmp = p.bmp.bitmap.copy(Bitmap.Config.RGB_565, true);
							bmp = MakeMixAndEffect.applyEffectItemAt(getContext(), bmp, p.effectIndex, false);
							XqBitmapManager.release(p.bmpEff);
							p.bmpEff = XqBitmapManager.wrap(tag, bmp);
							if(p.bmpEff != null)
							{
								p.bmpEff.setRetained(true);
							}
							if(uiHandler != null)
							{
								uiHandler.obtainMessage(UPDATE_IMAGE).sendToTarget();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Decodes one foreground piece at the pixel size of its rectangle and tints it when colorInt
	 * is not -1. A zero-height or zero-width rectangle is grown by one pixel so the decoder never
	 * gets a zero dimension.
	 */
	private void loadVarFgBitmap(PolygonVarFgInfo p)
	{
		if(p != null)
		{
			if(p.data != null && p.data.rect_point != null)
			{
				Point[] r = ShapeUtils.scalePointsToScreen(p.data.rect_point, bounds.width(), bounds.height());
				Rect bound = ShapeUtils.pointsBounds(r, true);
				if(bound != null)
				{
					if(bound.bottom == bound.top)
					{
						bound.bottom = bound.bottom + 1;
					}

					if(bound.right == bound.left)
					{
						bound.right = bound.right + 1;
					}

					String res = p.data.filePath;
					if(res != null)
					{
						XqBitmap bmp = null;
						// A path containing the root path from FileUtils is read from storage; any
						// other string is opened as an asset name.
						if(res.contains(FileUtils.getRootPath()))
						{
							bmp = XqBitmapManager.decodeFile(tag, res, bound.width(), bound.height());
						}
						else
						{
							AssetManager assets = getContext().getAssets();
							InputStream is = null;
							try
							{
								is = assets.open(res);
								bmp = XqBitmapManager.decodeStream(tag, is, bound.width(), bound.height());
								if(is != null)
								{
									is.close();
									is = null;
								}
							}
							catch(IOException e)
							{
								e.printStackTrace();
							}
						}

						// Tinting yields a new bitmap, so the untinted one is released.
						if(bmp != null && bmp.bitmap != null && !bmp.bitmap.isRecycled() && p.data.colorInt != -1)
						{
							Bitmap bitmap = MakeMixAndEffect.colorizeBitmap(bmp.bitmap, p.data.colorInt);
							XqBitmapManager.release(bmp);
							bmp = XqBitmapManager.wrap(tag, bitmap);
						}
						//添加引用
						if(bmp != null)
						{
							bmp.setRetained(true);
						}
						p.varFgXqBitmap = bmp;
					}
				}
			}
		}
	}

	/**
	 * Decodes one watermark bounded by the longer view side over the watermark count, then tints
	 * it when template.colorHex parses as a base-16 int. With isOrig false an already decoded
	 * bitmap is kept.
	 */
	private void loadWaterBitmap(PolygonWaterInfo p, boolean isOrig)
	{
		if(p != null)
		{
			if(p.waterPoint != null)
			{
				if(!isOrig && p.waterBitmap != null)
				{
					return;
				}
				// Example: 3 watermarks in a 1080x1920 view are decoded within 640 px.
				int length = waterInfos.length;
				int sample = length;
				if(sample < 1)
				{
					sample = 1;
				}
				int size;
				size = bounds.height() > bounds.width() ? bounds.height() / sample : bounds.width() / sample;

				Object res = p.res;
				XqBitmap bmp = null;
				String pkg = null;
				// res is either an Integer resource id or a String path; any other type leaves bmp
				// null.
				if(res instanceof Integer)
				{
					bmp = XqBitmapManager.decodeResourceMax(tag, getContext(), ((Integer)res).intValue(), size);
				}
				else if(res instanceof String)
				{
					pkg = (String)res;
					if(pkg.contains(FileUtils.getRootPath()))
					{
						bmp = XqBitmapManager.decodeFileMax(tag, pkg, size);
					}
					else
					{
						AssetManager assets = getContext().getAssets();
						InputStream is = null;
						try
						{
							is = assets.open(pkg);
							bmp = XqBitmapManager.decodeStreamMax(tag, is, size);
							if(is != null)
							{
								is.close();
								is = null;
							}
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}
				}
				if(bmp != null)
				{
					bmp.setRetained(true);
				}

				boolean colorEnable = false;
				if(template.colorHex != null)
				{
					try
					{
						// Only checks that the value parses; it is parsed again below, and a parse
						// failure leaves the watermark untinted.
						Integer.parseInt(template.colorHex, 16);
						colorEnable = true;
					}
					catch(NumberFormatException e)
					{
					}
				}

				if(bmp != null && bmp.bitmap != null && !bmp.bitmap.isRecycled() && colorEnable)
				{
					int int_new_color = Integer.parseInt(template.colorHex, 16);
					Bitmap bitmap = MakeMixAndEffect.colorizeBitmap(bmp.bitmap, int_new_color);
					XqBitmapManager.release(bmp);
					p.waterBitmap = XqBitmapManager.wrap(tag, bitmap);
					if(p.waterBitmap != null)
					{
						p.waterBitmap.setRetained(true);
					}
				}
				else
				{
					p.waterBitmap = bmp;
				}
			}
		}
	}

	/**
	 * Interrupts the previous load thread when its flag is not already set, drops the reference
	 * and runs loadTemplateBitmaps on a new thread in the given placement mode.
	 */
	private void startLoadThread(boolean isOrig)
	{
		if(loadThread != null)
		{
			if(!loadThread.isInterrupted())
			{
				loadThread.interrupt();
				loadThread = null;
			}
		}
		final boolean orig = isOrig;

		loadThread = new Thread(
				new Runnable()
				{
					@Override
					public void run()
					{
						loadTemplateBitmaps(orig);
					}
				}
		);
		loadThread.start();
	}

	public boolean isLoaded()
	{
		return this.loaded;
	}

	/**
	 * Rebuilds every layer for the current template and bounds on a worker thread, in this order:
	 * cache, background, texture and mask layer, overlay, photo release, foreground pieces,
	 * watermarks, photo budget, signature. ready is false during the rebuild and true after, and
	 * then the photo loader starts. Needs template and bounds set; with images null it does
	 * nothing.
	 */
	private void loadTemplateBitmaps(final boolean isOrig)
	{
		float resRect = -1.0f;
		if(images != null)
		{
			clearCache();

			ready = false;

			// resType 0 means template.background is an Integer resource id; anything else means a
			// String path.
			if(template.background != null)
			{
				if(backgroundSource != template.background)
				{
					backgroundSource = template.background;
					int size;
					// size is the longer view side; a wider background is scaled down to it.
					size = bounds.width() > bounds.height() ? bounds.width() : bounds.height();

					XqBitmapManager.release(backgroundBitmap);
					backgroundBitmap = null;
					if(template.resType == 0)
					{
						backgroundBitmap = XqBitmapManager.decodeResource(tag, getContext(), ((Integer)template.background).intValue(), bounds.width(), bounds.height());
					}
					else
					{
						String path = (String)template.background;
						if(path.contains(FileUtils.getRootPath()))
						{
							backgroundBitmap = XqBitmapManager.decodeFile(tag, path, bounds.width(), bounds.height());
						}
						else
						{
							AssetManager assets = getContext().getAssets();
							InputStream is = null;
							try
							{
								is = assets.open(path);
								backgroundBitmap = XqBitmapManager.decodeStream(tag, is, bounds.width(), bounds.height());
								if(is != null)
								{
									is.close();
									is = null;
								}
							}
							catch(IOException e)
							{
								e.printStackTrace();
							}
						}
					}

					if(backgroundBitmap != null)
					{
						backgroundBitmap.setRetained(true);
					}
					// 背景放大不能超过屏幕边长
					if(backgroundBitmap != null && backgroundBitmap.bitmap != null && backgroundBitmap.bitmap.getWidth() > size)
					{
						Bitmap bitmap = Utils.scaleToMax(backgroundBitmap.bitmap, size);
						XqBitmapManager.release(backgroundBitmap);
						backgroundBitmap = XqBitmapManager.wrap(tag, bitmap);
						if(backgroundBitmap != null)
						{
							backgroundBitmap.setRetained(true);
						}
					}
				}
			}
			else
			{
				XqBitmapManager.release(backgroundBitmap);
				backgroundBitmap = null;
				backgroundSource = null;
			}

			// The texture is used only when resource, alpha and effect name are all set; otherwise
			// the mask layer is built over the plain color.
			if(template.textureRes != -1 && template.textureAlpha != -1.0f && template.textureEffect != null)
			{
				int size;
				size = bounds.height() > bounds.width() ? bounds.height() / 2 : bounds.width() / 2;

				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				// Bounds-only decode to learn the texture's full width, which effectScale uses to
				// tile it at that width even though a smaller copy is decoded.
				BitmapFactory.decodeResource(getResources(), template.textureRes, o);
				int imgOrigWidth = o.outWidth;

				XqBitmap src = XqBitmapManager.decodeResourceMax(tag, getContext(), template.textureRes, size);
				if(src != null && src.bitmap != null)
				{
					int width = src.bitmap.getWidth();
					int height = src.bitmap.getHeight();

					XqBitmap filledBitmap = createFilledBitmap(template.bgColor, width, height);

					// The texture is blended onto a solid bgColor bitmap of the same size.
					Bitmap computed = MakeMixAndEffect.blendBitmaps(filledBitmap.bitmap, src.bitmap, 0, template.textureEffect, template.textureAlpha);

					//处理结果若直接复用了原图，就不能立即回收
					if(src != null && src.bitmap != null && !src.bitmap.isRecycled() && computed != null && !computed.equals(src.bitmap))
					{
						XqBitmapManager.releaseRecycle(src, true);
					}
					else
					{
						XqBitmapManager.releaseRecycle(src, false);
					}

					// Same rule for the color base: when the blend reused it, it is released
					// without being recycled.
					if(filledBitmap != null && filledBitmap.bitmap != null && !filledBitmap.bitmap.isRecycled() && computed != null && !computed.equals(filledBitmap.bitmap))
					{
						XqBitmapManager.release(filledBitmap);
					}
					else
					{
						XqBitmapManager.releaseRecycle(filledBitmap, false);
					}

					XqBitmapManager.release(tileBitmap);
					tileBitmap = XqBitmapManager.wrap(tag, computed);
					if(tileBitmap != null)
					{
						tileBitmap.setRetained(true);
						// Example: a 512 px texture decoded at 256 px gives effectScale 2, so each
						// tile is drawn at twice the decoded size before the baseSize scaling.
						effectScale = (float)imgOrigWidth / (float)computed.getWidth();
					}

					XqBitmapManager.release(topBitmap);
					topBitmap = createMaskBitmap(template.bgColor, computed, bounds.width(), bounds.height());
				}
			}
			else
			{
				XqBitmapManager.release(topBitmap);
				topBitmap = createMaskBitmap(template.bgColor, null, bounds.width(), bounds.height());
			}

			if(template.foreground != null)
			{
				if(overlaySource != template.foreground)
				{
					overlaySource = template.foreground;

					// A foreground whose aspect ratio is within 0.001 of the view's is decoded to
					// fit the view; any other is decoded by view width only.
					float viewRect = (float)bounds.width() / bounds.height();

					int size;
					size = bounds.width() > bounds.height() ? bounds.width() : bounds.height();

					int reqWidth = bounds.width();

					BitmapFactory.Options o = new BitmapFactory.Options();
					o.inJustDecodeBounds = true;

					if(template.resType == 0)//依据资源ID加载
					{
						BitmapFactory.decodeResource(getResources(), ((Integer)template.foreground).intValue(), o);
						resRect = (float)o.outWidth / o.outHeight;
						if(Math.abs(resRect - viewRect) < 0.001f)
						{
							overlayBitmap = XqBitmapManager.decodeResource(tag, getContext(), ((Integer)template.foreground).intValue(), bounds.width(), bounds.height());
						}
						else
						{
							overlayBitmap = XqBitmapManager.decodeResourceByWidth(tag, getContext(), ((Integer)template.foreground).intValue(), reqWidth, true);
						}
					}
					else
					{
						String path = (String)template.foreground;
						if(path.contains(FileUtils.getRootPath()))//依据路径加载
						{
							BitmapFactory.decodeFile(path, o);
							resRect = (float)o.outWidth / o.outHeight;
							if(Math.abs(resRect - viewRect) < 0.001f)
							{
								overlayBitmap = XqBitmapManager.decodeFile(tag, path, bounds.width(), bounds.height());
							}
							else
							{
								overlayBitmap = XqBitmapManager.decodeFileByWidth(tag, path, reqWidth, true);
							}
						}
						else//依据assets加载
						{
							AssetManager assets = getContext().getAssets();
							InputStream is = null;
							try
							{
								is = assets.open(path);
								BitmapFactory.decodeStream(is, null, o);
								// reset rewinds the asset stream read by the bounds-only pass so
								// the same stream can be decoded again.
								is.reset();
								resRect = (float)o.outWidth / o.outHeight;
								if(Math.abs(resRect - viewRect) < 0.001f)
								{
									overlayBitmap = XqBitmapManager.decodeStream(tag, is, bounds.width(), bounds.height());
								}
								else
								{
									overlayBitmap = XqBitmapManager.decodeStreamByWidth(tag, is, reqWidth, true);
								}
								if(is != null)
								{
									is.close();
									is = null;
								}
							}
							catch(IOException e)
							{
								e.printStackTrace();
							}
						}
					}

					// 如果长宽比与拼图的长宽比基本一致
					if(resRect > 0 && (Math.abs(resRect - viewRect) < 0.001f))
					{
						// 限制最大尺寸为屏幕边长
						if(overlayBitmap != null && overlayBitmap.bitmap != null && overlayBitmap.bitmap.getWidth() > size)
						{
							// Only a same-aspect foreground is capped at the longer view side.
							Bitmap bitmap = Utils.scaleToMax(overlayBitmap.bitmap, size);
							XqBitmapManager.release(overlayBitmap);
							overlayBitmap = XqBitmapManager.wrapRetained(tag, bitmap, true);
						}
					}

					if(overlayBitmap != null && overlayBitmap.bitmap != null)
					{
						int bmpWid = overlayBitmap.bitmap.getWidth();
						float vScalar = (float)bounds.width() / (float)bmpWid;

						// An overlay narrower than the view is kept and overlayOversized makes
						// onDraw scale it up on each draw; a wider or equal one is scaled to view
						// width here. Example: a 720 px overlay in a 1080 px view gives vScalar
						// 1.5, so oversized.
						if(vScalar > 1f)
						{
							overlayOversized = true;
						}
						else
						{
							Matrix mi = new Matrix();
							mi.setScale(vScalar, vScalar);
							XqBitmap snap = overlayBitmap;
							overlayBitmap = XqBitmapManager.createScaled(tag, snap.bitmap, vScalar, mi, Bitmap.Config.ARGB_8888);
							XqBitmapManager.release(snap);
							if(overlayBitmap != null)
							{
								overlayBitmap.setRetained(true);
							}
						}
					}
				}
			}
			else
			{
				XqBitmapManager.release(overlayBitmap);
				overlayBitmap = null;
				overlaySource = null;
			}

			// On a fresh placement every photo bitmap is released so the loader decodes and fits
			// it again.
			if(isOrig)
			{
				for(int i = 0; i < images.length; i++)
				{
					XqBitmapManager.release(images[i].bmp);
				}
			}

			//变量前景资源加载
			if(template.varFgs != null && template.varFgs.size() > 0)
			{
				// A fresh array each load, sized to template.varFgs.
				varFgInfos = new PolygonVarFgInfo[template.varFgs.size()];

				for(int index = 0; index < template.varFgs.size(); index++)
				{
					PolygonVariableFgData varFgData = template.varFgs.get(index);
					if(varFgData != null)
					{
						PolygonVarFgInfo varFgInfo = new PolygonVarFgInfo();
						varFgInfo.data = varFgData;
						varFgInfos[index] = varFgInfo;

						loadVarFgBitmap(varFgInfo);
					}
				}
			}

			//水印控件加载
			if(template.waterRes.size() > 0 && template.waterShapes.size() == template.waterRes.size())//读取到了全部的水印信息
			{
				// Fresh PolygonWaterInfo objects have no bitmap, so every watermark is decoded
				// here whatever isOrig is.
				waterInfos = new PolygonWaterInfo[template.waterRes.size()];

				for(int index = 0; index < template.waterRes.size(); index++)
				{
					PolygonWaterInfo info = new PolygonWaterInfo();
					info.res = template.waterRes.get(index);
					info.waterPoint = template.waterShapes.get(index);
					waterInfos[index] = info;
					loadWaterBitmap(info, isOrig);
				}
			}

			// sampleSize divides the longer view side to get each photo's decode size. With at
			// most 128 MiB of heap and 8 or more photos it is n + (n - 8), e.g. 10 photos give 12;
			// otherwise n / 2, e.g. 6 photos give 3; never below 1.
			if(Runtime.getRuntime().maxMemory() / 1048576L <= 128L && images.length >= 8)
			{
				sampleSize = images.length + (images.length - 8);
			}
			else
			{
				sampleSize = images.length / 2;
			}
			if(sampleSize < 1)
			{
				sampleSize = 1;
			}

			//估算一下内存占用
			if(images != null && images.length > 0)
			{
				// Memory check: one size-by-size RGB_565 bitmap at 2 bytes per pixel, times 2n +
				// 5, plus the manager's used memory must stay under its maximum; otherwise size
				// drops and sizeOffset rises by 10 px until size is no longer above outputSize.
				// Example: 4 photos at 960 px mean 13 bitmaps of 1,843,200 bytes, about 24 MB.
				int size = bounds.height() > bounds.width() ? bounds.height() / sampleSize : bounds.width() / sampleSize;

				long usedMem = XqBitmapManager.getUsedMemory();
				long maxSize = XqBitmapManager.getMaxMemory();

				boolean shrink;
				do
				{
					if(XqBitmapManager.getByteCount(size, size, Bitmap.Config.RGB_565) * (images.length * 2 + 5) + usedMem < maxSize)
					{
						shrink = false;
					}
					else
					{
						sizeOffset += 10;
						size -= 10;
						shrink = size > outputSize;
					}
				}
				while(shrink);
			}

			// The signature covers the whole view; two delayed passes on the main looper, at 1 s
			// and 2 s, then render every cell into the cache.
			if(template.signaturePath != null)
			{
				signature = new SignatureInfo(getContext(), bounds, 0, template.signaturePath, signatureCallback);
				signature.attach(this, handler);
				signature.setArea(bounds, null);
				signature.prepare();
				if(uiHandler != null)
				{
					uiHandler.obtainMessage(UPDATE_IMAGE).sendToTarget();
					uiHandler.postDelayed(
							new Runnable()
							{
								@Override
								public void run()
								{
									if(images != null)
									{
										for(int i = 0; i < images.length; i++)
										{
											renderCache(i);
										}
									}
								}
							}, 1000L
					);
					uiHandler.postDelayed(
							new Runnable()
							{
								@Override
								public void run()
								{
									if(images != null)
									{
										for(int i = 0; i < images.length; i++)
										{
											renderCache(i);
										}
									}
								}
							}, 2000L
					);
				}
			}

			ready = true;

			// The loader thread is started only when none is running; reloadAsync replaces it.
			if(asyncThread == null || !asyncThread.isAlive())
			{
				// The initial pass builds no effect bitmaps (loadeffect false); isOrig chooses
				// between fresh and saved placement.
				asyncThread = new Thread(new AsynchronousLoadPicRunnable(isOrig, false));
				asyncThread.start();
			}

			// postInvalidate because this runs off the UI thread.
			postInvalidate();
		}
	}

	/**
	 * Divisor for photo decode sizes, set in loadTemplateBitmaps.
	 */
	private int sampleSize = 0;

	/**
	 * Returns the topmost cell containing the point, searching from the last index so later cells
	 * win where polygons overlap; cells whose photo is not decoded yet are ignored, and -1 means
	 * none matched.
	 */
	private int findImageAt(int x, int y)
	{
		int result = -1;
		if(images != null)
		{
			for(int i = images.length - 1; i >= 0; --i)
			{
				PolygonImageInfo p = images[i];
				if(p != null && p.polygonPts != null && p.bmp != null)
				{
					if(ShapeUtils.isPointInPolygon(bounds, p.polygonPts, x, y))
					{
						result = i;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Same search over text quads, last index first; needs a template.
	 */
	private int findTextAt(int x, int y)
	{
		int result = -1;
		int size = template.textInfos.size();

		for(int i = size - 1; i >= 0; i--)
		{
			PointF[] points = template.textInfos.get(i).polygons;
			if(points != null)
			{
				if(ShapeUtils.isPointInPolygon(bounds, points, x, y))
				{
					result = i;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Stores the new bounds and, when photos are set, reloads with template.orig choosing fresh or
	 * saved placement.
	 */
	private void onViewSize(int width, int height)
	{
		bounds = new Rect(0, 0, width, height);

		if(images != null)
		{
			if(template.orig)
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
	 * Runs renderCache for one cell on a new thread per call.
	 */
	final void loadPageAsync(final int index)
	{
		final int pageIndex = index;
		(new Thread(
				new Runnable()
				{
					@Override
					public void run()
					{
						renderCache(pageIndex);
					}
				}
		)).start();
	}

	/**
	 * Builds a cached cell at display resolution: decodes the photo at its on-screen size capped
	 * at outputSize, applies orientation, effect and cell rotation, clips it to the cell polygon
	 * and stores it in cacheBitmaps, recycling the old entry. Nothing is stored while cacheBusy is
	 * true.
	 */
	final void renderCache(int index)
	{
		if(images != null && (index >= 0 && index < images.length))
		{
			PolygonImageInfo p = images[index];
			if(p != null && p.polygonPts != null && p.bmp != null && p.bmp.bitmap != null)
			{
				int w = bounds.width();
				int h = bounds.height();
				int bw = p.bmp.bitmap.getWidth();
				int bh = p.bmp.bitmap.getHeight();
				Point[] points = ShapeUtils.scalePointsToScreen(p.polygonPts, w, h);
				// Example: a 400x300 bitmap at scale 2 shows as 800x600, so size is 800, then
				// capped to outputSize, 640 by default.
				int size1 = (int)(p.scale * bw);
				int size = (int)(p.scale * bh);
				if(size1 > size)
				{
					size = size1;
				}
				if(size > outputSize)
				{
					size = outputSize;
				}//找出按比例方式放大后的图片大小

				XqBitmap b = XqBitmapManager.decodeImage(tag, p.img.pic, size, size);

				if(b != null && b.bitmap != null)
				{
					int fSize = b.bitmap.getWidth() > b.bitmap.getHeight() ? b.bitmap.getWidth() : b.bitmap.getHeight();

					// A decode more than 20 px over size is scaled down; smaller overshoots are
					// kept.
					if(fSize > size + 20)
					{
						Bitmap bmp = Utils.scaleToMax(b.bitmap, size);
						XqBitmapManager.release(b);
						b = XqBitmapManager.wrap(tag, bmp);
					}

					XqBitmap snap;
					// 旋转
					if(b != null && b.bitmap != null && (Math.abs(p.img.rotation % 360) != 0 || p.xinvert))
					{
						if(Math.abs(p.img.rotation % 360) != 0 && b != null && b.bitmap != null)
						{
							Matrix mi = new Matrix();
							mi.setRotate(p.img.rotation % 360);
							XqBitmap rotated = XqBitmapManager.createTransformed(tag, b.bitmap, 0, 0, b.bitmap.getWidth(), b.bitmap.getHeight(), mi, false);
							XqBitmapManager.release(b);
							b = rotated;
						}

						if(p.xinvert && b != null && b.bitmap != null)
						{
							Matrix mi = new Matrix();
							mi.setScale(-1, 1);
							snap = XqBitmapManager.createTransformed(tag, b.bitmap, 0, 0, b.bitmap.getWidth(), b.bitmap.getHeight(), mi, false);
							XqBitmapManager.release(b);
						}
						else
						{
							snap = b;
						}
					}
					else
					{
						snap = b;
					}

					// 特效 浮层
					XqBitmap c;
					// The effect is computed from the mirrored but not cell-rotated photo, and
					// both bitmaps then get the cell rotation, so they stay aligned.
					if(snap != null && snap.bitmap != null && p.effectIndex > 0 && p.effectIndex > 0)
					{
						Bitmap bmp = MakeMixAndEffect.applyEffectItemAt(getContext(), snap.bitmap.copy(Bitmap.Config.ARGB_8888, true), p.effectIndex, true);
						XqBitmapManager.release((XqBitmap)null);
						c = XqBitmapManager.wrap(tag, bmp);
					}
					else
					{
						c = null;
					}

					if(snap != null && snap.bitmap != null && Math.abs(p.rotation % 360) != 0)
					{
						Matrix mi = new Matrix();
						mi.setRotate(p.rotation % 360);
						XqBitmap rotated = XqBitmapManager.createTransformed(tag, snap.bitmap, 0, 0, snap.bitmap.getWidth(), snap.bitmap.getHeight(), mi, false);
						XqBitmapManager.release(snap);
						snap = rotated;
					}

					XqBitmap effect;
					if(c != null && c.bitmap != null && Math.abs(p.rotation % 360) != 0 && c != null)
					{
						Matrix mi = new Matrix();
						mi.setRotate(p.rotation % 360);
						effect = XqBitmapManager.createTransformed(tag, c.bitmap, 0, 0, c.bitmap.getWidth(), c.bitmap.getHeight(), mi, false);
						XqBitmapManager.release(c);
					}
					else
					{
						effect = c;
					}

					if(snap != null && snap.bitmap != null)
					{
						// nk converts decoded pixels to display pixels and is passed to
						// clipBitmapByPoints where onDraw passes scale. Example: 800 px shown from
						// a 640 px decode gives 1.25.
						float nk = (float)size1 / snap.bitmap.getWidth();

						Bitmap tmp;
						if(effect != null && effect.bitmap != null && !effect.bitmap.isRecycled() && p.effectAlph > 0)
						{
							Bitmap mixed = ImageProcessor.blendBitmaps(snap.bitmap, effect.bitmap, p.effectAlph, Bitmap.Config.ARGB_8888);
							XqBitmapManager.release(snap);
							XqBitmapManager.release(effect);
							tmp = BitmapUtils.clipBitmapByPoints(mixed, points, p.xOffset, p.yOffset, p.rotation, nk);

							if(mixed != null && !mixed.isRecycled())
							{
								mixed.recycle();
							}
						}
						else
						{
							tmp = BitmapUtils.clipBitmapByPoints(snap.bitmap, points, p.xOffset, p.yOffset, p.rotation, nk);
							XqBitmapManager.release(snap);
						}

						// The lock on cacheBitmaps keeps onDraw from reading an entry while it is
						// replaced and recycled.
						if(!cacheBusy)
						{
							synchronized(cacheBitmaps)
							{
								cachedIndex = index;
								Bitmap bmp = cacheBitmaps.get(index);
								if(bmp != null)
								{
									bmp.recycle();
								}
								cacheBitmaps.put(index, tmp);
								postInvalidate();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Takes ownership of bmp as the cell's effect bitmap and records effectIndex and alph when
	 * effectIndex is within MakeMixAndEffect.effectItems; outside that range the bitmap is still
	 * replaced but index and alpha stay. During a swap the bitmap is recycled instead. Calls
	 * invalidate, so it belongs on the UI thread.
	 */
	public void setImageEffectBitmap(int index, int effectIndex, int alph, Bitmap bmp)
	{
		if(swapping)
		{
			if(bmp != null && !bmp.isRecycled())
			{
				bmp.recycle();
			}
			return;
		}

		if(images != null && index >= 0 && index < images.length)
		{
			// Locks the cell, which onDraw also locks while blending bmp with bmpEff.
			synchronized(images[index])
			{
				XqBitmapManager.release(images[index].bmpEff);
				images[index].bmpEff = null;
				images[index].bmpEff = XqBitmapManager.wrap(tag, bmp);
				if(images[index].bmpEff != null)
				{
					images[index].bmpEff.setRetained(true);
				}
				if(effectIndex >= 0 && effectIndex < MakeMixAndEffect.effectItems.size())//边界值判断
				{
					images[index].effectIndex = effectIndex;
					images[index].effectAlph = alph;
				}
			}

			if(useCache)
			{
				synchronized(cacheBitmaps)
				{
					Bitmap cached = cacheBitmaps.get(index);
					if(cached != null && !cached.isRecycled())
					{
						cached.recycle();
						cacheBitmaps.remove(index);
					}
				}
			}

			invalidate();
		}
	}

	/**
	 * 获取mask或者使用底层颜色，生成一个新的拼图bitmap，没有mask资源或宽高为0时返回null。
	 * 参数effectBitmap仅在内部使用，不会被回收。
	 *
	 * @param bgColor
	 *            底层颜色背景色
	 * @param effectBitmap
	 *            修饰位图，如石纹等
	 * @param w
	 *            请求宽度
	 * @param h
	 *            请求高度
	 * @return
	 */
	public XqBitmap createMaskBitmap(int bgColor, Bitmap effectBitmap, int w, int h)
	{
		//获取mask资源
		XqBitmap maskBitmap = null;

		if(template.mask != null)
		{
			int size;
			size = bounds.width() > bounds.height() ? bounds.width() : bounds.height();

			String maskRes = template.mask;
			if(maskRes.contains(FileUtils.getRootPath()))
			{
				maskBitmap = XqBitmapManager.decodeFile(tag, maskRes, bounds.width(), bounds.height());
			}
			else
			{
				AssetManager assets = getContext().getAssets();
				InputStream is = null;
				try
				{
					is = assets.open(maskRes);
					maskBitmap = XqBitmapManager.decodeStream(tag, is, bounds.width(), bounds.height());
					if(is != null)
					{
						is.close();
						is = null;
					}
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
			// A mask wider than the longer view side is scaled down first; it is resized to
			// exactly w by h below.
			if(maskBitmap != null && maskBitmap.bitmap != null && maskBitmap.bitmap.getWidth() > size)
			{
				Bitmap bitmap = Utils.scaleToMax(maskBitmap.bitmap, size);
				XqBitmapManager.release(maskBitmap);
				maskBitmap = XqBitmapManager.wrap(tag, bitmap);
			}
		}
		else
		{
			XqBitmapManager.release((XqBitmap)null);
			maskBitmap = null;
		}

		// 创建背景
		XqBitmap c_mask = null;
		if(maskBitmap != null && (maskBitmap == null || maskBitmap.bitmap != null) && w != 0 && h != 0)
		{
			if(maskBitmap.bitmap.getWidth() != w || maskBitmap.bitmap.getHeight() != h)
			{
				XqBitmap resized = XqBitmapManager.createResized(tag, maskBitmap.bitmap, w, h, true);
				if(resized != null)
				{
					XqBitmapManager.release(maskBitmap);
					maskBitmap = resized;
				}
			}

			c_mask = XqBitmapManager.createBitmap(tag, w, h, Bitmap.Config.ARGB_8888);
			if(c_mask != null && c_mask.bitmap != null)
			{
				PaintFlagsDrawFilter drawFlags = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
				Canvas canvas = new Canvas(c_mask.bitmap);
				canvas.setDrawFilter(drawFlags);

				if(effectBitmap == null)
				{
					if(bgColor == -1)
					{
						bgColor = 0xffffffff;
					}
					canvas.drawColor(bgColor);
				}
				else
				{
					//底层特效铺贴
					PLog.d("Mask", "循环画Bitmap");
					// Tiles are drawn at decoded size times effectScale times width over baseSize,
					// and the counts round up to cover the view. Example: 1080 wide, baseSize 768,
					// a 256 px tile with effectScale 2 gives 720 px tiles and 2 columns.
					final float baseHorScalar = (float)bounds.width() / baseSize;
					final int baseTextureWidth = (int)(effectBitmap.getWidth() * effectScale * baseHorScalar);
					final int baseTextureHeight = (int)(effectBitmap.getHeight() * effectScale * baseHorScalar);

					final int xCount = (bounds.width() + baseTextureWidth - 1) / baseTextureWidth;
					final int yCount = (bounds.height() + baseTextureHeight - 1) / baseTextureHeight;

					Matrix mi = new Matrix();

					for(int y = 0; y < yCount; y++)
					{
						for(int x = 0; x < xCount; x++)
						{
							mi.reset();
							mi.setScale(effectScale * baseHorScalar, effectScale * baseHorScalar);
							mi.postTranslate(x * baseTextureWidth, y * baseTextureHeight);
							canvas.drawBitmap(effectBitmap, mi, null);//粘贴位图
						}
					}
				}

				// applyMask then combines the mask image into c_mask in place; the mask bitmap is
				// released afterwards, while effectBitmap is left to the caller.
				PLog.d("Mask", "调用底层");
				//调用底层，剪裁
				filter.applyMask(c_mask.bitmap, maskBitmap.bitmap);
				XqBitmapManager.release(maskBitmap);
			}
		}
		else
		{
			c_mask = null;
		}
		return c_mask;
	}

	/**
	 * Reference width for texture tiling: tiles scale by view width over this, and by output width
	 * over it in createResultBitmap, so a texture keeps the same proportion to the collage at any
	 * size.
	 */
	protected int baseSize = 768;

	public void setSize(int len)
	{
		baseSize = len;
	}

	public void setOutputSize(int size)
	{
		outputSize = size;
	}

	/**
	 * Computes the cell box from its polygon on each call rather than reading mRect, so it works
	 * before a photo is decoded; null when index, images or bounds are missing.
	 */
	public Rect getImageRect(int index)
	{
		if(images != null && bounds != null)
		{
			if(index >= 0 && index < images.length)
			{
				PolygonImageInfo p = images[index];
				if(p != null && p.polygonPts != null)
				{
					Point[] r = ShapeUtils.scalePointsToScreen(p.polygonPts, bounds.width(), bounds.height());
					Rect bound = ShapeUtils.pointsToRect(r);
					if(bound != null)
					{
						return bound;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Checks whether each of count equal shares of the smaller of the heap limit and device memory
	 * exceeds size ARGB_8888 bitmaps of outputSize squared. Example: outputSize 640 and size 3
	 * need 4,915,200 bytes per share.
	 */
	public boolean hasMemoryFor(int size, int count)
	{
		long currentMem = Runtime.getRuntime().maxMemory();
		long maxDevMem = Utils.getTotalMemory(getContext());
		currentMem = currentMem >= maxDevMem ? maxDevMem : currentMem;
		return currentMem / count > (long)outputSize * outputSize * size * 4L;
	}

	/**
	 * Frees what this view holds: signature, listener, both worker threads (interrupted), the four
	 * layer bitmaps, each cell's photo and effect, watermarks, foreground pieces and the cache,
	 * then every bitmap left under tag.
	 */
	public void release()
	{
		if(signature != null)
		{
			signature.release();
		}
		if(initializeListener != null)
		{
			initializeListener = null;
		}

		if(loadThread != null)
		{
			if(!loadThread.isInterrupted())
			{
				loadThread.interrupt();
				loadThread = null;

				PLog.d("666666", "释放线程加载图片");
			}
		}

		if(asyncThread != null)
		{
			if(!asyncThread.isInterrupted())
			{
				asyncThread.interrupt();
				asyncThread = null;

				PLog.d("666666", "释放异步加载图片线程");
			}
		}

		XqBitmapManager.release(tileBitmap);
		tileBitmap = null;

		XqBitmapManager.release(backgroundBitmap);
		backgroundBitmap = null;

		XqBitmapManager.release(overlayBitmap);
		overlayBitmap = null;

		XqBitmapManager.release(topBitmap);
		topBitmap = null;

		if(images != null && images.length > 0)
		{
			for(int i = 0; i < images.length; i++)
			{
				PolygonImageInfo p = images[i];
				XqBitmapManager.release(p.bmp);
				p.bmp = null;
				XqBitmapManager.release(p.bmpEff);
				p.bmpEff = null;
			}
		}
		//水印
		if(this.waterInfos != null && this.waterInfos.length > 0)
		{
			for(int index = 0; index < this.waterInfos.length; index++)
			{
				PolygonWaterInfo waterInfo = this.waterInfos[index];
				if(waterInfo != null && waterInfo.waterBitmap != null)
				{
					XqBitmapManager.release(waterInfo.waterBitmap);
					waterInfo.waterBitmap = null;
				}
			}
		}
		//变量前景
		if(varFgInfos != null && varFgInfos.length > 0)
		{
			for(int index = 0; index < varFgInfos.length; index++)
			{
				PolygonVarFgInfo varFgInfo = varFgInfos[index];
				if(varFgInfo != null && varFgInfo.varFgXqBitmap != null)
				{
					XqBitmapManager.release(varFgInfo.varFgXqBitmap);
					varFgInfo.varFgXqBitmap = null;
				}
			}
		}

		clearCache();

		if(isDrawingCacheEnabled())
		{
			destroyDrawingCache();
		}

		XqBitmapManager.releaseAll(tag, true);
	}

	/**
	 * Drops the cell's cache entry, then turns its bitmaps a quarter turn and redraws; needs
	 * images set.
	 */
	public void rotateImage(int index)
	{
		if(index >= 0 && index < images.length)
		{
			PolygonImageInfo p = images[index];
			if(p != null)
			{
				cachedIndex = -1;
				synchronized(cacheBitmaps)
				{
					Bitmap bmp = cacheBitmaps.get(index);
					if(bmp != null && !bmp.isRecycled())
					{
						bmp.recycle();
						cacheBitmaps.remove(index);
					}
				}
				rotateImage90(p);
				invalidate();
			}
		}
	}

	/**
	 * Returns the selected cell's displayed bitmap itself, not a copy, or null when nothing is
	 * selected.
	 */
	public Bitmap getSelectedBitmap()
	{
		Bitmap bitmap = null;
		if(images != null && selectedIndex >= 0 && selectedIndex < images.length)
		{
			bitmap = images[selectedIndex].bmp.bitmap;
		}
		return bitmap;
	}

	/**
	 * Cache entries in key order, read without taking the cache lock.
	 */
	public Bitmap[] getCacheBitmaps()
	{
		Bitmap[] result = null;
		if(cacheBitmaps != null)
		{
			int size = cacheBitmaps.size();
			result = new Bitmap[size];
			for(int i = 0; i < size; i++)
			{
				result[i] = cacheBitmaps.get(cacheBitmaps.keyAt(i));
			}
		}
		return result;
	}

	//---------------------------------------------------切割算子---------------------------------------------------//
	public Bitmap createResultBitmap(int outputSize, boolean isLoaded, boolean isNew)
	{
		// Renders the collage off screen at outputSize width with the view's aspect, decoding
		// every photo and layer again at output resolution instead of scaling the screen bitmaps.
		// isLoaded frees the screen layers; isLoaded or isNew frees photo bitmaps unless
		// keepBitmaps; isNew also limits the aspect and cuts a zigzag bottom edge. cacheBusy is
		// set at the end.
		Bitmap result = null;

		if(this.bounds != null && this.images != null)
		{
			clearCache();

			// Screen bitmap sizes are saved before release because p.scale is relative to them; a
			// cell without a decoded photo keeps 0 by 0 and is skipped later.
			ArrayList<Point> sizes = new ArrayList<Point>();
			// 图片最大尺寸
			for(int i = 0; i < images.length; ++i)
			{
				Point p = new Point();
				PolygonImageInfo img = images[i];
				if(img != null && img.polygonPts != null && img.bmp != null && img.bmp.bitmap != null)
				{
					p.x = img.bmp.bitmap.getWidth();
					p.y = img.bmp.bitmap.getHeight();

					// Once freed here, onDraw skips these cells until their photos are decoded
					// again.
					if((isLoaded || isNew) && !keepBitmaps)
					{
						XqBitmapManager.release(img.bmp);
						img.bmp = null;
					}
				}
				if(img != null && img.bmpEff != null && (isLoaded || isNew) && !keepBitmaps)
				{
					XqBitmapManager.release(img.bmpEff);
					img.bmpEff = null;
				}
				sizes.add(p);
			}
			// isLoaded also frees the layer bitmaps, watermarks and foreground pieces; the export
			// decodes its own copies below.
			if(isLoaded)
			{
				XqBitmapManager.release(backgroundBitmap);
				backgroundBitmap = null;
				XqBitmapManager.release(overlayBitmap);
				overlayBitmap = null;
				XqBitmapManager.release(topBitmap);
				topBitmap = null;
				XqBitmapManager.release(tileBitmap);
				tileBitmap = null;
				//释放水印
				if(this.waterInfos != null && this.waterInfos.length > 0)
				{
					for(int index = 0; index < this.waterInfos.length; index++)
					{
						PolygonWaterInfo waterInfo = this.waterInfos[index];
						if(waterInfo != null && waterInfo.waterBitmap != null)
						{
							XqBitmapManager.release(waterInfo.waterBitmap);
							waterInfo.waterBitmap = null;
						}
					}
				}
				//释放变量前景
				if(varFgInfos != null && varFgInfos.length > 0)
				{
					for(int index = 0; index < varFgInfos.length; index++)
					{
						PolygonVarFgInfo varFgInfo = varFgInfos[index];
						if(varFgInfo != null && varFgInfo.varFgXqBitmap != null)
						{
							XqBitmapManager.release(varFgInfo.varFgXqBitmap);
							varFgInfo.varFgXqBitmap = null;
						}
					}
				}
			}

			int baseWidth = baseSize;
			// Example: bounds 1080x1620 and outputSize 720 give outputHeight 1080.
			int outputHeight = this.bounds.height() * outputSize / this.bounds.width();
			int outputHeight1;

			if(isNew)
			{
				PLog.d(tag, "h = " + outputHeight + " 宽高比w / h =  " + ((float)outputSize / outputHeight));
				// For isNew, a width-to-height ratio at or under 0.5625 limits the canvas height
				// to outputSize / 0.5625 while layout still uses outputHeight, so content further
				// down falls off the canvas. Example: 720 by 1600 is 0.45, so the canvas is 1280
				// high.
				if(((float)outputSize / outputHeight) <= 0.5625)
				{
					outputHeight1 = (int)(outputSize / 0.5625);

					PLog.d(tag, "w / h <= 0.5625    h1 =  " + outputHeight1);
				}
				else
				{
					PLog.d(tag, "w / h 》 0.5625    h1 =  " + outputHeight);
					outputHeight1 = outputHeight;
				}
			}
			else
			{
				outputHeight1 = outputHeight;
			}

			result = Bitmap.createBitmap(outputSize, outputHeight1, Bitmap.Config.ARGB_8888);
			if(!result.isMutable())
			{
				result = result.copy(Bitmap.Config.ARGB_8888, true);
			}

			if(result != null)
			{
				Canvas canvas = new Canvas(result);
				PaintFlagsDrawFilter drawFlags = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
				canvas.setDrawFilter(drawFlags);

				// Texture tiling here scales by outputSize over baseSize and counts rows against
				// outputHeight.
				if(template.textureRes != -1 && template.textureAlpha != -1.0f && template.textureEffect != null)
				{
					int size = (outputHeight > outputSize ? outputHeight : outputSize) / 2;
					BitmapFactory.Options o = new BitmapFactory.Options();
					o.inJustDecodeBounds = true;
					BitmapFactory.decodeResource(getResources(), template.textureRes, o);
					int imgOrigWidth = o.outWidth;

					XqBitmap src = XqBitmapManager.decodeResourceMax(tag, getContext(), template.textureRes, size);
					if(src != null && src.bitmap != null)
					{
						int width = src.bitmap.getWidth();
						int height = src.bitmap.getHeight();

						XqBitmap filledBitmap = createFilledBitmap(template.bgColor, width, height);

						Bitmap computed = MakeMixAndEffect.blendBitmaps(filledBitmap.bitmap, src.bitmap, 0, template.textureEffect, template.textureAlpha);

						if(src != null && src.bitmap != null && !src.bitmap.isRecycled() && computed != null && !computed.equals(src.bitmap))
						{
							XqBitmapManager.releaseRecycle(src, true);
						}
						else
						{
							XqBitmapManager.releaseRecycle(src, false);
						}

						if(filledBitmap != null && filledBitmap.bitmap != null && !filledBitmap.bitmap.isRecycled() && computed != null && !computed.equals(filledBitmap.bitmap))
						{
							XqBitmapManager.release(filledBitmap);
						}
						else
						{
							XqBitmapManager.releaseRecycle(filledBitmap, false);
						}

						if(computed != null && !computed.isRecycled())
						{
							float effectScale = (float)imgOrigWidth / computed.getWidth();//计算比例

							float nk1 = (float)outputSize / baseSize;
							int textureTileWidth = (int)(computed.getWidth() * effectScale * nk1);
							int textureTileHeight = (int)(computed.getHeight() * effectScale * nk1);

							int xCount = (outputSize + textureTileWidth - 1) / textureTileWidth;
							int yCount = (outputHeight + textureTileHeight - 1) / textureTileHeight;

							Matrix mi = new Matrix();

							for(int y = 0; y < yCount; y++)
							{
								for(int x = 0; x < xCount; x++)
								{
									mi.reset();
									mi.setScale(effectScale * nk1, effectScale * nk1);
									mi.postTranslate(x * textureTileWidth, y * textureTileHeight);
									canvas.drawBitmap(computed, mi, null);
								}
							}
							if(computed != null && !computed.isRecycled())
							{
								computed.recycle();
							}
						}
						else
						{
							canvas.drawColor(template.bgColor);
						}
					}
				}
				else
				{
					canvas.drawColor(template.bgColor);
				}

				// Copy of the base taken before any photo is drawn; after applyMask with the
				// template mask it is drawn over the photos.
				XqBitmap maskBitmap;
				if(template.mask != null)
				{
					maskBitmap = XqBitmapManager.copyBitmap(tag, result, Bitmap.Config.ARGB_8888, true);
				}
				else
				{
					maskBitmap = null;
				}

				// 绘制背景图
				if(this.template.background != null)
				{
					// Decoded within an outputSize square and stretched to the full layout height.
					XqBitmap bg = null;
					if(template.resType == 0)
					{
						bg = XqBitmapManager.decodeResource(tag, getContext(), ((Integer)template.background).intValue(), outputSize, outputSize);
					}
					else
					{
						String path = (String)template.background;
						if(path.contains(FileUtils.getRootPath()))
						{
							bg = XqBitmapManager.decodeFile(tag, path, outputSize, outputSize);
						}
						else
						{
							AssetManager assets = getContext().getAssets();
							InputStream is = null;
							try
							{
								is = assets.open(path);
								bg = XqBitmapManager.decodeStream(tag, is, outputSize, outputSize);

								if(is != null)
								{
									is.close();
									is = null;
								}
							}
							catch(IOException e)
							{
								e.printStackTrace();
							}
						}
					}
					if(bg != null && bg.bitmap != null && !bg.bitmap.isRecycled())
					{
						canvas.drawBitmap(bg.bitmap, null, new Rect(0, 0, outputSize, outputHeight), null);
						XqBitmapManager.release(bg);
					}
				}

				// Each cell is decoded again from its source at output size and placed with the
				// same scale, offsets and rotations as on screen.
				for(int i = 0; i < this.images.length; i++)
				{
					PolygonImageInfo p = this.images[i];
					Point osize = sizes.get(i);

					if(p != null && p.polygonPts != null && p.img != null && osize.x > 0 && osize.y > 0)
					{
						Point[] points = ShapeUtils.scalePointsToScreen(p.polygonPts, outputSize, outputHeight);
						Rect bound = ShapeUtils.pointsToRect(points);
						if(bound != null)
						{
							// Maps the displayed size to output size. Example: a 300x400 bitmap at
							// scale 1.2 shows 360x480; with a 1080 px view and 2160 px output it
							// becomes 720x960. On the smaller axis a value within 1 px of the cell
							// box is snapped to the box so no edge gap appears.
							int size1 = Math.round(p.scale * osize.x);
							int size2 = Math.round(osize.y * p.scale);

							float fsize_w = (float)size1 * outputSize / bounds.width();
							float fsize_h = (float)size2 * outputHeight / bounds.height();

							if(fsize_w < fsize_h)
							{
								size1 = Math.abs(fsize_w - bound.width()) < 1 ? bound.width() : Math.round(fsize_w);
								size2 = Math.round(fsize_h);
							}
							else
							{
								size1 = Math.round(fsize_w);
								size2 = Math.abs(fsize_h - bound.height()) < 1 ? bound.height() : Math.round(fsize_h);
							}

							int fSize = size2;
							if(size1 > fSize)
							{
								fSize = size1;
							}
							// The decode square is capped at the requested output width.
							if(fSize > outputSize)
							{
								fSize = outputSize;
							}

							XqBitmap b = XqBitmapManager.decodeImage(tag, p.img.pic, fSize, fSize);

							if(b != null && b.bitmap != null)
							{
								// 旋转
								if(Math.abs(p.img.rotation % 360) != 0)
								{
									Matrix mi = new Matrix();
									mi.setRotate(p.img.rotation % 360);
									XqBitmap snap = XqBitmapManager.createTransformed(tag, b.bitmap, 0, 0, b.bitmap.getWidth(), b.bitmap.getHeight(), mi, false);
									XqBitmapManager.release(b);
									b = snap;
								}

								// 镜像
								if(p.xinvert && b != null && b.bitmap != null)
								{
									Matrix mi = new Matrix();
									mi.setScale(-1, 1);
									XqBitmap snap = XqBitmapManager.createTransformed(tag, b.bitmap, 0, 0, b.bitmap.getWidth(), b.bitmap.getHeight(), mi, false);
									XqBitmapManager.release(b);
									b = snap;
								}

								if(Math.abs(p.rotation % 360) != 0 && b != null && b.bitmap != null)
								{
									Matrix mi = new Matrix();
									mi.setRotate(p.rotation % 360);
									XqBitmap snap = XqBitmapManager.createTransformed(tag, b.bitmap, 0, 0, b.bitmap.getWidth(), b.bitmap.getHeight(), mi, true);
									XqBitmapManager.release(b);
									b = snap;
								}

								// 特效 浮层
								Bitmap effect;
								if(b != null && b.bitmap != null && p.effectIndex > 0)
								{
									effect = MakeMixAndEffect.applyEffectItemAt(getContext(), b.bitmap.copy(Bitmap.Config.RGB_565, true), p.effectIndex, true);
								}
								else
								{
									effect = null;
								}

								if(b != null && b.bitmap != null)
								{
									// nk and the scaled offsets place this decode the way p.scale
									// and the offsets place the screen bitmap.
									float nk = (float)size1 / b.bitmap.getWidth();
									int x = p.xOffset * outputSize / bounds.width();
									int y = p.yOffset * outputHeight / bounds.height();

									// With an effect the blend result is clipped and drawn;
									// without one the clipped photo goes through
									// applyStandardFilter first.
									if(effect != null && !effect.isRecycled() && p.effectAlph > 0)
									{
										Bitmap tmp = ImageProcessor.blendBitmaps(b.bitmap, effect, p.effectAlph, Bitmap.Config.RGB_565);
										XqBitmapManager.release(b);

										if(effect != null && !effect.isRecycled())
										{
											effect.recycle();
										}

										Bitmap cropped = BitmapUtils.clipBitmapByPoints(tmp, points, x, y, p.rotation, nk);
										if(tmp != null && !tmp.isRecycled())
										{
											tmp.recycle();
										}

										if(cropped != null && !cropped.isRecycled())
										{
											canvas.drawBitmap(cropped, null, bound, null);
											cropped.recycle();
										}
									}
									else
									{
										Bitmap cropped = BitmapUtils.clipBitmapByPoints(b.bitmap, points, x, y, p.rotation, nk);
										XqBitmapManager.release(b);

										if(cropped != null && !cropped.isRecycled())
										{
											Bitmap fin = MakeMixAndEffect.applyStandardFilter(cropped);
											canvas.drawBitmap(fin, null, bound, null);
											fin.recycle();
										}
									}
								}
							}
						}
					}
				}

				XqBitmap bgBitmap = null;

				if(this.template.mask != null)
				{
					// The template mask is decoded at output size, resized to the layout and
					// applied to the base copy.
					String maskRes = this.template.mask;
					if(maskRes.contains(FileUtils.getRootPath()))
					{
						bgBitmap = XqBitmapManager.decodeFile(tag, maskRes, outputSize, outputSize);
					}
					else
					{
						AssetManager assets = getContext().getAssets();
						InputStream is = null;
						try
						{
							is = assets.open(maskRes);
							bgBitmap = XqBitmapManager.decodeStream(tag, is, outputSize, outputSize);

							if(is != null)
							{
								is.close();
								is = null;
							}
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}

					if(bgBitmap != null && bgBitmap.bitmap != null && !bgBitmap.bitmap.isRecycled())
					{
						XqBitmap bgBitmap1 = XqBitmapManager.createResized(tag, bgBitmap.bitmap, outputSize, outputHeight, true);
						XqBitmapManager.release(bgBitmap);
						if(bgBitmap1 != null && bgBitmap1.bitmap != null && !bgBitmap1.bitmap.isRecycled() && maskBitmap != null && maskBitmap.bitmap != null && !maskBitmap.bitmap.isRecycled())
						{
							filter.applyMask(maskBitmap.bitmap, bgBitmap1.bitmap);
							canvas.drawBitmap(maskBitmap.bitmap, 0, 0, null);
							XqBitmapManager.release(maskBitmap);
							XqBitmapManager.release(bgBitmap1);
						}
						else
						{
							XqBitmapManager.release(maskBitmap);
							XqBitmapManager.release(bgBitmap1);
						}
					}
					else
					{
						XqBitmapManager.release(bgBitmap);
						XqBitmapManager.release(maskBitmap);
					}
				}

				// 绘制浮层图
				if(this.template.foreground != null)
				{
					XqBitmap bg = null;
					float bgRatio = -1.0f;

					// Foreground: same aspect check as on screen, then scaled to output width and
					// drawn at the origin.
					float viewRatio = (float)outputSize / outputHeight;

					BitmapFactory.Options o = new BitmapFactory.Options();
					o.inJustDecodeBounds = true;

					if(template.resType == 0)
					{
						BitmapFactory.decodeResource(getResources(), ((Integer)template.foreground).intValue(), o);
						bgRatio = (float)o.outWidth / o.outHeight;
						if(Math.abs(bgRatio - viewRatio) < 0.001f)
						{
							bg = XqBitmapManager.decodeResource(tag, getContext(), ((Integer)template.foreground).intValue(), outputSize, outputHeight);
						}
						else
						{
							bg = XqBitmapManager.decodeResourceByWidth(tag, getContext(), ((Integer)template.foreground).intValue(), outputSize, true);
						}
					}
					else
					{
						String path = (String)template.foreground;
						if(path.contains(FileUtils.getRootPath()))
						{
							BitmapFactory.decodeFile(path, o);
							bgRatio = (float)o.outWidth / o.outHeight;
							if(Math.abs(bgRatio - viewRatio) < 0.001f)
							{
								bg = XqBitmapManager.decodeFile(tag, path, outputSize, outputHeight);
							}
							else
							{
								bg = XqBitmapManager.decodeFileByWidth(tag, path, outputSize, true);
							}
						}
						else
						{
							AssetManager assets = getContext().getAssets();
							InputStream is = null;
							try
							{
								is = assets.open(path);
								BitmapFactory.decodeStream(is, null, o);
								is.reset();
								o.inJustDecodeBounds = false;
								bgRatio = (float)o.outWidth / o.outHeight;
								if(Math.abs(bgRatio - viewRatio) < 0.001f)
								{
									bg = XqBitmapManager.decodeStream(tag, is, outputSize, outputHeight);
								}
								else
								{
									bg = XqBitmapManager.decodeStreamByWidth(tag, is, outputSize, true);
								}
								if(is != null)
								{
									is.close();
									is = null;
								}
							}
							catch(IOException e)
							{
								e.printStackTrace();
							}
						}
					}

					// 如果长宽比与拼图的长宽比基本一致
					if(bgRatio > 0 && (Math.abs(bgRatio - viewRatio) < 0.001f))
					{
						if(bg != null && bg.bitmap != null && bg.bitmap.getWidth() > outputHeight)
						{
							Bitmap bitmap = Utils.scaleToMax(bg.bitmap, outputSize);
							if(bitmap != null)
							{
								XqBitmapManager.release(bg);
							}
							bg = XqBitmapManager.wrap(tag, bitmap);
						}
					}
					if(bg != null && bg.bitmap != null)
					{
						int bmpWid = bg.bitmap.getWidth();
						Matrix mi = new Matrix();
						float vScalar = (float)outputSize / bmpWid;
						mi.setScale(vScalar, vScalar);
						XqBitmap snap = XqBitmapManager.createScaledCopy(bg, vScalar, mi, Bitmap.Config.ARGB_8888);
						XqBitmapManager.release(bg);

						if(snap != null && snap.bitmap != null && !snap.bitmap.isRecycled())
						{
							canvas.drawBitmap(snap.bitmap, 0, 0, null);
						}
						XqBitmapManager.release(snap);
					}
				}

				// 绘制变量前景
				if(this.varFgInfos != null && varFgInfos.length > 0)
				{
					// Foreground pieces are decoded again at their output rectangle sizes and
					// tinted with their colorInt.
					for(int index = 0; index < varFgInfos.length; index++)
					{
						PolygonVarFgInfo info = varFgInfos[index];
						if(info != null && info.data != null && info.data.rect_point != null)
						{
							Point[] r = ShapeUtils.scalePointsToScreen(info.data.rect_point, outputSize, outputHeight);
							Rect bound = ShapeUtils.pointsBounds(r, true);
							if(bound != null)
							{
								if(bound.bottom == bound.top)
								{
									bound.bottom = bound.bottom + 1;
								}

								if(bound.right == bound.left)
								{
									bound.right = bound.right + 1;
								}

								XqBitmap bmp = null;
								String res = info.data.filePath;
								if(res.contains(FileUtils.getRootPath()))
								{
									bmp = XqBitmapManager.decodeFile(tag, res, bound.width(), bound.height());
								}
								else
								{
									AssetManager assets = getContext().getAssets();
									InputStream is = null;
									try
									{
										is = assets.open(res);
										bmp = XqBitmapManager.decodeStream(tag, is, bound.width(), bound.height());
										if(is != null)
										{
											is.close();
											is = null;
										}
									}
									catch(IOException e)
									{
										e.printStackTrace();
									}
								}

								if(bmp != null && bmp.bitmap != null && !bmp.bitmap.isRecycled() && info.data.colorInt != -1)
								{
									Bitmap bitmap = MakeMixAndEffect.colorizeBitmap(bmp.bitmap, info.data.colorInt);
									XqBitmapManager.release(bmp);
									bmp = XqBitmapManager.wrap(tag, bitmap);
								}

								if(bmp != null && bmp.bitmap != null && !bmp.bitmap.isRecycled())
								{
									canvas.drawBitmap(bmp.bitmap, null, bound, null);
								}
								XqBitmapManager.release(bmp);
							}
						}
					}
				}

				// 绘制文字
				if(this.template.textInfos.size() > 0)
				{
					// Text is laid out again at output size with the same capacity rule as
					// drawItemText but without the shrink loop or word carrying: lines break at
					// the first overflowing character. When no explicit text is set, a formatted
					// or default text equal to a hint is exported as empty.
					initHints();
					for(int i = 0; i < this.template.textInfos.size(); i++)
					{
						int lines;
						Paint mPaint;

						String fontName = Painter.getFontName(template, i);
						String textAlign = Painter.getAlign(template, i);
						String text = null;

						if(Painter.getText(template, i) == null)
						{
							String defaultText = Painter.getDefaultText(template, i);
							text = Time2StringUtils.format(template.textInfos.get(i).saveTextAlign);
							if(text != null)
							{
								template.textInfos.get(i).saveStr = text;
							}
							else
							{
								text = defaultText;
							}
							//提示文字不输出
							for(int j = 0; j < hintTexts.size(); j++)
							{
								if(text.equals(hintTexts.get(j)))
								{
									text = "";
									break;
								}
							}
						}
						else
						{
							text = Painter.getText(template, i);
						}
						int fontSize = Painter.getFontSize(template, i);
						int lineSpaceInt = Painter.getLineSpaceValue(template, i);
						// Result not used.
						Painter.getMinLineSpaceValue(template, i);

						float[] allX = new float[]{template.textInfos.get(i).polygons[0].x, template.textInfos.get(i).polygons[1].x, template.textInfos.get(i).polygons[2].x, template.textInfos.get(i).polygons[3].x};
						float[] allY = new float[]{template.textInfos.get(i).polygons[0].y, template.textInfos.get(i).polygons[1].y, template.textInfos.get(i).polygons[2].y, template.textInfos.get(i).polygons[3].y};

						float minX1 = MaxMinUtils.min(allX);
						float minY1 = MaxMinUtils.min(allY);
						float maxX1 = MaxMinUtils.max(allX);
						float maxY1 = MaxMinUtils.max(allY);

						// Paint built for outputHeight with the view height as the second size;
						// drawItemText passes the view height for both.
						mPaint = Painter.createPaint(getContext(), template, i, outputHeight, bounds.height(), text);
						float rectWidth = outputSize * maxX1 - outputSize * minX1;//每一个文字可排版区的宽
						float space_up = -mPaint.ascent();
						Paint.FontMetrics fm = mPaint.getFontMetrics();
						float font_W = fm.bottom - fm.top;

						float wordSpace = 0.0f;
						if(Painter.getWordSpaceFlag(template, i) != 0)
						{
							if(fontName.indexOf("ZpixEX2_EX.ttf") != -1)
							{
								wordSpace = 0.0f;
							}
							else
							{
								wordSpace = (float)(font_W * 0.2);//文字的间距
							}
						}
						float rectHeight = outputHeight * maxY1 - outputHeight * minY1;//每一个文字可排版区的高
						float lines_float = rectHeight / (font_W + wordSpace);

						if(lines_float < 1)
						{
							lines = new BigDecimal("" + lines_float).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
						}
						else
						{
							lines = (int)lines_float;
						}
						//判断文字总高度是否大于规定高度。
						if(font_W > rectHeight && mPaint.getTextSize() > (float)lineSpaceInt / fontSize * outputHeight * 0.5)
						{
							lines = 0;
						}

						// 对需要绘制的字符串分段，使每段的内容在文字目标区域中排版正确
						StringBuilder line = new StringBuilder();
						ArrayList<StringBuilder> str_line = new ArrayList<StringBuilder>();
						int char_num = text.length();
						float[] textWidthsAcc = new float[char_num];
						mPaint.getTextWidths(text, textWidthsAcc); // 获得每一个字符的宽度
						float chars = 0.0f;
						int row = 1;
						for(int j = 0; j < char_num; j++)
						{
							char chara = text.charAt(j);
							chars = chars + (float)Math.ceil(textWidthsAcc[j]);
							if(chars <= rectWidth)
							{
								if(chara != '\n' && chara != '\r')
								{
									line.append(chara);
								}
								else
								{
									row++;
									str_line.add(line);
									line = new StringBuilder();
									chars = 0.0f;
								}
							}
							if(chars > rectWidth)
							{
								if(chara != '\n' && chara != '\r')
								{
									row++;
									str_line.add(line);
									line = new StringBuilder();
									line.append(chara);
									chars = textWidthsAcc[j];
								}
								else
								{
									row++;
									str_line.add(line);
									line = new StringBuilder();
									chars = 0.0f;
								}
							}
						}
						if(!(str_line.contains(line)))
						{
							str_line.add(line);
						}

						float singleX = minX1 * outputSize;//可排版区矩形最左边的X值
						float singleRight = maxX1 * outputSize;//可排版区矩形最右边的X值
						float singleY = minY1 * outputHeight;//可排版区的顶部Y值
						float textX = 0;
						for(int k = 0; k < str_line.size(); k++)
						{
							if(lines == 1)
							{
								// 绘制一行文字
								String content = str_line.get(0).toString();
								float[] widthss = new float[content.length()];
								mPaint.getTextWidths(content, widthss);
								float trueWidth = 0.0f;
								for(int l = 0; l < widthss.length; l++)
								{
									trueWidth = trueWidth + (float)Math.ceil(widthss[l]);
								}

								if(textAlign.equals("Left"))
								{
									textX = 0;
								}
								else if(textAlign.equals("Center"))
								{
									textX = (singleRight - singleX) / 2.0f - trueWidth / 2.0f;
								}
								else if(textAlign.equals("Right"))
								{
									textX = singleRight - singleX - trueWidth;
								}

								canvas.drawText(content, textX + singleX, space_up + singleY, mPaint);
								break;
							}

							if(k < lines)
							{
								// 绘制段落文字
								String content = str_line.get(k).toString();
								float[] widthss = new float[content.length()];
								mPaint.getTextWidths(content, widthss);
								float trueWidth = 0.0f;
								for(int l = 0; l < widthss.length; l++)
								{
									trueWidth = trueWidth + (float)Math.ceil(widthss[l]);
								}

								if(textAlign.equals("Left"))
								{
									textX = 0;
								}
								else if(textAlign.equals("Center"))
								{
									textX = (singleRight - singleX) / 2.0f - trueWidth / 2.0f;
								}
								else if(textAlign.equals("Right"))
								{
									textX = singleRight - singleX - trueWidth;
								}
								//每行文字距离原点的高度
								canvas.drawText(content, textX + singleX, space_up + singleY + k * font_W + k * wordSpace, mPaint);
							}
						}
					}
				}
				// 绘制水印图
				if(this.waterInfos != null)
				{
					//颜色变化
					int int_new_color;
					boolean colorEnable;
					if(template.colorHex != null)
					{
						try
						{
							int_new_color = Integer.parseInt(template.colorHex, 16);
							colorEnable = true;
						}
						catch(NumberFormatException e)
						{
							e.printStackTrace();
							colorEnable = false;
							int_new_color = 0;
						}
					}
					else
					{
						colorEnable = false;
						int_new_color = 0;
					}

					// Watermarks are decoded again, each bounded by the longer output side over
					// half the watermark count (at least 1), tinted when template.colorHex parses
					// and stretched into their box.
					for(int index = 0; index < this.waterInfos.length; index++)
					{
						PolygonWaterInfo info = this.waterInfos[index];
						if(info != null && info.res != null && info.waterPoint != null)//info.res为水印对应资源
						{
							Rect bound = ShapeUtils.pointsToRect(ShapeUtils.scalePointsToScreen(info.waterPoint, outputSize, outputHeight));
							int sample = this.waterInfos.length / 2;
							int size = (outputHeight > outputSize ? outputHeight : outputSize) / (sample < 1 ? 1 : sample);
							Object res = info.res;
							XqBitmap waterBitmap;
							if(res instanceof Integer)
							{
								waterBitmap = XqBitmapManager.decodeResourceMax(tag, getContext(), ((Integer)res).intValue(), size);
							}
							else if(res instanceof String)
							{
								String path = (String)res;
								if(path.contains(FileUtils.getRootPath()))
								{
									waterBitmap = XqBitmapManager.decodeFileMax(tag, path, size);
								}
								else
								{
									AssetManager assets = getContext().getAssets();
									try
									{
										InputStream is = assets.open(path);
										waterBitmap = XqBitmapManager.decodeStreamMax(tag, is, size);
										is.close();
									}
									catch(IOException e)
									{
										e.printStackTrace();
										waterBitmap = null;
									}
								}
							}
							else
							{
								waterBitmap = null;
							}

							if(waterBitmap != null && waterBitmap.bitmap != null && !waterBitmap.bitmap.isRecycled() && colorEnable)
							{
								Bitmap bitmap = MakeMixAndEffect.colorizeBitmap(waterBitmap.bitmap, int_new_color);
								if(bitmap != null)
								{
									XqBitmapManager.release(waterBitmap);
									waterBitmap = XqBitmapManager.wrap(tag, bitmap);
								}
							}
							if(waterBitmap != null && waterBitmap.bitmap != null && !waterBitmap.bitmap.isRecycled())
							{
								canvas.drawBitmap(waterBitmap.bitmap, null, bound, null);
							}

							XqBitmapManager.release(waterBitmap);
						}
					}
				}

				// Zigzag bottom: a 20-step polyline from (0, h1) going up by yd and back
				// alternately, filled with CLEAR so the triangles above the canvas bottom become
				// transparent. Steps come from the view width: at 1080 px xd is 38 and yd 35,
				// spanning 760 px.
				if(isNew && outputHeight1 != outputHeight)
				{
					Paint clearpaint = new Paint();
					clearpaint.reset();
					clearpaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
					clearpaint.setStyle(Paint.Style.FILL);
					Path path = new Path();
					path.moveTo(0, outputHeight1);
					//底边锯齿
					int xd = (int)(this.bounds.width() * 0.0355);
					int yd = (int)(this.bounds.width() * 0.03259);
					for(int i = 1; i <= 20; i++)
					{
						path.lineTo(xd * i, (i % 2 != 0 ? -1 : 0) * yd + outputHeight1);
					}
					canvas.drawPath(path, clearpaint);
				}

				// 绘制签名文字
				if(signature != null)
				{
					// The signature is drawn in view coordinates scaled by output over view width,
					// with editing off for this draw and back on after.
					float s = (float)outputSize / bounds.width();
					canvas.save();
					canvas.scale(s, s);
					signature.setEditing(false);
					signature.draw(canvas);
					signature.setEditing(true);
					canvas.restore();
				}
				// From here on renderCache and fixTouchImagePosition stop working on this view.
				cacheBusy = true;
			}
			else
			{
				cacheBusy = true;
				result = null;
			}
		}
		return result;
	}

	/**
	 * Hint texts that export leaves out; the list is created anew on each export.
	 */
	private void initHints()
	{
		hintTexts = new ArrayList<String>();
		hintTexts.add("添加用餐地点");
		hintTexts.add("添加一起用餐的小伙伴的名字");
		hintTexts.add("添加美食名称");
		hintTexts.add("色/香/味/意/形 ，享用美味同时别忘了添加美食评价。");
		hintTexts.add("请添加文字描述,逛街/扫货/品味⋯⋯最新的时尚元素单品，记录精心推荐！");
		hintTexts.add("添加图片标题");
		hintTexts.add("输入图片描述，让图片和故事极简组合，更能呈现图片的内涵。");
	}

	/**
	 * Out-of-range indexes clear the selection; nothing happens before images exist.
	 */
	public void setSelected(int selected)
	{
		if(images != null)
		{
			if(selected < images.length && selected >= 0)
			{
				this.selectedIndex = selected;
			}
			else
			{
				this.selectedIndex = -1;
			}
			invalidate();
		}
	}

	public int getSelected()
	{
		return selectedIndex;
	}

	/**
	 * Replaces one cell's photo: drops its cache entry and bitmaps, decodes and fits the new photo
	 * on the calling thread, then queues a cache render when useCache is on. Needs images and
	 * bounds.
	 */
	public void setImage(int index, RotationImg img)
	{
		Bitmap cached = cacheBitmaps.get(index);
		if(index >= 0 && index < images.length)
		{
			if(useCache && cached != null && !cached.isRecycled())
			{
				cached.recycle();
				cacheBitmaps.remove(index);
			}
			PolygonImageInfo p = images[index];
			if(p != null)
			{
				p.img = img;

				XqBitmapManager.release(p.bmp);
				p.bmp = null;
				XqBitmapManager.release(p.bmpEff);
				p.bmpEff = null;

				synchronized(cacheBitmaps)
				{
					Bitmap c = cacheBitmaps.get(index);
					if(c != null && !c.isRecycled())
					{
						c.recycle();
						cacheBitmaps.remove(index);
					}
				}

				// 加载资源
				loadImageInfo(p, true);
				if(useCache)
				{
					loadPageAsync(index);
				}
				postInvalidate();
			}
		}
	}

	/**
	 * null means the whole view, so clipping still runs against bounds.
	 */
	public void setClipRect(Rect rect)
	{
		if(rect == null)
		{
			clipRect = bounds;
		}
		else
		{
			clipRect = rect;
		}
	}

	/**
	 * Takes ownership of the new top layer and releases the old one.
	 */
	public void setTopBitmap(XqBitmap newTopBitmap, boolean invalidate)
	{
		XqBitmapManager.release(topBitmap);
		this.topBitmap = newTopBitmap;

		if(invalidate)
		{
			postInvalidate();
		}
	}

	/**
	 * Switches template and keeps the photos: cancels the touch, clears the selection with a -1
	 * callback, gives each cell the same-index shape and reloads with fresh placement when images
	 * and bounds exist. Cells beyond the new shape count keep their old polygon.
	 */
	public void setTemplate(PolygonTemplate p)
	{
		if(p != null)
		{
			touchIndex = -1;

			if(selectedIndex != -1)
			{
				selectedIndex = -1;
				// 回调
				if(itemClickListener != null)
				{
					itemClickListener.onItemClick(selectedIndex);
				}
			}

			this.template = p;
			if(images != null)
			{
				for(int i = 0; i < images.length; i++)
				{
					PolygonImageInfo info = images[i];
					if(info != null && i < template.shapes.size())
					{
						info.polygonPts = template.shapes.get(i);
					}
				}

				if(bounds != null)
				{
					startLoadThread(true);
				}
			}
		}
	}

	public void setSignatureText(String text)
	{
		if(signature != null)
		{
			signature.setSignatureText(text);
		}
	}

	/**
	 * Full texture width over decoded width, multiplied into the tile size wherever the texture is
	 * tiled.
	 */
	private float effectScale = 1.0f;

	/**
	 * Installs a texture and mask layer computed by the caller. effectMap must hold Integer
	 * wenliIndex and colorBg, Float effAlpha and String effStr; colorBg -2 keeps the template
	 * color. curTile and bitmapTop become owned by the view.
	 */
	public void applyEffectParams(HashMap<String, Object> effectMap, Bitmap curTile, float tileScale, Bitmap bitmapTop)
	{
		XqBitmapManager.release(tileBitmap);
		effectScale = tileScale;
		if(effectMap != null && effectMap.size() > 0)
		{
			int wenliIndex = (Integer)effectMap.get("wenliIndex");
			int bgColor = (Integer)effectMap.get("colorBg");
			float wenliAlph = (Float)effectMap.get("effAlpha");
			String wenliStr = (String)effectMap.get("effStr");
			this.template.textureRes = wenliIndex;
			this.template.textureAlpha = wenliAlph;
			this.template.textureEffect = wenliStr;
			if(bgColor != -2)
			{
				this.template.bgColor = bgColor;
			}
		}
		tileBitmap = XqBitmapManager.wrap(tag, curTile);
		if(tileBitmap != null)
		{
			tileBitmap.setRetained(true);
		}
		XqBitmapManager.release(topBitmap);
		topBitmap = XqBitmapManager.wrap(tag, bitmapTop);
		if(topBitmap != null)
		{
			topBitmap.setRetained(true);
		}
		postInvalidate();
	}

	/**
	 * Builds a new cell per photo with the same-index template shape; template must already be
	 * set. When template.orig holds and template.effectIndex is 0 or more, every cell takes the
	 * template effect and alpha. Loads with fresh placement when bounds exist.
	 */
	public void setImages(RotationImg[] rotateImages, boolean isOrig)
	{
		if(rotateImages != null)
		{
			touchIndex = -1;
			selectedIndex = -1;

			template.orig = isOrig;

			images = new PolygonImageInfo[rotateImages.length];
			for(int i = 0; i < rotateImages.length; i++)
			{
				PolygonImageInfo p = new PolygonImageInfo();
				p.img = rotateImages[i];
				if(template != null && i < template.shapes.size())
				{
					p.polygonPts = template.shapes.get(i);
				}

				// 如果指定了特效，则各个位图用此特效
				if(template.orig && template.effectIndex >= 0)
				{
					p.effectIndex = template.effectIndex;
					p.effectAlph = template.effAlph;
				}
				images[i] = p;
			}
			if(bounds != null)
			{
				startLoadThread(true);
			}
		}
	}

	/**
	 * Copies effect index and alpha per cell for saved placements only; imgEffects needs at least
	 * as many entries as images.
	 */
	public void setImagesEffect(ImgEffect[] imgEffects)
	{
		if(images != null && imgEffects != null && !template.orig)
		{
			for(int i = 0; i < images.length; i++)
			{
				images[i].effectIndex = imgEffects[i].effectIndex;
				images[i].effectAlph = imgEffects[i].alpha;
			}
		}
	}

	//---------------------------------------------------效果集合---------------------------------------------------//
	public void setAllImageEffectBitmap(int effIndex, int alph)
	{
		// Gives every cell the same effect index and alpha and drops their effect bitmaps and
		// cache entries; cells draw without the effect until a new bmpEff is set.
		if(images != null && images.length > 0)
		{
			synchronized(images)
			{
				for(int i = 0; i < images.length; i++)
				{
					PolygonImageInfo p = images[i];

					XqBitmapManager.release(p.bmpEff);
					p.bmpEff = null;

					if(useCache)
					{
						synchronized(cacheBitmaps)
						{
							Bitmap bmp = cacheBitmaps.get(i);
							if(bmp != null && !bmp.isRecycled())
							{
								bmp.recycle();
								cacheBitmaps.remove(i);
							}
						}
					}

					p.effectIndex = effIndex;
					p.effectAlph = alph;
				}
			}
			invalidate();
		}
	}

	/**
	 * An alpha of 0 or less makes onDraw skip blending the effect.
	 */
	public void setImageEffectAlph(int index, int alph)
	{
		if(images != null && (index >= 0 && index < images.length))
		{
			images[index].effectAlph = alph;

			if(useCache)
			{
				synchronized(cacheBitmaps)
				{
					Bitmap bmp = cacheBitmaps.get(index);
					if(bmp != null && !bmp.isRecycled())
					{
						bmp.recycle();
						cacheBitmaps.remove(index);
					}
				}
			}
		}
		invalidate();
	}

	/**
	 * -1 when nothing is selected.
	 */
	public int getSelectImageEffectIndex()
	{
		return getImageEffectIndex(selectedIndex);
	}

	public int getImageEffectIndex(int index)
	{
		return images != null && (index >= 0 && index < images.length) ? images[index].effectIndex : -1;
	}

	public int getSelectImageEffectAlph()
	{
		return getImageEffectAlpha(selectedIndex);
	}

	public int getImageEffectAlpha(int index)
	{
		return images != null && (index >= 0 && index < images.length) ? images[index].effectAlph : 0;
	}

	/**
	 * True for 150 ms after a tap selects a cell; meanwhile onDraw shrinks the selected cell, and
	 * timerListener clears it.
	 */
	public boolean longPressed = false;

	/**
	 * With false, a tap only selects the photo under it and skips the text check.
	 */
	public void setIsCanDown(boolean mCanDown)
	{
		canClick = mCanDown;
	}

	/**
	 * True while a two-finger scale is in progress.
	 */
	private boolean inflating = false;

	private boolean moving = false;
	/**
	 * Tap candidate from ACTION_DOWN until the finger moves over 5 px or a second finger starts a
	 * pinch.
	 */
	private boolean clicking = false;
	private boolean canClick = true;
	/**
	 * Finger position when the current drag began.
	 */
	private int downX = 0;
	private int downY = 0;
	/**
	 * Cell offsets when the current drag or pinch began; moves and scaling are applied relative to
	 * these.
	 */
	private int originX;
	private int originY;
	private int lastX;
	private int lastY;
	/**
	 * Chooses whether getBitmapForMove frees the screen layers.
	 */
	private boolean scrollMoved = false;

	public void setLastY(int lastx, int lasty)
	{
		this.lastX = lastx;
		this.lastY = lasty;
	}

	public void setScrollViewIsMove(boolean moved)
	{
		this.scrollMoved = moved;
	}

	/**
	 * Pinch centre in the photo's own coordinates at pinch start; the offsets are adjusted so this
	 * point stays under the fingers as the scale changes.
	 */
	private int pivotX;
	private int pivotY;
	/**
	 * Finger span at pinch start; the new scale is the start scale times current span over this.
	 */
	private int inflatingWidth = 0;
	private float inflatingStartScale = 0.0f;
	private float inflatingAngle0;

	/**
	 * Restores cells saved by getImagesInfo: for a saved placement every field but the bitmaps is
	 * copied and the load keeps offsets, scale and rotation. With imgsinfo null it falls back to
	 * setImages with fresh placement.
	 */
	public void setImagesInfo(PolygonImageInfo[] imgsinfo, RotationImg[] rotateImages, boolean isOrig)
	{
		if(imgsinfo != null)
		{
			touchIndex = -1;
			selectedIndex = -1;

			template.orig = isOrig;

			images = new PolygonImageInfo[imgsinfo.length];

			if(images != null && imgsinfo != null && !template.orig)
			{
				for(int i = 0; i < images.length; i++)
				{
					PolygonImageInfo p = new PolygonImageInfo();
					p.img = imgsinfo[i].img;
					p.polygonPts = imgsinfo[i].polygonPts;
					p.mRect = imgsinfo[i].mRect;
					p.effectIndex = imgsinfo[i].effectIndex;
					p.effectAlph = imgsinfo[i].effectAlph;
					p.xOffset = imgsinfo[i].xOffset;
					p.yOffset = imgsinfo[i].yOffset;
					p.rotation = imgsinfo[i].rotation;
					p.scale = imgsinfo[i].scale;
					p.minScale = imgsinfo[i].minScale;
					p.xinvert = imgsinfo[i].xinvert;
					images[i] = p;
				}
			}

			if(bounds != null)
			{
				startLoadThread(false);
			}
		}
		else
		{
			setImages(rotateImages, true);
		}
	}

	/**
	 * Exports at outputSize; when the scroll view has not moved, screen layers and photos are
	 * freed as part of the export.
	 */
	public Bitmap getBitmapForMove(int outputSize)
	{
		Bitmap tmp = null;
		if(scrollMoved)
		{
			PLog.d("MOVE", "不清理图片");
			tmp = createResultBitmap(outputSize, false, false);//生成拼图
		}
		else
		{
			PLog.d("MOVE", "清理图片");
			tmp = createResultBitmap(outputSize, true, false);
		}
		return tmp;
	}

	/**
	 * Exchanges the photos, effects and rotations of two cells while their shapes stay, and swaps
	 * the matching entries in page argument 5 of MainActivity.instance. With loadImages both cells
	 * are decoded again with a fresh fit; otherwise the decoded bitmaps are swapped and refitted
	 * to their new boxes. Indexes out of range, -1 included, change nothing.
	 */
	public void swapImages(int fromIndex, int toIndex, boolean loadImages)
	{
		swapping = true;
		if(fromIndex >= 0 && fromIndex < images.length && toIndex >= 0 && toIndex < images.length)
		{
			PolygonImageInfo start = images[fromIndex];

			RotationImg tmpA = start.img;
			int tmpG = start.effectAlph;
			int tmpF = start.effectIndex;
			int tmpJ = start.rotation;
			start.img = images[toIndex].img;
			start.effectAlph = images[toIndex].effectAlph;
			start.effectIndex = images[toIndex].effectIndex;
			start.rotation = images[toIndex].rotation;
			images[toIndex].img = tmpA;
			images[toIndex].effectAlph = tmpG;
			images[toIndex].effectIndex = tmpF;
			images[toIndex].rotation = tmpJ;

			if(useCache)
			{
				synchronized(cacheBitmaps)
				{
					Bitmap bmp = cacheBitmaps.get(fromIndex);
					if(bmp != null && !bmp.isRecycled())
					{
						bmp.recycle();
						cacheBitmaps.remove(fromIndex);
					}

					bmp = cacheBitmaps.get(toIndex);
					if(bmp != null && !bmp.isRecycled())
					{
						bmp.recycle();
						cacheBitmaps.remove(toIndex);
					}
				}
			}

			Object[] imgRes = MainActivity.instance.getPageArgs(5);
			if(imgRes != null && imgRes.length > 0 && imgRes[0] != null)
			{
				ImageStore.ImageInfo[] imgCurrent = (ImageStore.ImageInfo[])imgRes[0];
				if(imgCurrent != null && fromIndex >= 0 && fromIndex < imgCurrent.length && toIndex >= 0 && toIndex < imgCurrent.length)
				{
					ImageStore.ImageInfo tmp = imgCurrent[fromIndex];
					imgCurrent[fromIndex] = imgCurrent[toIndex];
					imgCurrent[toIndex] = tmp;
				}
			}

			if(loadImages)
			{
				XqBitmapManager.release(start.bmp);
				XqBitmapManager.release(start.bmpEff);
				XqBitmapManager.release(images[toIndex].bmp);
				XqBitmapManager.release(images[toIndex].bmpEff);
				loadImageInfo(images[fromIndex], loadImages);
				loadImageInfo(images[toIndex], loadImages);
			}
			else
			{
				XqBitmap temp1 = start.bmp;
				XqBitmap temp2 = start.bmpEff;
				start.bmp = images[toIndex].bmp;
				start.bmpEff = images[toIndex].bmpEff;
				images[toIndex].bmp = temp1;
				images[toIndex].bmpEff = temp2;

				fitImageToRect(images[fromIndex]);
				fitImageToRect(images[toIndex]);
			}
			invalidate();
		}
		swapping = false;
	}

	/**
	 * Cover fit of the current bitmap into mRect, the same rule as fresh loading; mRect must be
	 * set.
	 */
	private void fitImageToRect(PolygonImageInfo p)
	{
		if(p.bmp != null && p.bmp.bitmap != null)
		{
			Rect bound = p.mRect;
			int bmpRect = p.bmp.bitmap.getWidth();
			int bmpRect2 = p.bmp.bitmap.getHeight();
			int dw, dh, dx, dy;
			dw = dh = dx = dy = 0;
			float rect1 = (float)bmpRect / bmpRect2;
			float rect2 = (float)bound.width() / bound.height();
			if(rect1 < rect2)
			{
				dw = bound.width();
				dh = (int)(dw / rect1);
				dy = (bound.height() - dh) / 2;
				dx = 0;
				p.scale = ((float)(dw)) / ((float)(p.bmp.bitmap.getWidth()));
			}
			else
			{
				dh = bound.height();
				dw = (int)(dh * rect1);
				dx = (bound.width() - dw) / 2;
				dy = 0;
				p.scale = ((float)(dh)) / ((float)(p.bmp.bitmap.getHeight()));
			}
			p.minScale = p.scale;
			p.xOffset = (dx);
			p.yOffset = (dy);
		}
	}

	/**
	 * The signature gets every event first and, when it takes one, clears the selection. One
	 * finger drags the touched photo and releasing over another cell swaps the two; two fingers
	 * scale it around their midpoint. A release that never moved over 5 px selects the photo or
	 * opens the text under it. Until ready, events go straight to the superclass.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		boolean result;
		if(images != null && bounds != null && ready)
		{
			int act = event.getAction();

			int x = (int)event.getX();
			int y = (int)event.getY();

			if(signature != null)
			{
				if(signature.onTouch(event))//签名自己处理事件
				{
					result = true;
					inflating = false;
					moving = false;
					clicking = false;
					selectedIndex = -1;
					if(itemClickListener != null)
					{
						itemClickListener.onItemClick(selectedIndex);
					}
					invalidate();
					return result;
				}
				PLog.d("gue", " 没点钟签名区域,准备测试其他");
			}

			// Any of these release actions ends the current gesture.
			if(act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_POINTER_UP || act == 262)
			{
				if(moving)
				{
					// choice is -1 off every cell; swapImages then does nothing.
					int choice = findImageAt(x, y);
					if(choice != touchIndex)
					{
						selectedIndex = -1;
						// 回调
						if(itemClickListener != null)
						{
							itemClickListener.onItemClick(selectedIndex);
						}
						swapImages(touchIndex, choice, false);
					}
				}

				if(clicking)
				{
					if(canClick)
					{
						selectedIndex = findImageAt(x, y);
						clickedIndex = findTextAt(x, y);
						if(clickedIndex != -1)
						{
							// Text taps within 1000 ms of the last accepted one are ignored, but
							// the selection is still cleared.
							long currentTime = Calendar.getInstance().getTimeInMillis();
							final int interval = 1000;
							if(currentTime - lastClickTime > interval)
							{
								lastClickTime = currentTime;
								if(clickedIndex != -1 && textClickListener != null)
								{
									textClickListener.onTextClick(clickedIndex, template, bounds);
								}
							}
							selectedIndex = -1;
							// 回调
							if(itemClickListener != null)
							{
								itemClickListener.onItemClick(selectedIndex);
							}
						}
						else if(itemClickListener != null)
						{
							longPressed = true;
							if(timerId != 0)
							{
								TimerFactory.cancelTimer(timerId);
							}

							// Restarts the 150 ms long-press highlight.
							timerId = TimerFactory.scheduleTimer(timerListener, 150);
							// 回调
							itemClickListener.onItemClick(selectedIndex);
						}
					}
					else
					{
						selectedIndex = findImageAt(x, y);
						// 回调选中的索引
						if(itemClickListener != null)
						{
							longPressed = true;
							if(timerId != 0)
							{
								TimerFactory.cancelTimer(timerId);
							}
							timerId = TimerFactory.scheduleTimer(timerListener, 150);
							itemClickListener.onItemClick(selectedIndex);
						}
					}
				}

				inflating = false;
				moving = false;

				// 缩放旋转后，修正图片位置，避免出现空白
				if(act == MotionEvent.ACTION_UP)
				{
					// Offsets are clamped only when the last finger lifts, so gaps may show while
					// a drag or pinch lasts.
					clampCurrent();
				}

				invalidate();

				clicking = false;
				swapDestIndex = -1;

				PLog.d("PUZZLESVIEW", "mInflating=" + inflating + "mMoving=" + moving + "mSwapDestIndex=" + swapDestIndex);
			}
			else if(act == MotionEvent.ACTION_DOWN)
			{
				swapDestIndex = -1;
				// cachedIndex -1 makes onDraw clip the touched cell live instead of using its
				// cached bitmap.
				touchIndex = findImageAt(x, y);
				cachedIndex = -1;
				invalidate();
				inflating = false;
				moving = false;
				clicking = true;
			}
			else if(act == MotionEvent.ACTION_POINTER_2_DOWN || act == MotionEvent.ACTION_POINTER_DOWN ||
					act == 261)
			{
				swapDestIndex = -1;
				cachedIndex = -1;
				invalidate();
			}
			else if(act == MotionEvent.ACTION_MOVE)//缩放图像,移动图片,切换图片
			{
				int sz = event.getPointerCount();

				if(touchIndex >= 0 && touchIndex < images.length)
				{
					PolygonImageInfo p = images[touchIndex];
					Point[] r = ShapeUtils.scalePointsToScreen(p.polygonPts, bounds.width(), bounds.height());
					Rect bound = ShapeUtils.pointsToRect(r);

					// 拖动
					if(sz == 1)
					{
						swapDestIndex = -1;
						//如果手指在另外一个图像上，记录下来
						int target = findImageAt(x, y);
						if(target != touchIndex)
						{
							swapDestIndex = target;
						}
						inflating = false;
						if(moving)
						{
							// Drag offsets are measured from where the first ACTION_MOVE happened,
							// not from ACTION_DOWN.
							int dx = x - downX;//移动的x
							int dy = y - downY;
							p.xOffset = (originX + dx);
							p.yOffset = (originY + dy);
							if(Math.abs(dx) > 5 || Math.abs(dy) > 5)
							{
								clicking = false;
							}
						}
						if(!moving)
						{
							originX = p.xOffset;
							originY = p.yOffset;
							downX = x;
							downY = y;
							moving = true;
						}
					}
					else
					{//缩放手势交互
						swapDestIndex = -1;
						clicking = false;
						moving = false;

						int x0 = (int)event.getX(0);
						int y0 = (int)event.getY(0);

						int x1 = (int)event.getX(1);
						int y1 = (int)event.getY(1);

						int dx = Math.abs(x0 - x1);
						int dy = Math.abs(y0 - y1);

						// Span is the larger of the x and y distances between the fingers, not the
						// straight-line distance.
						int span = dx > dy ? dx : dy;

						float angle = ShapeUtils.angleBetweenPoints(x0, y0, x1, y1);//计算两点之间的角度

						if(inflating)//缩放
						{
							// Example: start scale 1 with span 200 growing to 300 gives 1.5,
							// clamped to minScale..maxScale; with pivotX 100 the x offset moves by
							// -(150 - 100) = -50, keeping the pivot in place.
							p.scale = inflatingStartScale * span / inflatingWidth;

							if(p.scale < p.minScale)
							{
								p.scale = (p.minScale);
							}
							if(p.scale > p.maxScale)
							{
								p.scale = (p.maxScale);
							}
							p.xOffset = originX - (int)(pivotX * p.scale / inflatingStartScale - pivotX);
							p.yOffset = originY - (int)(pivotY * p.scale / inflatingStartScale - pivotY);
						}

						if(!inflating)//开始缩放
						{
							inflating = true;
							inflatingWidth = span;
							inflatingStartScale = p.scale;

							// Midpoint of the fingers, first relative to the cell box, then to the
							// photo's top-left corner.
							int ox = x0 >= x1 ? x1 : x0;
							int oy = y0 < y1 ? y0 : y1;

							int cx = dx / 2 + ox - bound.left;
							int cy = oy + dy / 2 - bound.top;

							pivotX = cx - p.xOffset;
							pivotY = cy - p.yOffset;

							originX = p.xOffset;
							originY = p.yOffset;

							inflatingAngle0 = angle;
						}
					}

					invalidate();
				}
			}

			result = super.dispatchTouchEvent(event);
		}
		else
		{
			result = super.dispatchTouchEvent(event);
		}
		return result;
	}

	/**
	 * Id from TimerFactory; 0 means no timer has been scheduled yet.
	 */
	int timerId;
	/**
	 * Ends the long-press highlight and cancels its own timer.
	 */
	private TimerFactory.OnTimerListener timerListener = new TimerFactory.OnTimerListener()
	{
		public void onTimer()
		{
			longPressed = false;
			invalidate();
			TimerFactory.cancelTimer(timerId);
		}
	};

	/**
	 * textColor adds an opaque alpha to a shorter hex value, so "ff0000" becomes 0xffff0000, and
	 * takes eight digits as ARGB.
	 */
	public void setColorHex(final String color)
	{
		//文字更换颜色
		if(color != null && !color.equals(""))
		{
			textColor = (int)(color.length() == 8 ? Long.parseLong(color, 16) : Long.parseLong("ff000000", 16) + Long.parseLong(color, 16));
		}
		colorHex = color;
		// int_new_color adds an opaque alpha to short values the way textColor does; with null,
		// empty or unparsable input it stays -1 and watermarks are left untouched.
		int int_new_color = -1;
		boolean colorEnable = false;
		if(color != null && !color.equals(""))
		{
			try
			{
				if(color.length() == 8)
				{
					int_new_color = (int)Long.parseLong(color, 16);
				}
				else
				{
					int_new_color = Integer.parseInt(color, 16) | 0xff000000;
				}

				template.colorHex = color;
				colorEnable = true;
			}
			catch(NumberFormatException e)
			{
			}
		}

		//水印控件颜色更换
		if(this.waterInfos != null && images.length > 0)
		{
			// Watermarks are tinted from their current bitmap, which may already carry an earlier
			// tint.
			for(int index = 0; index < waterInfos.length && colorEnable; index++)
			{
				PolygonWaterInfo info = this.waterInfos[index];
				XqBitmap temp = info.waterBitmap;
				if(temp != null && temp.bitmap != null && !temp.bitmap.isRecycled())
				{
					Bitmap bmp = MakeMixAndEffect.colorizeBitmap(temp.bitmap, int_new_color);

					XqBitmapManager.release(temp);
					info.waterBitmap = XqBitmapManager.wrap(tag, bmp);
					if(info.waterBitmap != null)
					{
						info.waterBitmap.setRetained(true);
					}
				}
			}
		}
		//变量前景更换颜色
		if(this.varFgInfos != null && this.varFgInfos.length > 0)
		{
			// Every foreground piece takes the new color, -1 included, so later loads use it too;
			// its bitmap is replaced only when colorizeBitmap returns a new one.
			for(int i = 0; i < this.varFgInfos.length; i++)
			{
				PolygonVarFgInfo varFgInfo = this.varFgInfos[i];
				if(varFgInfo != null && varFgInfo.data != null)
				{
					varFgInfo.data.colorInt = int_new_color;

					if(varFgInfo.varFgXqBitmap != null && varFgInfo.varFgXqBitmap.bitmap != null && !varFgInfo.varFgXqBitmap.bitmap.isRecycled())
					{
						Bitmap bmp = MakeMixAndEffect.colorizeBitmap(varFgInfo.varFgXqBitmap.bitmap, int_new_color);
						if(bmp != null && !bmp.isRecycled() && !bmp.equals(varFgInfo.varFgXqBitmap.bitmap))
						{
							XqBitmapManager.release(varFgInfo.varFgXqBitmap);

							varFgInfo.varFgXqBitmap = XqBitmapManager.wrap(tag, bmp);
							if(varFgInfo.varFgXqBitmap != null)
							{
								varFgInfo.varFgXqBitmap.setRetained(true);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Frees the texture tile and the cell cache.
	 */
	public void releaseTile()
	{
		clearCache();
		XqBitmapManager.release(tileBitmap);
		tileBitmap = null;
	}

	/**
	 * Raises the cell scale by 0.05 keeping the cell centre fixed, then schedules a cache render
	 * 500 ms later when caching. Example: box 400 wide and xOffset -50 give centerX 250; scale 1
	 * to 1.05 moves xOffset to -50 - 12 = -62.
	 */
	public void zoomIn(int index)
	{
		if(index >= 0 && index < images.length)
		{
			PolygonImageInfo p = images[index];
			Rect bound = p.mRect;
			if(bound != null)
			{
				float oScale = p.scale;
				int centerX = bound.width() / 2 - p.xOffset;
				int centerY = bound.height() / 2 - p.yOffset;
				int x = p.xOffset;
				int y = p.yOffset;

				p.scale = (float)(p.scale + 0.05);
				if(p.scale < p.minScale)
				{
					p.scale = (p.minScale);
				}

				p.xOffset = x - (int)(centerX * p.scale / oScale - centerX);
				p.yOffset = y - (int)(centerY * p.scale / oScale - centerY);
			}

			cachedIndex = -1;
			invalidate();

			if(useCache)
			{
				scheduleRepeat(index, 500);
			}
		}
	}

	/**
	 * Recycles every cached cell bitmap under the cache lock and empties the cache.
	 */
	public void clearCache()
	{
		synchronized(cacheBitmaps)
		{
			for(int i = 0; i < cacheBitmaps.size(); i++)
			{
				Bitmap cca = cacheBitmaps.valueAt(i);
				if(cca != null && !cca.isRecycled())
				{
					cca.recycle();
				}
			}
			cacheBitmaps.clear();
		}
	}

	/**
	 * Same as zoomIn with a step of -0.05, never below minScale.
	 */
	public void zoomOut(int index)
	{
		if(index >= 0 && index < images.length)
		{
			PolygonImageInfo p = images[index];
			Rect bound = p.mRect;
			if(bound != null)
			{
				float oScale = p.scale;
				int centerX = bound.width() / 2 - p.xOffset;
				int centerY = bound.height() / 2 - p.yOffset;
				int x = p.xOffset;
				int y = p.yOffset;
				p.scale = (float)(p.scale - 0.05);
				if(p.scale < p.minScale)
				{
					p.scale = (p.minScale);
				}

				p.xOffset = x - (int)(centerX * p.scale / oScale - centerX);
				p.yOffset = y - (int)(centerY * p.scale / oScale - centerY);
			}

			cachedIndex = -1;
			invalidate();

			if(useCache)
			{
				scheduleRepeat(index, 500);
			}
		}
	}

	/**
	 * Each call replaces the pending render, so only the last request in a burst runs.
	 */
	private void scheduleRepeat(int index, int delay)
	{
		delayedIndex = index;
		handler.removeCallbacks(delayedRunnable);
		handler.postDelayed(delayedRunnable, delay);
	}

	/**
	 * Clamps the touched photo like clampCurrent but measures the box from the polygon, and does
	 * nothing once cacheBusy is set.
	 */
	public void fixTouchImagePosition()
	{
		if(touchIndex >= 0 && touchIndex < images.length && !cacheBusy)
		{
			PolygonImageInfo p = images[touchIndex];
			Rect bound = ShapeUtils.pointsToRect(ShapeUtils.scalePointsToScreen(p.polygonPts, bounds.width(), bounds.height()));
			if(p.xOffset > 0)
			{
				p.xOffset = 0;
			}
			if(p.xOffset < bound.width() - p.bmp.bitmap.getWidth() * p.scale)
			{
				p.xOffset = (int)(bound.width() - p.bmp.bitmap.getWidth() * p.scale);
			}
			if(p.yOffset > 0)
			{
				p.yOffset = 0;
			}
			if(p.yOffset < bound.height() - p.bmp.bitmap.getHeight() * p.scale)
			{
				p.yOffset = (int)(bound.height() - p.bmp.bitmap.getHeight() * p.scale);
			}
		}
	}

	/**
	 * Set when the overlay is narrower than the view; onDraw then scales it to view width on every
	 * draw.
	 */
	private boolean overlayOversized = false;

	/**
	 * Paints bottom to top: texture tiles or bgColor, background, photo cells, mask layer,
	 * overlay, foreground pieces, text, watermarks, signature. A layer is skipped when its bitmap
	 * is absent and, with clipRect set, when it lies outside it vertically.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		if(bounds != null && images != null && ready)
		{
			Paint paint = new Paint();
			paint.setColor(0xff000000);
			paint.setAntiAlias(true);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			if(tileBitmap != null && tileBitmap.bitmap != null)
			{
				float baseHorScalar = (float)bounds.width() / baseSize;
				Bitmap tile = tileBitmap.bitmap;
				if(tile != null)
				{
					int tileWidth = (int)(tile.getWidth() * effectScale * baseHorScalar);
					int tileHeight = (int)(tile.getHeight() * effectScale * baseHorScalar);
					int xCount = (bounds.width() + tileWidth - 1) / tileWidth;
					int yCount = (bounds.height() + tileHeight - 1) / tileHeight;
					Matrix mi = new Matrix();
					for(int y = 0; y < yCount; y++)
					{
						for(int x = 0; x < xCount; x++)
						{
							Rect rect = new Rect();
							rect.left = x * tileWidth;
							rect.top = y * tileHeight;
							rect.right = x * tileWidth + tileWidth;
							rect.bottom = y * tileHeight + tileHeight;
							// Only tile rows overlapping clipRect are drawn.
							if(clipRect == null || rect.bottom >= clipRect.top && rect.top < clipRect.bottom)
							{
								mi.reset();
								mi.setScale(effectScale * baseHorScalar, effectScale * baseHorScalar);
								mi.postTranslate(x * tileWidth, y * tileHeight);
								canvas.drawBitmap(tile, mi, null);
							}
						}
					}
				}
				else if(clipRect == null)
				{
					canvas.drawColor(template.bgColor);
				}
				else
				{
					Paint bgPaint = new Paint();
					bgPaint.setColor(template.bgColor);
					canvas.drawRect(clipRect, bgPaint);
				}
			}
			else if(clipRect == null)
			{
				canvas.drawColor(template.bgColor);
			}
			else
			{
				Paint bgPaint = new Paint();
				bgPaint.setColor(template.bgColor);
				canvas.drawRect(clipRect, bgPaint);
			}

			if(backgroundBitmap != null && backgroundBitmap.bitmap != null && !backgroundBitmap.bitmap.isRecycled())
			{
				canvas.drawBitmap(backgroundBitmap.bitmap, null, bounds, paint);
			}

			for(int i = 0; i < images.length; i++)
			{
				PolygonImageInfo info = images[i];
				// A cell is drawn only once its photo is decoded and placement has set mRect.
				if(info != null && info.polygonPts != null && info.bmp != null && info.mRect != null)
				{
					Point[] points = ShapeUtils.scalePointsToScreen(info.polygonPts, bounds.width(), bounds.height());
					Rect bound = info.mRect;
					if(clipRect == null || bound == null || bound.bottom >= clipRect.top && bound.top <= clipRect.bottom)
					{
						Bitmap bitmap = null;
						if(useCache && !loaded)
						{
							synchronized(cacheBitmaps)
							{
								bitmap = cacheBitmaps.get(i);
							}
						}
						// A cell is clipped again when it is the touched one and not the one
						// renderCache just stored, or when no cached bitmap exists.
						if(touchIndex == i && cachedIndex != i || bitmap == null)
						{
							synchronized(info)
							{
								if(info.bmpEff != null && info.bmpEff.bitmap != null && !info.bmpEff.bitmap.isRecycled() && info.effectAlph > 0)
								{
									Bitmap mixed = ImageProcessor.blendBitmaps(info.bmp.bitmap, info.bmpEff.bitmap, info.effectAlph, Bitmap.Config.RGB_565);
									bitmap = BitmapUtils.clipBitmapByPoints(mixed, points, info.xOffset, info.yOffset, info.rotation, info.scale);
									// The blend result is recycled only when the clip returned a
									// different bitmap.
									if(mixed != null && !mixed.isRecycled() && !bitmap.equals(mixed))
									{
										mixed.recycle();
									}
								}
								else
								{
									bitmap = BitmapUtils.clipBitmapByPoints(info.bmp.bitmap, points, info.xOffset, info.yOffset, info.rotation, info.scale);
								}
							}
							if(useCache && !loaded)
							{
								synchronized(cacheBitmaps)
								{
									Bitmap old = cacheBitmaps.get(i);
									// The old entry is recycled unless it is the very bitmap being
									// stored.
									if(old != null && old != bitmap && !old.isRecycled())
									{
										old.recycle();
									}
									cacheBitmaps.put(i, bitmap);
								}
							}
						}
						if(bitmap != null && !bitmap.isRecycled() && (clipRect == null || bound.bottom >= clipRect.top && bound.top <= clipRect.bottom))
						{
							// The swap target and, during the long-press window, the selected cell
							// are drawn in a shrunken rect.
							Rect rect = swapDestIndex != i && (selectedIndex != i || !longPressed) ? bound : ShapeUtils.shrinkRect(bound);
							try
							{
								canvas.drawBitmap(bitmap, null, rect, null);
							}
							catch(Exception e)
							{
							}
						}
						//交换目标描边
						if(topBitmap == null && swapDestIndex == i)
						{
							paint.setColor(0xff00ff00);
							paint.setStrokeWidth(2.0f);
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

			if(topBitmap != null && topBitmap.bitmap != null)
			{
				canvas.drawBitmap(topBitmap.bitmap, 0, 0, null);
			}

			if(overlayBitmap != null && overlayBitmap.bitmap != null)
			{
				// The overlay is half transparent while a drag hovers over another cell, so the
				// target shows through.
				if(swapDestIndex != -1)
				{
					paint.setAlpha(128);
				}
				else
				{
					paint.setAlpha(255);
				}
				int bmpWid = overlayBitmap.bitmap.getWidth();
				float vScalar = (float)bounds.width() / bmpWid;
				if(clipRect != null)
				{
					// The overlay is skipped when its scaled height ends above clipRect or
					// clipRect ends above the view.
					if(!(overlayBitmap.bitmap.getHeight() * vScalar < clipRect.top) && clipRect.bottom >= 0)
					{
						if(overlayOversized)
						{
							Matrix mi = new Matrix();
							mi.setScale(vScalar, vScalar);
							canvas.drawBitmap(overlayBitmap.bitmap, mi, paint);
						}
						else
						{
							canvas.drawBitmap(overlayBitmap.bitmap, 0, 0, paint);
						}
					}
				}
				else if(overlayOversized)
				{
					Matrix mi = new Matrix();
					mi.setScale(vScalar, vScalar);
					canvas.drawBitmap(overlayBitmap.bitmap, mi, paint);
				}
				else
				{
					canvas.drawBitmap(overlayBitmap.bitmap, 0, 0, paint);
				}
			}

			if(varFgInfos != null && varFgInfos.length > 0)
			{
				// Foreground pieces are stretched into their rectangle, grown by one pixel when
				// degenerate as at load.
				for(int i = 0; i < varFgInfos.length; i++)
				{
					PolygonVarFgInfo info = varFgInfos[i];
					if(info != null && info.varFgXqBitmap != null && info.data != null && info.data.rect_point != null)
					{
						Rect rect = ShapeUtils.pointsBounds(ShapeUtils.scalePointsToScreen(info.data.rect_point, bounds.width(), bounds.height()), true);
						if(rect != null)
						{
							if(rect.bottom == rect.top)
							{
								rect.bottom++;
							}
							if(rect.right == rect.left)
							{
								rect.right++;
							}
						}
						if((clipRect == null || rect == null || rect.bottom >= clipRect.top && rect.top <= clipRect.bottom)
								&& rect != null && info.varFgXqBitmap.bitmap != null && !info.varFgXqBitmap.bitmap.isRecycled())
						{
							canvas.drawBitmap(info.varFgXqBitmap.bitmap, null, rect, null);
						}
					}
				}
			}

			if(template.textInfos.size() > 0)
			{
				for(int i = 0; i < template.textInfos.size(); i++)
				{
					// A block with no saved layout, meaning no x starts and start_y -1, is laid
					// out by drawItemText.
					if(template.textInfos.get(i).start_x.size() == 0 && template.textInfos.get(i).start_y == -1.0f)
					{
						drawItemText(canvas, i);
					}
					else if(!template.textInfos.get(i).mChangFont && !template.textInfos.get(i).mChangSize && !template.textInfos.get(i).alignChanged && !template.textInfos.get(i).mChangText)
					{
						// Unchanged blocks are redrawn from their saved lines; a color change puts
						// textColor on the saved paint once and clears its flag.
						if(template.textInfos.get(i).mChangeColor)
						{
							if(template.textInfos.get(i).lines.size() > 0)
							{
								float lineHeight = template.textInfos.get(i).lineHeight;
								float lineY = template.textInfos.get(i).start_y;
								Paint textPaint = template.textInfos.get(i).cur_paint;
								float wordSpace = template.textInfos.get(i).wordSpace;
								textPaint.setColor(textColor);
								template.textInfos.get(i).FontColor = colorHex;
								boolean singleLine = template.textInfos.get(i).singleLine;
								// All lines of a block are skipped when the block ends above
								// clipRect or starts below it.
								for(int j = 0; j < template.textInfos.get(i).lines.size() && (clipRect == null
										|| !(template.textInfos.get(i).lines.size() * lineHeight + lineY - -textPaint.ascent() < clipRect.top) && !(lineY > clipRect.bottom)); j++)
								{
									if(singleLine)
									{
										canvas.drawText(template.textInfos.get(i).lines.get(0), template.textInfos.get(i).start_x.get(0).floatValue(), lineY, textPaint);
										break;
									}
									canvas.drawText(template.textInfos.get(i).lines.get(j), template.textInfos.get(i).start_x.get(j).floatValue(),
											j * lineHeight + lineY + j * wordSpace, textPaint);
								}
							}
							template.textInfos.get(i).mChangeColor = false;
						}
						else if(template.textInfos.get(i).lines.size() > 0)
						{
							float lineHeight = template.textInfos.get(i).lineHeight;
							float lineY = template.textInfos.get(i).start_y;
							Paint textPaint = template.textInfos.get(i).cur_paint;
							float wordSpace = template.textInfos.get(i).wordSpace;
							boolean singleLine = template.textInfos.get(i).singleLine;
							for(int j = 0; j < template.textInfos.get(i).lines.size() && (clipRect == null
									|| !(template.textInfos.get(i).lines.size() * lineHeight + lineY - -textPaint.ascent() < clipRect.top) && !(lineY > clipRect.bottom)); j++)
							{
								if(singleLine)
								{
									canvas.drawText(template.textInfos.get(i).lines.get(0), template.textInfos.get(i).start_x.get(0).floatValue(), lineY, textPaint);
									break;
								}
								canvas.drawText(template.textInfos.get(i).lines.get(j), template.textInfos.get(i).start_x.get(j).floatValue(),
										j * lineHeight + lineY + j * wordSpace, textPaint);
							}
						}
					}
					else
					{
						// A font, size, alignment or text change forces a new layout, and the
						// flags are cleared after it.
						drawItemText(canvas, i);
						template.textInfos.get(i).mChangFont = false;
						template.textInfos.get(i).mChangSize = false;
						template.textInfos.get(i).alignChanged = false;
						template.textInfos.get(i).mChangText = false;
					}
				}
			}

			if(waterInfos != null)
			{
				// Watermarks are stretched into the pixel box of their points.
				for(int i = 0; i < waterInfos.length; i++)
				{
					PolygonWaterInfo info = waterInfos[i];
					if(info != null && info.waterPoint != null && info.waterBitmap != null)
					{
						Rect rect = ShapeUtils.pointsToRect(ShapeUtils.scalePointsToScreen(info.waterPoint, bounds.width(), bounds.height()));
						if((clipRect == null || rect.bottom >= clipRect.top && rect.top <= clipRect.bottom) && info.waterBitmap.bitmap != null)
						{
							canvas.drawBitmap(info.waterBitmap.bitmap, null, rect, null);
						}
					}
				}
			}

			if(signature != null)
			{
				signature.draw(canvas);
			}
		}
	}

	/**
	 * A size change reloads every layer for the new bounds.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		onViewSize(w, h);
	}

	/**
	 * Clamps the touched photo's offsets so the scaled photo still covers its box: on release,
	 * and when the scroll view takes the gesture over.
	 */
	public void clampCurrent()
	{
		if(images != null && touchIndex >= 0 && touchIndex < images.length)
		{
			PolygonImageInfo p = images[touchIndex];
			Rect bound = p.mRect;
			// 水平方向
			if(p.xOffset > 0)
			{
				p.xOffset = (0);
			}
			// Example: a 300 px box with a 200 px bitmap at scale 2 (400 px) allows xOffset from
			// -100 to 0.
			if(p.xOffset < (bound.width() - p.bmp.bitmap.getWidth() * p.scale))
			{
				p.xOffset = ((int)(bound.width() - p.bmp.bitmap.getWidth() * p.scale));
			}
			// 垂直方向
			if(p.yOffset > 0)
			{
				p.yOffset = (0);
			}
			if(p.yOffset < (bound.height() - p.bmp.bitmap.getHeight() * p.scale))
			{
				p.yOffset = ((int)(bound.height() - p.bmp.bitmap.getHeight() * p.scale));
			}
		}
	}

	/**
	 * Usable from any thread because it posts the invalidate.
	 */
	public void invalidateView()
	{
		postInvalidate();
	}

	/**
	 * Returns the cell's decoded bitmap itself; images must be set.
	 */
	public Bitmap getImageBitmap(int i)
	{
		Bitmap result = null;

		if(images != null && (i >= 0 && i < images.length))
		{
			synchronized(images)
			{
				result = images[i].bmp.bitmap;
			}
		}

		return result;
	}

	/**
	 * Copies every cell's placement fields without bitmaps, for setImagesInfo; img, polygonPts and
	 * mRect are shared references.
	 */
	public PolygonImageInfo[] getImagesInfo()
	{
		PolygonImageInfo[] imgsinfo = null;
		if(images != null && images.length > 0)
		{
			imgsinfo = new PolygonImageInfo[images.length];
			for(int i = 0; i < images.length; i++)
			{
				PolygonImageInfo p = new PolygonImageInfo();
				p.img = images[i].img;
				p.polygonPts = images[i].polygonPts;
				p.mRect = images[i].mRect;
				p.effectIndex = images[i].effectIndex;
				p.effectAlph = images[i].effectAlph;
				p.xOffset = images[i].xOffset;
				p.yOffset = images[i].yOffset;
				p.rotation = images[i].rotation;
				p.scale = images[i].scale;
				p.minScale = images[i].minScale;
				p.xinvert = images[i].xinvert;
				imgsinfo[i] = p;
			}
		}

		return imgsinfo;
	}

	/**
	 * The photo sources in cell order.
	 */
	public RotationImg[] getImages()
	{
		RotationImg[] rotateImages = null;
		if(images != null)
		{
			rotateImages = new RotationImg[images.length];
			for(int i = 0; i < images.length; i++)
			{
				rotateImages[i] = images[i].img;
			}
		}
		return rotateImages;
	}

	public PolygonTemplate getTemplate()
	{
		return this.template;
	}

	/**
	 * Decodes each cell in order with loadImageBitmaps and stops when interrupted between cells,
	 * so a replaced loader finishes at most the cell it is on. Afterwards it sets loaded and posts
	 * the matching listener calls to the main looper.
	 */
	final class AsynchronousLoadPicRunnable implements Runnable
	{
		boolean isOrig;
		boolean loadeffect;

		public AsynchronousLoadPicRunnable(boolean isOrig, boolean loadeffect)
		{
			this.isOrig = isOrig;
			this.loadeffect = loadeffect;
		}

		@Override
		public void run()
		{
			//调用加载图片的方法
			if(images != null)
			{
				for(int i = 0; i < images.length; i++)
				{
					loadImageBitmaps(images[i], isOrig, loadeffect);
					// Thread.interrupted also clears the flag.
					if(Thread.interrupted())
					{
						return;
					}
				}
			}

			// loaded moves onDraw off the cache path.
			loaded = true;

			if(initializeListener != null)
			{
				uiHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if(initializeListener != null && isOrig)
						{
							initializeListener.onInitialize();
							initializeListener.onLoadFinished();
						}
						else if(initializeListener != null)
						{
							initializeListener.onReloaded();
						}
					}
				});
			}
		}
	}

	/**
	 * Interrupts the running loader and starts one that decodes every photo again, keeps saved
	 * placements and builds missing effect bitmaps; it ends with onReloaded.
	 */
	public void reloadAsync()
	{
		if(asyncThread != null)
		{
			if(!asyncThread.isInterrupted())
			{
				asyncThread.interrupt();
				asyncThread = null;
			}
		}
		if(asyncThread == null)
		{
			asyncThread = new Thread(new AsynchronousLoadPicRunnable(false, true));
			asyncThread.start();
		}
	}

	/**
	 * Current photo loader thread, replaced by reloadAsync and started by loadTemplateBitmaps when
	 * none is alive.
	 */
	Thread asyncThread = null;

	/**
	 * Message code for redraw requests from worker threads.
	 */
	static final int UPDATE_IMAGE = 25;

	/**
	 * On the main looper so worker threads can request redraws by message.
	 */
	Handler uiHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == UPDATE_IMAGE)
			{
				invalidateView();
			}
		}
	};
}
