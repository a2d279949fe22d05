/*
 * Shows a bitmap inside a fixed-size crop frame and lets the user pan it with one finger or pan
 * and pinch with two, always keeping the frame fully covered. Touch handlers change the shared
 * ShapeEx position and scale, clampShape enforces the cover rule, and invalidateView marks the
 * view dirty. onDraw then builds a matrix from the shape, renders the source into a view-sized
 * backing bitmap and blits it with a dashed border. resetBitmap must run before anything is drawn,
 * and renderShape replays the same transform onto another bitmap for saving.
 */
package cn.garmevio.clipImagePage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.graphics.Shape;
import cn.garmevio.graphics.ShapeEx;

public class GrilView extends View
{
	private String TAG = "GrilView";
	/**
	 * View-sized backing bitmap that onDraw paints to screen; it stays null until resetBitmap, and
	 * onDraw draws nothing while it is null.
	 */
	protected Bitmap bitmap;
	/**
	 * True from a finger going down until it lifts; drawShapeToBitmap reads it to pick the paint
	 * alpha.
	 */
	protected boolean busy = false;
	/**
	 * Set by invalidateView and cleared by onDraw after re-rendering, so the shape is drawn into
	 * the backing bitmap only after a change.
	 */
	protected boolean needsRedraw = true;
	protected ControlCallback callback;
	public int flipMode = 0;

	protected int backgroundColor = 0xFF000000;

	//dragging
	protected boolean dragging = false;
	/**
	 * Set on single-finger ACTION_DOWN and cleared on ACTION_UP, so onTouchUp fires once per such
	 * gesture.
	 */
	protected boolean moveStarted = false;
	long lastTouchTime;

	/**
	 * Pan anchor: touch point (or two-finger midpoint) and shape position at touch-down;
	 * moveShapeTo offsets from these.
	 */
	float touchDownX;
	float touchDownY;
	float shapeStartX;
	float shapeStartY;

	protected float pointer0X;
	protected float pointer0Y;
	protected float pointer1X;
	protected float pointer1Y;

	/**
	 * Finger distance and scales at pinch start; zoomByPointers scales from these, so successive
	 * moves do not compound.
	 */
	protected float startDistance;
	protected float startScaleX;
	protected float startScaleY;
	protected float unusedSpin;
	protected int unusedFlags;

	protected ShapeEx shape;
	private float unusedPivotX, unusedPivotY;

	protected int viewWidth;
	protected int viewHeight;
	//矩阵
	Matrix matrix=new Matrix();
	float unusedMargin;
	protected float pointer0XB;
	protected float pointer0YB;
	protected float pointer1XB;
	protected float pointer1YB;

	//dashed border drawn around the view
	private Paint borderPaint;
	private Path borderPath;

	/**
	 * onTouchDown fires on a single-finger down and on a second finger landing; onTouchUp only
	 * ends a single-finger gesture. setCallback must be called before the first touch once a
	 * bitmap is set, as onTouchEvent calls it directly.
	 */
	public interface ControlCallback
	{
		void onTouchDown();
		void onTouchUp();
		Bitmap makeBitmap(Object params, int width, int height);
		Bitmap makeScaledBitmap(Object params, int maxWidth, int maxHeight);
	}

	protected float[] srcPoints = new float[8];
	protected float[] dstPoints = new float[8];

	protected android.graphics.Path clipPath = new android.graphics.Path();
	protected android.graphics.PaintFlagsDrawFilter drawFilter = new android.graphics.PaintFlagsDrawFilter(0, android.graphics.Paint.FILTER_BITMAP_FLAG | android.graphics.Paint.ANTI_ALIAS_FLAG);
	protected android.graphics.Paint paint = new android.graphics.Paint();
	protected android.graphics.PorterDuffXfermode clearMode = new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR);

	protected float[] pointA = new float[]{0,0};
	protected float[] pointB = new float[]{0,0};


	/**
	 * viewWidth and viewHeight are set only here in this class, so the frame, border and backing
	 * bitmap size follow the constructor arguments. The border is dashed 5 px on, 5 px off, 4 px
	 * wide.
	 */
	public GrilView(Context context, int width, int height)
	{
		super(context);
		viewWidth = width;
		viewHeight = height;
		borderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(0xFFFFFFFF);
		borderPaint.setStrokeWidth(4.0f);
		borderPaint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1));
		borderPath = new Path();
		borderPath.moveTo(0, 0);
		borderPath.lineTo(width, 0);
		borderPath.lineTo(width, height);
		borderPath.lineTo(0, height);
		borderPath.lineTo(0, 0);
	}

	public void setCallback(ControlCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if(bitmap != null)
		{
			// A null or recycled source leaves the previous frame in the backing bitmap instead of
			// re-rendering.
			if(needsRedraw && shape != null && shape.bmp != null && !shape.bmp.isRecycled())
			{
				drawShapeToBitmap(bitmap, 0xFF, shape.bmp);
				needsRedraw = false;
			}
			canvas.save();
			canvas.setDrawFilter(drawFilter);
			// Reset because drawShapeToBitmap shares this Paint and may leave an alpha set on it.
			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			canvas.drawBitmap(bitmap, 0, 0, paint);
			canvas.drawPath(borderPath, borderPaint);
			canvas.restore();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	public void recycleBitmap() {
		if(bitmap != null ){
			bitmap.recycle();
			bitmap = null;
		}
	}
	/**
	 * Clears the target, then draws srcBitmap through the shape matrix. Alpha rule: when not busy
	 * and alpha isn't 0xFF, full opacity is forced; otherwise alpha passes through, so 0x80 would
	 * be half-opaque only while a finger is down.
	 */
	protected void drawShapeToBitmap(android.graphics.Bitmap bitmap, int alpha, android.graphics.Bitmap srcBitmap)
	{
		android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
		canvas.setDrawFilter(new android.graphics.PaintFlagsDrawFilter(0, android.graphics.Paint.FILTER_BITMAP_FLAG | android.graphics.Paint.ANTI_ALIAS_FLAG));
		canvas.setDrawFilter(drawFilter);
		// CLEAR wipes every pixel, needed because the backing bitmap is reused and the old frame
		// would show through.
		canvas.drawColor(0x00000000, android.graphics.PorterDuff.Mode.CLEAR);
		paint.reset();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		if(!busy && alpha != 0xFF) paint.setAlpha(0xFF);
		else paint.setAlpha(alpha);
		buildShapeMatrix(matrix, shape);
		canvas.drawBitmap(srcBitmap, matrix, paint);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//计算平移和缩放
		if(shape != null && shape.bmp != null) {
			// Without a shape bitmap every touch is consumed and ignored. getAction() is not
			// masked, so a value carrying pointer-index bits only matches a case that lists it in
			// full.
			switch(event.getPointerCount())
			{
				case 1:
				{
					switch(event.getAction())
					{
						case MotionEvent.ACTION_DOWN:

							callback.onTouchDown();
							dragging = true;
							busy = true;
							moveStarted = true;
							// Moves are measured from here, so the image follows the finger rather
							// than jumping to it.
							recordTouchDown(event.getX(), event.getY());
							invalidateView();

							return true;
						case MotionEvent.ACTION_UP:
							busy = false;

							event.getX();
							if(dragging){
								//不越界
								if(shape != null) {
									clampShape(shape);
								}
								invalidateView();
							}
							// onTouchUp is sent only if this gesture began with a single-finger
							// ACTION_DOWN.
							if(moveStarted) {
								callback.onTouchUp();
								moveStarted = false;
							}
							return true;
						case MotionEvent.ACTION_MOVE:
							if(dragging && shape != null)
							{
								// Example: down at (100,200) with the shape at (-50,-30); moving
								// to (130,190) puts it at (-20,-40) before clampShape pulls it
								// back inside the frame.
								moveShapeTo(event.getX(), event.getY());
								clampShape(shape);
								invalidateView();
								return true;
							}
							return true;
					}
					break;
				}
				case 2:
				{
					switch(event.getAction())
					{
						case android.view.MotionEvent.ACTION_POINTER_DOWN:
						case 0x105://(261)下点
							callback.onTouchDown();
							busy = true;
							// Clearing dragging stops a finger left after a pinch from panning
							// until a fresh ACTION_DOWN re-anchors it; the stored anchor is the
							// old midpoint, so the image would jump.
							dragging = false;
							pointer0X = event.getX(0);
							pointer0Y = event.getY(0);
							pointer1X = event.getX(1);
							pointer1Y = event.getY(1);
							// Re-anchors on the midpoint and records the pinch baseline from the
							// current scale.
							recordTwoFingerStart(pointer0X, pointer0Y, pointer1X, pointer1Y);
							invalidateView();
							return true;
						case android.view.MotionEvent.ACTION_MOVE:
							if(shape != null)
							{
								handleTwoFingerMove(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
								//不越界
								clampShape(shape);
								invalidateView();
								return true;
							}
							return true;
						case android.view.MotionEvent.ACTION_POINTER_UP:
						case 0x106://262 抬起
							// Ending a pinch clamps and redraws but sends no onTouchUp.
							busy = false;
							//不越界
							if(shape != null) {
								clampShape(shape);
							}
							invalidateView();
							return true;
					}
					break;
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * Adds spin to the degree and, for quarter turns, swaps width and height. It raises the scale
	 * to cover a px by py area, then keeps the shape centre inside the allowed range. Example:
	 * px=py=720, a 1440x960 image turned 90 gives w0 960, h0 1440, cover scale 0.75, centre x
	 * fixed at 360 and centre y within 180..540.
	 */
	public static void rotateShape(ShapeEx shape, int px, int py, int spin){
		float x = px;
		float y = py;
		float centerX = shape.centerX;
		float centerY = shape.centerY;

		shape.degree += spin;
		shape.degree = shape.degree / 90 * 90;

		// Non-zero for 90 and 270, where the image's on-screen width and height trade places.
		int dif =  (int) shape.degree % 180;

		int w0 = shape.width;
		int h0 = shape.height;
		if(dif != 0){
			// Swap without a temporary: h0 becomes the old w0, then w0 becomes the old h0.
			int t = (w0 + h0);
			h0 = t - h0;
			w0 = t - h0;
		}
		// Cover scale is the larger of the two ratios; in the example max(0.75, 0.5) = 0.75.
		float tpScale = y / h0;
		float widthScale = x / w0;
		if(!(tpScale > widthScale)) tpScale = widthScale;

		if(shape.scaleX < tpScale){
			shape.scaleX = tpScale;
			shape.scaleY =  shape.scaleX;
		}
		//不越界
		float halfHeight = h0 / 2.0f;
		// The centre must lie at least half the scaled size from each edge: 360..360 across and
		// 540..180 down in the example.
		float leftBorder = w0 / 2.0f * shape.scaleX;
		float topBorder = halfHeight * shape.scaleY;
		float rightBorder = x - leftBorder;
		float bottomBorder = y - topBorder;


		// When the image exceeds the view the range inverts (540 above 180); swapping by the same
		// sum trick gives 180..540.
		if (rightBorder < leftBorder) {
			float t = rightBorder + leftBorder;
			leftBorder = t - leftBorder;
			rightBorder = t - leftBorder;
		}
		if (bottomBorder < topBorder) {
			float t = bottomBorder + topBorder;
			topBorder = t - topBorder;
			bottomBorder = t - topBorder;
		}

		// Checks the centre, x plus centerX, against the bounds.
		if(shape.x + centerX < leftBorder) shape.x = leftBorder - centerX;
		else if(shape.x + centerX > rightBorder) shape.x = rightBorder - centerX;

		if(shape.y + centerY< topBorder) shape.y = topBorder - centerY;
		else if(shape.y + centerY> bottomBorder) shape.y = bottomBorder - centerY;

	}
	/**
	 * Minimum zoom is the larger of (viewWidth+1)/width and (viewHeight+1)/height, keeping the
	 * image at least one pixel wider and taller than the frame; both axes reset together. Example:
	 * 1440x960 in 720x720 gives 0.501 and 0.751, so 0.751.
	 */
	void clampShape(ShapeEx shape)
	{
		if(shape != null)
		{
			//zoom check
			float minZoom = (viewWidth + 1) / (float)shape.width;
			float factor = (viewHeight + 1) / (float)shape.height;
			if(minZoom < factor) minZoom = factor;
			if(shape.scaleX < minZoom || shape.scaleY < minZoom)
			{
				shape.scaleX = shape.scaleY = minZoom;
			}

			//position check
			float left = shape.x + shape.centerX - shape.centerX * shape.scaleX;
			// Edges are computed around the centre pivot, matching buildShapeMatrix scaling about
			// the centre.
			float top = shape.y + shape.centerY - shape.centerY * shape.scaleY;
			float right = shape.x + shape.centerX + shape.centerX * shape.scaleX;
			float bottom = shape.y + shape.centerY + shape.centerY * shape.scaleY;

			// An edge inside the frame is pushed back onto it; with minZoom both edges of one axis
			// can't be inside at once.
			if(left > 0) shape.x = 0 - shape.centerX + shape.centerX * shape.scaleX;
			if(top > 0) shape.y = 0 - shape.centerY + shape.centerY * shape.scaleY;
			if(right < viewWidth) shape.x = viewWidth - shape.centerX - shape.centerX * shape.scaleX;
			if(bottom < viewHeight) shape.y = viewHeight - shape.centerY - shape.centerY * shape.scaleY;
		}
	}

	/**
	 * Recycles the previous shape's bitmap and starts a new ShapeEx; a null argument leaves a
	 * shape without a bitmap, so touches and redraws are skipped.
	 */
	public void setBitmap(Bitmap bitmap)
	{
		if(shape != null && shape.bmp!= null && !shape.bmp.isRecycled()){
			shape.bmp.recycle();
		}
		shape = new ShapeEx();
		if(bitmap != null) shape.bmp = bitmap;
		if(shape.bmp == null)
		{
			invalidateView();
			return;
		}
		shape.width = shape.bmp.getWidth();
		shape.height = shape.bmp.getHeight();
		shape.centerX = shape.width / 2.0f;
		shape.centerY = shape.height / 2.0f;

		// Integer arithmetic centres the image: width 1441 in a 720 view gives -(721)/2 = -360.
		shape.x = -(shape.width - viewWidth)/2;
		shape.y = -(shape.height - viewHeight)/2;

		// Maximum scale is the smaller of four times view over image per axis.
		shape.maxScale = (viewWidth * 4f)/shape.width;
		float heightMaxScale = (viewHeight * 4f )/shape.height;
		if(shape.maxScale > heightMaxScale) shape.maxScale = heightMaxScale;
		float scaleH = ((float) viewHeight )/shape.height;
		float scaleW = ((float)viewWidth)/shape.width;

		// Landscape fits height, otherwise width; clampShape may raise it, e.g. 1440x960 in
		// 720x720 gets 0.75, then 0.751.
		shape.defScale = (shape.width > shape.height)?scaleH:scaleW;

		shape.setScale(shape.defScale,shape.defScale);
		//移动bitmap
        if(shape != null)
        {
            clampShape(shape);
        }
		invalidateView();
	}

	/**
	 * Stores the shape as is: nothing is recycled, clamped or redrawn, so invalidateView must
	 * follow.
	 */
	public void setShape(ShapeEx bitmap)
	{
		shape = bitmap;
	}

	/**
	 * Nulling bmp makes onDraw stop re-rendering and onTouchEvent ignore touches; position and
	 * scale stay.
	 */
	public void recycleShapeBitmap()
	{
		if(shape != null) {
			if (shape.bmp != null) {
				shape.bmp.recycle();
				shape.bmp = null;
			}
		}
	}
	/**
	 * Flips first within the bitmap's own bounds (VERTICAL maps y to height-y, HORIZONTAL x to
	 * width-x), translates to shape.x, shape.y, then scales about the centre in view coordinates;
	 * scaling before translating would move the pivot.
	 */
	protected void buildShapeMatrix(android.graphics.Matrix matrix, ShapeEx shape)
	{
		float[] xy = new float[]{shape.x +shape.centerX , shape.y + shape.centerY};
		matrix.reset();
		if(shape.flip == Shape.Flip.VERTICAL){
			float[] values=new float[]{
					1, 0, 0,
					0, -1, shape.height,
					0, 0, 1
			};
			matrix.setValues(values);
		}
		else if(shape.flip == Shape.Flip.HORIZONTAL){
			float[] values=new float[]{
					-1, 0, shape.width,
					0, 1, 0,
					0, 0, 1
			};
			matrix.setValues(values);
		}
		matrix.postTranslate(xy[0]-shape.centerX,xy[1]-shape.centerY);
		matrix.postScale(shape.scaleX, shape.scaleY, xy[0],xy[1]);
	}

	public void invalidateView()
	{
		needsRedraw = true;
		invalidate();
	}

	protected void zoomByPointers(float x1, float y1, float x2, float y2)
	{
		float dist = cn.garmevio.jane.util.ImageUtils.hypot(x1 - x2, y1 - y2);
		// Distances of 10 px or less are ignored. Example: start 200, now 300 gives 1.5 times the
		// start scales.
		if(dist > 10){
			float scale = dist / startDistance;
			shape.setScale(startScaleX * scale, startScaleY * scale);
		}
	}

	protected void recordPinchStart(float x0, float y0, float x1, float y1)
	{
		startDistance = cn.garmevio.jane.util.ImageUtils.hypot(x0 - x1,  y0 - y1);
		startScaleX = shape.scaleX;
		startScaleY = shape.scaleY;
	}

	protected void handleTwoFingerMove(float x0, float y0, float x1, float y1)
	{
		float mcx = (x0 + x1) / 2;
		float mcy = (y0 + y1) / 2;

		// Pans by the midpoint, then scales; the caller clamps afterwards.
		this.moveShapeTo(mcx, mcy);
		this.zoomByPointers(x0, y0, x1, y1);

	}
	protected void moveShapeTo(float x0, float y0)
	{
		shape.x = x0 - touchDownX  + shapeStartX;
		shape.y = y0 - touchDownY + shapeStartY;
	}

	protected void recordTwoFingerStart(float x0, float y0, float x1, float y1)
	{
		float mcx = (x0 + x1) / 2;
		float mcy = (y0 + y1) / 2;

		recordTouchDown(mcx, mcy);
		recordPinchStart(x0, y0, x1, y1);
	}

	/**
	 * Requires a non-null shape.
	 */
	protected void recordTouchDown(float x, float y)
	{
		touchDownX = x;
		touchDownY = y;
		shapeStartX = shape.x;
		shapeStartY = shape.y;
	}

	public void resetBitmap()
	{
		this.recycleBitmap();
		// With a zero size the backing bitmap stays null and onDraw draws nothing.
		if(viewWidth > 0 && viewHeight > 0)
		{
			bitmap = android.graphics.Bitmap.createBitmap(viewWidth, viewHeight, android.graphics.Bitmap.Config.ARGB_8888);
		}
	}

	//保存
	public Bitmap renderShape(Bitmap bitmap)
	{
		// Renders the argument through the current transform into a new ARGB_8888 bitmap of the
		// backing size. The argument is recycled in every case, even when null is returned for a
		// missing shape or backing bitmap, so the caller must not use it afterwards.
		Bitmap ret = null;
		if(shape != null && this.bitmap != null){
			ret = Bitmap.createBitmap(this.bitmap.getWidth(), this.bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			drawShapeToBitmap(ret, 0xFF, bitmap);
		}
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
		return ret;
	}

}
