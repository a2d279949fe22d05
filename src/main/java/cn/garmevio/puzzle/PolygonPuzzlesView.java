/*
 * Shows a photo collage: user photos are cropped to template polygons and layered with background,
 * texture, mask overlay, foreground, tintable stickers, text, watermarks, QR codes, icon cards and
 * a signature. renderToBitmap redraws the same layers at export size. A caller sets the template,
 * then the images; once onSizeChanged provides viewRect, startLoadThread runs a RenderRunnable.
 * loadTemplate builds the template layers and starts AsynchronousLoadPicRunnable, which fills each
 * PolygonImageInfo through processImage. onDraw composites decoded XqBitmap fields and the
 * per-index bitmapCache, whose writes are made under synchronized(bitmapCache). dispatchTouchEvent
 * changes offsets and scale, swaps photos on a drop and routes taps to listeners.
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
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.ImageEffect.ImageProcessor;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.clipImagePage.ClipPage;
import cn.garmevio.config.Configure;
import cn.garmevio.image.filter;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jsonBean.PolygonVariableFgData;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.photopicker.PhotoPickerPage;
import cn.garmevio.photopicker.pickerinterface.OnNextBtnClickListener;
import cn.garmevio.puzzle.info.PolygonCardInfo;
import cn.garmevio.puzzle.info.PolygonHeaderInfo;
import cn.garmevio.puzzle.info.PolygonImageInfo;
import cn.garmevio.puzzle.info.PolygonQRCodeInfo;
import cn.garmevio.puzzle.info.PolygonVarFgInfo;
import cn.garmevio.puzzle.info.PolygonWaterInfo;
import cn.garmevio.puzzle.signature.SignatureCallback;
import cn.garmevio.puzzle.signature.SignatureInfo;
import cn.garmevio.puzzle.utils.BitmapUtils;
import cn.garmevio.puzzle.utils.MaxMinUtils;
import cn.garmevio.puzzle.utils.ShapeUtils;
import cn.garmevio.jane.util.ArrayListToDeepClone;
import cn.garmevio.jane.util.BitmapFactoryUtils;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.utils.JniUtils;
import cn.garmevio.jane.util.Time2StringUtils;
import cn.garmevio.jane.common.util.TimerFactory;
import cn.garmevio.jane.util.Utils;
import com.velrivex.common.photopicker.ImageStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class PolygonPuzzlesView extends View {
	/**
	 * Package-private so AsynchronousLoadPicRunnable can read it at the end of its run and post
	 * onInitFailed to the main thread. release() sets it to null.
	 */
	PolygonPuzzlesView$OnInitializeListener onInitializeListener;
	private PolygonPuzzlesView$OnItemClickListener onItemClickListener;
	private SignatureCallback signatureCallback;
	private PolygonPuzzlesView$OnTextClickListener onTextClickListener;
	/**
	 * One entry per photo, matched to template.shapes by index. An entry whose index has no shape
	 * keeps a null polygonPts, and drawing, hit-testing and export skip it. The field is public,
	 * and the loader thread reads it while the UI thread draws.
	 */
	public PolygonImageInfo[] imageInfos;
	private float pinchStartAngle;
	boolean useBitmapCache;
	/**
	 * Bounds of the header polygon after its points are shifted so their top-left corner sits at
	 * (0,0). Only its width and height are used, as the target size for the header decode in
	 * loadHeader.
	 */
	Rect headerRect;
	private String colorString;
	/**
	 * Image offsets captured when a drag or pinch starts. Each move is applied relative to these
	 * values rather than added up event by event.
	 */
	private int startOffsetX;
	private int startOffsetY;
	/**
	 * Pinch centre measured from the image's current offset, in the slot's own coordinates. It
	 * keeps the same image point under the fingers while the scale changes.
	 */
	private int pinchCenterOffsetX;
	private int pinchCenterOffsetY;
	/**
	 * (0, 0, width, height) of the view, set on every size change. Template points are stored
	 * normalized and scaled against this rectangle, so most methods return early or skip work
	 * while it is null.
	 */
	public Rect viewRect;
	PhotoPickerPage photoPickerPage;
	/**
	 * Id of the 150 ms timer scheduled after a photo tap; 0 means none was scheduled. A pending
	 * timer is cancelled before a new one is scheduled.
	 */
	int timerId;
	PolygonTemplate template;
	/**
	 * Per-layer state rebuilt by loadTemplate from the template lists. Each entry holds its own
	 * decoded bitmap, and release or renderToBitmap with release set frees those bitmaps.
	 */
	private PolygonWaterInfo[] waterInfos;
	private PolygonQRCodeInfo[] qrCodeInfos;
	SignatureInfo signatureInfo;
	private PolygonCardInfo[] cardInfos;
	private PolygonVarFgInfo[] varFgInfos;
	PolygonHeaderInfo headerInfo;
	/**
	 * Reference of the last decoded foreground and background resource. loadTemplate compares with
	 * != (identity), so a template that reuses the same object skips the decode.
	 */
	private Object lastFgObject;
	private Object lastBgObject;

	private final int maxBitmapSize = 1000;
	final String logTag = PolygonPuzzlesView.class.getSimpleName();
	/**
	 * Index of the selected photo, or -1 for none. Taps on text, a card, a QR code, the header or
	 * the signature reset it and report -1 to the item listener.
	 */
	private int selectedIndex = -1;
	/**
	 * Per-slot cache of polygon-clipped photos in view pixels, keyed by image index. Entries are
	 * recycled whenever they are replaced or removed, so a bitmap read from here must not be kept
	 * across such a change.
	 */
	SparseArray<Bitmap> bitmapCache = new SparseArray<>();
	/**
	 * Slot whose cache entry is current for the touched photo. The value -1 forces onDraw to clip
	 * the touched slot again on the next frame; touch down, zoom and refresh set it.
	 */
	private int cachedIndex = -1;
	/**
	 * When true, onDraw returns at once and renderImageAt does not store its result.
	 * renderToBitmap sets it back to false before it returns a bitmap.
	 */
	private boolean isPaused = false;
	/**
	 * False from the start of loadTemplate until its template layers are built. onDraw and the
	 * photo gestures in dispatchTouchEvent do nothing while it is false.
	 */
	private boolean isTemplateReady = false;
	/**
	 * Pixel cap for one photo. renderImageAt loads at no more than this side, the memory loop in
	 * loadTemplate stops shrinking at it, and hasEnoughMemory budgets with it. setOutputSize
	 * changes it.
	 */
	private int outputSize = 640;
	/**
	 * Photo under the finger at ACTION_DOWN, or -1. Drags and pinches move this photo, and
	 * dropping it on another slot swaps the two.
	 */
	private int touchedIndex = -1;
	/**
	 * Slot under a dragging finger when that slot differs from touchedIndex, else -1. onDraw draws
	 * it on a shrunk rectangle with a green outline and halves the foreground alpha while it is
	 * set.
	 */
	private int hoverIndex = -1;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Decoded preview layers. Background and foreground are stretched over viewRect, effectBitmap
	 * is the tiled texture, and overlayBitmap is the masked layer drawn above the photos. release
	 * frees all of them.
	 */
	private XqBitmap backgroundBitmap = null;
	private XqBitmap effectBitmap = null;
	private XqBitmap foregroundBitmap = null;
	private XqBitmap overlayBitmap = null;
	private int lastTouchIndex = -1;
	private int lastTextIndex = -1;
	/**
	 * ARGB colour built from the last setColor string. onDraw paints text items flagged
	 * mChangeColor with it.
	 */
	private int textColor = -1;
	/**
	 * Today's date, read once at construction. Calendar.MONTH counts from zero, hence the +1.
	 */
	Calendar calendar = Calendar.getInstance();
	private int day = calendar.get(Calendar.DAY_OF_MONTH);
	private int month = calendar.get(Calendar.MONTH) + 1;
	private int year = calendar.get(Calendar.YEAR);
	/**
	 * Time of the last forwarded tap, kept for each kind of target (text, card, QR code, header).
	 * A second tap on the same kind within 1000 ms is not forwarded.
	 */
	long lastClickTime = 0L;
	private long lastClickTime4 = 0L;
	private long lastClickTime2 = 0L;
	private long lastClickTime3 = 0L;
	private long lastTouchTime = 0L;
	/**
	 * Length of the array last given to setImages or setImagesInfo.
	 */
	int imageCount = 0;
	ClipPage.clipCallBack clipCallBack = new ClipCallback(this);
	long lastTime = 0L;
	/**
	 * Given to the PhotoPickerPage that showPhotoPicker opens.
	 */
	private OnNextBtnClickListener chooseImageListener = new PhotoChooseListener(this);
	Thread replaceThread = null;
	/**
	 * Set for the duration of swapImages. While it is true, setImageBitmap recycles the bitmap it
	 * receives instead of installing it.
	 */
	private boolean isReplacing = false;
	Thread renderThread = null;
	int renderCount = 0;
	/**
	 * Pending main-thread runnable. replaceImage and refreshImage remove it before they start
	 * their own work.
	 */
	private Runnable delayedRunnable = new StartRenderRunnable(this);
	Object renderLock = new Object();
	private Thread loadThread = null;
	/**
	 * True while AsynchronousLoadPicRunnable runs. During that time onDraw neither reads nor
	 * writes bitmapCache and clips every photo again on each frame.
	 */
	boolean isBusy = false;
	/**
	 * Handler on the main looper. It receives message 25 after photos, effects or the signature
	 * change, and message 26 when the loader finishes.
	 */
	Handler uiHandler = new UiHandler(this, Looper.getMainLooper());
	private Thread asyncLoadThread = null;
	/**
	 * Pixels subtracted from the photo decode size in processImage. loadTemplate raises it in
	 * steps of 10 when the estimated photo memory would exceed the limit, and the reduction
	 * carries over to later loads.
	 */
	private int sizeReduction = 0;
	/**
	 * Reference long side for texture tiling. A tile is scaled by (current long side /
	 * maxSideSize), so a canvas whose long side equals this value shows the texture at its
	 * resource scale. setSize changes it.
	 */
	private int maxSideSize = 2048;
	/**
	 * Tile scale for the texture. loadTemplate sets it to the original resource width divided by
	 * the decoded blended width; updateEffect sets it to the bgScale it receives.
	 */
	private float effectScale = 1.0F;
	/**
	 * Together with selectedIndex, makes onDraw draw the selected slot on a shrunk rectangle. A
	 * photo tap sets it.
	 */
	public boolean isSelecting = false;
	/**
	 * Keys of the card items that onDraw drew in its last pass. On a card tap, items with these
	 * keys are marked selected before the list goes to the listener.
	 */
	private List<String> selectedKeys = new ArrayList<>();
	private int dragStartX = 0;
	private int dragStartY = 0;
	/**
	 * Larger of the horizontal and vertical finger distance when the pinch began, and the photo's
	 * scale at that moment. The new scale is that start scale times the current span over the
	 * start span.
	 */
	private int pinchStartSpan = 0;
	private float pinchDistance = 0.0F;
	private boolean isPinching = false;
	private boolean isDragging = false;
	private boolean isTouchClick = false;
	/**
	 * When false (setIsCanDown), a tap only selects the photo under it; text, card, QR and header
	 * hits are not checked.
	 */
	private boolean canClick = true;
	/**
	 * Receives the 150 ms timer scheduled after each photo tap.
	 */
	private TimerFactory.OnTimerListener timerListener = new TimerTickListener(this);
	private TimerFactory timerFactory = new TimerFactory();

	public PolygonPuzzlesView(Context context) {
		super(context);
		// Clickable, so the View keeps receiving the rest of the touch sequence after ACTION_DOWN.
		// The drawing cache stays off until captureView turns it on.
		setClickable(true);
		if (this.isDrawingCacheEnabled()) {
			this.destroyDrawingCache();
		}
		this.setDrawingCacheEnabled(false);
	}

	// 根据触摸点的位置返回图片控件的索引值
	private int findImageIndex(int touchedX, int touchedY) {
		// Walks from the last slot to the first, so where polygons overlap the slot listed later
		// wins. Only slots with a decoded bmp count, so a tap before loading finishes returns -1.
		int index = -1;
		if (imageInfos != null) {
			for (int i = imageInfos.length - 1; i >= 0; i--) {
				final PolygonImageInfo info = imageInfos[i];
				if (info != null && info.polygonPts != null && info.bmp != null) {
					if (ShapeUtils.isPointInPolygon(viewRect, info.polygonPts, touchedX, touchedY)) {
						index = i;
						break;
					}
				}
			}
		}
		return index;
	}

	/**
	 * Returns the entry with the greatest x, keeping the earliest one on ties. Example: (40,50),
	 * (60,30), (60,80) gives (60,30). A negative winner has its x set to 0 in place. A null or
	 * empty list gives a new (0,0).
	 */
	private Point findWidestPoint(List<Point> sizes) {
		Point size = null;
		if (sizes != null && sizes.size() != 0) {
			size = sizes.get(0);
			for (int i = 1; i < sizes.size(); i++) {
				if (sizes.get(i).x > size.x) {
					size = sizes.get(i);
				}
			}
			if (size.x < 0) {
				size.x = 0;
			}
		} else {
			size = new Point();
			size.x = 0;
			size.y = 0;
		}
		return size;
	}

	/**
	 * Returns null when the manager cannot allocate the bitmap; otherwise every pixel holds the
	 * given colour.
	 */
	private XqBitmap createFilledBitmap(int color, int width, int height) {
		XqBitmap bitmap = XqBitmapManager.createBitmap(this.logTag, width, height, Bitmap.Config.ARGB_8888);
		if (bitmap == null || bitmap.bitmap == null) {
			return null;
		}
		Canvas canvas = new Canvas(bitmap.bitmap);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.drawColor(color);
		return bitmap;
	}

	/**
	 * Lays out and draws text item val on the preview. The result is stored on the item (lines,
	 * start_x, start_y, lineHeight, singleLine, cur_paint, wordSpace) so later frames in onDraw
	 * can redraw it without another layout. The box is the bounding rectangle of the item's first
	 * four normalized polygon points, measured in viewRect pixels.
	 */
	private void drawTextItem(Canvas canvas, int val) {
		final int fSize = Painter.getFontSize(template, val);
		final int factor = Painter.getLineSpaceValue(template, val);
		final int lThickness = Painter.getMinLineSpaceValue(template, val);
		final String font = Painter.getFontName(template, val);
		final String alignment = Painter.getAlign(template, val);
		// The box comes from the min and max of four corner points, so polygons must hold at least
		// four points. A rotated quad is treated as its axis-aligned bounds.
		float[] mm = {template.textInfos.get(val).polygons[0].x, template.textInfos.get(val).polygons[1].x, template.textInfos.get(val).polygons[2].x, template.textInfos.get(val).polygons[3].x};
		float[] nn = {template.textInfos.get(val).polygons[0].y, template.textInfos.get(val).polygons[1].y, template.textInfos.get(val).polygons[2].y, template.textInfos.get(val).polygons[3].y};

		float textX1 = MaxMinUtils.min(mm);
		float textX2 = MaxMinUtils.max(mm);
		float textY1 = MaxMinUtils.min(nn);
		float textY2 = MaxMinUtils.max(nn);

		// The text is the user's text when set. Otherwise the default text is used, with two
		// specific defaults swapped for fixed strings. A date format derived from saveTextAlign
		// overrides both and is also saved in saveStr.
		final String text;
		if (Painter.getText(template, val) != null) {
			text = Painter.getText(template, val);
		} else {
			String content1 = Painter.getDefaultText(template, val);
			String content2 = "";

			if (content1.contains("第") && content1.contains("6") && content1.contains("回")) {
				content2 = "\n\n\n\n第6回";
			} else if (content1.contains("味") && content1.contains("之") && content1.contains("选")) {
				content2 = "味之选";
			} else {
				content2 = content1;
			}
			final String timeFormat = Time2StringUtils.format(template.textInfos.get(val).saveTextAlign);
			if (timeFormat != null) {
				template.textInfos.get(val).saveStr = timeFormat;
				content2 = timeFormat;
			}
			text = content2;
		}
		Utils.isEnglish(text);

		final Paint paint;
		// The cached paint is reused only while style, content and font are unchanged.
		// layoutSize is kept at twice the paint size, which is why it is halved here and at the
		// shrink step below.
		if (template.textInfos.get(val).cur_paint != null &&
				!template.textInfos.get(val).mChangSize &&
				!template.textInfos.get(val).mChangText &&
				!template.textInfos.get(val).mChangFont
				) {
			paint = template.textInfos.get(val).cur_paint;
			if (template.textInfos.get(val).layoutSize > 0) {
				paint.setTextSize(template.textInfos.get(val).layoutSize * 0.5f);
			}
		} else {
			paint = Painter.createPaint(this.getContext(), template, val, this.viewRect.height(), this.viewRect.height(), text);
		}
		// Box size in pixels. Example: a viewRect 1000 wide with the box from x 0.1 to 0.6 gives
		// textW 500.
		float textW = (float) this.viewRect.width() * textX2 - (float) this.viewRect.width() * textX1;
		float textY = -paint.ascent();
		Paint.FontMetrics fm2 = paint.getFontMetrics();
		float textH = fm2.bottom - fm2.top;
		float textMaxHeight = (float) this.viewRect.height() * textY2 - (float) this.viewRect.height() * textY1;

		// When the word-space flag is set and the font is not one of the listed exclusions, each
		// line gets an extra gap of 20% of its height; otherwise the gap is 0.
		float chineseInterval = 0;
		if (Painter.getWordSpaceFlag(template, val) != 0) {
			if (font.indexOf("ZpixEX2_EX.ttf") == -1 && font.indexOf("Default") == -1 && font.indexOf("zzgfjyrstybcgt.otf") == -1 && font.indexOf("BNHRDFAN.TTF") == -1) {
				chineseInterval = (float) (textH * 0.2);
			}
		}
		// Number of lines the box holds. Below 1 it is rounded half-up, so a box 30 px high with
		// 40 px lines (0.75) still gets one line, while 15 px (0.375) gets none. From 1 up it is
		// truncated, so 2.9 gives 2.
		float rowMax = textMaxHeight / (textH + chineseInterval);
		int rowMax1 = 0;
		if (rowMax < 1) {
			BigDecimal b = new BigDecimal("" + rowMax);
			rowMax1 = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		} else {
			rowMax1 = (int) rowMax;
		}
		// Largest layout size in pixels: the line-space value over the font size, times the view
		// height. Layout sizes are twice the paint text size. Example: 40 / 1280 * 1280 = 40,
		// which means paint size 20.
		float max = ((float) factor / (float) fSize * (float) this.viewRect.height());
		// When even one line is taller than the box while the paint is still above half of max,
		// the line count becomes 0 and nothing is drawn.
		if (textH > textMaxHeight) {
			if (paint.getTextSize() > max * 0.5) {
				rowMax1 = 0;
			}
		}

		// Shrink step: one third of the gap between max and the minimum layout size, so three
		// steps reach the minimum. Example: max 60 and minimum 30 give a step of 10, trying layout
		// sizes 50, 40 and 30 (paint 25, 20, 15).
		float count = (max - (float) lThickness / (float) fSize * (float) this.viewRect.height()) / 3.0F;
		// Auto-size always restarts at half of max, replacing any cached size, and then shrinks at
		// most three times. fixedSize items keep the size of the cached or newly created paint.
		if (!template.textInfos.get(val).fixedSize) {
			paint.setTextSize(0.5f * max);
			// 最多缩小三次字号，直到文字行数不超过可显示的行数
			for (int a = 0; a < 3; a++) {
				fm2 = paint.getFontMetrics();
				textH = fm2.bottom - fm2.top;
				rowMax = textMaxHeight / (textH + chineseInterval);
				if (rowMax < 1) {
					BigDecimal b = new BigDecimal("" + rowMax);
					rowMax1 = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				} else {
					rowMax1 = (int) rowMax;
				}

				int textLength = text.length();
				float[] widths = new float[textLength];
				paint.getTextWidths(text, widths);

				int aa = -1;
				int lastSpaceIndex = -1;
				int rows = 1;
				float rowWidth = 0;
				// Dry run of the wrapping below that only counts rows. aa is the position inside
				// the current row and lastSpaceIndex the last space in it. When an English
				// character overflows right after another English character and a space was seen,
				// the word since that space moves down and rowWidth restarts at the word's width.
				for (int b = 0; b < textLength; b++) {
					aa++;
					char t = text.charAt(b);
					rowWidth += (float) Math.ceil(widths[b]);
					if (rowWidth <= textW) {
						if (t != '\n' && t != '\r') {
							if (t == ' ') {
								lastSpaceIndex = aa;
							}
						} else {//回车符占一行
							rows++;
							rowWidth = 0;
							aa = 0;
						}
					} else if (t != '\n' && t != '\r') {
						if (Utils.isEnglish(String.valueOf(t))) {
							if (Utils.isEnglish(String.valueOf(text.charAt(b - 1)).toString()) && lastSpaceIndex != -1) {
								rows++;
								rowWidth = 0;
								for (int cc = b - (aa - lastSpaceIndex); cc <= b; cc++) {
									rowWidth += widths[cc];
								}
								aa = 0;
								lastSpaceIndex = -1;
							} else {
								rows++;
								rowWidth = widths[b];
								aa = 0;
							}
						} else {
							rows++;
							rowWidth = widths[b];
							aa = 0;
						}
					} else {//回车符占一行
						rows++;
						rowWidth = 0;
						aa = 0;
					}
				}
				// Stops as soon as the wrapped text fits. Otherwise it stores the next smaller
				// layout size and recomputes how many lines fit before the next try.
				if (rows <= rowMax1) {
					break;
				}
				if (rows > rowMax1) {
					template.textInfos.get(val).layoutSize = max - (a + 1) * count;
					paint.setTextSize((max - (a + 1) * count) * 0.5f);
					fm2 = paint.getFontMetrics();
					textH = fm2.bottom - fm2.top;
					rowMax = textMaxHeight / (textH + chineseInterval);
					if (rowMax < 1) {
						BigDecimal b = new BigDecimal("" + rowMax);
						rowMax1 = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
					} else {
						rowMax1 = (int) rowMax;
					}
				}
			}
			// The baseline offset must follow the final paint size.
			textY = -paint.ascent();
		}

		// Builds the real lines with the same rules as the dry run. A line ends at a newline or
		// carriage return, or at the first character that pushes the width past textW. English
		// words are moved whole where an earlier space allows it.
		StringBuilder builder = new StringBuilder();
		ArrayList<StringBuilder> myTextPaging = new ArrayList<StringBuilder>();
		int textLength = text.length();
		float[] widths = new float[textLength];
		paint.getTextWidths(text, widths);
		int lastSpaceIndex = -1;
		float pagingW = 0;
		int pagingRows = 1;
		for (int b = 0; b < textLength; b++) {
			char t = text.charAt(b);
			pagingW = pagingW + (float) Math.ceil(widths[b]);
			if (pagingW <= textW) {
				if (t != '\n' && t != '\r') {
					builder.append(t);
					if (t == ' ') {
						lastSpaceIndex = builder.length() - 1;
					}
				} else {//回车符占一行
					pagingRows++;
					myTextPaging.add(builder);
					builder = new StringBuilder();
					pagingW = 0;
				}
			} else {
				if (t == '\n' || t == '\r') {//回车符占一行
					pagingRows++;
					myTextPaging.add(builder);
					builder = new StringBuilder();
					pagingW = 0;
				} else {
					boolean bool = Utils.isEnglish(String.valueOf(t));
					if (bool) {
						String a = builder.toString();
						boolean bo = Utils.isEnglish(a.substring(a.length() - 1, a.length()));
						//文字换行，单词完整，不拆开
						if (bo && lastSpaceIndex != -1) {
							pagingRows++;
							int cc = b - (a.length() - lastSpaceIndex);
							pagingW = 0;
							for (; cc <= b; cc++) {
								pagingW = widths[cc] + pagingW;
							}
							// The carried text starts at the last space, so the new line begins
							// with that space, then the rest of the word, then the overflowing
							// character.
							String a4 = a.substring(lastSpaceIndex, a.length());
							builder.replace(lastSpaceIndex, builder.length(), "");
							myTextPaging.add(builder);
							builder = new StringBuilder();
							builder.append(a4);
							builder.append(t);
							lastSpaceIndex = -1;
						} else {
							pagingRows++;
							myTextPaging.add(builder);
							builder = new StringBuilder();
							builder.append(t);
							pagingW = widths[b];
						}
					} else {
						pagingRows++;
						myTextPaging.add(builder);
						builder = new StringBuilder();
						builder.append(t);
						pagingW = widths[b];
					}
				}
			}
		}

		// StringBuilder compares by identity, so this adds the trailing line object unless that
		// same object was already added. The last line can be empty.
		if (!myTextPaging.contains(builder)) {
			myTextPaging.add(builder);
		}

		float textX = textX1 * (float) this.viewRect.width();
		float textW1 = textX2 * (float) this.viewRect.width();
		float textY0 = textY1 * (float) this.viewRect.height();

		// The old line cache is replaced before the new layout is recorded.
		template.textInfos.get(val).lines.clear();
		template.textInfos.get(val).start_x.clear();
		template.textInfos.get(val).cur_paint = paint;
		template.textInfos.get(val).wordSpace = chineseInterval;

		float c = 0;
		for (int a = 0; a < myTextPaging.size(); a++) {
			// When exactly one line fits, only the first wrapped line is drawn and singleLine is
			// set. onDraw's cached redraw then also stops after one line.
			if (rowMax1 == 1) {
				String drawTextPaging = myTextPaging.get(0).toString();
				int pagingLength = drawTextPaging.length();
				c = 0;
				float pagingWidth = 0;
				float[] texWidthsPaging = new float[pagingLength];

				paint.getTextWidths(drawTextPaging, texWidthsPaging);
				for (int b = 0; b < pagingLength; b++) {
					pagingWidth = pagingWidth + (float) Math.ceil(texWidthsPaging[b]);
				}
				if (alignment.equals("Left")) {
					c = 0;
				} else if (alignment.equals("Center")) {
					c = (textW1 - textX) / 2 - pagingWidth / 2;
				} else if (alignment.equals("Right")) {
					c = textW1 - textX - pagingWidth;
				}

				template.textInfos.get(val).lines.add(drawTextPaging);
				template.textInfos.get(val).start_x.add(c + textX);
				template.textInfos.get(val).start_y = textY + textY0;
				template.textInfos.get(val).lineHeight = textH;
				template.textInfos.get(val).singleLine = true;
				canvas.drawText(drawTextPaging, c + textX, textY + textY0, paint);
				break;
			} else {
				// Lines past rowMax1 are dropped, and rowMax1 of 0 draws nothing. Line a sits a *
				// (textH + chineseInterval) below the first baseline.
				if (a < rowMax1) {
					String drawTextPaging = myTextPaging.get(a).toString();
					int pagingLength = drawTextPaging.length();
					c = 0;
					float pagingWidth = 0;
					float[] texWidthsPaging = new float[pagingLength];

					paint.getTextWidths(drawTextPaging, texWidthsPaging);
					for (int b = 0; b < pagingLength; b++) {
						pagingWidth = pagingWidth + (float) Math.ceil(texWidthsPaging[b]);
					}
					if (alignment.equals("Left")) {
						c = 0;
					} else if (alignment.equals("Center")) {
						c = (textW1 - textX) / 2 - pagingWidth / 2;
					} else if (alignment.equals("Right")) {
						c = textW1 - textX - pagingWidth;
					}

					template.textInfos.get(val).lines.add(drawTextPaging);
					template.textInfos.get(val).start_x.add(c + textX);
					template.textInfos.get(val).start_y = textY + textY0;
					template.textInfos.get(val).lineHeight = textH;
					template.textInfos.get(val).singleLine = false;
					canvas.drawText(drawTextPaging, c + textX, textY + textY0 + (a * textH) + (a * chineseInterval), paint);
				}
			}
		}
	}

	// 初始化卡片位置，标题文字的位置
	private void layoutCard(PolygonCardInfo info) {
		// Fits a card sticker into its template area. It trims the row count to the view height,
		// rewrites card_point to the trimmed height, decodes and tints one icon per row, and
		// splits each item's text into lines. drawCount, logoBmps, logoBmpMaxW and selTextLens are
		// stored for onDraw and renderToBitmap. All sizes scale from the design height
		// standHeight.
		if (info == null || info.cardData == null || info.cardData.card_point == null || info.cardData.selOptionKey == null || info.cardData.selOptionKey.size() <= 0) {
			return;
		}
		int count1 = info.cardData.checkCount;

		PolygonCardData a = info.cardData;
		final Rect containerRect = ShapeUtils.pointsToRect(ShapeUtils.scalePointsToScreen(a.card_point, viewRect.width(), viewRect.height()));
		// Design sizes are scaled by view height / standHeight. With both at 1280, rows are 90 px,
		// icons 80 px high, the starting font 50, the icon gap 40 and the smallest font 22.
		int iconHeight = (int) (90 * ((float) viewRect.height() / (float) a.standHeight));
		int textViewHeight = (int) (80 * ((float) viewRect.height() / (float) a.standHeight));
		int imageViewSize = (int) (50 * ((float) viewRect.height() / (float) a.standHeight));
		int maxTextSize = (int) (40 * ((float) viewRect.height() / (float) a.standHeight));
		int minTextSize = (int) (22 * ((float) viewRect.height() / (float) a.standHeight));
		int textViewPadding = (iconHeight - textViewHeight) / 2;

		// Drops rows from the end while they would run past the view bottom minus the padding.
		// Example: top 1000, 4 rows of 90, height 1280, padding 5: 1360 > 1275, so 3 rows remain,
		// ending at 1270.
		int maxHeight = iconHeight * count1 + containerRect.top;
		while (maxHeight > viewRect.height() - textViewPadding) {
			maxHeight -= iconHeight;
			count1--;
		}
		info.drawCount = count1;
		int containerHeight = maxHeight - containerRect.top;
		// card_point is replaced by the trimmed rectangle, so findCardIndex and later layouts work
		// with the shorter area.
		a.card_point = new PointF[] {
				new PointF((float) containerRect.left / (float) viewRect.width(), (float) containerRect.top / (float) viewRect.height()),
				new PointF((float) containerRect.right / (float) viewRect.width(), (float) containerRect.top / (float) viewRect.height()),
				new PointF((float) containerRect.right / (float) viewRect.width(), (float) (containerRect.top + containerHeight) / (float) viewRect.height()),
				new PointF((float) containerRect.left / (float) viewRect.width(), (float) (containerHeight + containerRect.top) / (float) viewRect.height()),
		};

		// The first pass reads only each icon's bounds to find the widest. An icon missing from
		// the assets is skipped silently.
		List<Point> sizes = new ArrayList<Point>();
		for (int j = 0; j < count1; j++) {
			CardInfo cardInfo = info.cardData.selOptionKey.get(j);
			if (info.cardData != null) {
				String path = "CardIcon/" + info.cardData.thumbImageType + "_" + cardInfo.key + ".png";
				AssetManager am = this.getContext().getAssets();
				try {
					InputStream is = am.open(path);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(is, null, options);
					is.close();
					Point size = new Point();
					size.x = options.outWidth;
					size.y = options.outHeight;
					sizes.add(size);
				} catch (IOException e) {
				}
			}
		}
		Point icSize = this.findWidestPoint(sizes);
		int iconWidth = icSize.x;
		// The widest icon is scaled to the text height with its aspect ratio kept. Example: 120x60
		// with textViewHeight 80 gives a width of 160.
		if (iconWidth != 0) {
			iconWidth = (int) (iconWidth * ((float) textViewHeight / icSize.y));
		}

		info.logoBmpMaxW = iconWidth;
		int textMaxWidth = 0;
		// The text gets the container width that is left after the icon and a gap of maxTextSize.
		if (iconWidth > 0) {
			textMaxWidth = containerRect.width() - (iconWidth + maxTextSize);
		} else {
			textMaxWidth = containerRect.width();
		}

		// The second pass decodes each icon at that size and tints it when thumberColor is
		// non-zero. A failed decode adds null, so list positions stay aligned with rows.
		if (iconWidth > 0 && count1 > 0) {
			List<XqBitmap> iconBitmaps = new ArrayList<>();
			for (int jj = 0; jj < count1; jj++) {
				CardInfo cardInfo = info.cardData.selOptionKey.get(jj);
				PolygonCardData data = info.cardData;
				XqBitmap cardBitmap = null;
				if (data != null) {
					String path = "CardIcon/" + info.cardData.thumbImageType + "_" + cardInfo.key + ".png";
					AssetManager am = this.getContext().getAssets();
					try {
						InputStream is = am.open(path);
						cardBitmap = XqBitmapManager.decodeStream(logTag, is, iconWidth, textViewHeight);
						is.close();
						if (cardBitmap != null && cardBitmap.bitmap != null && !cardBitmap.bitmap.isRecycled() && data.thumberColor != 0) {
							final Bitmap bitmap = MakeMixAndEffect.colorizeBitmap(cardBitmap.bitmap, data.thumberColor);
							XqBitmapManager.recycle(cardBitmap);
							cardBitmap = XqBitmapManager.wrap(logTag, bitmap);
						}
						if (cardBitmap != null) {
							cardBitmap.setKeep(true);
						}
					} catch (IOException e) {
					}
				}
				iconBitmaps.add(cardBitmap);
			}
			info.logoBmps = iconBitmaps;
		}

		if (info.cardData.selOptionKey == null || info.cardData.selOptionKey.size() <= 0 || count1 <= 0) {
			return;
		}
		HashMap<String, CardFontInfo> fontInfoMap = new HashMap<>();
		for (int j = 0; j < count1; j++) {
			CardInfo cardInfo = info.cardData.selOptionKey.get(j);
			if (cardInfo == null || TextUtils.isEmpty(cardInfo.itemValue)) {
				continue;
			}
			CardFontInfo fontInfo = new CardFontInfo();
			Paint paint = new Paint();
			paint.setTextSize(imageViewSize);
			paint.setAntiAlias(true);
			final String text = cardInfo.itemValue;
			String[] texts = null;
			// lineEndIndex ends up at the earliest newline or carriage return, or at -1 when there
			// is neither.
			int s1 = text.indexOf('\n');
			int s2 = text.indexOf('\r');
			int lineEndIndex = -1;
			if (s1 != -1 || s2 == -1) {
				if (s1 != -1 || s2 != -1) {
					if (s1 != -1 && s2 == -1) {
						lineEndIndex = s1;
					} else if (s1 != -1 && s2 != -1) {
						lineEndIndex = s1 < s2 ? s1 : s2;
					}
				}
			} else {
				lineEndIndex = s2;
			}
			int fontSize;
			List<StringBuilder> builders = new ArrayList<>();
			// With a break, the text becomes its first line plus the rest, with every break
			// removed from the rest.
			if (lineEndIndex != -1) {
				texts = new String[] {
						text.substring(0, lineEndIndex),
						text.substring(lineEndIndex + 1, text.length()).replace("\n", "").replace("\r", ""),
				};
			} else {
				texts = new String[] {
						text,
				};
			}
			// Single part: the font shrinks one pixel at a time from imageViewSize until the text
			// fits, stopping at minTextSize. The text is then wrapped by width, keeping at most
			// two lines.
			if (texts.length == 1) {
				final String txt = texts[0];
				float textW = paint.measureText(txt);
				fontSize = imageViewSize;
				while (textW > textMaxWidth) {
					fontSize--;
					if (fontSize < minTextSize) {
						fontSize = minTextSize;
						break;
					}
					paint.setTextSize(fontSize);
					textW = paint.measureText(txt);
				}
				paint.setTextSize(fontSize);

				StringBuilder builder = new StringBuilder();
				int rows = 1;
				float rowWidth = 0;
				float[] widths = new float[txt.length()];
				paint.getTextWidths(txt, widths);
				for (int b = 0; b < txt.length(); b++) {
					char t = txt.charAt(b);
					rowWidth = rowWidth + widths[b];
					if (rowWidth <= textMaxWidth) {
						builder.append(t);
					} else {
						builders.add(builder);
						rows++;
						rowWidth = widths[b];
						builder = new StringBuilder();
						builder.append(t);
					}
					if (rows > 2) {
						break;
					}
				}
				// The last partial line is kept only if wrapping did not reach a third line.
				if (rows < 3) {
					if (builder != null && builder.length() > 0) {
						builders.add(builder);
					}
				}
			} else {
				// 文字分成两部分
				final String txt = texts[0];
				// Two parts: the first is wrapped at the smallest font, and any second line it
				// produces is put in front of the second part.
				fontSize = minTextSize;
				paint.setTextSize(fontSize);
				StringBuilder builder = new StringBuilder();
				int rows = 1;
				float rowWidth = 0;
				float[] widths = new float[txt.length()];
				paint.getTextWidths(txt, widths);
				for (int b = 0; b < txt.length(); b++) {
					char t = txt.charAt(b);
					rowWidth = rowWidth + widths[b];
					if (rowWidth <= textMaxWidth) {
						builder.append(t);
					} else {
						builders.add(builder);
						rows++;
						rowWidth = widths[b];
						builder = new StringBuilder();
						builder.append(t);
					}
					if (rows > 2) {
						break;
					}
				}
				if (builder != null && builder.length() > 0) {
					builders.add(builder);
				}
				String txt2 = texts[1];
				if (builders.size() > 1) {
					txt2 = builders.get(1).toString() + txt2;
					builders.remove(1);
				}
				// 行数接着第一部分继续累计
				builder = new StringBuilder();
				rowWidth = 0;
				widths = new float[txt2.length()];
				paint.getTextWidths(txt2, widths);
				for (int b = 0; b < txt2.length(); b++) {
					char t = txt2.charAt(b);
					rowWidth = rowWidth + widths[b];
					// The second part adds one line at most and is cut at the first character that
					// would pass the width.
					if (!(rowWidth <= textMaxWidth)) {
						builders.add(builder);
						rows++;
						break;
					}
					builder.append(t);
					if (rows > 2) {
						break;
					}
				}
				if (rows < 3 && rows == 1 && builder.length() > 0) {
					builders.add(builder);
				}
			}
			// Stored by item key for onDraw and renderToBitmap. Items that share a key share one
			// entry, and the later item wins.
			fontInfo.singleTextSize = fontSize;
			fontInfo.linesString = builders;
			fontInfoMap.put(cardInfo.key, fontInfo);
		}
		info.selTextLens = fontInfoMap;
	}

	/**
	 * Loads the header image if it is missing, or again when reload is set. The resource is an
	 * Integer resource id, a path containing the sdcard path, or otherwise an asset path. The
	 * result is scaled exactly to the header bounds as RGB_565, which has no alpha channel, and is
	 * marked kept.
	 */
	private void loadHeader(PolygonHeaderInfo info, boolean reload) {
		if (info != null && info.headerPots != null && (reload || info.headerBitmap == null)) {
			Point[] points = ShapeUtils.scalePointsToScreen(info.headerPots, viewRect.width(), viewRect.height());
			Point[] offsetPoints = new Point[points.length];
			// Large starting values, so the first point always sets the minimum.
			int minX = 134217727;
			int minY = 134217727;
			for (int i = 0; i < points.length; i++) {
				if (points[i].x < minX) {
					minX = points[i].x;
				}
				if (points[i].y < minY) {
					minY = points[i].y;
				}
			}
			for (int i = 0; i < points.length; i++) {
				offsetPoints[i] = new Point(points[i].x - minX, points[i].y - minY);
			}
			headerRect = ShapeUtils.pointsToRect(offsetPoints);
			if (headerRect != null) {
				Object obj = info.res;
				XqBitmap headerBitmap = null;
				if (obj instanceof Integer) {
					headerBitmap = XqBitmapManager.decodeResource(logTag, getContext(), ((Integer) obj).intValue(), headerRect.width(), headerRect.height());
				} else if (obj instanceof String) {
					String path = (String) obj;
					if (path.contains(FileUtils.getSdcardPath())) {
						headerBitmap = XqBitmapManager.decodeFile(logTag, path, headerRect.width(), headerRect.height());
					} else {
						AssetManager am = getContext().getAssets();
						try {
							InputStream is = am.open(path);
							headerBitmap = XqBitmapManager.decodeStream(logTag, is, headerRect.width(), headerRect.height());
							if (is != null) {
								is.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if (headerBitmap != null && headerBitmap.bitmap != null && !headerBitmap.bitmap.isRecycled()) {
					Bitmap bitmap = BitmapFactoryUtils.createScaled(headerBitmap.bitmap, headerRect.width(), headerRect.height(), Bitmap.Config.RGB_565);
					XqBitmapManager.recycle(headerBitmap);
					info.headerBitmap = XqBitmapManager.wrap(logTag, bitmap);
					if (info.headerBitmap != null) {
						info.headerBitmap.setKeep(true);
					}
				}
			}
		}
	}

	// 将图片顺时针旋转90度
	private void rotateImage(PolygonImageInfo photo) {
		// Needs imgRect, which processImage sets in mark mode. The photo bitmap, and its effect
		// bitmap if present, are replaced by copies turned 90 degrees, and the layout is fitted
		// again.
		if (photo != null && photo.polygonPts != null) {
			if (photo.bmp != null && photo.bmp.bitmap != null) {
				final Matrix matrix = new Matrix();
				matrix.setRotate(90.0F);
				XqBitmap bitmap = photo.bmp;
				photo.bmp = XqBitmapManager.createTransformed(logTag, bitmap.bitmap, 0, 0, bitmap.bitmap.getWidth(), bitmap.bitmap.getHeight(), matrix, false);
				XqBitmapManager.recycle(bitmap);
				Rect bounds = photo.imgRect;
				// Refits the turned bitmap so it covers imgRect: the relatively shorter side fills
				// the box and the other side overflows, centred. Example: 400x300 into 200x200
				// gives width 266, x offset -33 and scale 0.665.
				float a = (float) photo.bmp.bitmap.getWidth() / photo.bmp.bitmap.getHeight();
				int w;
				int x;
				int y;
				if (a < (float) bounds.width() / bounds.height()) {
					w = bounds.width();
					y = (bounds.height() - (int) (w / a)) / 2;
					x = 0;
				} else {
					w = (int) (bounds.height() * a);
					x = (bounds.width() - w) / 2;
					y = 0;
				}
				photo.scale = (float) w / photo.bmp.bitmap.getWidth();
				photo.minScale = photo.scale;
				photo.xOffset = x;
				photo.yOffset = y;
				// rotation cycles through 0, 90, 180 and 270; reaching 360 resets it to 0.
				photo.rotation += 90;
				if (photo.rotation >= 360) {
					photo.rotation = 0;
				}
			}
			// The effect bitmap is turned the same way, so blending stays aligned.
			if (photo.bmpEff != null) {
				final Matrix matrix = new Matrix();
				matrix.setRotate(90.0F);
				XqBitmap b = photo.bmpEff;
				photo.bmpEff = XqBitmapManager.createTransformed(logTag, b.bitmap, 0, 0, b.bitmap.getWidth(), b.bitmap.getHeight(), matrix, false);
				XqBitmapManager.recycle(b);
			}
		}
	}

	/**
	 * Decodes one photo for the preview and prepares its layout. Decode side = longest view side /
	 * max(1, photo count / 2) - sizeReduction; for 1080x1920 with 5 photos that is 1920 / 2 = 960.
	 * The bitmap is then scaled down to that side, turned by the photo's own rotation and mirrored
	 * when xinvert is set. Needs imageInfos and info.img to be set.
	 */
	void processImage(PolygonImageInfo info, boolean isMark, boolean loadEffect) {
		if (info != null && info.polygonPts != null) {
			int half = imageInfos.length / 2;
			int divisor = half < 1 ? 1 : half;
			int size = (this.viewRect.height() > this.viewRect.width() ? this.viewRect.height() : this.viewRect.width()) / divisor - sizeReduction;
			info.bmp = XqBitmapManager.decodeImage(logTag, info.img.pic, size, size, Bitmap.Config.ARGB_8888);
			if (info.bmp != null) {
				info.bmp.setKeep(true);
			}
			// Scaled down when the decoder returned more than the requested side.
			if (info.bmp != null && info.bmp.bitmap != null && (info.bmp.bitmap.getWidth() > size || info.bmp.bitmap.getHeight() > size)) {
				Bitmap bitmap = Utils.scaleBitmap(info.bmp.bitmap, size);
				if (bitmap != null) {
					XqBitmapManager.recycle(info.bmp);
					info.bmp = null;
					info.bmp = XqBitmapManager.wrap(logTag, bitmap);
					if (info.bmp != null) {
						info.bmp.setKeep(true);
					}
				}
			}
			// 图片自身的旋转角度
			if (Math.abs(info.img.rotation % 360) != 0 && info.bmp != null && info.bmp.bitmap != null) {
				Matrix matrix = new Matrix();
				matrix.setRotate(info.img.rotation % 360);
				XqBitmap old = info.bmp;
				info.bmp = XqBitmapManager.createTransformed(logTag, old.bitmap, 0, 0, old.bitmap.getWidth(), old.bitmap.getHeight(), matrix, false);
				if (info.bmp != null) {
					info.bmp.setKeep(true);
				}
				XqBitmapManager.recycle(old);
			}
			// 水平翻转
			if (info.bmp != null && info.bmp.bitmap != null && info.xinvert) {
				Matrix matrix = new Matrix();
				matrix.setScale(-1.0F, 1.0F);
				XqBitmap old = info.bmp;
				info.bmp = XqBitmapManager.createTransformed(logTag, old.bitmap, 0, 0, old.bitmap.getWidth(), old.bitmap.getHeight(), matrix, false);
				if (info.bmp != null) {
					info.bmp.setKeep(true);
				}
				XqBitmapManager.recycle(old);
			}
			// Mark mode starts fresh: rotation 0, imgRect taken from the polygon bounds, and scale
			// and offsets set so the bitmap just covers that rectangle. That scale also becomes
			// minScale.
			if (isMark) {
				if (info.bmp != null && info.bmp.bitmap != null) {
					info.rotation = 0;
					Rect rect = ShapeUtils.pointsToRect(ShapeUtils.scalePointsToScreen(info.polygonPts, this.viewRect.width(), this.viewRect.height()));
					if (rect != null) {
						info.imgRect = rect;
						float ratio = (float) info.bmp.bitmap.getWidth() / info.bmp.bitmap.getHeight();
						int y;
						int x;
						if (ratio < (float) rect.width() / rect.height()) {
							int width = rect.width();
							y = (rect.height() - (int) (width / ratio)) / 2;
							info.scale = (float) width / info.bmp.bitmap.getWidth();
							x = 0;
						} else {
							int height = rect.height();
							x = (rect.width() - (int) (ratio * height)) / 2;
							info.scale = (float) height / info.bmp.bitmap.getHeight();
							y = 0;
						}
						info.minScale = info.scale;
						info.xOffset = x;
						info.yOffset = y;
						if (uiHandler != null) {
							uiHandler.obtainMessage(25).sendToTarget();
						}
						// When effectIndex is above 0, an effect is built from a copy of the
						// bitmap and replaces any previous effect bitmap.
						if (loadEffect) {
							if (info.effectIndex > 0 && info.bmp != null && info.bmp.bitmap != null) {
								Bitmap bitmap = MakeMixAndEffect.applyEffectItemAt(getContext(),
										info.bmp.bitmap.copy(Bitmap.Config.ARGB_8888, true), info.effectIndex, false);
								XqBitmapManager.recycle(info.bmpEff);
								info.bmpEff = XqBitmapManager.wrap(logTag, bitmap);
								if (info.bmpEff != null) {
									info.bmpEff.setKeep(true);
								}
							}
							if (uiHandler != null) {
								uiHandler.obtainMessage(25).sendToTarget();
							}
						}
					}
				}
			} else {
				// Restored layouts keep their rotation, so it is applied to the bitmap itself. The
				// stored scale and offsets refer to the turned bitmap, as they do after
				// rotateImage.
				if (info.bmp != null && info.bmp.bitmap != null && Math.abs(info.rotation % 360) != 0 && info.bmp != null
						&& info.bmp.bitmap != null) {
					Matrix matrix = new Matrix();
					matrix.setRotate(info.rotation % 360);
					XqBitmap old = info.bmp;
					info.bmp = XqBitmapManager.createTransformed(logTag, old.bitmap, 0, 0, old.bitmap.getWidth(), old.bitmap.getHeight(), matrix, false);
					if (info.bmp != null) {
						info.bmp.setKeep(true);
					}
					XqBitmapManager.recycle(old);
				}
				if (uiHandler != null) {
					uiHandler.obtainMessage(25).sendToTarget();
				}
				// Here an existing effect bitmap is kept; a new one is built only when none
				// exists.
				if (loadEffect) {
					if (info.effectIndex > 0 && info.bmp != null && info.bmp.bitmap != null && info.bmpEff == null) {
						Bitmap bitmap = MakeMixAndEffect.applyEffectItemAt(getContext(), info.bmp.bitmap.copy(Bitmap.Config.ARGB_8888, true),
								info.effectIndex, false);
						XqBitmapManager.recycle(info.bmpEff);
						info.bmpEff = XqBitmapManager.wrap(logTag, bitmap);
						if (info.bmpEff != null) {
							info.bmpEff.setKeep(true);
						}
					}
					if (uiHandler != null) {
						uiHandler.obtainMessage(25).sendToTarget();
					}
				}
			}
		}
	}

	/**
	 * Decodes a QR code image if it is missing, or again when reload is set. Its long side is
	 * limited to longest view side / max(1, QR count / 2), and it is then scaled exactly to its
	 * slot as RGB_565. If decoding failed or the slot has no rectangle, the decoded result,
	 * possibly null, is stored as it is.
	 */
	private void loadQRCode(PolygonQRCodeInfo info, boolean reload) {
		if (info != null && info.qcodePoint != null && (reload || info.qcodeBitmap == null)) {
			int half = qrCodeInfos.length / 2;
			int divisor = half < 1 ? 1 : half;
			int size = (viewRect.height() > viewRect.width() ? viewRect.height() : viewRect.width()) / divisor;
			Object obj = info.res;
			XqBitmap qrCodeBitmap = null;
			if (obj instanceof Integer) {
				qrCodeBitmap = XqBitmapManager.decodeResourceMaxSide(logTag, getContext(), ((Integer) obj).intValue(), size);
			} else if (obj instanceof String) {
				String path = (String) obj;
				if (path.contains(FileUtils.getSdcardPath())) {
					qrCodeBitmap = XqBitmapManager.decodeFileMaxSide(logTag, path, size);
				} else {
					AssetManager am = getContext().getAssets();
					try {
						InputStream is = am.open(path);
						qrCodeBitmap = XqBitmapManager.decodeStreamMaxSide(logTag, is, size);
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (qrCodeBitmap != null) {
				qrCodeBitmap.setKeep(true);
			}
			Rect rect = ShapeUtils.pointsToRect(ShapeUtils.scalePointsToScreen(info.qcodePoint, viewRect.width(), viewRect.height()));
			if (qrCodeBitmap != null && qrCodeBitmap.bitmap != null && !qrCodeBitmap.bitmap.isRecycled() && rect != null) {
				Bitmap bitmap = BitmapFactoryUtils.createScaled(qrCodeBitmap.bitmap, rect.width(), rect.height(), Bitmap.Config.RGB_565);
				XqBitmapManager.recycle(qrCodeBitmap);
				info.qcodeBitmap = XqBitmapManager.wrap(logTag, bitmap);
				if (info.qcodeBitmap != null) {
					info.qcodeBitmap.setKeep(true);
				}
			} else {
				info.qcodeBitmap = qrCodeBitmap;
			}
		}
	}

	/**
	 * Decodes a tintable sticker at its slot size and tints it with colorInt unless that is -1. An
	 * edge of zero length is widened by one pixel, so decode and draw get a size of at least 1.
	 */
	private void loadVarFg(PolygonVarFgInfo info) {
		if (info != null && info.data != null && info.data.rect_point != null) {
			Rect rect = ShapeUtils.pointsBounds(ShapeUtils.scalePointsToScreen(info.data.rect_point, this.viewRect.width(), this.viewRect.height()), true);
			if (rect != null) {
				if (rect.bottom == rect.top) {
					rect.bottom++;
				}
				if (rect.left == rect.right) {
					rect.right++;
				}
				String path = info.data.filePath;
				if (path != null) {
					XqBitmap bitmap = null;
					if (path.contains(FileUtils.getSdcardPath())) {
						bitmap = XqBitmapManager.decodeFile(logTag, path, rect.width(), rect.height());
					} else {
						AssetManager am = getContext().getAssets();
						try {
							InputStream is = am.open(path);
							bitmap = XqBitmapManager.decodeStream(logTag, is, rect.width(), rect.height());
							if (is != null) {
								is.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (bitmap != null && bitmap.bitmap != null && !bitmap.bitmap.isRecycled() && info.data.colorInt != -1) {
						Bitmap tinted = MakeMixAndEffect.colorizeBitmap(bitmap.bitmap, info.data.colorInt);
						XqBitmapManager.recycle(bitmap);
						bitmap = XqBitmapManager.wrap(logTag, tinted);
					}
					if (bitmap != null) {
						bitmap.setKeep(true);
					}
					info.varFgXqBitmap = bitmap;
				}
			}
		}
	}

	/**
	 * Decodes a watermark the same way as a QR code. It is then tinted when template.tintColor
	 * parses as a base-16 int; otherwise the untinted bitmap is kept.
	 */
	private void loadWater(PolygonWaterInfo info, boolean reload) {
		if (info != null && info.waterPoint != null && (reload || info.waterBitmap == null)) {
			int half = waterInfos.length / 2;
			int divisor = half < 1 ? 1 : half;
			int size = (viewRect.height() > viewRect.width() ? viewRect.height() : viewRect.width()) / divisor;
			Object obj = info.res;
			XqBitmap waterBitmap = null;
			if (obj instanceof Integer) {
				waterBitmap = XqBitmapManager.decodeResourceMaxSide(logTag, getContext(), ((Integer) obj).intValue(), size);
			} else if (obj instanceof String) {
				String path = (String) obj;
				if (path.contains(FileUtils.getSdcardPath())) {
					waterBitmap = XqBitmapManager.decodeFileMaxSide(logTag, path, size);
				} else {
					AssetManager am = getContext().getAssets();
					try {
						InputStream is = am.open(path);
						waterBitmap = XqBitmapManager.decodeStreamMaxSide(logTag, is, size);
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (waterBitmap != null) {
				waterBitmap.setKeep(true);
			}
			boolean isTint = false;
			if (template.tintColor != null) {
				try {
					Integer.parseInt(template.tintColor, 16);
					isTint = true;
				} catch (NumberFormatException e) {
				}
			}
			if (waterBitmap != null && waterBitmap.bitmap != null && !waterBitmap.bitmap.isRecycled() && isTint) {
				int tintColor = Integer.parseInt(template.tintColor, 16);
				Bitmap bitmap = MakeMixAndEffect.colorizeBitmap(waterBitmap.bitmap, tintColor);
				XqBitmapManager.recycle(waterBitmap);
				info.waterBitmap = XqBitmapManager.wrap(logTag, bitmap);
				if (info.waterBitmap != null) {
					info.waterBitmap.setKeep(true);
				}
			} else {
				info.waterBitmap = waterBitmap;
			}
		}
	}

	/**
	 * Replaces the loader thread. interrupt() only sets the old thread's flag, so the old thread
	 * may keep running; the new RenderRunnable starts at once.
	 */
	private void startLoadThread(boolean isMarkPuzzleLoder) {
		if (loadThread != null && !loadThread.isInterrupted()) {
			loadThread.interrupt();
			loadThread = null;
		}
		loadThread = new Thread(new RenderRunnable(this, isMarkPuzzleLoder));
		loadThread.start();
	}

	// 根据触摸点的位置返回二维码控件的索引值
	private int findQRCodeIndex(int touchedX, int touchedY) {
		// Topmost slot first, as in findImageIndex. A slot counts even before its bitmap has
		// loaded.
		int index = -1;
		if (qrCodeInfos != null) {
			for (int i = qrCodeInfos.length - 1; i >= 0; i--) {
				final PolygonQRCodeInfo info = qrCodeInfos[i];
				if (info != null && info.qcodePoint != null) {
					if (ShapeUtils.isPointInPolygon(viewRect, info.qcodePoint, touchedX, touchedY)) {
						index = i;
						break;
					}
				}
			}
		}
		return index;
	}

	/**
	 * Computes a centred cover fit again for a bitmap that moved to another slot, leaving imgRect
	 * and rotation alone. Example: 300x600 into 200x100 gives width 200, height 400, y offset -150
	 * and scale 0.667.
	 */
	private void fitImageMatrix(PolygonImageInfo photo) {
		if (photo.bmp != null && photo.bmp.bitmap != null) {
			final Point[] pixs = ShapeUtils.scalePointsToScreen(photo.polygonPts, viewRect.width(), viewRect.height());
			Point leftTop = new Point(134217727, 134217727);
			for (int i = 0; i < pixs.length; i++) {
				if (pixs[i].x < leftTop.x) {
					leftTop.x = pixs[i].x;
				}
				if (pixs[i].y < leftTop.y) {
					leftTop.y = pixs[i].y;
				}
			}
			for (int i = 0; i < pixs.length; i++) {
				pixs[i] = new Point(pixs[i].x - leftTop.x, pixs[i].y - leftTop.y);
			}
			Rect bounds = ShapeUtils.pointsToRect(pixs);
			float a = (float) photo.bmp.bitmap.getWidth() / (float) photo.bmp.bitmap.getHeight();
			float b = (float) bounds.width() / (float) bounds.height();
			int x = 0, y = 0;
			if (a < b) {
				int w = bounds.width();
				int h = (int) ((float) w / a);
				y = (bounds.height() - h) / 2;
				photo.scale = (float) w / (float) photo.bmp.bitmap.getWidth();
			} else {
				int h = bounds.height();
				int w = (int) ((float) h * a);
				x = (bounds.width() - w) / 2;
				photo.scale = (float) h / (float) photo.bmp.bitmap.getHeight();
			}
			photo.minScale = photo.scale;
			photo.xOffset = x;
			photo.yOffset = y;
		}
	}

	/**
	 * Builds the template layers for the current viewRect in this order: background, texture and
	 * mask overlay, foreground, tintable stickers, header, watermarks, QR codes, signature and
	 * cards. It then marks the template ready, shrinks the photo decode size until the estimated
	 * memory fits, and starts the photo loader. isMark reloads the header, watermarks and QR codes
	 * and frees the photo bitmaps so they are decoded again.
	 */
	void loadTemplate(boolean isMark) {
		if (imageInfos != null) {
			// Cached clipped photos belong to the old layout.
			recycleCacheBitmaps();
			isTemplateReady = false;
			// 背景
			if (template.background != null) {
				if (lastBgObject != template.background) {
					lastBgObject = template.background;
					int maxSide;
					if (viewRect.width() > viewRect.height()) {
						maxSide = viewRect.width();
					} else {
						maxSide = viewRect.height();
					}
					// resType 0 means background and foreground are resource ids; any other value
					// means they are path strings.
					if (template.resType == 0) {
						backgroundBitmap = XqBitmapManager.decodeResource(logTag, getContext(), ((Integer) template.background).intValue(), viewRect.width(),
								viewRect.height());
					} else {
						String path = (String) template.background;
						if (path.contains(FileUtils.getSdcardPath())) {
							backgroundBitmap = XqBitmapManager.decodeFile(logTag, path, viewRect.width(), viewRect.height());
						} else {
							AssetManager am = getContext().getAssets();
							try {
								InputStream is = am.open(path);
								backgroundBitmap = XqBitmapManager.decodeStream(logTag, is, viewRect.width(), viewRect.height());
								if (is != null) {
									is.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					if (backgroundBitmap != null) {
						backgroundBitmap.setKeep(true);
					}
					// Scaled down only when wider than the longest view side.
					if (backgroundBitmap != null && backgroundBitmap.bitmap != null && backgroundBitmap.bitmap.getWidth() > maxSide) {
						Bitmap bitmap = Utils.scaleBitmap(backgroundBitmap.bitmap, maxSide);
						XqBitmapManager.recycle(backgroundBitmap);
						backgroundBitmap = XqBitmapManager.wrap(logTag, bitmap);
						if (backgroundBitmap != null) {
							backgroundBitmap.setKeep(true);
						}
					}
				}
			} else {
				XqBitmapManager.recycle(backgroundBitmap);
				backgroundBitmap = null;
				lastBgObject = null;
			}
			// 纹理
			if (template.textureRes != -1 && template.textureAlpha != -1.0F && template.textureEffect != null) {
				// Texture: the resource is decoded with its long side at half the longest view
				// side, blended over a solid bgColor, and kept as effectBitmap. effectScale brings
				// back the resource's own width when tiling; a 1024-wide resource decoded at 512
				// gives 2.
				int effectBitmapSize = (viewRect.height() > viewRect.width() ? viewRect.height() : viewRect.width()) / 2;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(getResources(), template.textureRes, options);
				int outWidth = options.outWidth;
				XqBitmap origEffBitmap = XqBitmapManager.decodeResourceMaxSide(logTag, getContext(), template.textureRes, effectBitmapSize);
				if (origEffBitmap != null && origEffBitmap.bitmap != null) {
					int effWidth = origEffBitmap.bitmap.getWidth();
					int effHeight = origEffBitmap.bitmap.getHeight();
					XqBitmap colorBitmap = createFilledBitmap(template.bgColor, effWidth, effHeight);
					Bitmap newEffBitmap = MakeMixAndEffect.blendBitmaps(colorBitmap.bitmap, origEffBitmap.bitmap, 0, template.textureEffect, template.textureAlpha);
					// The flag used to release the source depends on whether the blend returned a
					// new bitmap or the source itself.
					if (origEffBitmap != null && origEffBitmap.bitmap != null && !origEffBitmap.bitmap.isRecycled() && newEffBitmap != null
							&& !newEffBitmap.equals(origEffBitmap.bitmap)) {
						XqBitmapManager.release(origEffBitmap, true);
					} else {
						XqBitmapManager.release(origEffBitmap, false);
					}
					if (colorBitmap != null && colorBitmap.bitmap != null && !colorBitmap.bitmap.isRecycled() && newEffBitmap != null
							&& !newEffBitmap.equals(colorBitmap.bitmap)) {
						XqBitmapManager.recycle(colorBitmap);
					} else {
						XqBitmapManager.release(colorBitmap, false);
					}
					XqBitmapManager.recycle(effectBitmap);
					effectBitmap = XqBitmapManager.wrap(logTag, newEffBitmap);
					if (effectBitmap != null) {
						effectBitmap.setKeep(true);
						effectScale = (float) outWidth / newEffBitmap.getWidth();
					}
					// Without a mask path createBackgroundBitmap returns null, so overlayBitmap is
					// null as well.
					overlayBitmap = createBackgroundBitmap(template.bgColor, newEffBitmap, viewRect.width(), viewRect.height());
				}
			} else {
				XqBitmapManager.recycle(overlayBitmap);
				overlayBitmap = createBackgroundBitmap(template.bgColor, null, viewRect.width(), viewRect.height());
			}
			// 前景
			if (template.foreground != null) {
				if (lastFgObject != template.foreground) {
					lastFgObject = template.foreground;
					int maxSide;
					if (viewRect.width() > viewRect.height()) {
						maxSide = viewRect.width();
					} else {
						maxSide = viewRect.height();
					}
					if (template.resType == 0) {
						foregroundBitmap = XqBitmapManager.decodeResource(logTag, getContext(), ((Integer) template.foreground).intValue(), viewRect.width(),
								viewRect.height());
					} else {
						String path = (String) template.foreground;
						if (path.contains(FileUtils.getSdcardPath())) {
							foregroundBitmap = XqBitmapManager.decodeFile(logTag, path, viewRect.width(), viewRect.height());
						} else {
							AssetManager am = getContext().getAssets();
							try {
								InputStream is = am.open(path);
								foregroundBitmap = XqBitmapManager.decodeStream(logTag, is, viewRect.width(), viewRect.height());
								if (is != null) {
									is.close();
								}
							} catch (IOException e) {
								PLog.d(logTag, "AssetManager IOException" + e.toString());
							}
						}
					}
					if (foregroundBitmap != null) {
						foregroundBitmap.setKeep(true);
					}
					if (foregroundBitmap != null && foregroundBitmap.bitmap != null && foregroundBitmap.bitmap.getWidth() > maxSide) {
						Bitmap bitmap = Utils.scaleBitmap(foregroundBitmap.bitmap, maxSide);
						XqBitmapManager.recycle(foregroundBitmap);
						foregroundBitmap = XqBitmapManager.fromBitmap(logTag, bitmap, true);
					}
				}
			} else {
				XqBitmapManager.recycle(foregroundBitmap);
				foregroundBitmap = null;
				lastFgObject = null;
			}
			// 可染色素材
			if (template.variableFgData != null && template.variableFgData.size() > 0) {
				// A null data entry leaves a null slot in varFgInfos.
				varFgInfos = new PolygonVarFgInfo[template.variableFgData.size()];
				for (int i = 0; i < template.variableFgData.size(); i++) {
					PolygonVariableFgData data = template.variableFgData.get(i);
					if (data != null) {
						PolygonVarFgInfo info = new PolygonVarFgInfo();
						info.data = data;
						varFgInfos[i] = info;
						loadVarFg(info);
					}
				}
			}
			// 标题
			if (template.headImage != null && template.header_point != null) {
				headerInfo = new PolygonHeaderInfo();
				headerInfo.res = template.headImage;
				headerInfo.headerPots = template.header_point;
				loadHeader(headerInfo, isMark);
			}
			// Mark mode frees all photo bitmaps; the loader started below decodes them again.
			if (isMark) {
				for (int i = 0; i < imageInfos.length; i++) {
					XqBitmapManager.recycle(imageInfos[i].bmp);
				}
			}
			// 水印
			if (template.waterRes.size() > 0 && template.waterShapes.size() == template.waterRes.size()) {
				// Watermarks are built only when resources and shapes pair up one to one;
				// otherwise the previous waterInfos stays.
				waterInfos = new PolygonWaterInfo[template.waterRes.size()];
				for (int i = 0; i < template.waterRes.size(); i++) {
					PolygonWaterInfo info = new PolygonWaterInfo();
					info.res = template.waterRes.get(i);
					info.waterPoint = template.waterShapes.get(i);
					waterInfos[i] = info;
					loadWater(info, isMark);
				}
			}
			// 二维码
			if (template.qrCodeShapes.size() > 0 && template.qrCodeShapes.size() == template.qrCodeRes.size()) {
				qrCodeInfos = new PolygonQRCodeInfo[template.qrCodeShapes.size()];
				for (int i = 0; i < template.qrCodeShapes.size(); i++) {
					PolygonQRCodeInfo info = new PolygonQRCodeInfo();
					info.res = template.qrCodeRes.get(i);
					info.qcodePoint = template.qrCodeShapes.get(i);
					qrCodeInfos[i] = info;
					// A slot with an empty resource still gets an info, so it can be tapped and
					// filled later through replaceQRCode.
					if (info.res != null && !info.res.equals("")) {
						loadQRCode(info, isMark);
					}
				}
			}
			// 签名
			if (template.signatureArea != null) {
				// Each load creates a new SignatureInfo tied to this view and uiHandler.
				// ShowSignatureRunnable and HideSignatureRunnable are posted 1000 ms and 2000 ms
				// later.
				signatureInfo = new SignatureInfo(getContext());
				signatureInfo.attach(this, uiHandler);
				signatureInfo.setCallback(signatureCallback);
				signatureInfo.setArea(viewRect, ShapeUtils.pointsToRect(ShapeUtils.scalePointsToScreen(template.signatureArea, viewRect.width(), viewRect.height())));
				if (uiHandler != null) {
					uiHandler.obtainMessage(25).sendToTarget();
					uiHandler.postDelayed(new ShowSignatureRunnable(this), 1000L);
					uiHandler.postDelayed(new HideSignatureRunnable(this), 2000L);
				}
			}
			// 卡片贴纸
			if (template.cardDatas != null && template.cardDatas.size() > 0) {
				cardInfos = new PolygonCardInfo[template.cardDatas.size()];
				for (int i = 0; i < template.cardDatas.size(); i++) {
					PolygonCardData data = template.cardDatas.get(i);
					PolygonCardInfo info = new PolygonCardInfo(getContext());
					if (data != null) {
						info.cardData = data;
					}
					cardInfos[i] = info;
					layoutCard(info);
				}
			}
			// Set before the photos are decoded; onDraw skips slots whose bmp is still null.
			isTemplateReady = true;
			// 内存不足时逐步缩小加载尺寸
			if (imageInfos != null && imageInfos.length > 0) {
				int half = imageInfos.length / 2;
				int divisor = half < 1 ? 1 : half;
				int size = (viewRect.height() > viewRect.width() ? viewRect.height() : viewRect.width()) / divisor;
				long usedMemory = XqBitmapManager.getUsedMemory();
				long maxMemory = XqBitmapManager.getMaxMemory();
				boolean retry;
				do {
					// Budget: two ARGB bitmaps of size x size per photo, plus the memory already
					// in use, must stay below the manager's maximum. Example: 960 * 960 * 4 bytes
					// = 3,686,400; times 5 photos and 2 copies that is about 36.9 MB. Each failure
					// shrinks the size by 10 px. The loop ends when the budget fits or the size is
					// no longer above outputSize.
					if (XqBitmapManager.getByteCount(size, size, Bitmap.Config.ARGB_8888) * imageInfos.length * 2 + usedMemory < maxMemory) {
						retry = false;
					} else {
						sizeReduction += 10;
						size -= 10;
						retry = size > outputSize;
					}
				} while (retry);
			}
			// The loader starts only while asyncLoadThread is null; release() sets it back to
			// null.
			if (asyncLoadThread == null) {
				asyncLoadThread = new Thread(new AsynchronousLoadPicRunnable(this, isMark));
				asyncLoadThread.start();
			}
			postInvalidate();
		}
	}

	// 返回卡片贴纸手势区的索引值
	private int findCardIndex(int touchedX, int touchedY) {
		// Topmost card first. The area is card_point as rewritten by layoutCard.
		int index = -1;
		if (cardInfos != null) {
			for (int i = cardInfos.length - 1; i >= 0; i--) {
				final PolygonCardInfo info = cardInfos[i];
				if (info != null && info.cardData != null && info.cardData.card_point != null && ShapeUtils.isPointInPolygon(viewRect, info.cardData.card_point, touchedX, touchedY)) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	// 根据触摸点的位置返回标题图片控件是否被点击
	private boolean hitTestHeader(int touchedX, int touchedY) {
		// Only a header with a loaded bitmap can be hit.
		boolean hit = false;
		if (headerInfo != null) {
			if (headerInfo.headerPots != null && headerInfo.headerBitmap != null) {
				hit = ShapeUtils.isPointInPolygon(viewRect, headerInfo.headerPots, touchedX, touchedY);
			}
		}
		return hit;
	}

	// 根据触摸点的位置返回说明文本手势区的索引值
	private int findTextIndex(int touchedX, int touchedY) {
		// Topmost text first; needs template and its textInfos to be set.
		int index = -1;
		for (int i = template.textInfos.size() - 1; i >= 0; i--) {
			if (template.textInfos.get(i).polygons != null) {
				if (ShapeUtils.isPointInPolygon(viewRect, template.textInfos.get(i).polygons, touchedX, touchedY)) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * Runs on every size change. Each new size starts loading again, using the template's mark
	 * flag; nothing loads until images are set.
	 */
	private void updateViewRect(int width, int height) {
		viewRect = new Rect(0, 0, width, height);
		if (imageInfos != null) {
			if (template.isMark) {
				startLoadThread(true);
			} else {
				startLoadThread(false);
			}
		}
	}

	/**
	 * 清除图片缓存
	 */
	final void recycleCacheBitmaps() {
		// Done under the lock, so onDraw and renderImageAt cannot read an entry while it is being
		// recycled.
		synchronized (bitmapCache) {
			Bitmap bitmap = null;
			for (int i = 0; i < bitmapCache.size(); i++) {
				bitmap = bitmapCache.valueAt(i);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			bitmapCache.clear();
		}
	}

	/**
	 * Starts a RenderImageRunnable for index on a new thread after interrupting the previous
	 * render thread. Interruption only sets a flag and does not wait.
	 */
	final void startRenderThread(int index) {
		if (renderThread != null && !renderThread.isInterrupted()) {
			renderThread.interrupt();
			renderThread = null;
		}
		renderThread = new Thread(new RenderImageRunnable(this, index));
		renderThread.start();
	}

	/**
	 * 根据索引值对图片进行旋转，渲染，透明处理
	 *
	 * @param index 要处理的图片的索引值
	 */
	final void renderImageAt(int index) {
		// Produces the clipped preview of one slot from a fresh decode no larger than outputSize
		// and stores it in bitmapCache. Nothing happens for a bad index or a slot without a
		// bitmap.
		if (imageInfos != null && index >= 0 && index < imageInfos.length) {
			final PolygonImageInfo imageInfo = imageInfos[index];
			if (imageInfo != null && imageInfo.polygonPts != null && imageInfo.bmp != null && imageInfo.bmp.bitmap != null) {
				final int viewWidth = viewRect.width();// 预览界面的宽度
				final int viewHeight = viewRect.height();// 预览界面的高度
				final int imageWidth = imageInfo.bmp.bitmap.getWidth();// 图片的宽度
				final int imageHeight = imageInfo.bmp.bitmap.getHeight();// 图片的高度
				final Point[] shapePoints = ShapeUtils.scalePointsToScreen(imageInfo.polygonPts, viewWidth, viewHeight);
				// 对图片进行缩小，减小内存的使用
				int imageSize = (int) (imageInfo.scale * imageWidth);
				int loadSize = (int) (imageInfo.scale * imageHeight);
				if (imageSize > loadSize) {
					loadSize = imageSize;
				}
				// loadSize is the larger displayed side, capped at outputSize. Example: scale 0.5
				// on a 1200x900 bitmap shows 600x450, so loadSize is 600 with outputSize 640.
				if (loadSize > this.outputSize) {
					loadSize = this.outputSize;
				}
				XqBitmap sizeReducedBitmap = XqBitmapManager.loadImage(this.logTag, imageInfo.img.pic, loadSize, loadSize);
				if (sizeReducedBitmap != null && sizeReducedBitmap.bitmap != null) {
					// 处理图片大小超过限制
					int longSide = sizeReducedBitmap.bitmap.getWidth() > sizeReducedBitmap.bitmap.getHeight() ? sizeReducedBitmap.bitmap.getWidth() : sizeReducedBitmap.bitmap.getHeight();
					// A 20 px tolerance over loadSize avoids a second scaling for small overshoots
					// from the decoder.
					if (longSide > loadSize + 20) {
						Bitmap bitmap = Utils.scaleBitmap(sizeReducedBitmap.bitmap, loadSize);
						XqBitmapManager.recycle(sizeReducedBitmap);
						sizeReducedBitmap = XqBitmapManager.wrap(this.logTag, bitmap);
					}

					// 处理图片的旋转和翻转
					XqBitmap rotatedBitmap;
					// The order matters. The photo's own rotation and flip come first, then the
					// effect on that bitmap, then the user rotation applied to both, so base and
					// effect stay pixel-aligned.
					if (sizeReducedBitmap != null && sizeReducedBitmap.bitmap != null && (Math.abs(imageInfo.img.rotation % 360) != 0 || imageInfo.xinvert)) {
						if (Math.abs(imageInfo.img.rotation % 360) != 0 && sizeReducedBitmap != null && sizeReducedBitmap.bitmap != null) {
							final Matrix matrix = new Matrix();
							matrix.setRotate(imageInfo.img.rotation % 360);
							XqBitmap bitmap = XqBitmapManager.createTransformed(this.logTag, sizeReducedBitmap.bitmap, 0, 0, sizeReducedBitmap.bitmap.getWidth(),
									sizeReducedBitmap.bitmap.getHeight(), matrix, false);
							XqBitmapManager.recycle(sizeReducedBitmap);
							sizeReducedBitmap = bitmap;
						}
						if (imageInfo.xinvert && sizeReducedBitmap != null && sizeReducedBitmap.bitmap != null) {
							final Matrix matrix = new Matrix();
							matrix.setScale(-1.0F, 1.0F);
							rotatedBitmap = XqBitmapManager.createTransformed(logTag, sizeReducedBitmap.bitmap, 0, 0, sizeReducedBitmap.bitmap.getWidth(), sizeReducedBitmap.bitmap.getHeight(),
									matrix, false);
							XqBitmapManager.recycle(sizeReducedBitmap);
						} else {
							rotatedBitmap = sizeReducedBitmap;
						}
					} else {
						rotatedBitmap = sizeReducedBitmap;
					}

					XqBitmap effectBitmap;
					if (rotatedBitmap != null && rotatedBitmap.bitmap != null && imageInfo.effectIndex > 0 && imageInfo.effectIndex > 0) {
						final Bitmap bitmap = MakeMixAndEffect.applyEffectItemAt(this.getContext(), rotatedBitmap.bitmap.copy(Bitmap.Config.ARGB_8888, true), imageInfo.effectIndex, true);
						XqBitmapManager.recycle((XqBitmap) null);
						effectBitmap = XqBitmapManager.wrap(this.logTag, bitmap);
					} else {
						effectBitmap = null;
					}

					// 对图片进行旋转处理
					if (rotatedBitmap != null && rotatedBitmap.bitmap != null && Math.abs(imageInfo.rotation % 360) != 0) {
						final Matrix matrix = new Matrix();
						matrix.setRotate(imageInfo.rotation % 360);
						XqBitmap bitmap = XqBitmapManager.createTransformed(this.logTag, rotatedBitmap.bitmap, 0, 0, rotatedBitmap.bitmap.getWidth(),
								rotatedBitmap.bitmap.getHeight(), matrix, false);
						XqBitmapManager.recycle(rotatedBitmap);
						rotatedBitmap = bitmap;
					}

					XqBitmap rotatedEffect;
					if (effectBitmap != null && effectBitmap.bitmap != null && Math.abs(imageInfo.rotation % 360) != 0 && effectBitmap != null) {
						final Matrix matrix = new Matrix();
						matrix.setRotate(imageInfo.rotation % 360);
						rotatedEffect = XqBitmapManager.createTransformed(this.logTag, effectBitmap.bitmap, 0, 0, effectBitmap.bitmap.getWidth(), effectBitmap.bitmap.getHeight(),
								matrix, false);
						XqBitmapManager.recycle(effectBitmap);
					} else {
						rotatedEffect = effectBitmap;
					}

					if (rotatedBitmap != null && rotatedBitmap.bitmap != null) {
						// The scale is the displayed width over the width of the bitmap actually
						// loaded, so the stored offsets work on this smaller copy.
						final float scale = (float) imageSize / rotatedBitmap.bitmap.getWidth();
						Bitmap finalBitmap;
						if (rotatedEffect != null && rotatedEffect.bitmap != null && !rotatedEffect.bitmap.isRecycled() && imageInfo.effectAlph > 0) {
							Bitmap bitmap = ImageProcessor.blendBitmaps(rotatedBitmap.bitmap, rotatedEffect.bitmap, imageInfo.effectAlph, Bitmap.Config.ARGB_8888);
							XqBitmapManager.recycle(rotatedBitmap);
							XqBitmapManager.recycle(rotatedEffect);
							finalBitmap = BitmapUtils.clipBitmapByPoints(bitmap, shapePoints, imageInfo.xOffset, imageInfo.yOffset, imageInfo.rotation, scale);
							if (bitmap != null && !bitmap.isRecycled()) {
								bitmap.recycle();
							}
						} else {
							finalBitmap = BitmapUtils.clipBitmapByPoints(rotatedBitmap.bitmap, shapePoints, imageInfo.xOffset, imageInfo.yOffset, imageInfo.rotation, scale);
							XqBitmapManager.recycle(rotatedBitmap);
						}
						// The result replaces the slot's cached bitmap under the lock; the old
						// entry is recycled and cachedIndex marks the slot as current.
						if (!isPaused) {
							synchronized (bitmapCache) {// 给缓存添加处理完的图片
								this.cachedIndex = index;
								final Bitmap oldBitmap = bitmapCache.get(index);
								if (oldBitmap != null) {
									oldBitmap.recycle();
								}
								bitmapCache.put(index, finalBitmap);
								postInvalidate();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Renders the whole collage for export with maxSide as the long side, or as the width when
	 * fitWidth is set, decoding every layer again at output resolution. With release set, all
	 * preview bitmaps are freed first, so the preview has no bitmaps until they are loaded again.
	 * Returns null when viewRect or imageInfos is missing.
	 */
	public Bitmap renderToBitmap(int maxSide, boolean release, boolean fitWidth) {
		if (viewRect != null && imageInfos != null) {
			recycleCacheBitmaps();
			// Preview bitmap sizes are recorded before any release, because each slot's scale
			// refers to them. A slot with no bitmap keeps (0,0) and is left out of the export.
			final List<Point> sizes = new ArrayList<Point>();
			for (int i = 0; i < imageInfos.length; i++) {
				Point size = new Point();
				final PolygonImageInfo imageInfo = imageInfos[i];
				if (imageInfo != null && imageInfo.polygonPts != null && imageInfo.bmp != null && imageInfo.bmp.bitmap != null) {
					size.x = imageInfo.bmp.bitmap.getWidth();
					size.y = imageInfo.bmp.bitmap.getHeight();
					if (release) {
						XqBitmapManager.recycle(imageInfo.bmp);
						imageInfo.bmp = null;
					}
				}
				if (imageInfo != null && imageInfo.bmpEff != null && release) {
					XqBitmapManager.recycle(imageInfo.bmpEff);
					imageInfo.bmpEff = null;
				}
				sizes.add(size);
			}
			if (release) {
				XqBitmapManager.recycle(this.backgroundBitmap);
				this.backgroundBitmap = null;
				XqBitmapManager.recycle(this.foregroundBitmap);
				this.foregroundBitmap = null;
				XqBitmapManager.recycle(this.overlayBitmap);
				this.overlayBitmap = null;
				XqBitmapManager.recycle(this.effectBitmap);
				this.effectBitmap = null;

				// 清理水印素材
				if (waterInfos != null && waterInfos.length > 0) {
					for (int i = 0; i < waterInfos.length; i++) {
						final PolygonWaterInfo info = waterInfos[i];
						if (info != null && info.waterBitmap != null) {
							XqBitmapManager.recycle(info.waterBitmap);
							info.waterBitmap = null;
						}
					}
				}

				// 清理二维码素材
				if (qrCodeInfos != null && qrCodeInfos.length > 0) {
					for (int i = 0; i < qrCodeInfos.length; i++) {
						final PolygonQRCodeInfo info = qrCodeInfos[i];
						if (info != null && info.qcodeBitmap != null) {
							XqBitmapManager.recycle(info.qcodeBitmap);
							info.qcodeBitmap = null;
						}
					}
				}
				// 清理说明文本贴纸图标素材
				if (cardInfos != null && cardInfos.length > 0) {
					for (int i = 0; i < cardInfos.length; i++) {
						final PolygonCardInfo info = cardInfos[i];
						if (info != null && info.logoBmps != null) {
							for (int j = 0; j < info.logoBmps.size(); j++) {
								XqBitmapManager.recycle(info.logoBmps.get(j));
							}
							info.logoBmps.clear();
						}
					}
				}
				// 清理共用素材
				if (varFgInfos != null && varFgInfos.length > 0) {
					for (int i = 0; i < varFgInfos.length; i++) {
						final PolygonVarFgInfo info = varFgInfos[i];
						if (info != null && info.varFgXqBitmap != null) {
							XqBitmapManager.recycle(info.varFgXqBitmap);
							info.varFgXqBitmap = null;
						}
					}
				}
			}

			int maxSideSize = this.maxSideSize;

			// The output keeps the view's aspect ratio. Example: a 1080x1920 view with maxSide
			// 2048 gives 1152x2048; with fitWidth it gives 2048x3640.
			int imageWidth;
			int imageHeight;
			//处理横竖图的标志
			if (fitWidth) {
				imageHeight = viewRect.height() * maxSide / viewRect.width();
				imageWidth = maxSide;
			} else if (viewRect.width() < viewRect.height()) {
				imageWidth = viewRect.width() * maxSide / viewRect.height();
				imageHeight = maxSide;
			} else {
				imageHeight = viewRect.height() * maxSide / viewRect.width();
				imageWidth = maxSide;
			}
			Bitmap resultBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
			// A Canvas needs a mutable bitmap.
			if (!resultBitmap.isMutable()) {
				resultBitmap = resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
			}
			if (resultBitmap != null) {
				Canvas canvas = new Canvas(resultBitmap);
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				if (template.textureRes != -1 && template.textureAlpha != -1.0F && template.textureEffect != null) {
					int m1;
					if (imageHeight > imageWidth) {
						m1 = imageHeight;
					} else {
						m1 = imageWidth;
					}
					final int effectBitmapSize = m1 / 2;
					final BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeResource(getResources(), template.textureRes, options);
					final int imageWidth1 = options.outWidth;
					XqBitmap origEffBitmap = XqBitmapManager.decodeResourceMaxSide(this.logTag, getContext(), template.textureRes, effectBitmapSize);
					if (origEffBitmap != null && origEffBitmap.bitmap != null) {
						int effWidth = origEffBitmap.bitmap.getWidth();
						int effHeight = origEffBitmap.bitmap.getHeight();
						XqBitmap effectBitmap1 = this.createFilledBitmap(template.bgColor, effWidth, effHeight);
						Bitmap newEffBitmap = MakeMixAndEffect.blendBitmaps(effectBitmap1.bitmap, origEffBitmap.bitmap, 0, template.textureEffect, template.textureAlpha);
						if (origEffBitmap != null && origEffBitmap.bitmap != null && !origEffBitmap.bitmap.isRecycled() && newEffBitmap != null && !newEffBitmap.equals(origEffBitmap.bitmap)) {
							XqBitmapManager.release(origEffBitmap, true);
						} else {
							XqBitmapManager.release(origEffBitmap, false);
						}

						if (effectBitmap1 != null && effectBitmap1.bitmap != null && !effectBitmap1.bitmap.isRecycled() && newEffBitmap != null &&
								!newEffBitmap.equals(effectBitmap1.bitmap)) {
							XqBitmapManager.recycle(effectBitmap1);
						} else {
							XqBitmapManager.release(effectBitmap1, false);
						}
						if (newEffBitmap != null && !newEffBitmap.isRecycled()) {
							// 平铺纹理
							final float scale = (float) imageWidth1 / (float) newEffBitmap.getWidth();
							// Tile scale = resource width / decoded width, times output long side
							// / maxSideSize. Example: a resource 1024 wide decoded at 1024, output
							// long side 2048 and maxSideSize 2048 give 1024 px tiles, so a
							// 1152-wide output needs 2 columns.
							final float scale1 = (float) m1 / (float) this.maxSideSize;
							final int finalEffWidth = (int) ((float) newEffBitmap.getWidth() * scale * scale1);
							final int finalEffHeight = (int) ((float) newEffBitmap.getHeight() * scale * scale1);
							final int colCount = (imageWidth + finalEffWidth - 1) / finalEffWidth;
							final int rowCount = (imageHeight + finalEffHeight - 1) / finalEffHeight;
							final Matrix matrix = new Matrix();
							for (int row = 0; row < rowCount; row++) {
								for (int col = 0; col < colCount; col++) {
									matrix.reset();
									matrix.setScale(scale * scale1, scale * scale1);
									matrix.postTranslate((float) (col * finalEffWidth), (float) (row * finalEffHeight));
									canvas.drawBitmap(newEffBitmap, matrix, null);
								}
							}

							if (newEffBitmap != null && !newEffBitmap.isRecycled()) {
								newEffBitmap.recycle();
							}
						} else {
							canvas.drawColor(template.bgColor);
						}
					}
				} else {
					canvas.drawColor(template.bgColor);
				}
				//缓存一份当前画布，供模版遮罩使用
				XqBitmap overlayBitmap = null;
				if (template.maskPath != null) {
					overlayBitmap = XqBitmapManager.copy(this.logTag, resultBitmap, Bitmap.Config.ARGB_8888, true);
				}
				if (template.background != null) {
					XqBitmap backgroundBitmap = null;
					if (template.resType == 0) {
						backgroundBitmap = XqBitmapManager.decodeResource(this.logTag, getContext(), ((Integer) template.background).intValue(), maxSide, maxSide);
					} else {
						String path = (String) template.background;
						if (path.contains(FileUtils.getSdcardPath())) {
							backgroundBitmap = XqBitmapManager.decodeFile(this.logTag, path, maxSide, maxSide);
						} else {
							AssetManager am = this.getContext().getAssets();
							try {
								InputStream is = am.open(path);
								backgroundBitmap = XqBitmapManager.decodeStream(this.logTag, is, maxSide, maxSide);
								if (is != null) {
									is.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

					if (backgroundBitmap != null && backgroundBitmap.bitmap != null && !backgroundBitmap.bitmap.isRecycled()) {
						canvas.drawBitmap(backgroundBitmap.bitmap, null, new Rect(0, 0, imageWidth, imageHeight), null);
						XqBitmapManager.recycle(backgroundBitmap);
					}
				}

				for (int i = 0; i < imageInfos.length; i++) {
					final PolygonImageInfo imageInfo = imageInfos[i];
					Point size = sizes.get(i);
					if (imageInfo != null && imageInfo.polygonPts != null && imageInfo.img != null && size.x > 0 && size.y > 0) {
						final Point[] shapePoints = ShapeUtils.scalePointsToScreen(imageInfo.polygonPts, imageWidth, imageHeight);
						final Rect renderRect = ShapeUtils.pointsToRect(shapePoints);
						if (renderRect != null) {
							// Maps the preview display size to output pixels. Example: a 500x400
							// bitmap at scale 0.4 shows 200x160; with view width 1080 and output
							// width 1152, a2 is about 213. The fitted side snaps to the slot size
							// when within 1 px, so the photo covers the slot without a gap.
							final int scaledWidth = Math.round(imageInfo.scale * size.x);
							final int scaledHeight = Math.round(size.y * imageInfo.scale);
							float a2 = (float) scaledWidth * imageWidth / viewRect.width();
							float b2 = (float) scaledHeight * imageHeight / viewRect.height();
							int a3;
							int b3;
							if (a2 < b2) {
								if (Math.abs(a2 - renderRect.width()) < 1) {
									a3 = renderRect.width();
								} else {
									a3 = Math.round(a2);
								}
								b3 = Math.round(b2);
							} else {
								a3 = Math.round(a2);
								if (Math.abs(b2 - renderRect.height()) < 1) {
									b3 = renderRect.height();
								} else {
									b3 = Math.round(b2);
								}
							}
							// Decodes with the larger output side, capped at maxSide.
							int m1 = b3;
							if (a3 > m1) {
								m1 = a3;
							}
							if (m1 > maxSide) {
								m1 = maxSide;
							}

							XqBitmap bitmapHalfSized = XqBitmapManager.loadImage(this.logTag, imageInfo.img.pic, m1, m1);
							if (bitmapHalfSized != null && bitmapHalfSized.bitmap != null) {
								// Same order as renderImageAt: own rotation, then flip, then user
								// rotation.
								if (Math.abs(imageInfo.img.rotation % 360) != 0) {
									final Matrix matrix = new Matrix();
									matrix.setRotate(imageInfo.img.rotation % 360);
									XqBitmap rotated = XqBitmapManager.createTransformed(logTag, bitmapHalfSized.bitmap, 0, 0, bitmapHalfSized.bitmap.getWidth(),
											bitmapHalfSized.bitmap.getHeight(), matrix, false);
									XqBitmapManager.recycle(bitmapHalfSized);
									bitmapHalfSized = rotated;
								}

								if (imageInfo.xinvert) {
									final Matrix matrix = new Matrix();
									matrix.setScale(-1.0F, 1.0F);
									XqBitmap mirrored = XqBitmapManager.createTransformed(logTag, bitmapHalfSized.bitmap, 0, 0, bitmapHalfSized.bitmap.getWidth(),
											bitmapHalfSized.bitmap.getHeight(), matrix, false);
									XqBitmapManager.recycle(bitmapHalfSized);
									bitmapHalfSized = mirrored;
								}

								// 对图片进行旋转处理
								XqBitmap rotatedBitmap;
								if (bitmapHalfSized != null && Math.abs(imageInfo.rotation % 360) != 0 && bitmapHalfSized != null
										&& bitmapHalfSized.bitmap != null) {
									final Matrix matrix = new Matrix();
									matrix.setRotate(imageInfo.rotation % 360);
									rotatedBitmap = XqBitmapManager.createTransformed(this.logTag, bitmapHalfSized.bitmap, 0, 0, bitmapHalfSized.bitmap.getWidth(),
											bitmapHalfSized.bitmap.getHeight(), matrix, true);
									XqBitmapManager.recycle(bitmapHalfSized);
								} else {
									rotatedBitmap = bitmapHalfSized;
								}

								Bitmap effect;
								if (rotatedBitmap != null && rotatedBitmap.bitmap != null && imageInfo.effectIndex > 0) {
									effect = MakeMixAndEffect.applyEffectItemAt(this.getContext(),
											rotatedBitmap.bitmap.copy(Bitmap.Config.ARGB_8888, true), imageInfo.effectIndex, true);
								} else {
									effect = null;
								}

								// Scale is relative to the decoded bitmap. Offsets move from view
								// pixels to output pixels; for example -30 at 1080 wide becomes
								// -32 at 1152.
								float a4 = (float) a3 / rotatedBitmap.bitmap.getWidth();
								int a5 = imageInfo.xOffset * imageWidth / viewRect.width();
								int b4 = imageInfo.yOffset * imageHeight / viewRect.height();

								if (effect != null && !effect.isRecycled() && imageInfo.effectAlph > 0) {
									Bitmap blended = ImageProcessor.blendBitmaps(rotatedBitmap.bitmap, effect, imageInfo.effectAlph,
											Bitmap.Config.ARGB_8888);
									XqBitmapManager.recycle(rotatedBitmap);
									if (effect != null && !effect.isRecycled()) {
										effect.recycle();
									}
									Bitmap clipped = BitmapUtils.clipBitmapByPoints(blended, shapePoints, a5, b4, imageInfo.rotation, a4);
									if (blended != null && !blended.isRecycled()) {
										blended.recycle();
									}
									if (clipped != null && !clipped.isRecycled()) {
										// applyStandardFilter is applied to each clipped photo
										// only on export; the preview draws photos without it.
										Bitmap bitmap1 = MakeMixAndEffect.applyStandardFilter(clipped);
										canvas.drawBitmap(bitmap1, null, renderRect, null);
										bitmap1.recycle();
									}
								} else {
									Bitmap clipped = BitmapUtils.clipBitmapByPoints(rotatedBitmap.bitmap, shapePoints, a5, b4, imageInfo.rotation, a4);
									XqBitmapManager.recycle(rotatedBitmap);
									if (clipped != null && !clipped.isRecycled()) {
										Bitmap bitmap2 = MakeMixAndEffect.applyStandardFilter(clipped);
										canvas.drawBitmap(bitmap2, null, renderRect, null);
										bitmap2.recycle();
									}
									if (effect != null && !effect.isRecycled()) {
										effect.recycle();
									}
								}
							}
						}
					}
				}
				// 绘制标题
				if (headerInfo != null && headerInfo.headerPots != null && headerInfo.res != null) {
					final Point[] shapePoints = ShapeUtils.scalePointsToScreen(headerInfo.headerPots, imageWidth, imageHeight);
					final Rect renderRect = ShapeUtils.pointsToRect(shapePoints);
					XqBitmap headerBitmap = null;
					Object obj = headerInfo.res;
					if (obj instanceof Integer) {
						headerBitmap = XqBitmapManager.decodeResource(this.logTag, getContext(), ((Integer) obj).intValue(), renderRect.width(), renderRect.height());
					} else if (obj instanceof String) {
						String path = (String) obj;
						if (path.contains(FileUtils.getSdcardPath())) {
							headerBitmap = XqBitmapManager.decodeFile(this.logTag, path, renderRect.width(), renderRect.height());
						} else {
							AssetManager am = this.getContext().getAssets();
							try {
								InputStream is = am.open(path);
								headerBitmap = XqBitmapManager.decodeStream(this.logTag, is, renderRect.width(), renderRect.height());
								if (is != null) {
									is.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					if (headerBitmap != null && headerBitmap.bitmap != null && !headerBitmap.bitmap.isRecycled()) {
						Point[] shapePoints1 = new Point[shapePoints.length];
						for (int i = 0; i < shapePoints.length; i++) {
							shapePoints1[i] = new Point(shapePoints[i].x - renderRect.left, shapePoints[i].y - renderRect.top);
						}
						if (shapePoints1 != null && shapePoints1.length > 0) {
							// The mask is the header polygon filled opaque in a bitmap the size of
							// the slot. It is passed with headerMask to JniUtils.getMaskedBitmap
							// before headerMask is drawn.
							Bitmap maskBitmap = Bitmap.createBitmap(renderRect.width(), renderRect.height(), Bitmap.Config.ARGB_8888);
							final Canvas maskCanvas = new Canvas(maskBitmap);
							Path path = ShapeUtils.pointsToPath(shapePoints1);
							Paint paint = new Paint();
							paint.setFilterBitmap(true);
							paint.setAntiAlias(true);
							paint.setColor(Color.RED);
							maskCanvas.drawPath(path, paint);

							Bitmap headerMask = Bitmap.createBitmap(renderRect.width(), renderRect.height(), Bitmap.Config.ARGB_8888);
							Canvas headerMaskCanvas = new Canvas(headerMask);
							headerMaskCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
							canvas.drawColor(0);

							final float scale;
							// Cover scale: the larger of the two ratios, centred. Example: 600x300
							// into 300x100 gives max(0.5, 0.333) = 0.5, so the image is 300x150
							// and shifted up by 25.
							if ((float) renderRect.width() / headerBitmap.bitmap.getWidth() > (float) renderRect.height() / headerBitmap.bitmap.getHeight()) {
								scale = (float) renderRect.width() / headerBitmap.bitmap.getWidth();
							} else {
								scale = (float) renderRect.height() / headerBitmap.bitmap.getHeight();
							}
							Matrix matrix = new Matrix();
							matrix.postScale(scale, scale);
							matrix.postTranslate((renderRect.width() - headerBitmap.bitmap.getWidth() * scale) / 2.0f, (renderRect.height() - scale * headerBitmap.bitmap.getHeight()) / 2.0f);
							if (matrix != null) {
								headerMaskCanvas.drawBitmap(headerBitmap.bitmap, matrix, paint);
								XqBitmapManager.recycle(headerBitmap);
								if (maskBitmap != null && !maskBitmap.isRecycled()) {
									JniUtils.getMaskedBitmap(headerMask, maskBitmap);
									maskBitmap.recycle();
									if (headerMask != null && !headerMask.isRecycled()) {
										canvas.drawBitmap(headerMask, null, renderRect, null);
										headerMask.recycle();
										maskBitmap = null;
										headerMask = null;
										headerBitmap = null;
									} else {
										headerBitmap = null;
										maskBitmap = null;
									}
								} else {
									headerBitmap = null;
								}
							}
							if (headerMask != null && !headerMask.isRecycled()) {
								headerMask.recycle();
							}
							if (maskBitmap != null && !maskBitmap.isRecycled()) {
								maskBitmap.recycle();
							}
						}
						XqBitmapManager.recycle(headerBitmap);
					}
				}
				// 绘制模版遮罩
				if (template.maskPath != null) {
					XqBitmap foregroundBitmap = null;
					String path = template.maskPath;
					if (path.contains(FileUtils.getSdcardPath())) {
						foregroundBitmap = XqBitmapManager.decodeFile(this.logTag, path, maxSide, maxSide);
					} else {
						AssetManager am = this.getContext().getAssets();
						try {
							InputStream is = am.open(path);
							foregroundBitmap = XqBitmapManager.decodeStream(this.logTag, is, maxSide, maxSide);
							if (is != null) {
								is.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (foregroundBitmap != null && foregroundBitmap.bitmap != null && !foregroundBitmap.bitmap.isRecycled()) {
						XqBitmap foregroundBitmap1 = XqBitmapManager.scale(this.logTag, foregroundBitmap.bitmap, imageWidth, imageHeight, true);
						XqBitmapManager.recycle(foregroundBitmap);
						if (foregroundBitmap1 != null && foregroundBitmap1.bitmap != null && !foregroundBitmap1.bitmap.isRecycled() && overlayBitmap != null && overlayBitmap.bitmap != null && !overlayBitmap.bitmap.isRecycled()) {
							// The copy taken after the texture step, before any photo was drawn,
							// goes through filter.applyMask with the scaled mask and is then drawn
							// over the photos.
							filter.applyMask(overlayBitmap.bitmap, foregroundBitmap1.bitmap);
							canvas.drawBitmap(overlayBitmap.bitmap, 0.0F, 0.0F, null);
							XqBitmapManager.recycle(overlayBitmap);
							XqBitmapManager.recycle(foregroundBitmap1);
						} else {
							XqBitmapManager.recycle(overlayBitmap);
							XqBitmapManager.recycle(foregroundBitmap1);
						}
					} else {
						XqBitmapManager.recycle(foregroundBitmap);
						XqBitmapManager.recycle(overlayBitmap);
					}
				}
				// 绘制前景
				if (template.foreground != null) {
					XqBitmap foregroundBitmap = null;
					if (template.resType == 0) {
						foregroundBitmap = XqBitmapManager.decodeResource(this.logTag, getContext(), ((Integer) template.foreground).intValue(), maxSide, maxSide);
					} else {
						String path = (String) template.foreground;
						if (path.contains(FileUtils.getSdcardPath())) {
							foregroundBitmap = XqBitmapManager.decodeFile(this.logTag, path, maxSide, maxSide);
						} else {
							AssetManager am = this.getContext().getAssets();
							try {
								InputStream is = am.open(path);
								foregroundBitmap = XqBitmapManager.decodeStream(this.logTag, is, maxSide, maxSide);
								if (is != null) {
									is.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					if (foregroundBitmap != null && foregroundBitmap.bitmap != null && foregroundBitmap.bitmap.getWidth() > maxSide) {
						final Bitmap bitmap = Utils.scaleBitmap(foregroundBitmap.bitmap, maxSide);
						if (bitmap != null) {
							XqBitmapManager.recycle(foregroundBitmap);
						}
						foregroundBitmap = XqBitmapManager.wrap(this.logTag, bitmap);
					}
					if (foregroundBitmap != null && foregroundBitmap.bitmap != null && !foregroundBitmap.bitmap.isRecycled()) {
						// The foreground is stretched over the whole output.
						canvas.drawBitmap(foregroundBitmap.bitmap, null, new Rect(0, 0, imageWidth, imageHeight), null);
						XqBitmapManager.recycle(foregroundBitmap);
					}
				}

				if (varFgInfos != null && varFgInfos.length > 0) {
					for (int i = 0; i < varFgInfos.length; i++) {
						final PolygonVarFgInfo info = varFgInfos[i];
						if (info != null && info.data != null && info.data.rect_point != null) {
							Rect rect = ShapeUtils.pointsBounds(ShapeUtils.scalePointsToScreen(info.data.rect_point, imageWidth, imageHeight), true);
							if (rect != null) {
								// Same one-pixel widening as in loadVarFg.
								if (rect.bottom == rect.top) {
									rect.bottom++;
								}
								if (rect.right == rect.left) {
									rect.right++;
								}
								XqBitmap foregroundBitmap = null;
								String path = info.data.filePath;
								if (path.contains(FileUtils.getSdcardPath())) {
									foregroundBitmap = XqBitmapManager.decodeFile(this.logTag, path, rect.width(), rect.height());
								} else {
									AssetManager am = this.getContext().getAssets();
									try {
										InputStream is = am.open(path);
										foregroundBitmap = XqBitmapManager.decodeStream(this.logTag, is, rect.width(), rect.height());
										if (is != null) {
											is.close();
										}
									} catch (IOException e) {
										e.printStackTrace();
									}
								}

								if (foregroundBitmap != null && foregroundBitmap.bitmap != null && !foregroundBitmap.bitmap.isRecycled() && info.data.colorInt != -1) {
									Bitmap tinted = MakeMixAndEffect.colorizeBitmap(foregroundBitmap.bitmap, info.data.colorInt);
									XqBitmapManager.recycle(foregroundBitmap);
									foregroundBitmap = XqBitmapManager.wrap(this.logTag, tinted);
								}
								if (foregroundBitmap != null && foregroundBitmap.bitmap != null && !foregroundBitmap.bitmap.isRecycled()) {
									canvas.drawBitmap(foregroundBitmap.bitmap, null, rect, null);
								}
								XqBitmapManager.recycle(foregroundBitmap);
							}
						}
					}
				}

				// 绘制文字
				if (template.textInfos.size() > 0) {
					for (int k = 0; k < template.textInfos.size(); k++) {
						final String font = Painter.getFontName(template, k);
						final String alignment = Painter.getAlign(template, k);
						final String text;
						// Export text is laid out again with a paint created for the output
						// height. There is no auto-shrink and no keeping of whole English words,
						// and one placeholder literal is turned into an empty string on both the
						// user path and the default path.
						if (Painter.getText(template, k) != null) {
							if (Painter.getText(template, k).equals("昵称")) {
								text = "";
							} else {
								text = Painter.getText(template, k);
							}
						} else {
							final String text1 = Painter.getDefaultText(template, k);
							String text2 = "";

							if (text1.contains("第") && text1.contains("6") && text1.contains("回")) {
								text2 = "\n\n\n\n第6回";
							} else if (text1.contains("味") && text1.contains("之") && text1.contains("选")) {
								text2 = "味之选";
							} else if (text1.equals("昵称")) {
								text2 = "";
							} else {
								text2 = text1;
							}
							final String dateFormat = Time2StringUtils.format(template.textInfos.get(k).saveTextAlign);
							if (dateFormat != null) {
								template.textInfos.get(k).saveStr = dateFormat;
								text2 = dateFormat;
							}
							text = text2;
						}

						int fSize = Painter.getFontSize(template, k);
						int factor = Painter.getLineSpaceValue(template, k);
						Painter.getMinLineSpaceValue(template, k);

						float[] mm = {template.textInfos.get(k).polygons[0].x, template.textInfos.get(k).polygons[1].x, template.textInfos.get(k).polygons[2].x, template.textInfos.get(k).polygons[3].x};
						float[] nn = {template.textInfos.get(k).polygons[0].y, template.textInfos.get(k).polygons[1].y, template.textInfos.get(k).polygons[2].y, template.textInfos.get(k).polygons[3].y};

						float textX1 = MaxMinUtils.min(mm);
						float textY1 = MaxMinUtils.min(nn);
						float textX2 = MaxMinUtils.max(mm);
						float textY2 = MaxMinUtils.max(nn);
						Paint textPaint1 = Painter.createPaint(this.getContext(), template, k, imageHeight, viewRect.height(), text);
						float textW = (imageWidth * textX2) - (imageWidth * textX1);
						float textY = -textPaint1.ascent();
						Paint.FontMetrics fm2 = textPaint1.getFontMetrics();
						float textH = fm2.bottom - fm2.top;

						float chineseInterval = 0;
						if (Painter.getWordSpaceFlag(template, k) != 0) {
							if (font.indexOf("ZpixEX2_EX.ttf") == -1 && font.indexOf("Default") == -1 && font.indexOf("zzgfjyrstybcgt.otf") == -1 && font.indexOf("BNHRDFAN.TTF") == -1) {
								chineseInterval = (float) (textH * 0.2);
							}
						}

						float textMaxHeight = (imageHeight * textY2) - (imageHeight * textY1);
						float rowMax = textMaxHeight / (textH + chineseInterval);
						int rowMax1 = 0;
						if (rowMax < 1) {
							BigDecimal b1 = new BigDecimal("" + rowMax);
							rowMax1 = b1.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
						} else {
							rowMax1 = (int) rowMax;
						}
						// Same line limits as in drawTextItem.
						if (textH > textMaxHeight && textPaint1.getTextSize() > (float) factor / (float) fSize * imageHeight * 0.5) {
							rowMax1 = 0;
						}

						StringBuilder builder = new StringBuilder();
						ArrayList<StringBuilder> myTextPaging = new ArrayList<StringBuilder>();
						int textLength = text.length();
						float[] widths = new float[textLength];
						textPaint1.getTextWidths(text, widths);
						float pagingW = 0;
						int pagingRows = 1;
						for (int a1 = 0; a1 < textLength; a1++) {
							char t = text.charAt(a1);
							pagingW += (float) Math.ceil(widths[a1]);
							if (pagingW <= textW) {
								if (t != '\n' && t != '\r') {
									builder.append(t);
								} else {//回车符占一行
									pagingRows++;
									myTextPaging.add(builder);
									builder = new StringBuilder();
									pagingW = 0;
								}
							}
							// An overflowing character starts the next line; a newline or carriage
							// return that overflows ends the line as well.
							if (pagingW > textW) {
								if (t != '\n' && t != '\r') {
									pagingRows++;
									myTextPaging.add(builder);
									builder = new StringBuilder();
									builder.append(t);
									pagingW = widths[a1];
								} else {//回车符占一行
									pagingRows++;
									myTextPaging.add(builder);
									builder = new StringBuilder();
									pagingW = 0;
								}
							}
						}

						if (!myTextPaging.contains(builder)) {
							myTextPaging.add(builder);
						}

						float textX = textX1 * imageWidth;
						float textW1 = textX2 * imageWidth;
						float textY0 = textY1 * imageHeight;
						float c = 0;
						for (int a1 = 0; a1 < myTextPaging.size(); a1++) {
							if (rowMax1 == 1) {
								String drawTextPaging = myTextPaging.get(0).toString();
								int pagingLength = drawTextPaging.length();
								c = 0;
								float pagingWidth = 0;
								float[] texWidthsPaging = new float[pagingLength];

								textPaint1.getTextWidths(drawTextPaging, texWidthsPaging);
								for (int b1 = 0; b1 < pagingLength; b1++) {
									pagingWidth = pagingWidth + (float) Math.ceil(texWidthsPaging[b1]);
								}
								if (alignment.equals("Left")) {
									c = 0;
								} else if (alignment.equals("Center")) {
									c = (textW1 - textX) / 2 - pagingWidth / 2;
								} else if (alignment.equals("Right")) {
									c = textW1 - textX - pagingWidth;
								}
								canvas.drawText(drawTextPaging, c + textX, textY + textY0, textPaint1);
								break;
							} else {
								if (a1 < rowMax1) {
									String drawTextPaging = myTextPaging.get(a1).toString();
									int pagingLength = drawTextPaging.length();
									c = 0;
									float pagingWidth = 0;
									float[] texWidthsPaging = new float[pagingLength];

									textPaint1.getTextWidths(drawTextPaging, texWidthsPaging);
									for (int b1 = 0; b1 < pagingLength; b1++) {
										pagingWidth = pagingWidth + (float) Math.ceil(texWidthsPaging[b1]);
									}
									if (alignment.equals("Left")) {
										c = 0;
									} else if (alignment.equals("Center")) {
										c = (textW1 - textX) / 2 - pagingWidth / 2;
									} else if (alignment.equals("Right")) {
										c = textW1 - textX - pagingWidth;
									}
									canvas.drawText(drawTextPaging, c + textX, textY + textY0 + (a1 * textH) + (a1 * chineseInterval), textPaint1);
								}
							}
						}
					}
				}

				// 绘制水印
				if (waterInfos != null) {
					// tintColor is applied only when it parses as a base-16 int; a failed parse
					// leaves watermarks untinted.
					int tintColor = 0;
					boolean isTint = false;
					if (template.tintColor != null) {
						try {
							tintColor = Integer.parseInt(template.tintColor, 16);
							isTint = true;
						} catch (NumberFormatException e) {
							tintColor = 0;
						}
					}
					for (int i = 0; i < waterInfos.length; i++) {
						final PolygonWaterInfo info = waterInfos[i];
						if (info != null && info.res != null && info.waterPoint != null) {
							final Rect renderRect = ShapeUtils.pointsToRect(ShapeUtils.scalePointsToScreen(info.waterPoint, imageWidth, imageHeight));
							// Decode limit as in loadWater, but taken from the output size: long
							// side / max(1, count / 2).
							int m1 = waterInfos.length / 2;
							m1 = m1 < 1 ? 1 : m1;
							int w1 = imageHeight > imageWidth ? imageHeight : imageWidth;
							m1 = w1 / m1;
							XqBitmap waterBitmap = null;
							Object obj = info.res;
							if (obj instanceof Integer) {
								waterBitmap = XqBitmapManager.decodeResourceMaxSide(this.logTag, getContext(), ((Integer) obj).intValue(), m1);
							} else if (obj instanceof String) {
								String path = (String) obj;
								if (path.contains(FileUtils.getSdcardPath())) {
									waterBitmap = XqBitmapManager.decodeFileMaxSide(this.logTag, path, m1);
								} else {
									AssetManager am = this.getContext().getAssets();
									try {
										InputStream is = am.open(path);
										waterBitmap = XqBitmapManager.decodeStreamMaxSide(this.logTag, is, m1);
										is.close();
									} catch (IOException e) {
										e.printStackTrace();
										waterBitmap = null;
									}
								}
							}
							if (waterBitmap != null && waterBitmap.bitmap != null && !waterBitmap.bitmap.isRecycled() && isTint) {
								Bitmap bitmap = MakeMixAndEffect.colorizeBitmap(waterBitmap.bitmap, tintColor);
								if (bitmap != null) {
									XqBitmapManager.recycle(waterBitmap);
									waterBitmap = XqBitmapManager.wrap(this.logTag, bitmap);
								}
							}
							if (waterBitmap != null && waterBitmap.bitmap != null && !waterBitmap.bitmap.isRecycled()) {
								canvas.drawBitmap(waterBitmap.bitmap, null, renderRect, null);
							}
							XqBitmapManager.recycle(waterBitmap);
						}
					}
				}

				// 绘制二维码
				if (qrCodeInfos != null && qrCodeInfos.length > 0) {
					for (int i = 0; i < qrCodeInfos.length; i++) {
						final PolygonQRCodeInfo info = qrCodeInfos[i];
						if (info != null && info.res != null && info.qcodePoint != null) {
							final Rect renderRect = ShapeUtils.pointsToRect(ShapeUtils.scalePointsToScreen(info.qcodePoint, imageWidth, imageHeight));
							int m1 = qrCodeInfos.length / 2;
							int w1 = imageHeight > imageWidth ? imageHeight : imageWidth;
							m1 = w1 / (m1 < 1 ? 1 : m1);
							XqBitmap qrCodeBitmap = null;
							Object obj = info.res;
							if (obj instanceof Integer) {
								qrCodeBitmap = XqBitmapManager.decodeResourceMaxSide(this.logTag, getContext(), ((Integer) obj).intValue(), m1);
							} else if (obj instanceof String) {
								String path = (String) obj;
								if (path.contains(FileUtils.getSdcardPath())) {
									qrCodeBitmap = XqBitmapManager.decodeFileMaxSide(this.logTag, path, m1);
								} else {
									AssetManager am = this.getContext().getAssets();
									try {
										InputStream is = am.open(path);
										qrCodeBitmap = XqBitmapManager.decodeStreamMaxSide(this.logTag, is, m1);
										if (is != null) {
											is.close();
										}
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
							if (qrCodeBitmap != null && qrCodeBitmap.bitmap != null && !qrCodeBitmap.bitmap.isRecycled() && renderRect != null) {
								final Bitmap bitmapResized = BitmapFactoryUtils.createScaled(qrCodeBitmap.bitmap, renderRect.width(), renderRect.height(), Bitmap.Config.RGB_565);
								XqBitmapManager.recycle(qrCodeBitmap);
								qrCodeBitmap = XqBitmapManager.wrap(this.logTag, bitmapResized);
							}
							if (qrCodeBitmap != null && qrCodeBitmap.bitmap != null && !qrCodeBitmap.bitmap.isRecycled() && renderRect != null) {
								canvas.drawBitmap(qrCodeBitmap.bitmap, null, renderRect, null);
							}
							XqBitmapManager.recycle(qrCodeBitmap);
						}
					}
				}
				// 绘制卡片贴纸
				if (cardInfos != null && cardInfos.length > 0) {
					for (int i = 0; i < cardInfos.length; i++) {
						final PolygonCardInfo info = cardInfos[i];
						if (info != null && info.cardData != null && info.cardData.card_point != null && info.cardData.selOptionKey != null && info.cardData.selOptionKey.size() > 0) {
							PolygonCardData a3 = info.cardData;
							final Rect renderRect = ShapeUtils.pointsToRect(ShapeUtils.scalePointsToScreen(a3.card_point, imageWidth, imageHeight));
							// Reuses the card layout from layoutCard (drawCount, logoBmpMaxW,
							// selTextLens), scaled from view pixels to output pixels. Icons are
							// decoded again and tinted with thumberColor.
							int iconHeight = (int) (90 * ((float) imageHeight / (float) a3.standHeight));
							int textViewHeight = (int) (80 * ((float) imageHeight / (float) a3.standHeight));
							int textPadding = (int) ((float) imageHeight / (float) a3.standHeight * 40.0F);
							int textViewTopPadding = (iconHeight - textViewHeight) / 2;
							int iconWidth = (int) (info.logoBmpMaxW * ((float) imageWidth / (float) viewRect.width()));
							if (iconWidth > 0 && info.drawCount > 0) {
								Matrix matrix = new Matrix();
								for (int j = 0; j < info.drawCount; j++) {
									CardInfo cardInfo = info.cardData.selOptionKey.get(j);
									PolygonCardData cardData = info.cardData;
									if (cardData != null) {
										String path = "CardIcon/" + info.cardData.thumbImageType + "_" + cardInfo.key + ".png";
										AssetManager am = this.getContext().getAssets();
										try {
											InputStream is = am.open(path);
											XqBitmap cardBitmap = XqBitmapManager.decodeStream(logTag, is, iconWidth, textViewHeight);
											is.close();
											if (cardBitmap != null && cardBitmap.bitmap != null && !cardBitmap.bitmap.isRecycled()) {
												final Bitmap bitmap = MakeMixAndEffect.colorizeBitmap(cardBitmap.bitmap, cardData.thumberColor);
												XqBitmapManager.recycle(cardBitmap);
												XqBitmap tintedBitmap = XqBitmapManager.wrap(logTag, bitmap);
												if (tintedBitmap != null && tintedBitmap.bitmap != null && !tintedBitmap.bitmap.isRecycled()) {
													matrix.reset();
													float scale = (float) textViewHeight / (float) tintedBitmap.bitmap.getHeight();
													matrix.setScale(scale, scale);
													matrix.postTranslate(renderRect.left, renderRect.top + iconHeight * j + textViewTopPadding);
													canvas.drawBitmap(tintedBitmap.bitmap, matrix, null);
													XqBitmapManager.recycle(tintedBitmap);
												}
											}
										} catch (IOException e) {
										}
									}
								}
								if (info.cardData.selOptionKey != null && info.selTextLens != null && info.drawCount > 0) {
									Paint paint = new Paint();
									PolygonCardData cardData = info.cardData;
									if (cardData != null) {
										paint.setColor(cardData.textColor);
									}
									paint.setAntiAlias(true);
									for (int j = 0; j < info.drawCount; j++) {
										CardInfo cardInfo = info.cardData.selOptionKey.get(j);
										if (cardInfo != null && !TextUtils.isEmpty(cardInfo.itemValue)) {
											int x = iconWidth > 0 ? iconWidth + textPadding : 0;
											CardFontInfo fontInfo = info.selTextLens.get(cardInfo.key);
											if (fontInfo != null && fontInfo.linesString != null && fontInfo.linesString.size() > 0) {
												int fontSize = (int) (fontInfo.singleTextSize * ((float) imageHeight / (float) viewRect.height()));
												paint.setTextSize(fontSize);
												float y = -paint.ascent();
												int size = fontInfo.linesString.size();
												int space = (int) (0.2f * fontSize);
												// Lines are centred vertically in their row.
												// Example: row 90, font 40, two lines with an 8 px
												// gap: (90 - 88) / 2 = 1.
												int top = (iconHeight - (size * fontSize + (size - 1) * space)) / 2;
												for (int m = 0; m < size; m++) {
													StringBuilder builder = fontInfo.linesString.get(m);
													if (builder != null && builder.length() > 0) {
														canvas.drawText(builder.toString(), 0, builder.length(), renderRect.left + x,
																(space + fontSize) * m + (renderRect.top + iconHeight * j + top + y), paint);
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}

				if (signatureInfo != null) {
					// The signature as placed on the view, scaled to the output.
					float s = (float) imageWidth / viewRect.width();
					boolean editing = signatureInfo.isEditing();
					canvas.save();
					canvas.scale(s, s);
					// Editing mode is switched off for this draw, and the previous state is
					// restored afterwards.
					signatureInfo.setEditing(false);
					signatureInfo.draw(canvas);
					signatureInfo.setEditing(editing);
					canvas.restore();
				}
				// Resets isPaused on the way out, so the preview can draw again.
				isPaused = false;
				return resultBitmap;
			}
			isPaused = false;
			return null;
		}
		return null;
	}

	/**
	 * Returns the pixel bounds of a slot's polygon in view coordinates, or null for a bad index or
	 * a slot without a polygon.
	 */
	public Rect getImageRect(int index) {
		if (imageInfos != null && viewRect != null && index >= 0 && index < imageInfos.length) {
			final PolygonImageInfo photo = imageInfos[index];
			if (photo != null && photo.polygonPts != null) {
				final Rect rect = ShapeUtils.pointsToRect(ShapeUtils.scalePointsToScreen(photo.polygonPts, viewRect.width(), viewRect.height()));
				if (rect != null) {
					return rect;
				}
			}
		}
		return null;
	}

	/**
	 * Builds the mask overlay, but only when template.maskPath is set. An itemW×itemH canvas is
	 * filled with bgColor, or tiled with frameBitmap when one is given, and then passed with the
	 * scaled mask to filter.l. It returns null when there is no mask, when the mask failed to
	 * load, or when a size is 0. For a failed load of a set mask path, LowMemoryToast is
	 * posted to the UI thread.
	 */
	public XqBitmap createBackgroundBitmap(int bgColor, Bitmap frameBitmap, int itemW, int itemH) {
		XqBitmap frame;
		if (template.maskPath != null) {
			int width = viewRect.width() > viewRect.height() ? viewRect.width() : viewRect.height();
			String path = template.maskPath;
			frame = new XqBitmap();
			frame.setTag(logTag);

			// In cache mode, a path starting with the file separator is decoded as a file and any
			// other path as an asset, both through XqBitmapManager. Otherwise
			// BitmapFactoryUtils.decodeFile receives the path in both cases.
			if (path.startsWith(File.separator)) {
				if (Configure.isCacheMode()) {
					frame = XqBitmapManager.decodeFile(this.logTag, path, viewRect.width(), viewRect.height());
				} else {
					frame.bitmap = BitmapFactoryUtils.decodeFile(getContext(), path, 1, Bitmap.Config.ARGB_8888, false, 0, true);
				}
			} else {
				AssetManager am = this.getContext().getAssets();
				try {
					InputStream is;
					if (Configure.isCacheMode()) {
						is = am.open(path);
						frame = XqBitmapManager.decodeStream(this.logTag, is, viewRect.width(), viewRect.height());
					} else {
						frame.bitmap = BitmapFactoryUtils.decodeFile(getContext(), path, 1, Bitmap.Config.ARGB_8888, false, 0, true);
						is = null;
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			XqBitmapManager.recycle((XqBitmap) null);
			frame = null;
		}

		XqBitmap frameMixBitmap;
		if (frame != null && (frame == null || frame.bitmap != null) && itemW != 0 && itemH != 0) {
			// The mask is stretched to the item size before it is used.
			frame.bitmap = Bitmap.createScaledBitmap(frame.bitmap, itemW, itemH, true);

			frameMixBitmap = XqBitmapManager.createBitmap(this.logTag, itemW, itemH, Bitmap.Config.ARGB_8888);
			if (frameMixBitmap != null && frameMixBitmap.bitmap != null) {
				PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
				Canvas canvas = new Canvas(frameMixBitmap.bitmap);
				canvas.setDrawFilter(pfd);
				if (frameBitmap == null) {
					if (bgColor == -1) {
						bgColor = 0xFFFFFFFF;
					}
					canvas.drawColor(bgColor);
				} else {
					PLog.log("Mask", "循环画Bitmap");
					// Tiles the texture at the same size onDraw uses, with tile counts taken from
					// viewRect.
					int viewSize = viewRect.width() > viewRect.height() ? viewRect.width() : viewRect.height();
					final float viewScale = (float) viewSize / (float) this.maxSideSize;
					final int srcW = (int) ((float) frameBitmap.getWidth() * effectScale * viewScale);
					final int srcH = (int) ((float) frameBitmap.getHeight() * effectScale * viewScale);
					final int colCount = (viewRect.width() + srcW - 1) / srcW;
					final int rowCount = (viewRect.height() + srcH - 1) / srcH;
					final Matrix matrix = new Matrix();
					for (int row = 0; row < rowCount; row++) {
						for (int col = 0; col < colCount; col++) {
							matrix.reset();
							matrix.setScale(effectScale * viewScale, effectScale * viewScale);
							matrix.postTranslate((float) (col * srcW), (float) (row * srcH));
							canvas.drawBitmap(frameBitmap, matrix, null);
						}
					}
				}
				PLog.log("Mask", "调用底层");
				filter.applyMask(frameMixBitmap.bitmap, frame.bitmap);
				XqBitmapManager.recycle(frame);
			}
		} else {
			if (template.maskPath != null && !template.maskPath.isEmpty() && (frame == null || frame.bitmap == null || frame.bitmap.isRecycled())) {
				MainActivity.instance.runOnUiThread(new LowMemoryToast(this));
			}
			frameMixBitmap = null;
		}
		return frameMixBitmap;
	}

	/**
	 * Opens a PhotoPickerPage as a MainActivity overlay; its next-button result goes to
	 * chooseImageListener. A header tap calls this.
	 */
	public void showPhotoPicker() {
		photoPickerPage = new PhotoPickerPage(this.getContext());
		photoPickerPage.setModel(16730372);
		photoPickerPage.setOnNextClickListener(chooseImageListener);
		MainActivity.instance.showOverlay(photoPickerPage);
	}

	/**
	 * Installs a ready effect bitmap for one slot, and the view takes ownership of it. The effect
	 * index and alpha change only when effectResId is a valid position in
	 * MakeMixAndEffect.effectItems. The slot's cached clip is dropped, so onDraw blends again.
	 */
	public void setImageBitmap(int index, int effectResId, int alpha, Bitmap bitmap) {
		// While a swap is running, the incoming bitmap is recycled and nothing changes.
		if (!isReplacing) {
			if (imageInfos != null && index >= 0 && index < imageInfos.length) {
				synchronized (imageInfos[index]) {
					// 回收旧的效果图
					XqBitmapManager.recycle(imageInfos[index].bmpEff);
					imageInfos[index].bmpEff = null;

					imageInfos[index].bmpEff = XqBitmapManager.wrap(this.logTag, bitmap);
					if (imageInfos[index].bmpEff != null) {
						imageInfos[index].bmpEff.setKeep(true);
					}
					if (effectResId >= 0 && effectResId < MakeMixAndEffect.effectItems.size()) {
						imageInfos[index].effectIndex = effectResId;
						imageInfos[index].effectAlph = alpha;
					}
				}
				if (useBitmapCache) {
					synchronized (bitmapCache) {
						Bitmap bitmap1 = bitmapCache.get(index);
						if (bitmap1 != null && !bitmap1.isRecycled()) {
							bitmap1.recycle();
							bitmapCache.remove(index);
						}
					}
				}
				invalidate();
			}
		} else if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/** 交换两张图片 */
	public void swapImages(int indexA, int indexB, boolean isMark) {
		// Swaps the source image, effect index, effect alpha and rotation of two slots; flip flag,
		// scale and offsets stay with their slot. MainActivity's page-5 image list is swapped the
		// same way when present. Out-of-range indices change nothing; a drop outside every photo
		// produces -1.
		isReplacing = true;
		if (indexA >= 0 && indexA < imageInfos.length && indexB >= 0 && indexB < imageInfos.length) {
			final RotationImg rotationImgA = imageInfos[indexA].img;
			final int alphaA = imageInfos[indexA].effectAlph;
			final int effectA = imageInfos[indexA].effectIndex;
			final int rotateA = imageInfos[indexA].rotation;

			imageInfos[indexA].img = imageInfos[indexB].img;
			imageInfos[indexA].effectAlph = imageInfos[indexB].effectAlph;
			imageInfos[indexA].effectIndex = imageInfos[indexB].effectIndex;
			imageInfos[indexA].rotation = imageInfos[indexB].rotation;

			imageInfos[indexB].img = rotationImgA;
			imageInfos[indexB].effectAlph = alphaA;
			imageInfos[indexB].effectIndex = effectA;
			imageInfos[indexB].rotation = rotateA;
			// 清空缓存的图片
			if (useBitmapCache) {
				synchronized (bitmapCache) {
					Bitmap bitmap = bitmapCache.get(indexA);
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
						bitmapCache.remove(indexA);
					}
					bitmap = bitmapCache.get(indexB);
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
						bitmapCache.remove(indexB);
					}
				}
			}
			final Object[] objects = MainActivity.instance.getPageArgs(5);
			if (objects != null && objects.length > 0 && objects[0] != null) {
				ImageStore.ImageInfo[] pathValues = (ImageStore.ImageInfo[]) objects[0];
				if (pathValues != null) {
					if (indexA >= 0 && indexA < pathValues.length && indexB >= 0 && indexB < pathValues.length) {
						final ImageStore.ImageInfo iminfo = pathValues[indexA];
						pathValues[indexA] = pathValues[indexB];
						pathValues[indexB] = iminfo;
					}
				}
			}
			// Mark mode recycles both slots' bitmaps and decodes them again with a fresh fit and
			// effect. Otherwise the decoded bitmaps change places and are fitted again.
			if (isMark) {
				XqBitmapManager.recycle(imageInfos[indexA].bmp);
				XqBitmapManager.recycle(imageInfos[indexA].bmpEff);
				XqBitmapManager.recycle(imageInfos[indexB].bmp);
				XqBitmapManager.recycle(imageInfos[indexB].bmpEff);
				processImage(imageInfos[indexA], isMark, true);
				processImage(imageInfos[indexB], isMark, true);
			} else {
				XqBitmap aBitmap = imageInfos[indexA].bmp;
				XqBitmap bBitmap = imageInfos[indexA].bmpEff;
				imageInfos[indexA].bmp = imageInfos[indexB].bmp;
				imageInfos[indexA].bmpEff = imageInfos[indexB].bmpEff;
				imageInfos[indexB].bmp = aBitmap;
				imageInfos[indexB].bmpEff = bBitmap;
				fitImageMatrix(imageInfos[indexA]);
				fitImageMatrix(imageInfos[indexB]);
			}

			invalidate();
		}
		isReplacing = false;
	}

	/**
	 * Cancels the pending delayed runnable and starts a ReplaceImageRunnable for index on a new
	 * thread, after interrupting any earlier replace thread.
	 */
	public void replaceImage(int index, RotationImg rotationImg) {
		mainHandler.removeCallbacks(delayedRunnable);
		if (index >= 0 && index < imageInfos.length) {
			if (replaceThread != null && !replaceThread.isInterrupted()) {
				replaceThread.interrupt();
				replaceThread = null;
			}
			replaceThread = new Thread(new ReplaceImageRunnable(this, index, rotationImg));
			replaceThread.start();
		}
	}

	/**
	 * Installs a new QR bitmap, scaled to its slot as RGB_565, and records url in both the slot
	 * and template.qrCodeRes so export and later loads use it. The given bitmap is recycled once
	 * the scaled copy exists; if scaling fails, it is used directly. The old bitmap is freed
	 * first, even when the slot turns out to have no rectangle.
	 */
	public void replaceQRCode(int index, String url, Bitmap bitmap) {
		if (qrCodeInfos != null) {
			synchronized (qrCodeInfos) {
				if (qrCodeInfos != null && index >= 0 && index < qrCodeInfos.length && bitmap != null && !bitmap.isRecycled()) {
					XqBitmapManager.recycle(qrCodeInfos[index].qcodeBitmap);
					final Rect rect = ShapeUtils.pointsToRect(ShapeUtils.scalePointsToScreen(qrCodeInfos[index].qcodePoint, viewRect.width(), viewRect.height()));
					if (rect != null) {
						Bitmap qrCodeBitmap = BitmapFactoryUtils.createScaled(bitmap, rect.width(), rect.height(), Bitmap.Config.RGB_565);
						if (qrCodeBitmap != null && !qrCodeBitmap.isRecycled()) {
							qrCodeInfos[index].qcodeBitmap = null;
							qrCodeInfos[index].qcodeBitmap = XqBitmapManager.wrap(this.logTag, qrCodeBitmap);
							if (bitmap != null && !bitmap.isRecycled()) {
								bitmap.recycle();
							}
						} else {
							qrCodeInfos[index].qcodeBitmap = null;
							qrCodeInfos[index].qcodeBitmap = XqBitmapManager.wrap(this.logTag, bitmap);
						}
						qrCodeInfos[index].res = url;
						template.qrCodeRes.set(index, url);
						invalidate();
					}
				}
			}
		}
	}

	/**
	 * Replaces a card's items and lays the card out again. items is accepted only when validCount
	 * equals one plus the position of the last selected item. Otherwise, and for null or empty
	 * items, the card falls back to a copy of autoOptionKey. Example: five items with the last
	 * selection at position 2 are accepted for validCount 3 and rejected for validCount 2.
	 */
	public void setCardItems(int index, List<CardInfo> items, int validCount) {
		if (cardInfos != null) {
			synchronized (cardInfos) {
				if (index >= 0 && index < cardInfos.length && cardInfos[index] != null && cardInfos[index].cardData != null) {
					// 初始化卡片贴纸数据
					if (items != null && items.size() > 0) {
						if (cardInfos[index].cardData.selOptionKey != null && cardInfos[index].cardData.selOptionKey.size() > 0) {
							cardInfos[index].cardData.selOptionKey.clear();
						}
						// selectedCount ends at the position of the last item with isSel set, or
						// at -1 if there is none.
						int selectedCount = items.size() - 1;
						for (; selectedCount >= 0; selectedCount--) {
							if (items.get(selectedCount).isSel) {
								break;
							}
						}
						try {
							// Deep copies keep the caller's list and autoOptionKey separate from
							// the card's own list.
							cardInfos[index].cardData.selOptionKey = ArrayListToDeepClone.deepCopyList(items);

							if (selectedCount >= 0 && validCount == selectedCount + 1) {
								cardInfos[index].cardData.checkCount = validCount;
							} else {
								cardInfos[index].cardData.selOptionKey = ArrayListToDeepClone.deepCopyList(cardInfos[index].cardData.autoOptionKey);
								cardInfos[index].cardData.checkCount = cardInfos[index].cardData.autoOptionKey.size();
							}
						} catch (IOException e) {
							e.printStackTrace();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					} else {
						try {
							cardInfos[index].cardData.selOptionKey = ArrayListToDeepClone.deepCopyList(cardInfos[index].cardData.autoOptionKey);
							cardInfos[index].cardData.checkCount = cardInfos[index].cardData.autoOptionKey.size();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}

					// Old icons and text layouts are freed, so layoutCard builds them from
					// scratch.
					if (cardInfos[index].logoBmps != null) {
						for (int i = 0; i < cardInfos[index].logoBmps.size(); i++) {
							XqBitmapManager.recycle(cardInfos[index].logoBmps.get(i));
						}
						cardInfos[index].logoBmps.clear();
						cardInfos[index].logoBmps = null;
					}
					if (cardInfos[index].selTextLens != null) {
						cardInfos[index].selTextLens.clear();
						cardInfos[index].selTextLens = null;
					}
					this.layoutCard(cardInfos[index]);
					postInvalidate();
				}
			}
		}
	}

	/**
	 * Frees the current signature bitmap, gives SignatureInfo the new path and posts message 25.
	 */
	public void setSignatureBitmap(Bitmap bitmap, String path) {
		if (signatureInfo != null) {
			XqBitmapManager.recycle(this.signatureInfo.bitmap);
			signatureInfo.bitmap = null;
			signatureInfo.setSignaturePath(path);
			if (uiHandler != null) {
				uiHandler.obtainMessage(25).sendToTarget();
			}
		}
	}

	public void setOnInitializeListener(PolygonPuzzlesView$OnInitializeListener l) {
		this.onInitializeListener = l;
	}

	public void setOnItemClickListener(PolygonPuzzlesView$OnItemClickListener clickListener) {
		this.onItemClickListener = clickListener;
	}

	public void setOnTextClickListener(PolygonPuzzlesView$OnTextClickListener l) {
		this.onTextClickListener = l;
	}

	/**
	 * Stores the template without loading it; loadTemplate does the loading. A current selection
	 * is cleared and reported as -1, and a null template is ignored.
	 */
	public void setTemplate(PolygonTemplate template) {
		if (template != null) {
			this.touchedIndex = -1;
			if (selectedIndex != -1) {
				selectedIndex = -1;
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(selectedIndex);
				}
			}
			this.template = template;
		}
	}

	public void setSignatureCallback(SignatureCallback signatureCallback) {
		this.signatureCallback = signatureCallback;
	}

	public void setSignatureText(String signatureText) {
		if (signatureInfo != null) {
			this.signatureInfo.setSignatureText(signatureText);
		}
	}

	/**
	 * Applies a texture chosen elsewhere. When params is given, it must hold wenliIndex, colorBg,
	 * effAlpha and effStr, and a colorBg of -2 keeps the current bgColor. The view takes both
	 * bitmaps as its new effect and overlay layers, freeing the previous overlay, and bgScale
	 * becomes the tile scale.
	 */
	public void updateEffect(HashMap<String, Object> params, Bitmap backgroundBitmap, float bgScale, Bitmap overlayBitmap) {
		XqBitmapManager.recycle(this.effectBitmap);
		effectScale = bgScale;
		if (params != null && params.size() > 0) {
			int bgPicIndex = (Integer) params.get("wenliIndex");
			int bgColor = (Integer) params.get("colorBg");
			float effAlpha = (Float) params.get("effAlpha");
			String bgVersion = (String) params.get("effStr");

			template.textureRes = bgPicIndex;
			template.textureAlpha = effAlpha;
			template.textureEffect = bgVersion;
			if (bgColor != -2) {
				template.bgColor = bgColor;
			}
		}

		effectBitmap = XqBitmapManager.wrap(this.logTag, backgroundBitmap);
		if (effectBitmap != null) {
			effectBitmap.setKeep(true);
		}
		XqBitmapManager.recycle(this.overlayBitmap);

		this.overlayBitmap = XqBitmapManager.wrap(logTag, overlayBitmap);
		if (this.overlayBitmap != null) {
			this.overlayBitmap.setKeep(true);
		}

		postInvalidate();
	}

	/**
	 * Creates a fresh slot per image, takes each slot's shape from template.shapes by index and,
	 * in mark mode, the template's mark effect. Loading runs in mark mode (fresh fit) at once if
	 * viewRect exists; otherwise onSizeChanged starts it.
	 */
	public void setImages(RotationImg[] images, boolean IsMark) {
		if (images == null || template == null) {// 图片个数以及模板的判断
			PLog.log("startby", "images == null || mTemplate == null");
			return;
		}
		touchedIndex = -1;
		selectedIndex = -1;
		template.isMark = IsMark;
		imageCount = images.length;
		imageInfos = new PolygonImageInfo[images.length];
		for (int i = 0; i < images.length; i++) {
			PolygonImageInfo photo = new PolygonImageInfo();
			photo.img = images[i];
			if (template != null && i < template.shapes.size()) {
				photo.polygonPts = template.shapes.get(i);
			}
			if (template.isMark && template.markEffectIndex >= 0) {
				photo.effectIndex = template.markEffectIndex;
				photo.effectAlph = template.markEffectAlpha;
			}
			imageInfos[i] = photo;
		}
		if (viewRect != null) {
			startLoadThread(true);
		}
	}

	/**
	 * A null imageInfo falls back to setImages with imageTemp. Layout state is copied in both
	 * modes.
	 */
	public void setImagesInfo(PolygonImageInfo[] imageInfo, RotationImg[] imageTemp, boolean isMark) {
		if (imageInfo == null) {
			setImages(imageTemp, true);
			return;
		}
		touchedIndex = -1;
		selectedIndex = -1;
		template.isMark = isMark;
		imageCount = imageInfo.length;
		imageInfos = new PolygonImageInfo[imageInfo.length];
		if (imageInfos != null && imageInfo != null) {
			for (int i = 0; i < imageInfos.length; i++) {
				PolygonImageInfo image = new PolygonImageInfo();
				image.img = imageInfo[i].img;
				image.polygonPts = imageInfo[i].polygonPts;
				image.imgRect = imageInfo[i].imgRect;
				image.effectIndex = imageInfo[i].effectIndex;
				image.effectAlph = imageInfo[i].effectAlph;
				image.xOffset = imageInfo[i].xOffset;
				image.yOffset = imageInfo[i].yOffset;
				image.rotation = imageInfo[i].rotation;
				image.scale = imageInfo[i].scale;
				image.minScale = imageInfo[i].minScale;
				image.xinvert = imageInfo[i].xinvert;
				imageInfos[i] = image;
			}
		}
		if (viewRect != null) {
			// Loads with mark off, so the copied offsets, scale and rotation are kept.
			startLoadThread(false);
		}
	}

	/**
	 * Returns the live preview bitmap of the selected slot, not a copy; it is freed on reload or
	 * release.
	 */
	public Bitmap getSelectedBitmap() {
		Bitmap b = null;
		if (imageInfos != null && selectedIndex >= 0 && selectedIndex < imageInfos.length) {
			b = imageInfos[selectedIndex].bmp.bitmap;
		}
		return b;
	}

	/**
	 * Turns one photo 90 degrees clockwise after cancelling pending render work and dropping its
	 * cached clip.
	 */
	public void refreshImage(int index) {
		mainHandler.removeCallbacks(delayedRunnable);
		if (renderThread != null && !renderThread.isInterrupted()) {
			renderThread.interrupt();
			renderThread = null;
		}
		if (index >= 0 && index < imageInfos.length) {
			PolygonImageInfo image = imageInfos[index];
			if (image != null) {
				cachedIndex = -1;
				synchronized (bitmapCache) {
					Bitmap bitmap1 = bitmapCache.get(index);
					if (bitmap1 != null && !bitmap1.isRecycled()) {
						bitmap1.recycle();
					}
					bitmapCache.remove(index);
				}
				rotateImage(image);
				invalidate();
				requestLayout();
			}
		}
	}

	/**
	 * color must be a hex string. Eight digits are taken as ARGB; otherwise 0xff000000 is added
	 * so six digits become opaque. Example: "ff0000" becomes 0xffff0000.
	 */
	public void setColor(String color) {
		if (color != null && !color.equals("")) {
			textColor = (int) (color.length() == 8 ? Long.parseLong(color, 16) : Long.parseLong("ff000000", 16) + Long.parseLong(color, 16));//ff000000 为透明度
		}
		colorString = color;
		int newColor = -1;
		boolean isTint = false;
		// Parsed again for tinting: eight digits are used as given, other lengths get full alpha
		// ORed in. When parsing fails, newColor stays -1 and isTint stays false, which stops the
		// watermark and card loops.
		if (color != null && !color.equals("")) {
			try {
				if (color.length() == 8) {//判断字符串是否有透明度
					newColor = (int) Long.parseLong(color, 16);
				} else {
					newColor = Integer.parseInt(color, 16) | 0xff000000;//添加不透明标识位
				}
				template.tintColor = color;
				isTint = true;
			} catch (NumberFormatException e) {
			}
		}
		// Watermarks are tinted in place, using the previously tinted bitmap as the input.
		if (waterInfos != null && imageInfos.length > 0) {
			for (int i = 0; i < waterInfos.length; i++) {
				if (!isTint) {
					break;
				}
				final PolygonWaterInfo info = waterInfos[i];
				XqBitmap copyBitmap = info.waterBitmap;
				if (copyBitmap != null && copyBitmap.bitmap != null && !copyBitmap.bitmap.isRecycled()) {
					Bitmap bitmap = MakeMixAndEffect.colorizeBitmap(copyBitmap.bitmap, newColor);
					XqBitmapManager.recycle(copyBitmap);
					info.waterBitmap = XqBitmapManager.wrap(this.logTag, bitmap);
					if (info.waterBitmap != null) {
						info.waterBitmap.setKeep(true);
					}
				}
			}
		}
		// 图标贴纸
		if (cardInfos != null && cardInfos.length > 0) {
			for (int i = 0; i < cardInfos.length; i++) {
				if (!isTint) {
					break;
				}
				final PolygonCardInfo info = cardInfos[i];
				if (info != null) {
					if (info.cardData != null) {
						// The stored colours apply to later layouts and exports. Existing icons
						// are replaced in place, so list positions keep matching rows.
						info.cardData.thumberColor = newColor;
						info.cardData.textColor = newColor;
					}
					if (info.logoBmps != null && info.logoBmps.size() > 0) {
						for (int j = 0; j < info.logoBmps.size(); j++) {
							XqBitmap cardBitmap = info.logoBmps.get(j);
							if (cardBitmap != null && cardBitmap.bitmap != null && !cardBitmap.bitmap.isRecycled()) {
								Bitmap bitmap = MakeMixAndEffect.colorizeBitmap(cardBitmap.bitmap, newColor);
								if (bitmap != null && !bitmap.isRecycled() && !bitmap.equals(cardBitmap.bitmap)) {
									XqBitmapManager.recycle(cardBitmap);
									cardBitmap = XqBitmapManager.wrap(this.logTag, bitmap);
									if (cardBitmap != null) {
										cardBitmap.setKeep(true);
									}
									info.logoBmps.remove(j);
									info.logoBmps.add(j, cardBitmap);
								}
							}
						}
					}
				}
			}
		}
		// 染色素材
		if (varFgInfos != null && varFgInfos.length > 0) {
			// Tintable stickers are updated even when parsing failed; colorInt -1 then means no
			// tint on the next loadVarFg or export.
			for (int i = 0; i < varFgInfos.length; i++) {
				final PolygonVarFgInfo info = varFgInfos[i];
				if (info != null && info.data != null) {
					info.data.colorInt = newColor;
					if (info.varFgXqBitmap != null && info.varFgXqBitmap.bitmap != null && !info.varFgXqBitmap.bitmap.isRecycled()) {
						Bitmap bitmap = MakeMixAndEffect.colorizeBitmap(info.varFgXqBitmap.bitmap, newColor);
						if (bitmap != null && !bitmap.isRecycled() && !bitmap.equals(info.varFgXqBitmap.bitmap)) {
							XqBitmapManager.recycle(info.varFgXqBitmap);
							info.varFgXqBitmap = XqBitmapManager.wrap(this.logTag, bitmap);
							if (info.varFgXqBitmap != null) {
								info.varFgXqBitmap.setKeep(true);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Captures the view through its drawing cache after ending signature editing; the view is
	 * measured at exactly 256x256 first. The returned bitmap belongs to the View's drawing cache.
	 */
	public Bitmap captureView() {
		if (signatureInfo != null && signatureInfo.isEditing()) {
			signatureInfo.setEditing(false);
		}
		if (this.isDrawingCacheEnabled()) {
			this.destroyDrawingCache();
		} else {
			this.setDrawingCacheEnabled(true);
		}
		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(256, MeasureSpec.EXACTLY);
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(256, MeasureSpec.EXACTLY);
		this.measure(widthMeasureSpec, heightMeasureSpec);
		this.buildDrawingCache();
		return this.getDrawingCache();
	}

	/**
	 * Raises the scale by 0.05 within minScale and maxScale, and moves the offset so the slot
	 * centre stays on the same image point. Example: slot 200 wide, xOffset -20, scale 1.0 to
	 * 1.05: centerX is 120, and the new xOffset is -20 - (int)(126 - 120) = -26.
	 */
	public void zoomInImage(int index) {
		if (index >= 0 && index < imageInfos.length) {
			PolygonImageInfo image = imageInfos[index];
			Rect bounds = image.imgRect;
			if (bounds != null) {
				float scale = image.scale;
				int centerX = bounds.width() / 2 - image.xOffset;
				int centerY = bounds.height() / 2 - image.yOffset;
				int oldX = image.xOffset;
				int oldY = image.yOffset;
				image.scale = (float) (image.scale + 0.05);
				if (image.scale > image.maxScale) {
					image.scale = image.maxScale;
				} else if (image.scale < image.minScale) {
					image.scale = image.minScale;
				}
				image.xOffset = (oldX - (int) (centerX * image.scale / scale - centerX));
				image.yOffset = (oldY - (int) (centerY * image.scale / scale - centerY));
			}
			this.cachedIndex = -1;
			invalidate();
		}
	}

	/**
	 * Frees everything the view holds. It interrupts the loader, async and replace threads without
	 * waiting for them, recycles every layer, photo, effect, watermark, QR, icon and sticker
	 * bitmap, and clears the clip cache and the drawing cache. Finally it asks XqBitmapManager to
	 * release everything registered under this view's tag.
	 */
	public void release() {
		if (signatureInfo != null) {
			this.signatureInfo.release();
		}
		if (onInitializeListener != null) {
			this.onInitializeListener = null;
		}

		if (loadThread != null && !loadThread.isInterrupted()) {
			loadThread.interrupt();
			loadThread = null;
			PLog.log("666666", "释放线程加载图片");
		}
		if (asyncLoadThread != null && !asyncLoadThread.isInterrupted()) {
			asyncLoadThread.interrupt();
			asyncLoadThread = null;
			PLog.log("666666", "释放异步加载图片线程");
		}
		if (replaceThread != null && !replaceThread.isInterrupted()) {
			replaceThread.interrupt();
			replaceThread = null;
			PLog.log("666666", "释放替换图片线程");
		}

		XqBitmapManager.recycle(effectBitmap);
		effectBitmap = null;

		XqBitmapManager.recycle(this.backgroundBitmap);
		this.backgroundBitmap = null;

		XqBitmapManager.recycle(this.foregroundBitmap);
		this.foregroundBitmap = null;

		XqBitmapManager.recycle(this.overlayBitmap);
		this.overlayBitmap = null;

		if (headerInfo != null) {
			XqBitmapManager.recycle(this.headerInfo.headerBitmap);
			headerInfo.headerBitmap = null;
		}

		if (imageInfos != null && imageInfos.length > 0) {
			for (int i = 0; i < imageInfos.length; i++) {
				final PolygonImageInfo imageInfo = imageInfos[i];
				// Every slot must be non-null here.
				XqBitmapManager.recycle(imageInfo.bmp);
				imageInfo.bmp = null;
				XqBitmapManager.recycle(imageInfo.bmpEff);
				imageInfo.bmpEff = null;
			}
		}
		// 清理水印素材
		if (waterInfos != null && waterInfos.length > 0) {
			for (int i = 0; i < waterInfos.length; i++) {
				final PolygonWaterInfo info = waterInfos[i];
				if (info != null && info.waterBitmap != null) {
					XqBitmapManager.recycle(info.waterBitmap);
					info.waterBitmap = null;
				}
			}
		}
		// 清理二维码素材
		if (qrCodeInfos != null && qrCodeInfos.length > 0) {
			for (int i = 0; i < qrCodeInfos.length; i++) {
				final PolygonQRCodeInfo info = qrCodeInfos[i];
				if (info != null && info.qcodeBitmap != null) {
					XqBitmapManager.recycle(info.qcodeBitmap);
					info.qcodeBitmap = null;
				}
			}
		}

		// 清理说明文本贴纸图标素材
		if (cardInfos != null && cardInfos.length > 0) {
			for (int i = 0; i < cardInfos.length; i++) {
				final PolygonCardInfo info = cardInfos[i];
				if (info != null && info.logoBmps != null) {
					for (int j = 0; j < info.logoBmps.size(); j++) {
						XqBitmapManager.recycle(info.logoBmps.get(j));
					}
					info.logoBmps.clear();
				}
			}
		}
		// 清理共用素材
		if (varFgInfos != null && varFgInfos.length > 0) {
			for (int i = 0; i < varFgInfos.length; i++) {
				final PolygonVarFgInfo info = varFgInfos[i];
				if (info != null && info.varFgXqBitmap != null) {
					XqBitmapManager.recycle(info.varFgXqBitmap);
					info.varFgXqBitmap = null;
				}
			}
		}
		recycleCacheBitmaps();
		if (this.isDrawingCacheEnabled()) {
			this.destroyDrawingCache();
		}
		XqBitmapManager.releaseAll(logTag, true);
	}

	/**
	 * Same as zoomInImage with a step of -0.05; only minScale limits it.
	 */
	public void zoomOutImage(int index) {
		if (index >= 0 && index < imageInfos.length) {
			PolygonImageInfo image = imageInfos[index];
			Rect bounds = image.imgRect;
			if (bounds != null) {
				float scale = image.scale;
				int centerX = bounds.width() / 2 - image.xOffset;
				int centerY = bounds.height() / 2 - image.yOffset;
				int oldX = image.xOffset;
				int oldY = image.yOffset;
				image.scale = (float) (image.scale - 0.05);
				if (image.scale < image.minScale) {
					image.scale = image.minScale;
				}
				image.xOffset = (oldX - (int) (centerX * image.scale / scale - centerX));
				image.yOffset = (oldY - (int) (centerY * image.scale / scale - centerY));
			}
			this.cachedIndex = -1;
			invalidate();
		}
	}

	/**
	 * Routes touches by priority: the signature first, then photo gestures once the template is
	 * ready. One finger drags the touched photo, and a drop on another slot swaps the two. Two
	 * fingers scale it around the pinch centre. A tap goes to text, card, QR code, header or
	 * photo, in that order. The photo path always ends by calling super.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final int touchedX = (int) event.getX();
		final int touchedY = (int) event.getY();
		boolean a;
		if (signatureInfo != null) {
			// onTouch hit-tests the delete and resize handles and the area itself.
			if (signatureInfo.onTouch(event)) {
				a = true;
				isPinching = false;
				isDragging = false;
				isTouchClick = false;
				selectedIndex = -1;
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(selectedIndex);
				}
				invalidate();
				return a;
			}
			// A touch outside the signature while it is being edited only ends editing and clears
			// the selection.
			if (signatureInfo.isEditing()) {
				signatureInfo.setEditing(false);
				isPinching = false;
				isDragging = false;
				isTouchClick = false;
				selectedIndex = -1;
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(selectedIndex);
				}
				invalidate();
				return super.dispatchTouchEvent(event);
			}
			PLog.log("gue", " 没点钟签名区域,准备测试其他");
		}
		if (imageInfos != null && viewRect != null && isTemplateReady) {
			switch (action) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
				// Pointer-up is handled like up, so lifting one finger of a pinch also ends the
				// gesture. Offsets are pulled back only on the final up.
				case MotionEvent.ACTION_POINTER_2_UP:
					if (isDragging) {// 拖动图片
						final int index = findImageIndex(touchedX, touchedY);
						// A drop on another slot swaps the photos; a drop outside every photo
						// gives -1, which swapImages leaves alone.
						if (index != touchedIndex) {
							selectedIndex = -1;
							if (onItemClickListener != null) {
								onItemClickListener.onItemClick(selectedIndex);
							}
							// 交换图片位置
							swapImages(touchedIndex, index, false);
						}
					}
					if (isTouchClick) {// 单击
						if (canClick) {
							selectedIndex = findImageIndex(touchedX, touchedY);
							lastTextIndex = findTextIndex(touchedX, touchedY);
							int cardIndex = findCardIndex(touchedX, touchedY);
							int qrCodeIndex = findQRCodeIndex(touchedX, touchedY);
							// The first four targets each have their own 1000 ms debounce, and
							// each clears the photo selection.
							if (lastTextIndex != -1) {
								long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
								if (currentTimeMillis - lastClickTime > 1000L) {
									lastClickTime = currentTimeMillis;
									if (lastTextIndex != -1 && onTextClickListener != null) {
										onTextClickListener.onTextClick(lastTextIndex, template, this.viewRect);
									}
								}
								selectedIndex = -1;
								if (onItemClickListener != null) {
									onItemClickListener.onItemClick(selectedIndex);
								}
							} else if (cardIndex != -1) {
								long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
								if (currentTimeMillis - lastClickTime2 > 1000L) {
									lastClickTime2 = currentTimeMillis;
									// Items whose keys were drawn in the last frame are marked
									// selected before the list goes to the listener, together with
									// the card's maximum count.
									if (onItemClickListener != null && cardInfos[cardIndex] != null && cardInfos[cardIndex].cardData != null) {
										List<CardInfo> cardList = cardInfos[cardIndex].cardData.selOptionKey;
										for (CardInfo cardInfo : cardList) {
											cardInfo.isSel = false;
											for (String key : selectedKeys) {
												if (cardInfo.key != null && cardInfo.key.equals(key)) {
													cardInfo.isSel = true;
												}
											}
										}
										onItemClickListener.onItemCardClick(cardIndex, cardInfos[cardIndex].cardData.card_maxCount, cardList);
									}
								}
								selectedIndex = -1;
								if (onItemClickListener != null) {
									onItemClickListener.onItemClick(selectedIndex);
								}
							} else if (qrCodeIndex != -1) {
								long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
								if (currentTimeMillis - lastClickTime3 > 1000L) {
									lastClickTime3 = currentTimeMillis;
									if (onItemClickListener != null) {
										onItemClickListener.onQRCodeClick(qrCodeIndex);
									}
								}
								selectedIndex = -1;
								if (onItemClickListener != null) {
									onItemClickListener.onItemClick(selectedIndex);
								}
							} else if (hitTestHeader(touchedX, touchedY)) {
								if (Calendar.getInstance().getTimeInMillis() - lastClickTime4 > 1000L) {
									lastClickTime4 = Calendar.getInstance().getTimeInMillis();
									showPhotoPicker();
								}
								selectedIndex = -1;
								if (onItemClickListener != null) {
									onItemClickListener.onItemClick(selectedIndex);
								}
							} else if (onItemClickListener != null) {
								isSelecting = true;
								if (timerId != 0) {
									TimerFactory.cancelTimer(timerId);
								}
								// Each photo tap restarts the 150 ms timer and reports the index,
								// or -1 for empty space.
								timerId = TimerFactory.scheduleTimer(timerListener, 150);
								onItemClickListener.onItemClick(selectedIndex);
							}
						} else {
							selectedIndex = findImageIndex(touchedX, touchedY);
							if (onItemClickListener != null) {
								isSelecting = true;
								if (timerId != 0) {
									TimerFactory.cancelTimer(timerId);
								}
								timerId = TimerFactory.scheduleTimer(timerListener, 150);
								onItemClickListener.onItemClick(selectedIndex);
							}
						}
					}
					isPinching = false;
					isDragging = false;
					// 将图片移回拼图内
					if (action == MotionEvent.ACTION_UP && touchedIndex >= 0 && touchedIndex < imageInfos.length) {
						// Offsets are clamped so the scaled bitmap still covers the slot. Example:
						// slot 200 wide, bitmap 400 at scale 0.6 shows 240, so xOffset stays
						// within -40..0.
						final PolygonImageInfo imageInfo = imageInfos[touchedIndex];
						Rect bounds = imageInfo.imgRect;
						if (imageInfo.xOffset > 0) {
							imageInfo.xOffset = 0;
						}
						if (imageInfo.xOffset < bounds.width() - imageInfo.bmp.bitmap.getWidth() * imageInfo.scale) {
							imageInfo.xOffset = (int) (bounds.width() - imageInfo.bmp.bitmap.getWidth() * imageInfo.scale);
						}
						if (imageInfo.yOffset > 0) {
							imageInfo.yOffset = 0;
						}
						if (imageInfo.yOffset < bounds.height() - imageInfo.bmp.bitmap.getHeight() * imageInfo.scale) {
							imageInfo.yOffset = (int) (bounds.height() - imageInfo.bmp.bitmap.getHeight() * imageInfo.scale);
						}
					}
					invalidate();
					isTouchClick = false;
					hoverIndex = -1;
					break;
				case MotionEvent.ACTION_DOWN:
					hoverIndex = -1;
					touchedIndex = findImageIndex(touchedX, touchedY);// 触摸点的图
					cachedIndex = -1;
					invalidate();
					isPinching = false;
					isDragging = false;
					isTouchClick = true;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
				case MotionEvent.ACTION_POINTER_2_DOWN:
					hoverIndex = -1;
					cachedIndex = -1;
					invalidate();
					break;
				case MotionEvent.ACTION_MOVE:
					final int count = event.getPointerCount();
					// Moves act only on the photo touched at down; a touch that started on empty
					// space does nothing here.
					if (touchedIndex >= 0 && touchedIndex < imageInfos.length) {
						final PolygonImageInfo imageInfo = imageInfos[touchedIndex];
						Rect bounds = imageInfo.imgRect;// 图片的范围
						if (count == 1) {// 一个手指在图片上移动
							hoverIndex = -1;
							final int index = findImageIndex(touchedX, touchedY);
							if (index != touchedIndex) {
								hoverIndex = index;
							}
							isPinching = false;
							if (isDragging) {
								// 处理拖动
								final int deltaX = touchedX - dragStartX;
								final int deltaY = touchedY - dragStartY;
								imageInfo.xOffset = startOffsetX + deltaX;
								imageInfo.yOffset = startOffsetY + deltaY;
								// More than 5 px on either axis turns the tap into a drag.
								if (Math.abs(deltaX) > 5 || Math.abs(deltaY) > 5) {
									isTouchClick = false;
								}
							}
							// The first move only records the start point; offsets change from the
							// next move on.
							if (!isDragging) {// 开始拖动
								startOffsetX = imageInfo.xOffset;
								startOffsetY = imageInfo.yOffset;
								dragStartX = touchedX;
								dragStartY = touchedY;
								isDragging = true;
							}
						} else {// 两个手指在图片上移动，进行缩放操作
							hoverIndex = -1;
							isTouchClick = false;
							isDragging = false;
							final int eventX0 = (int) event.getX(0);
							final int eventY0 = (int) event.getY(0);
							final int eventX1 = (int) event.getX(1);
							final int eventY1 = (int) event.getY(1);
							final int deltaX = Math.abs(eventX0 - eventX1);
							final int deltaY = Math.abs(eventY0 - eventY1);
							// The span is the larger axis distance, not the diagonal.
							final int localPinchSpan = deltaX > deltaY ? deltaX : deltaY;
							final float ns = ShapeUtils.angleBetweenPoints(eventX0, eventY0, eventX1, eventY1);

							// The scale is proportional to the span. Example: start scale 0.5 and
							// a span growing from 200 to 300 give 0.75, which is then clamped to
							// minScale..maxScale. The offset moves so the point under the pinch
							// centre stays put.
							if (isPinching) {
								// 处理缩放
								imageInfo.scale = pinchDistance * localPinchSpan / pinchStartSpan;
								if (imageInfo.scale < imageInfo.minScale) {
									imageInfo.scale = imageInfo.minScale;
								}
								if (imageInfo.scale > imageInfo.maxScale) {
									imageInfo.scale = imageInfo.maxScale;
								}
								imageInfo.xOffset = startOffsetX - (int) (pinchCenterOffsetX * imageInfo.scale / pinchDistance - pinchCenterOffsetX);
								imageInfo.yOffset = startOffsetY - (int) (pinchCenterOffsetY * imageInfo.scale / pinchDistance - pinchCenterOffsetY);
							}
							if (!isPinching) {// 开始缩放，记录中心点到图片规定区域的偏移
								isPinching = true;
								pinchStartSpan = localPinchSpan;
								pinchDistance = imageInfo.scale;
								final int minX = eventX0 >= eventX1 ? eventX1 : eventX0;
								final int minY = eventY0 < eventY1 ? eventY0 : eventY1;
								// The centre is measured inside the slot: the midpoint of the two
								// fingers minus the slot's top-left corner.
								final int centerX = deltaX / 2 + minX - bounds.left;
								final int centerY = minY + deltaY / 2 - bounds.top;
								pinchCenterOffsetX = centerX - imageInfo.xOffset;
								pinchCenterOffsetY = centerY - imageInfo.yOffset;
								// 当前偏移量
								startOffsetX = imageInfo.xOffset;
								startOffsetY = imageInfo.yOffset;
								pinchStartAngle = ns;
							}
						}
						invalidate();
					}
					break;
				default:
					break;
			}
			a = super.dispatchTouchEvent(event);
		} else {
			a = super.dispatchTouchEvent(event);
		}
		return a;
	}

	/**
	 * Returns the live preview bitmap of a slot, not a copy.
	 */
	public Bitmap getImageBitmap(int index) {
		Bitmap bitmap;
		if (imageInfos != null && index >= 0 && index < imageInfos.length) {
			synchronized (imageInfos) {
				bitmap = imageInfos[index].bmp.bitmap;
			}
		} else {
			bitmap = null;
		}
		return bitmap;
	}

	public void clearCache() {
		recycleCacheBitmaps();
		XqBitmapManager.recycle(effectBitmap);
		effectBitmap = null;
	}

	public int getImageEffectIndex(int index) {
		return imageInfos != null && index >= 0 && index < imageInfos.length ? imageInfos[index].effectIndex : -1;
	}

	/**
	 * 是否繁忙
	 *
	 * @return true是繁忙状态
	 */
	public boolean isBusy() {
		return isBusy;
	}

	public int getImageEffectAlpha(int index) {
		return imageInfos != null && index >= 0 && index < imageInfos.length ? imageInfos[index].effectAlph : 0;
	}

	public PolygonTemplate getTemplate() {
		return template;
	}

	/**
	 * 返回缓存的图片组
	 *
	 * @return 图片组
	 */
	public Bitmap[] getCacheBitmaps() {
		Bitmap[] bitmaps = null;
		if (bitmapCache != null) {
			// Read without the cache lock. Entries are live and may be recycled by later changes;
			// the order follows ascending slot index.
			final int number = bitmapCache.size();
			bitmaps = new Bitmap[number];
			for (int i = 0; i < number; i++) {
				bitmaps[i] = bitmapCache.get(bitmapCache.keyAt(i));
			}
		}
		return bitmaps;
	}

	public RotationImg[] getImages() {
		RotationImg[] rotationImgs = null;
		if (imageInfos != null) {
			rotationImgs = new RotationImg[imageInfos.length];
			for (int i = 0; i < imageInfos.length; i++) {
				rotationImgs[i] = imageInfos[i].img;
			}
		}
		return rotationImgs;
	}

	/**
	 * Copies layout fields only, without bitmaps, in the form setImagesInfo accepts back. Returns
	 * null when there are no slots.
	 */
	public PolygonImageInfo[] getImagesInfo() {
		PolygonImageInfo[] infos = null;
		if (imageInfos != null && imageInfos.length > 0) {
			infos = new PolygonImageInfo[imageInfos.length];
			for (int i = 0; i < imageInfos.length; i++) {
				PolygonImageInfo info = new PolygonImageInfo();
				info.img = imageInfos[i].img;
				info.polygonPts = imageInfos[i].polygonPts;
				info.imgRect = imageInfos[i].imgRect;
				info.effectIndex = imageInfos[i].effectIndex;
				info.effectAlph = imageInfos[i].effectAlph;
				info.xOffset = imageInfos[i].xOffset;
				info.yOffset = imageInfos[i].yOffset;
				info.rotation = imageInfos[i].rotation;
				info.scale = imageInfos[i].scale;
				info.minScale = imageInfos[i].minScale;
				info.xinvert = imageInfos[i].xinvert;
				infos[i] = info;
			}
		}
		return infos;
	}

	public int getSelectImageEffectAlph() {
		return getImageEffectAlpha(selectedIndex);
	}

	public int getSelectImageEffectIndex() {
		return getImageEffectIndex(selectedIndex);
	}

	public int getSelected() {
		return selectedIndex;
	}

	public int getViewUIHeight() {
		if (viewRect != null) {
			return viewRect.height();
		}
		return 0;
	}

	public int getViewUIWidth() {
		if (viewRect != null) {
			return viewRect.width();
		}
		return 0;
	}

	/**
	 * 刷新视图
	 */
	public void invalidateView() {
		invalidate();
	}

	/**
	 * 判断设备剩余内存是否足够
	 */
	public boolean hasEnoughMemory(int imageNum) {
		final long maxMemory = Runtime.getRuntime().maxMemory();
		final long availMemory = Utils.getAvailMemory(getContext());
		long freeMemory = maxMemory;
		// Takes the smaller of the heap limit and the available memory, and requires a quarter of
		// it to exceed outputSize² * 4 bytes per photo. Example: outputSize 640 and 5 photos need
		// 8,192,000 bytes, so at least about 32.8 MB.
		freeMemory = freeMemory < availMemory ? maxMemory : availMemory;
		return freeMemory / 4 > (long) this.outputSize * (long) this.outputSize * (long) imageNum * 4L;
	}

	/**
	 * Draws the preview in layers: clear, texture tiles or bgColor, background, clipped photos,
	 * header, mask overlay, foreground, tintable stickers, text, watermarks, QR codes, cards,
	 * signature. Nothing is drawn before viewRect, the slots and the template layers exist, or
	 * while paused.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (viewRect == null || imageInfos == null || isPaused || !isTemplateReady) {
			return;
		}

		Paint bitmapPaint = new Paint();
		bitmapPaint.setColor(Color.BLACK);
		bitmapPaint.setAntiAlias(true);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		if (effectBitmap == null) {
			canvas.drawColor(template.bgColor);
		} else {
			// 平铺纹理
			int m = viewRect.width() > viewRect.height() ? viewRect.width() : viewRect.height();
			final float scale1 = (float) m / (float) this.maxSideSize;
			Bitmap bitmap = effectBitmap.bitmap;
			if (bitmap != null) {
				// Tile size = bitmap size * effectScale * long side / maxSideSize; tiles start at
				// the top-left and the counts round up. Example: a 512 px bitmap, effectScale 2,
				// long side 1920 and maxSideSize 2048 give 960 px tiles, 2 across a 1080 view.
				final int srcW = (int) ((float) bitmap.getWidth() * effectScale * scale1);
				final int srcH = (int) ((float) bitmap.getHeight() * effectScale * scale1);
				final int colCount = (viewRect.width() + srcW - 1) / srcW;
				final int rowCount = (viewRect.height() + srcH - 1) / srcH;
				final Matrix matrix = new Matrix();
				for (int row = 0; row < rowCount; row++) {
					for (int col = 0; col < colCount; col++) {
						matrix.reset();
						matrix.setScale(effectScale * scale1, effectScale * scale1);
						matrix.postTranslate((float) (col * srcW), (float) (row * srcH));
						canvas.drawBitmap(bitmap, matrix, null);
					}
				}
			} else {
				canvas.drawColor(template.bgColor);
			}
		}

		if (backgroundBitmap != null && backgroundBitmap.bitmap != null && !backgroundBitmap.bitmap.isRecycled()) {
			canvas.drawBitmap(backgroundBitmap.bitmap, null, viewRect, bitmapPaint);
		}

		for (int i = 0; i < imageInfos.length; i++) {
			PolygonImageInfo photo = imageInfos[i];
			if (photo == null || photo.polygonPts == null || photo.bmp == null) {
				continue;
			}
			final Point[] shapePoints = ShapeUtils.scalePointsToScreen(photo.polygonPts, viewRect.width(), viewRect.height());
			Rect bounds = photo.imgRect;
			if (bounds != null) {
				Bitmap bitmap = null;
				if (useBitmapCache && !isBusy) {
					synchronized (this.bitmapCache) {
						bitmap = this.bitmapCache.get(i);
					}
				}
				// A slot is clipped again when nothing is cached, or when it is the touched slot
				// and its entry is not current, since drags and pinches change its offsets on
				// every frame.
				if (touchedIndex == i && cachedIndex != i || bitmap == null) {
					synchronized (photo) {
						// With an effect bitmap and an alpha above 0, the effect is blended over
						// the photo before clipping; the blended bitmap is recycled right after.
						if (photo.bmpEff != null && photo.bmpEff.bitmap != null && !photo.bmpEff.bitmap.isRecycled() && photo.effectAlph > 0 && photo.bmp != null && photo.bmp.bitmap != null) {
							final Bitmap bitmapMixed = ImageProcessor.blendBitmaps(photo.bmp.bitmap, photo.bmpEff.bitmap, photo.effectAlph, Bitmap.Config.ARGB_8888);
							bitmap = BitmapUtils.clipBitmapByPoints(bitmapMixed, shapePoints, photo.xOffset, photo.yOffset, photo.rotation, photo.scale);
							if (bitmapMixed != null && !bitmapMixed.isRecycled()) {
								bitmapMixed.recycle();
							}
						} else {
							bitmap = BitmapUtils.clipBitmapByPoints(photo.bmp.bitmap, shapePoints, photo.xOffset, photo.yOffset, photo.rotation, photo.scale);
						}
					}
					// While busy, the fresh clip is not stored in the cache.
					if (useBitmapCache && !isBusy) {
						synchronized (this.bitmapCache) {
							final Bitmap oldBitmap = this.bitmapCache.get(i);
							if (oldBitmap != null && oldBitmap != bitmap && !oldBitmap.isRecycled()) {
								oldBitmap.recycle();
							}
							this.bitmapCache.put(i, bitmap);
						}
					}
				}
				if (bitmap != null && !bitmap.isRecycled()) {
					// The hovered slot, and the selected slot while selecting, are drawn on a
					// shrunk rectangle.
					if (hoverIndex == i || selectedIndex == i && isSelecting) {
						bounds = ShapeUtils.shrinkRect(bounds);
					}
					if (bounds != null) {
						try {
							canvas.drawBitmap(bitmap, null, bounds, null);
						} catch (Exception e) {
						}
					}
				}
				// 拖动经过的图片显示绿色边框
				if (overlayBitmap == null && hoverIndex == i) {
					bitmapPaint.setColor(Color.GREEN);
					bitmapPaint.setStrokeWidth(2);
					bitmapPaint.setStyle(Paint.Style.STROKE);
					for (int j = 0; j < shapePoints.length; j++) {
						if (j != shapePoints.length - 1) {
							canvas.drawLine((float) shapePoints[j].x, (float) shapePoints[j].y, (float) shapePoints[j + 1].x, (float) shapePoints[j + 1].y, bitmapPaint);
						} else {
							canvas.drawLine((float) shapePoints[j].x, (float) shapePoints[j].y, (float) shapePoints[0].x, (float) shapePoints[0].y, bitmapPaint);
						}
					}
				}
			}
		}
		if (headerInfo != null && headerInfo.headerPots != null && headerInfo.headerBitmap != null && headerInfo.headerBitmap.bitmap != null) {
			final Point[] shapePoints = ShapeUtils.scalePointsToScreen(headerInfo.headerPots, viewRect.width(), viewRect.height());
			final Rect bounds = ShapeUtils.pointsToRect(shapePoints);
			// The header is clipped to its polygon on every frame, and the clip is recycled after
			// drawing.
			Bitmap newHeaderBitmap = BitmapUtils.clipBitmapByPoints(headerInfo.headerBitmap.bitmap, shapePoints, 0, 0, 0, 1.0f);
			if (newHeaderBitmap != null && bounds != null) {
				canvas.drawBitmap(newHeaderBitmap, null, bounds, null);
				if (newHeaderBitmap != null && !newHeaderBitmap.isRecycled()) {
					newHeaderBitmap.recycle();
				}
			}
		}
		if (overlayBitmap != null && overlayBitmap.bitmap != null) {
			canvas.drawBitmap(overlayBitmap.bitmap, 0, 0, null);
		}

		if (foregroundBitmap != null && foregroundBitmap.bitmap != null && !foregroundBitmap.bitmap.isRecycled()) {
			if (hoverIndex != -1) {
				bitmapPaint.setAlpha(128);
			} else {
				bitmapPaint.setAlpha(0xFF);
			}
			canvas.drawBitmap(foregroundBitmap.bitmap, null, viewRect, bitmapPaint);
		}
		if (varFgInfos != null && varFgInfos.length > 0) {
			for (int i = 0; i < varFgInfos.length; i++) {
				final PolygonVarFgInfo info = varFgInfos[i];
				if (info != null && info.varFgXqBitmap != null && info.data != null && info.data.rect_point != null) {
					Rect r = ShapeUtils.pointsBounds(ShapeUtils.scalePointsToScreen(info.data.rect_point, viewRect.width(), viewRect.height()), true);
					if (r != null && info.varFgXqBitmap.bitmap != null && !info.varFgXqBitmap.bitmap.isRecycled()) {
						if (r.bottom == r.top) {
							r.bottom++;
						}
						if (r.right == r.left) {
							r.right++;
						}
						canvas.drawBitmap(info.varFgXqBitmap.bitmap, null, r, null);
					}
				}
			}
		}

		if (template.textInfos.size() > 0) {
			for (int a = 0; a < template.textInfos.size(); a++) {
				// status is 1 when the item was never laid out (no positions and start_y -1), 2
				// when text, font, alignment or size changed, and 3 when only the colour changed.
				// Any other case redraws the cached lines.
				int status = 0;
				if (template.textInfos.get(a).start_x.size() == 0 && template.textInfos.get(a).start_y == -1) {
					status = 1;
				} else if (template.textInfos.get(a).mChangText || template.textInfos.get(a).mChangFont || template.textInfos.get(a).alignChanged || template.textInfos.get(a).mChangSize) {//编辑了
					status = 2;
				} else if (template.textInfos.get(a).mChangeColor) {//变色了
					status = 3;
				}
				switch (status) {
					case 1:
						drawTextItem(canvas, a);
						break;
					// Lays the item out again, then clears the change flags so later frames reuse
					// the cache.
					case 2:
						drawTextItem(canvas, a);
						template.textInfos.get(a).mChangText = false;
						template.textInfos.get(a).mChangFont = false;
						template.textInfos.get(a).alignChanged = false;
						template.textInfos.get(a).mChangSize = false;
						break;
					case 3:
						// Redraws the cached lines in the setColor colour and stores that colour
						// string on the item.
						if (template.textInfos.get(a).lines.size() > 0) {
							float textH = template.textInfos.get(a).lineHeight;
							float textY = template.textInfos.get(a).start_y;
							Paint textPaint = template.textInfos.get(a).cur_paint;
							float c = 0;
							float chinege1 = template.textInfos.get(a).wordSpace;
							textPaint.setColor(textColor);
							template.textInfos.get(a).FontColor = colorString;
							boolean autoSize = template.textInfos.get(a).singleLine;
							for (int b = 0; b < template.textInfos.get(a).lines.size(); b++) {
								c = template.textInfos.get(a).start_x.get(b);
								canvas.drawText(template.textInfos.get(a).lines.get(b), c, b * textH + textY + b * chinege1, textPaint);
								if (autoSize) {
									break;
								}
							}
						}
						template.textInfos.get(a).mChangeColor = false;
						break;
					default:
						if (template.textInfos.get(a).lines.size() > 0) {
							float textH = template.textInfos.get(a).lineHeight;
							float textY = template.textInfos.get(a).start_y;
							Paint textPaint = template.textInfos.get(a).cur_paint;
							boolean autoSize = template.textInfos.get(a).singleLine;
							float chinege1 = template.textInfos.get(a).wordSpace;
							float c = 0;
							for (int b = 0; b < template.textInfos.get(a).lines.size(); b++) {
								c = template.textInfos.get(a).start_x.get(b);
								canvas.drawText(template.textInfos.get(a).lines.get(b), c, b * textH + textY + b * chinege1, textPaint);
								if (autoSize) {
									break;
								}
							}
						}
				}
			}
		}

		if (waterInfos != null) {
			for (int i = 0; i < waterInfos.length; i++) {
				final PolygonWaterInfo info = waterInfos[i];
				if (info != null && info.waterPoint != null && info.waterBitmap != null && info.waterBitmap.bitmap != null) {
					final Rect rect = ShapeUtils.pointsToRect(ShapeUtils.scalePointsToScreen(info.waterPoint, viewRect.width(), viewRect.height()));
					if (info.waterBitmap.bitmap != null && rect != null) {
						canvas.drawBitmap(info.waterBitmap.bitmap, null, rect, null);
					}
				}
			}
		}
		if (qrCodeInfos != null) {
			for (int i = 0; i < qrCodeInfos.length; i++) {
				final PolygonQRCodeInfo info = qrCodeInfos[i];
				if (info != null && info.qcodePoint != null && info.qcodeBitmap != null && info.qcodeBitmap.bitmap != null) {
					final Rect rect = ShapeUtils.pointsToRect(ShapeUtils.scalePointsToScreen(info.qcodePoint, viewRect.width(), viewRect.height()));
					if (info.qcodeBitmap.bitmap != null && rect != null) {
						canvas.drawBitmap(info.qcodeBitmap.bitmap, null, rect, null);
					}
				}
			}
		}
		if (cardInfos != null && cardInfos.length > 0) {
			for (int i = 0; i < cardInfos.length; i++) {
				final PolygonCardInfo info = cardInfos[i];
				if (info != null && info.cardData != null) {
					final Rect rect = ShapeUtils.pointsToRect(ShapeUtils.scalePointsToScreen(info.cardData.card_point, viewRect.width(), viewRect.height()));
					if (rect != null) {
						int iconHeight = (int) (90 * ((float) viewRect.height() / (float) info.cardData.standHeight));
						int textViewHeight = (int) (80 * ((float) viewRect.height() / (float) info.cardData.standHeight));
						int fontSize = (int) (40 * ((float) viewRect.height() / (float) info.cardData.standHeight));
						int textViewTopPadding = (iconHeight - textViewHeight) / 2;

						final Matrix matrix = new Matrix();
						// Icons are drawn only when there is one for each drawn row.
						if (info.drawCount > 0 && info.logoBmps != null && info.logoBmps.size() == info.drawCount) {
							for (int j = 0; j < info.logoBmps.size(); j++) {
								final XqBitmap cardBitmap = info.logoBmps.get(j);
								if (cardBitmap != null && cardBitmap.bitmap != null && !cardBitmap.bitmap.isRecycled()) {
									matrix.reset();
									float scale = (float) textViewHeight / (float) cardBitmap.bitmap.getHeight();
									matrix.setScale(scale, scale);
									matrix.postTranslate(rect.left, rect.top + iconHeight * j + textViewTopPadding);
									canvas.drawBitmap(cardBitmap.bitmap, matrix, null);
								}
							}
						}
						if (info.drawCount > 0 && info.selTextLens != null) {
							Paint paint = new Paint();
							PolygonCardData data = info.cardData;
							if (data != null) {
								paint.setColor(data.textColor);
							}
							paint.setAntiAlias(true);
							if (info.cardData.selOptionKey != null && info.selTextLens != null) {
								// selectedKeys is rebuilt for each card with drawn rows, so after
								// the loop it holds the keys of the last such card.
								selectedKeys.clear();
								for (int j = 0; j < info.drawCount; j++) {
									CardInfo cardInfo = info.cardData.selOptionKey.get(j);
									if (cardInfo != null && !TextUtils.isEmpty(cardInfo.itemValue)) {
										if (!selectedKeys.contains(cardInfo.key)) {
											selectedKeys.add(cardInfo.key);
										}
										int x = 0;
										// Text starts after the widest icon plus a gap equal to
										// the scaled 40-unit size, matching layoutCard.
										if (info.logoBmpMaxW > 0) {
											x = info.logoBmpMaxW + fontSize;
										}
										CardFontInfo fontInfo = info.selTextLens.get(cardInfo.key);
										if (fontInfo != null && fontInfo.linesString != null && fontInfo.linesString.size() > 0) {
											paint.setTextSize(fontInfo.singleTextSize);
											float y = -paint.ascent();
											int size = fontInfo.linesString.size();
											int space = (int) (0.2f * fontInfo.singleTextSize);
											int top = (iconHeight - (fontInfo.singleTextSize * size + (size - 1) * space)) / 2;
											for (int m = 0; m < size; m++) {
												StringBuilder builder = fontInfo.linesString.get(m);
												if (builder != null && builder.length() > 0) {
													canvas.drawText(builder.toString(), 0, builder.length(), rect.left + x, (fontInfo.singleTextSize + space) * m + (rect.top + iconHeight * j + top + y), paint);
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		if (signatureInfo != null) {
			signatureInfo.draw(canvas);
		}
	}

	/**
	 * Every size change replaces viewRect and starts loading again through updateViewRect.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateViewRect(w, h);
	}

	/**
	 * Sets the same effect index and alpha on every slot and drops their effect bitmaps and cached
	 * clips; no new effect bitmap is built here.
	 */
	public void setAllImageEffectBitmap(int index, int glColor) {
		if (imageInfos != null && imageInfos.length > 0) {
			synchronized (imageInfos) {
				for (int i = 0; i < imageInfos.length; i++) {
					PolygonImageInfo image = imageInfos[i];
					XqBitmapManager.recycle(image.bmpEff);
					image.bmpEff = null;
					if (useBitmapCache) {
						synchronized (bitmapCache) {
							Bitmap bitmap = bitmapCache.get(i);
							if (bitmap != null && !bitmap.isRecycled()) {
								bitmap.recycle();
								bitmapCache.remove(i);
							}
						}
					}
					image.effectIndex = index;
					image.effectAlph = glColor;
				}
			}
			invalidate();
		}
	}

	/**
	 * Changes one slot's blend alpha and drops its cached clip, so the next frame blends again.
	 */
	public void setImageEffectAlph(int index, int alpha) {
		if (imageInfos != null && index >= 0 && index < imageInfos.length) {
			imageInfos[index].effectAlph = alpha;
			if (useBitmapCache) {
				synchronized (bitmapCache) {
					Bitmap bitmap = bitmapCache.get(index);
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
						bitmapCache.remove(index);
					}
				}
			}
		}
		invalidate();
	}

	/**
	 * Copies effect settings by position, so options needs at least as many entries as there are
	 * slots. Ignored in mark mode, and nothing is redrawn here.
	 */
	public void setImagesEffect(ImgEffect[] options) {
		if (imageInfos != null && options != null && !template.isMark) {
			for (int i = 0; i < imageInfos.length; i++) {
				imageInfos[i].effectIndex = options[i].effectIndex;
				imageInfos[i].effectAlph = options[i].alpha;
			}
		}
	}

	public void setIsCanDown(boolean isCanDown) {
		this.canClick = isCanDown;
	}

	public void setOutputSize(int outputSize) {
		this.outputSize = outputSize;
	}

	/**
	 * An out-of-range index clears the selection.
	 */
	public void setSelected(int index) {
		if (imageInfos != null) {
			if (index < imageInfos.length && index >= 0) {
				selectedIndex = index;
			} else {
				selectedIndex = -1;
			}
			invalidate();
		}
	}

	/**
	 * Reference long side for texture tiling in onDraw, createBackgroundBitmap and renderToBitmap.
	 */
	public void setSize(int size) {
		this.maxSideSize = size;
	}

	/**
	 * Worker that loads every image, then applies effects. isBusy is true while it runs.
	 */
	static class AsynchronousLoadPicRunnable implements Runnable
	{
	  final PolygonPuzzlesView view;
	  /**
	   * Passed to processImage as its mark flag.
	   */
	  private boolean recycleOld = false;
	  
	  public AsynchronousLoadPicRunnable(PolygonPuzzlesView polygonPuzzlesView, boolean recycleOld)
	  {
	    this.view = polygonPuzzlesView;
	    this.recycleOld = recycleOld;
	  }
	  
	  /**
	   * The first pass decodes every slot without effects. The second builds effect bitmaps for
	   * slots with effectIndex above 0, replacing any existing one, and posts message 25 after
	   * each. Then onInitFailed is posted to the main thread if a listener is set, and message 26
	   * follows 200 ms later.
	   */
	  public void run()
	  {
	    view.isBusy = true;
	    PolygonImageInfo tempInfo;
	    Bitmap effectBmp;
	    for (int i = 0; i < view.imageInfos.length; ++i)
	    {
	      tempInfo = view.imageInfos[i];
	      view.processImage(tempInfo, this.recycleOld, false);
	    }
	    for (int i = 0; i < view.imageInfos.length; ++i)
	    {
	    	tempInfo = view.imageInfos[i];
	      if ((tempInfo == null) || (tempInfo.effectIndex <= 0) || 
	        (tempInfo.bmp == null) || (tempInfo.bmp.bitmap == null)) continue;
	      effectBmp = MakeMixAndEffect.applyEffectItemAt(view.getContext(), tempInfo.bmp.bitmap.copy(Bitmap.Config.ARGB_8888, true), tempInfo.effectIndex, false);
	      XqBitmapManager.release(tempInfo.bmpEff);
	      tempInfo.bmpEff = null;
	      tempInfo.bmpEff = XqBitmapManager.wrap(view.logTag, effectBmp);
	      if (tempInfo.bmpEff == null) {
	        continue;
	      }
	      tempInfo.bmpEff.setRetained(true);
	      if (view.uiHandler == null) {
	        continue;
	      }
	      view.uiHandler.obtainMessage(25).sendToTarget();
	    }
	    
	    if (view.onInitializeListener != null)
	    {
	      Handler pHandler = new Handler(Looper.getMainLooper());
	      pHandler.post(new Runnable()
	      {
	        public void run()
	        {
	          if (view.onInitializeListener != null) view.onInitializeListener.onInitFailed();
	        }
	      });
	    }
	    view.uiHandler.sendEmptyMessageDelayed(26, 200L);
	    view.isBusy = false;
	  }
	}
}
