package cn.garmevio.ImageBrowserPage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;

import cn.garmevio.graphics.ShapeEx;

/**
 * Shows one still image fitted into the view; one finger moves it, two fingers scale it between
 * the image's minScale and maxScale. setImage takes a file path, a resource id or a Bitmap.
 * Mode 3 fills the view (cropping); any other mode fits the whole image inside it.
 */
public class SimplePreviewV2 extends BaseViewV3
{
	public static final int MODE_FILL = 3;

	protected ShapeEx curImage;
	protected Matrix imageMatrix = new Matrix();
	protected Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	protected int mode;
	protected boolean gifAsJpgOrPng;
	private boolean fitted;
	private int defSpaceSize;
	private int defMaxSize;

	public SimplePreviewV2(Context context)
	{
		super(context);
	}

	public void setMode(int mode)
	{
		this.mode = mode;
		fitted = false;
		invalidate();
	}

	/** The gap in pixels that the fitted image keeps from each edge of the view. */
	public void setDef_space_size(int space)
	{
		defSpaceSize = space;
		fitted = false;
		invalidate();
	}

	/** Caps the zoom at this multiple of the fitted scale (0: no cap). */
	public void setDef_max_size(int times)
	{
		defMaxSize = times;
		fitted = false;
		invalidate();
	}

	/** Whether a ".gif" path is shown as a still picture (its first frame); otherwise it is left out. */
	public void setGifAsJpgOrPng(boolean asStill)
	{
		gifAsJpgOrPng = asStill;
	}

	public void setImage(Object res)
	{
		if(curImage != null && curImage.bmp == res)
		{
			curImage = null;
		}
		ClearAll();
		Bitmap bmp = null;
		if(res instanceof Bitmap)
		{
			bmp = (Bitmap)res;
		}
		else if(res instanceof Integer)
		{
			bmp = BitmapFactory.decodeResource(getResources(), (Integer)res);
		}
		else if(res instanceof String)
		{
			String path = (String)res;
			if(gifAsJpgOrPng || !path.toLowerCase().endsWith(".gif"))
			{
				bmp = decodeFile(path);
			}
		}
		if(bmp != null)
		{
			curImage = new ShapeEx();
			curImage.bmp = bmp;
			curImage.width = bmp.getWidth();
			curImage.height = bmp.getHeight();
			curImage.centerX = curImage.width / 2f;
			curImage.centerY = curImage.height / 2f;
		}
		fitted = false;
		invalidate();
	}

	/** Decodes the file scaled down to at most twice the screen's longer side. */
	private Bitmap decodeFile(String path)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int max = 2 * Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
		int sample = 1;
		while(opts.outWidth / sample > max || opts.outHeight / sample > max)
		{
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	public void ClearAll()
	{
		if(curImage != null && curImage.bmp != null && !curImage.bmp.isRecycled())
		{
			curImage.bmp.recycle();
		}
		curImage = null;
		invalidate();
	}

	/** Centres the image and scales it to fit (or, in mode 3, to fill) the view. */
	private void fit()
	{
		float w = getWidth(), h = getHeight();
		float sx = (w - 2 * defSpaceSize) / curImage.width, sy = (h - 2 * defSpaceSize) / curImage.height;
		float s = mode == MODE_FILL ? Math.max(sx, sy) : Math.min(sx, sy);
		curImage.x = (w - curImage.width) / 2f;
		curImage.y = (h - curImage.height) / 2f;
		curImage.minScale = s;
		if(curImage.maxScale < s)
		{
			curImage.maxScale = s * 4;
		}
		if(defMaxSize > 0)
		{
			curImage.maxScale = Math.min(curImage.maxScale, s * defMaxSize);
		}
		curImage.setScale(s, s);
		fitted = true;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if(curImage == null || curImage.bmp == null || curImage.bmp.isRecycled() || getWidth() == 0 || getHeight() == 0)
		{
			return;
		}
		if(!fitted)
		{
			fit();
		}
		buildShapeMatrix(imageMatrix, curImage);
		canvas.drawBitmap(curImage.bmp, imageMatrix, imagePaint);
	}

	@Override
	protected void onDown(MotionEvent event)
	{
		if(curImage != null)
		{
			beginMove(curImage, event.getX(), event.getY());
		}
	}

	@Override
	protected void onMove(MotionEvent event)
	{
		if(curImage != null)
		{
			moveShape(curImage, event.getX(), event.getY());
			invalidate();
		}
	}

	@Override
	protected void onUp(MotionEvent event)
	{
	}

	@Override
	protected void onSecondDown(MotionEvent event)
	{
		if(curImage != null)
		{
			beginMoveRotateScale(curImage, firstPointerX, firstPointerY, secondPointerX, secondPointerY);
		}
	}

	@Override
	protected void onMultiMove(MotionEvent event)
	{
		if(curImage != null)
		{
			moveShape(curImage, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
			scaleShape(curImage, event.getX(0), event.getY(0), event.getX(1), event.getY(1));
			invalidate();
		}
	}

	@Override
	protected void onSecondUp(MotionEvent event)
	{
		// The remaining finger moves on from where it is now.
		if(curImage != null)
		{
			int keep = event.getActionIndex() == 0 ? 1 : 0;
			beginMove(curImage, event.getX(keep), event.getY(keep));
		}
	}
}
