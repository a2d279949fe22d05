/*
 * An image view for framing a picture that pans, pinch-zooms and double-tap-zooms its bitmap with
 * a single Matrix while painting a blurred copy behind it. setImageBitmap is the hub: it keeps an
 * unblurred source copy, builds the blurred background, computes a fit matrix that covers the
 * view, and derives the zoom limits from that fit. Touch handling and setZoom edit curMatrix from
 * the live image matrix, then pass it through constrainX and constrainY so the picture stays
 * centred or flush with the view edges. Rotation rebuilds the bitmap and goes back through
 * setImageBitmap.
 */
package cn.garmevio.jane.pagepuzzle.video.cutphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import cn.garmevio.image.PocoNativeFilter;
import cn.garmevio.image.filter;
import cn.garmevio.jane.R;
import cn.garmevio.statistics.TongJi;

import com.enrique.stackblur.NativeBlurProcess;

public class CutImageView extends AppCompatImageView
{
	private static final int MODE_DRAG = 1;

	private static final int MODE_ZOOM = 2;

	private static final int MODE_LOCKED = 3;
	/**
	 * Matrix reapplied at the end of setImageBitmap when it is not identity, so a saved framing
	 * survives a bitmap reload.
	 */
	private Matrix tmpMatrix = new Matrix();
	/**
	 * Fit matrix from the last updateFitMatrix; onDraw uses it for the blurred background, so the
	 * background does not follow pan or zoom.
	 */
	private Matrix srcMatrix = new Matrix();
	/**
	 * Scratch matrix reused by fitting, dragging and zooming; it is always reloaded before use.
	 */
	private Matrix curMatrix = new Matrix();
	/**
	 * Values of the last fit matrix; setImageBitmap reads its scale to set baseScale,
	 * doubleTapScale and maxZoom.
	 */
	private float[] matrixValues = new float[9];
	private float minZoom = 0;
	private float maxZoom = 0;
	private float baseScale = 0;
	private float doubleTapScale = 0;
	/**
	 * Pivot for zooming: the view centre on touch down, the finger midpoint on a pinch, or the tap
	 * point on a double tap.
	 */
	private PointF center = new PointF();
	private GestureDetector gestureDetector = null;
	private int imageWidth = 0, imageHeight = 0;
	private PointF lastPoint = new PointF();
	private int touchMode = 0;
	private float oldDistance;
	private float rotation = 0;
	/**
	 * Caller-assigned slot index; -1 until setPosition is called.
	 */
	private int position = -1;

	private Bitmap originBitmap;
	private Bitmap displayBitmap;

	public CutImageView(Context context)
	{
		super(context);
		init(context);
	}

	public CutImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public CutImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		System.out.println("init");
		// Without MATRIX scale type, setImageMatrix would have no effect on how the drawable is
		// drawn.
		super.setScaleType(ScaleType.MATRIX);
		gestureDetector = new GestureDetector(context, new MyGestureListener());
	}


	@Override
	public void setImageBitmap(Bitmap bm)
	{
		super.setImageBitmap(bm);
		if (bm != null)
		{
			if (originBitmap == null || originBitmap.isRecycled())
			{
				// The source copy is taken only once, so later rotated bitmaps passed in here do
				// not replace it.
				originBitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
			}

			if (displayBitmap != null && !displayBitmap.isRecycled())
			{
				displayBitmap.recycle();
			}
			displayBitmap = blurBitmap(bm.copy(Bitmap.Config.ARGB_8888, true));
			imageWidth = bm.getWidth();
			imageHeight = bm.getHeight();
			this.getImageMatrix().reset();
			// updateFitMatrix must run before the next lines, because they read the fit scale it
			// leaves in matrixValues.
			updateFitMatrix();

			//计算基础缩放和双击缩放
			baseScale = matrixValues[Matrix.MSCALE_X];
			doubleTapScale = matrixValues[Matrix.MSCALE_X] * 2;

			//计算最小缩放，根据最大距离
			if (((int) (imageWidth * baseScale)) > getWidth())
			{
				minZoom = (float) getWidth() / imageWidth;
			}
			else
			{
				minZoom = (float) getHeight() / imageHeight;
			}
			maxZoom = matrixValues[Matrix.MSCALE_X] * 3;
			if (!tmpMatrix.isIdentity())
			{
				setImageMatrix(tmpMatrix);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// On the first real layout, reruns setImageBitmap, because the fit and zoom limits divide
		// by view sizes that were zero before.
		if ((oldw == 0 || oldh == 0) && w > 0 && h > 0 && getDrawable() instanceof BitmapDrawable)
		{
			Bitmap bm = ((BitmapDrawable) getDrawable()).getBitmap();
			if (bm != null && !bm.isRecycled())
			{
				setImageBitmap(bm);
			}
		}
	}

	/**
	 * Computes a cover fit: the image is scaled to fill both axes and then centred on the
	 * overflowing axis. Example: a 1000x500 view with a 200x50 image gives s = 5 and a spare 250
	 * px of height, so s becomes 10. The image is then 2000 px wide, so it is shifted left by 500.
	 */
	private void updateFitMatrix()
	{
		float s;
		float translate;
		if (getWidth() > getHeight())
		{
			s = (float) getWidth() / imageWidth;
			translate = getHeight() - imageHeight * s;
			if (translate > 0)
			{//需要缩放
				// Adding the spare length divided by the image height makes s equal to viewHeight
				// / imageHeight, the larger of the two fill scales.
				s += translate / imageHeight;
			}
			curMatrix.reset();
			curMatrix.set(getImageMatrix());

			curMatrix.postScale(s, s);
			//计算位置
			if (translate < 0)
			{//居中移动
				curMatrix.postTranslate(0, translate / 2);
			}
			translate = getWidth() - (s * imageWidth);
			if (translate < 0)
			{
				curMatrix.postTranslate(translate / 2, 0);
			}
		}
		else
		{

			s = (float) getHeight() / imageHeight;
			translate = getWidth() - imageWidth * s;
			if (translate > 0)
			{//需要缩放
				s += translate / imageWidth;
			}
			curMatrix.reset();
			curMatrix.set(getImageMatrix());
			curMatrix.postScale(s, s);
			//计算位置
			if (translate < 0)
			{//居中移动
				curMatrix.postTranslate(translate / 2, 0);
			}
			translate = getHeight() - (s * imageHeight);
			if (translate < 0)
			{
				curMatrix.postTranslate(0, translate / 2);
			}
		}
		setImageMatrix(curMatrix);
		curMatrix.getValues(matrixValues);
		this.srcMatrix.set(curMatrix);
	}


	/**
	 * Picks the largest integer divisor that keeps the short side above 60 px, blurs at that size
	 * with radius 30, then scales back to the original size. Example: a short side of 300 stops
	 * the loop at 5 (300/5 = 60), and the decrement gives 4, so the blur runs on a 75 px short
	 * side.
	 */
	public static Bitmap blurBitmap(Bitmap bitmap)
	{
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int px = Math.min(w, h);
		int size = 1;
		while (px / size > 60)
		{
			size++;
		}
		size--;
		// 短边不超过60时不缩小
		if (size < 1)
		{
			size = 1;
		}
		Bitmap tmp = Bitmap.createScaledBitmap(bitmap, w / size, h / size, true);
		Bitmap out = new NativeBlurProcess().blur(tmp, 30);
		return Bitmap.createScaledBitmap(out, w, h, true);
	}

	/**
	 * Works in place on bmp and returns the same object. Bitmaps within 640x920 are filtered
	 * directly with a parameter of width / 3.5, skipped below 3. Larger ones are drawn into a
	 * 640-wide copy with the same aspect ratio, filtered with 90, then drawn back.
	 */
	public static Bitmap fakeGlass(Bitmap bmp, int blurRadius)
	{
		if (bmp != null)
		{
			if (bmp.getWidth() <= 640 && bmp.getHeight() <= 920)
			{
				int shortEdge = (int) (bmp.getWidth() / 3.5f);
				if (shortEdge >= 3)
				{
					PocoNativeFilter.fakeglass(bmp, shortEdge, blurRadius);
				}
			}
			else
			{
				int w = 640;
				int h = (int) ((640f / bmp.getWidth()) * bmp.getHeight());
				Bitmap temp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				filter.drawScaled(temp, bmp);
				PocoNativeFilter.fakeglass(temp, 90, blurRadius);
				filter.drawScaled(bmp, temp);
				temp.recycle();
			}
		}

		return bmp;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean ret = true;
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
				touchMode = MODE_DRAG;
				lastPoint.set(event.getX(), event.getY());
				center.set(getWidth() / 2, getHeight() / 2);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// When locked, a second finger returns before the gesture detector sees the event.
				if (touchMode != MODE_LOCKED)
				{
					touchMode = MODE_ZOOM;
					//计算缩放开始距离
					oldDistance = spacing(event);
					midPoint(center, event); //中心点
					break;
				}
				else
				{
					return ret;
				}
			case MotionEvent.ACTION_MOVE:
				if (touchMode == MODE_DRAG)
				{
					float dx = event.getX() - lastPoint.x;
					float dy = event.getY() - lastPoint.y;
					double s = Math.sqrt((dx * dx) + (dy * dy));
					// lastPoint moves only after a step of more than 10 px, so smaller moves add
					// up until they pass that threshold.
					if (s > 10)
					{
						lastPoint.set(event.getX(), event.getY());
						curMatrix.set(this.getImageMatrix());

						float[] values = new float[9];
						curMatrix.getValues(values);
						dx = constrainX(values, dx);
						dy = constrainY(values, dy);
						curMatrix.postTranslate(dx, dy);
						setImageMatrix(curMatrix);
					}
				}
				else if (touchMode == MODE_ZOOM && event.getPointerCount() >= 2)
				{
					float s = spacing(event);
					if (s > 10f)
					{
						//根据开始制定记录缩放大小
						setZoom(s / oldDistance);
						oldDistance = s;
					}
				}
				break;
			// When one finger of a pinch lifts, dragging continues with the remaining finger.
			case MotionEvent.ACTION_POINTER_UP:
				if (touchMode == MODE_ZOOM && event.getPointerCount() == 2)
				{
					int keep = event.getActionIndex() == 0 ? 1 : 0;
					touchMode = MODE_DRAG;
					lastPoint.set(event.getX(keep), event.getY(keep));
				}
			// ACTION_POINTER_UP falls through here, so lifting one finger also records the
			// tracking event.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				TongJi.godpolicy.trackClickById(R.string.拼视频_拼视频主页_调整页_调整页_点击编辑预览区,getContext());
				break;
		}
		ret = gestureDetector.onTouchEvent(event);
		return ret;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		//先绘制模糊背景
		if (displayBitmap != null && !displayBitmap.isRecycled())
		{
			// Drawn before super.onDraw, so the sharp image is painted on top of the blurred
			// background.
			canvas.drawBitmap(displayBitmap, srcMatrix, null);
		}
		super.onDraw(canvas);
	}

	private float spacing(MotionEvent event)
	{
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event)
	{
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * 最终确定x平移量
	 *
	 * @param values 矩阵值
	 * @param diff   左滑时是负值，右滑时是正值
	 * @return 平移量
	 */
	private float constrainX(float[] values, float diff)
	{
		float width = getWidth();
		if (imageWidth * values[Matrix.MSCALE_X] < width)
		{//不可移动，需要居中
			diff = ((getWidth() - (imageWidth * values[Matrix.MSCALE_X])) / 2) - values[Matrix.MTRANS_X];
		}
		else if (values[Matrix.MTRANS_X] + diff > 0)
		{//无效益向右微滑
			diff = -values[Matrix.MTRANS_X];
		}
		else if (values[Matrix.MTRANS_X] + diff < -(imageWidth * values[Matrix.MSCALE_X] - width))
		{//无效益向左微滑
			diff = -(imageWidth * values[Matrix.MSCALE_X] - width) - values[Matrix.MTRANS_X];
		}
		return diff;
	}

	/**
	 * Vertical counterpart of constrainX, with the same centring and clamping rules applied to
	 * height.
	 */
	private float constrainY(float[] values, float diff)
	{
		float height = getHeight();
		if (imageHeight * values[Matrix.MSCALE_Y] < height)
		{//不可移动，需要居中
			diff = ((getHeight() - (imageHeight * values[Matrix.MSCALE_Y])) / 2) - values[Matrix.MTRANS_Y];
		}
		else if (values[Matrix.MTRANS_Y] + diff > 0)
		{//无效益向下微滑
			diff = -values[Matrix.MTRANS_Y];
		}
		else if (values[Matrix.MTRANS_Y] + diff < -(imageHeight * values[Matrix.MSCALE_Y] - height))
		{//无效益向上微滑
			diff = -(imageHeight * values[Matrix.MSCALE_Y] - height) - values[Matrix.MTRANS_Y];
		}
		return diff;
	}

	class MyGestureListener extends GestureDetector.SimpleOnGestureListener
	{

		private int pendingTap;

		/**
		 * Returning true from onDown lets the detector keep receiving the sequence, which it needs
		 * to recognise a double tap.
		 */
		@Override
		public boolean onDown(MotionEvent e)
		{
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			zoomAt(e);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			return super.onSingleTapUp(e);
		}

		@Override
		public void onLongPress(MotionEvent e)
		{
			super.onLongPress(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public void onShowPress(MotionEvent e)
		{
			super.onShowPress(e);
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e)
		{
			return super.onDoubleTapEvent(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			return super.onSingleTapConfirmed(e);
		}
	}

	/**
	 * Toggles between zoom levels: above baseScale it returns to baseScale, otherwise it goes to
	 * doubleTapScale, in both cases around the tapped point. Example: with baseScale 0.5 at scale
	 * 0.5, the factor is 1.0 / 0.5 = 2.
	 */
	public void zoomAt(MotionEvent event)
	{
		float[] values = new float[9];
		getImageMatrix().getValues(values);
		float s = values[Matrix.MSCALE_X];
		if (s > baseScale)
		{
			s = baseScale / s;
		}
		else
		{
			s = doubleTapScale / s;
		}
		center.set(event.getX(), event.getY());
		setZoom(s);
	}

	/***
	 * 设置缩放
	 */
	private void setZoom(float s)
	{
		float[] values = new float[9];
		curMatrix.set(this.getImageMatrix());
		curMatrix.getValues(values);
		// The factor is clamped so the resulting scale stays within [minZoom, maxZoom]. The min
		// check runs second, so it wins if the limits cross. Example: with maxZoom 1.5 at scale
		// 1.0, a factor of 2 becomes 1.5.
		if (values[Matrix.MSCALE_X] * s > maxZoom)
		{//最大值限制
			s = maxZoom / values[Matrix.MSCALE_X];
		}
		if (values[Matrix.MSCALE_X] * s < minZoom)
		{
			s = minZoom / values[Matrix.MSCALE_X];
		}
		if (s != 1.0f)
		{
			curMatrix.postScale(s, s, center.x, center.y);
			//校验x y方向位移
			curMatrix.getValues(values);
			// A zero diff asks constrainX and constrainY only for the correction that recentres or
			// re-clamps after scaling.
			float dx = constrainX(values, 0);
			float dy = constrainY(values, 0);
			curMatrix.postTranslate(dx, dy);
			setImageMatrix(curMatrix);
		}
	}

	public void setOrgin()
	{
		float[] values = new float[9];
		curMatrix.set(this.getImageMatrix());
		// setScale replaces the whole matrix, dropping any pan; the correction below then
		// positions the image at minZoom.
		curMatrix.setScale(minZoom, minZoom);
		//校验x y方向位移
		curMatrix.getValues(values);
		float dx = constrainX(values, 0);
		float dy = constrainY(values, 0);
		curMatrix.postTranslate(dx, dy);
		setImageMatrix(curMatrix);
	}

	/**
	 * Returns the view's current image matrix rather than the tmpMatrix field; a caller can later
	 * pass it to setTmpMatrix to restore the framing.
	 */
	public Matrix getTmpMatrix()
	{
		float[] values = new float[9];
		this.getImageMatrix().getValues(values);
		return this.getImageMatrix();
	}

	public void setTmpMatrix(Matrix matrix)
	{
		tmpMatrix.reset();
		// Matrix.set(null) resets to identity, which is how clearTmpMatrix stops setImageBitmap
		// from reapplying a saved framing.
		tmpMatrix.set(matrix);
	}


	public void recycle()
	{
		if (originBitmap != null && !originBitmap.isRecycled())
		{
			originBitmap.recycle();
			originBitmap = null;
		}
		rotation = 0;
		clearTmpMatrix();
	}


	private void clearTmpMatrix()
	{

		setTmpMatrix(null);

	}

	public Matrix getSrcMatrix()
	{
		return srcMatrix;
	}

	/**
	 * Stores the angle only; nothing is redrawn until setRolate or setAdpat runs.
	 */
	public void setCurRolate(float rolate)
	{

		rotation = rolate;
	}

	public void setRolate(float rolate, String fileUrl)
	{
		// Once rotation is a nonzero multiple of 270, the next call resets to 0 instead of adding.
		// In 90-degree steps this cycles 90, 180, 270, 0.
		if (this.rotation != 0 && this.rotation % 270 == 0)
		{
			this.rotation = 0;
		}
		else
		{
			this.rotation += rolate;
		}
		setTmpMatrix(null);
		int max = Math.max(getWidth(), getHeight());
		// The larger view side is passed as both decode bounds, and the rotated result replaces
		// the displayed bitmap.
		Bitmap bmp = BmpDecode.decodeSampledBitmap(fileUrl, max, max);
		if (bmp != null && !bmp.isRecycled())
		{
			Matrix matrix = new Matrix();
			matrix.postRotate(this.rotation);
			setImageBitmap(Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true));
		}

	}

	/**
	 * Rebuilds the displayed bitmap from originBitmap at the current rotation, so originBitmap
	 * must be set, for example through setSourceBmp, and not recycled.
	 */
	public void setAdpat()
	{
		setTmpMatrix(null);
		Matrix matrix = new Matrix();
		matrix.setRotate(rotation, originBitmap.getWidth() / 2, originBitmap.getHeight() / 2);
		setImageBitmap(Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(),
				matrix, true));
	}

	public float getRolate()
	{
		return rotation;
	}

	public int getPosition()
	{
		return position;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}

	public void setSourceBmp(Bitmap sourceBmp)
	{
		// Because originBitmap is now non-null, the next setImageBitmap keeps this copy as the
		// source.
		this.originBitmap = sourceBmp.copy(Bitmap.Config.ARGB_8888, true);
	}
}
