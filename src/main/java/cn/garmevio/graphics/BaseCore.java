/*
 * A SurfaceView base that keeps a whole-canvas shape and sends touch input to abstract hooks in
 * subclasses. mainShape holds the view-wide pan (x, y), scale and pivot center, and toViewCoords
 * and toShapeCoords map points between shape space and view space through it. applyShapeMatrix
 * builds each shape's full view transform on top of that mapping, and findTouchedShape uses it for
 * hit testing. onTouchEvent stores the down and pointer positions in fields before calling each
 * handler, so subclasses can read them there.
 */
package cn.garmevio.graphics;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.garmevio.imagecore.ProcessorV2;

import java.util.ArrayList;

public abstract class BaseCore extends SurfaceView
{
	/**
	 * Whole-canvas shape: x and y act as the pan offset, scaleX and scaleY as the zoom, and
	 * centerX and centerY as the pivot for both coordinate mappings.
	 */
	public ShapeEx mainShape;

	protected SurfaceHolder surfaceHolder;
	protected ShapeEx currentShape;
	/**
	 * Starts with the same size and center as mainShape but is a separate object.
	 */
	public ShapeEx copyShape;

	/**
	 * Position of the last single-pointer ACTION_DOWN, stored before onTouchDown runs.
	 */
	protected float downX;
	protected float downY;
	/**
	 * Both pointer positions, captured when the second pointer goes down and before
	 * onSecondPointerDown runs.
	 */
	protected float firstPointerX;
	protected float firstPointerY;
	protected float secondPointerX;
	protected float secondPointerY;
	protected float lastX;
	protected float lastY;
	protected float offsetX;
	protected float offsetY;
	protected float scaleX;
	protected float scaleY;
	protected float rotation;
	protected float startDistance;
	protected float startAngle;

	/**
	 * When false, onTouchEvent skips every hook but still consumes the event.
	 */
	protected boolean touchEnabled;

	public BaseCore(Context context, int w, int h)
	{
		super(context);
		initShapes(w, h);
	}

	/**
	 * Centers mainShape on the w by h area, for example 800 by 600 gives a center of (400, 300),
	 * and starts with no current shape.
	 */
	protected void initShapes(int w, int h)
	{
		mainShape = new ShapeEx();
		mainShape.width = w;
		mainShape.height = h;
		mainShape.centerX = mainShape.width / 2.0f;
		mainShape.centerY = mainShape.height / 2.0f;

		copyShape = new ShapeEx();
		copyShape.width = mainShape.width;
		copyShape.height = mainShape.height;
		copyShape.centerX = mainShape.centerX;
		copyShape.centerY = mainShape.centerY;

		currentShape = null;
		touchEnabled = true;
	}

	public synchronized SurfaceHolder getSurfaceHolder()
	{
		return surfaceHolder;
	}

	public synchronized void setHolder(SurfaceHolder value)
	{
		surfaceHolder = value;
	}

	/**
	 * Returns the index of the first shape that contains the view point (x, y), or -1 if none does
	 * or the list is empty.
	 */
	protected int findTouchedShape(ArrayList<ShapeEx> slist, float x, float y)
	{
		float[] matrix = new float[9];
		int len = slist.size();
		ShapeEx shape;
		Matrix shapeMatrix = new Matrix();
		// Walks from the end of the list, so when shapes overlap the later entry wins.
		for(int i = len - 1; i >= 0; --i)
		{
			shape = slist.get(i);
			applyShapeMatrix(shapeMatrix, shape);
			shapeMatrix.getValues(matrix);
			if(ProcessorV2.IsSelectTarget(matrix, shape.width, shape.height, x, y))
				return i;
		}
		return -1;
	}

	/**
	 * Order matters: flip inside the shape's own box, then move its center onto the view-space
	 * point pb, then scale and rotate about pb so the center stays fixed.
	 */
	protected void applyShapeMatrix(Matrix matrix, ShapeEx shape)
	{
		float[] pa = { shape.x + shape.centerX, shape.y + shape.centerY };
		float[] pb = new float[2];
		toViewCoords(pb, pa);
		matrix.reset();
		if(shape.flip == Shape.Flip.VERTICAL)
		{
			// Maps y to height - y, which mirrors the shape vertically within its own height.
			float[] values = { 1.0f, 0.0f, 0.0f, 0.0f, -1.0f, shape.height, 0.0f, 0.0f, 1.0f };
			matrix.setValues(values);
		}
		else if(shape.flip == Shape.Flip.HORIZONTAL)
		{
			float[] values = { -1.0f, 0.0f, shape.width, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f };
			matrix.setValues(values);
		}
		matrix.postTranslate(pb[0] - shape.centerX, pb[1] - shape.centerY);
		// Shape scale is multiplied by the canvas zoom, so a shape at scale 1 doubles in size when
		// mainShape.scaleX is 2.
		matrix.postScale(shape.scaleX * mainShape.scaleX, shape.scaleY * mainShape.scaleY, pb[0], pb[1]);
		matrix.postRotate(shape.degree, pb[0], pb[1]);
	}

	/**
	 * Example with centerX 50, scaleX 2 and x 10: shape x 60 becomes (60 - 50) * 2 + 10 + 50 = 80.
	 * Pairs are read as x,y; an odd trailing value is ignored, and dest must be at least as long
	 * as the pairs read.
	 */
	protected void toViewCoords(float[] dest, float[] src)
	{
		for(int i = 0, len = src.length / 2 * 2; i < len; i += 2)
		{
			dest[i    ] = (src[i    ] - mainShape.centerX) * mainShape.scaleX + mainShape.x + mainShape.centerX;
			dest[i + 1] = (src[i + 1] - mainShape.centerY) * mainShape.scaleY + mainShape.y + mainShape.centerY;
		}
	}

	/**
	 * Inverse of toViewCoords: view x 80 returns to (80 - 10 - 50) / 2 + 50 = 60. A zero scale
	 * gives infinite or NaN results instead of an exception.
	 */
	protected void toShapeCoords(float[] dest, float[] src)
	{
		for(int i = 0, len = src.length / 2 * 2; i < len; i += 2)
		{
			dest[i    ] = (src[i    ] - mainShape.x - mainShape.centerX) / mainShape.scaleX + mainShape.centerX;
			dest[i + 1] = (src[i + 1] - mainShape.y - mainShape.centerY) / mainShape.scaleY + mainShape.centerY;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(touchEnabled)
		{
			int count = event.getPointerCount();
			// Only one- and two-pointer events reach the hooks; other pointer counts are ignored.
			switch(count)
			{
				case 1:
					switch(event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							downX = event.getX();
							downY = event.getY();
							onTouchDown(event);
							break;
						case MotionEvent.ACTION_UP:
							onTouchUp(event);
							break;
						case MotionEvent.ACTION_MOVE:
							onTouchMove(event);
							break;
						default:
							onOtherAction(event);
							break;
					}
					break;
				case 2:
					// Actions are compared without masking, so the pointer index bits decide
					// whether an event matches the ACTION_POINTER_2 cases or the ACTION_POINTER
					// cases.
					switch(event.getAction())
					{
						case MotionEvent.ACTION_POINTER_DOWN:
						case MotionEvent.ACTION_POINTER_2_DOWN:
							firstPointerX = event.getX(0);
							firstPointerY = event.getY(0);
							secondPointerX = event.getX(1);
							secondPointerY = event.getY(1);
							onSecondPointerDown(event);
							break;
						case MotionEvent.ACTION_POINTER_2_UP:
							onSecondPointerUp(event);
							break;
						case MotionEvent.ACTION_POINTER_UP:
							onOtherPointerUp(event);
							break;
						case MotionEvent.ACTION_MOVE:
							onZoom(event);
							break;
						default:
							break;
					}
					break;
			}
		}
		// Always returns true, so the view keeps getting the rest of each gesture.
		return true;
	}

	public void setTouchEnabled(boolean value)
	{
		touchEnabled = value;
	}

	protected abstract void resetState();

	protected abstract void onTouchDown(MotionEvent event);
	protected abstract void onTouchUp(MotionEvent event);
	protected abstract void onTouchMove(MotionEvent event);
	protected abstract void onSecondPointerDown(MotionEvent event);
	protected abstract void onSecondPointerUp(MotionEvent event);
	protected abstract void onOtherPointerUp(MotionEvent event);
	protected abstract void onOtherAction(MotionEvent event);
	protected abstract void onZoom(MotionEvent event);
}
