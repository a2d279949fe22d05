/*
 * Abstract touch view whose helpers move, rotate and scale ShapeEx shapes. onTouchEvent stores the
 * first touch and, when another finger lands, pointers 0 and 1, then passes each event to one of
 * six abstract handlers. The helpers come in pairs: a begin method snapshots the shape and
 * pointers into shared fields, and its partner sets the shape from that snapshot, so the begin
 * call must run first. buildShapeMatrix and findShapeAt turn a shape's placement into a Matrix and
 * pick a shape at a point.
 */
package cn.garmevio.ImageBrowserPage;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.graphics.Shape;
import cn.garmevio.graphics.ShapeEx;
import cn.garmevio.imagecore.ProcessorV2;
import cn.garmevio.jane.util.ImageUtils;

import java.util.ArrayList;

public abstract class BaseViewV3 extends View
{
	protected float downX;
	protected float downY;
	protected float firstPointerX;
	protected float firstPointerY;
	protected float secondPointerX;
	protected float secondPointerY;
	protected float startAngle;
	protected float startDistance;
	protected float startScaleX;
	protected float startScaleY;
	protected float startRotation;
	protected float startShapeX;
	protected float startShapeY;
	/**
	 * Shared by beginMove and beginTransform, so starting one gesture overwrites the other's
	 * offset.
	 */
	protected float offsetX;
	protected float offsetY;
	/**
	 * Null until the first beginTransform; dragShape relies on it having run.
	 */
	protected Matrix inverseMatrix;
	protected float[] mappedPoints = {0.0f, 0.0f};
	protected float[] rawPoints = {0.0f, 0.0f};
	protected boolean touchEnabled;

	public BaseViewV3(Context context)
	{
		super(context);
		init();
	}

	public BaseViewV3(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public BaseViewV3(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	protected void init()
	{
		touchEnabled = true;
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		if(touchEnabled)
		{
			// ACTION_MASK strips the pointer index, so POINTER_DOWN and POINTER_UP match for any
			// finger.
			switch(event.getAction() & MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					downY = event.getY();
					onDown(event);
					break;
				case MotionEvent.ACTION_MOVE: {
					if(event.getPointerCount() > 1)	onMultiMove(event);
					else	onMove(event);
				}
				break;
				case MotionEvent.ACTION_UP:
				// An outside touch or a cancel is handled like a lift.
				case MotionEvent.ACTION_OUTSIDE:
				case MotionEvent.ACTION_CANCEL:
					onUp(event);
					break;
				case MotionEvent.ACTION_POINTER_DOWN: {
					firstPointerX = event.getX(0);
					firstPointerY = event.getY(0);
					secondPointerX = event.getX(1);
					secondPointerY = event.getY(1);
					onSecondDown(event);
				}
				break;
				case MotionEvent.ACTION_POINTER_UP:
					onSecondUp(event);
					break;
			}
		}
		// Always true, so the view claims every gesture, even while touch is disabled and nothing
		// is dispatched.
		return true;
	}

	public void setTouchEnabled(boolean enabled)
	{
		touchEnabled = enabled;
	}

	//事件处理
	protected void beginMove(ShapeEx cur, float px, float py)
	{
		offsetX = px;
		offsetY = py;
		startShapeX = cur.x;
		startShapeY = cur.y;
	}

	/**
	 * The shape moves by the finger's travel since beginMove. Example: shape x 100, touch started
	 * at 50; a move to 80 sets x to 80 - 50 + 100 = 130.
	 */
	protected void moveShape(ShapeEx cur, float x, float y)
	{
		cur.x = x - offsetX + startShapeX;
		cur.y = y - offsetY + startShapeY;
	}

	/**
	 * Angle in degrees of the vector from the second pointer to the first: atan of the slope gives
	 * -90 to 90, and 180 is added when the first pointer is to the left, so results run from -90
	 * to under 270. Vertical and horizontal pairs are handled apart, so a zero dx never divides.
	 * Example: first (0,0), second (10,10) gives 45 + 180 = 225.
	 */
	protected void beginRotate(ShapeEx cur, float firstPointerX, float firstPointerY, float secondPointerX, float secondPointerY)
	{
		if(firstPointerX - secondPointerX == 0)
		{
			if(firstPointerY >= secondPointerY)
				startAngle = 90;
			else
				startAngle = -90;
		}
		else if(firstPointerY - secondPointerY != 0)
		{
			double angle = (double)(firstPointerY - secondPointerY)/(firstPointerX - secondPointerX);
			startAngle = (float)Math.toDegrees(Math.atan(angle));
			if(firstPointerX < secondPointerX)
			{
				startAngle += 180;
			}
		}
		else
		{
			if(firstPointerX >= secondPointerX)
				startAngle = 0;
			else
				startAngle = 180;
		}
		startRotation = cur.degree;
	}

	protected void rotateShape(ShapeEx cur, float firstPointerX, float firstPointerY, float secondPointerX, float secondPointerY)
	{
		float angle = 0.0f;
		if(firstPointerX - secondPointerX == 0)
		{
			if(firstPointerY >= secondPointerY)
				angle = 90;
			else
				angle = -90;
		}
		else if(firstPointerY - secondPointerY != 0)
		{
			double ang = (double)(firstPointerY - secondPointerY) / (firstPointerX - secondPointerX);
			angle = (float)Math.toDegrees(Math.atan(ang));
			if(firstPointerX < secondPointerX)
			{
				angle += 180;
			}
		}
		else
		{
			if(firstPointerX >= secondPointerX)
				angle = 0;
			else
				angle = 180;
		}
		// The shape turns by the change in finger angle. Example: startAngle 225, startRotation
		// 10, current angle 235 gives degree 20; crossing between 270 and -90 shifts degree by
		// 360, which is the same orientation.
		cur.degree = angle + startRotation - startAngle;
	}

	protected void beginScale(ShapeEx cur, float firstPointerX, float firstPointerY, float secondPointerX, float secondPointerY)
	{
		startDistance = ImageUtils.hypot(firstPointerX - secondPointerX, firstPointerY - secondPointerY);
		startScaleX = cur.scaleX;
		startScaleY = cur.scaleY;
	}

	protected void scaleShape(ShapeEx cur, float firstPointerX, float firstPointerY, float secondPointerX, float secondPointerY)
	{
		float dis = ImageUtils.hypot(firstPointerX - secondPointerX, firstPointerY - secondPointerY);
		// A hypot result of 10 or less leaves the scale unchanged.
		if(dis > 10)
		{
			float s = dis/startDistance;
			float scaleX = startScaleX * s;
			float scaleY = startScaleY * s;
			// Each clamp pins one axis and recomputes the other from the start ratio, keeping the
			// aspect. Example: start 1.0 x 2.0, maxScale 3, factor 2 gives 2.0 x 4.0; scaleY is
			// over, so it becomes 3 and scaleX becomes 3 / 2.0 * 1.0 = 1.5.
			if(scaleX > cur.maxScale)
			{
				scaleX = cur.maxScale;
				scaleY = scaleX/startScaleX * startScaleY;
			}
			if(scaleY > cur.maxScale)
			{
				scaleY = cur.maxScale;
				scaleX = scaleY/startScaleY * startScaleX;
			}
			if(scaleX < cur.minScale)
			{
				scaleX = cur.minScale;
				scaleY = scaleX/startScaleX * startScaleY;
			}
			if(scaleY < cur.minScale)
			{
				scaleY = cur.minScale;
				scaleX = scaleY/startScaleY * startScaleX;
			}
			cur.setScale(scaleX, scaleY);
		}
	}

	protected void beginRotateAndScale(ShapeEx cur, float firstPointerX, float firstPointerY, float secondPointerX, float secondPointerY)
	{
		beginRotate(cur, firstPointerX, firstPointerY, secondPointerX, secondPointerY);
		beginScale(cur, firstPointerX, firstPointerY, secondPointerX, secondPointerY);
	}

	protected void rotateAndScaleShape(ShapeEx cur, float firstPointerX, float firstPointerY, float secondPointerX, float secondPointerY)
	{
		rotateShape(cur, firstPointerX, firstPointerY, secondPointerX, secondPointerY);
		scaleShape(cur, firstPointerX, firstPointerY, secondPointerX, secondPointerY);
	}

	protected void beginMoveRotateScale(ShapeEx cur, float firstPointerX, float firstPointerY, float secondPointerX, float secondPointerY)
	{
		// The pointers' midpoint drags the shape, so move, turn and pinch all follow the same two
		// fingers.
		beginMove(cur, (firstPointerX + secondPointerX)/2, (firstPointerY + secondPointerY)/2);
		beginRotate(cur, firstPointerX, firstPointerY, secondPointerX, secondPointerY);
		beginScale(cur, firstPointerX, firstPointerY, secondPointerX, secondPointerY);
	}

	protected void moveRotateScaleShape(ShapeEx cur, float firstPointerX, float firstPointerY, float secondPointerX, float secondPointerY)
	{
		moveShape(cur, (firstPointerX + secondPointerX)/2, (firstPointerY + secondPointerY)/2);
		rotateShape(cur, firstPointerX, firstPointerY, secondPointerX, secondPointerY);
		scaleShape(cur, firstPointerX, firstPointerY, secondPointerX, secondPointerY);
	}

	/**
	 * Sets up a top-right corner resize: the shape is placed as in buildShapeMatrix but without
	 * flip, its local corner (width, 0) is mapped to the screen, and the offset keeps that
	 * corner's distance from the finger.
	 */
	protected void beginTransform(ShapeEx cur, float curX, float curY)
	{
		Matrix matrix = new Matrix();
		matrix.postTranslate(cur.x, cur.y);
		matrix.postScale(cur.scaleX, cur.scaleY, cur.x + cur.centerX, cur.y + cur.centerY);
		matrix.postRotate(cur.degree, cur.x + cur.centerX, cur.y + cur.centerY);
		rawPoints[0] = cur.width;
		rawPoints[1] = 0;
		matrix.mapPoints(mappedPoints, rawPoints);
		offsetX = mappedPoints[0] - curX;
		offsetY = mappedPoints[1] - curY;
		// The inverse undoes the placement, and the post-scale about the local centre puts the
		// current scale back, so dragShape gets points with translation and rotation removed but
		// scale kept.
		if(inverseMatrix == null)
			inverseMatrix = new Matrix();
		inverseMatrix.reset();
		matrix.invert(inverseMatrix);
		inverseMatrix.postScale(cur.scaleX, cur.scaleY, cur.centerX, cur.centerY);
		startScaleX = cur.scaleX;
		startScaleY = cur.scaleY;
	}

	protected void dragShape(ShapeEx cur, float x, float y)
	{
		// The corner goes to finger plus offset, is mapped into that frame, and each scale becomes
		// twice its distance from the centre over the size. Example: width 200, height 100, centre
		// (100, 50), scale 1, no turn, shape at 0,0; a touch at (190, 10) gives offset (10, -10),
		// and a drag to (240, -15) maps to (250, -25), so both scales become 1.5.
		rawPoints[0] = offsetX + x;
		rawPoints[1] = offsetY + y;
		inverseMatrix.mapPoints(mappedPoints, rawPoints);
		// Holding the corner at or beyond the centre keeps both scales from going negative; no min
		// or max scale applies here.
		if(mappedPoints[0] < cur.centerX)
			mappedPoints[0] = cur.centerX;
		if(mappedPoints[1] > cur.centerY)
			mappedPoints[1] = cur.centerY;
		cur.setScale((mappedPoints[0] - cur.centerX) * 2 / cur.width, (cur.centerY - mappedPoints[1]) * 2 / cur.height);
	}

	//矩阵处理
	protected void buildShapeMatrix(Matrix matrix, ShapeEx shape)
	{
		// Any flip is set first, mirroring within the shape's own width or height before
		// placement, so the shape stays in its area; translate, scale and rotate about the centre
		// then follow in the same order as beginTransform.
		matrix.reset();
		if(shape.flip == Shape.Flip.VERTICAL)
		{
			float[] m = new float[]
				{
					1, 0, 0,
					0, -1, shape.height,
					0, 0, 1
				};
			matrix.setValues(m);
		}
		else if(shape.flip == Shape.Flip.HORIZONTAL)
		{
			float[] m = new float[]
				{
					-1, 0, shape.width,
					0, 1, 0,
					0, 0, 1
				};
			matrix.setValues(m);
		}
		matrix.postTranslate(shape.x, shape.y);
		matrix.postScale(shape.scaleX, shape.scaleY, shape.x + shape.centerX, shape.y + shape.centerY);
		matrix.postRotate(shape.degree, shape.x + shape.centerX, shape.y + shape.centerY);
	}

	protected int findShapeAt(ArrayList<ShapeEx> shapes, float x, float y)
	{
		// Walks from the end of the list and returns the first index that
		// ProcessorV2.IsSelectTarget accepts, or -1 when none does or the list is empty.
		int len = shapes.size();
		ShapeEx shape;
		float[] values = new float[9];
		Matrix matrix = new Matrix();
		for(int i = len - 1; i >= 0; i--)
		{
			shape = shapes.get(i);
			buildShapeMatrix(matrix, shape);
			matrix.getValues(values);
			if(ProcessorV2.IsSelectTarget(values, shape.width, shape.height, x, y))
				return i;
		}
		return -1;
	}

	protected abstract void onDown(MotionEvent event);
	protected abstract void onMove(MotionEvent event);
	protected abstract void onUp(MotionEvent event);
	protected abstract void onSecondDown(MotionEvent event);
	protected abstract void onMultiMove(MotionEvent event);
	protected abstract void onSecondUp(MotionEvent event);
}
