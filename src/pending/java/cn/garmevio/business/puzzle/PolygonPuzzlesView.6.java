package cn.garmevio.business.puzzle;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.JniUtils;
import cn.garmevio.utils.Utils;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class PolygonPuzzlesView extends View
{
	/**
	 * Message asking the handler's owner to redraw after a bitmap changes.
	 */
	private static final int HANDLER_MSG_UPDATE = 25;

	private Handler handler2;
	private final String cacheKey;

	private int baseSize;
	private final int cacheSize;
	private int bkColor;

	private PolygonTemplate template;

	public Rect bounds;
	private int loadProgress;

	public PolygonImageInfoV2[] imageInfos;//图片信息

	private PolygonWaterInfo[] waterInfos; //水印信息

	private int activeIndex;
	Calendar calendar = null;

	private class PolygonQRCodeInfo //二维码
	{
		XqBitmap bitmap;
		Object source;
		PointF[] points;
	}

	/**
	 * Loads only when forced or when nothing is loaded yet. The size limit is the longer view side
	 * divided by half the watermark count, with a floor of 1.
	 */
	private void loadInfoBitmap(PolygonQRCodeInfo info, boolean force)
	{
		if(info != null && info.points != null && (force || info.bitmap == null))
		{
			XqBitmap bitmap = null;

			int waterSize = waterInfos.length;
			waterSize = (waterSize / 2 >= 1)? waterSize / 2 : 1;
			int minLen = bounds.height() > bounds.width()? bounds.height() : bounds.width();
			minLen = minLen / waterSize;

			// An Integer source is a resource id. A String source is a file under the storage
			// path, or otherwise an asset name.
			if(info.source instanceof Integer)
			{
				bitmap = XqBitmapManager.decodeResource(cacheKey, getContext(), (Integer)info.source, minLen);
			}
			else if(info.source instanceof String)
			{
				if(((String)info.source).contains(FileUtils.getStoragePath())) //文件路径图片
				{
					bitmap = XqBitmapManager.decodeFile(cacheKey, (String)info.source, minLen);
				}
				else
				{
					AssetManager asset = getContext().getAssets();

					try
					{
						InputStream is = asset.open((String)info.source);
						bitmap = XqBitmapManager.decodeStream(cacheKey, is, minLen);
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
				// Every bitmap kept on an info is locked in the cache.
				bitmap.setLocked(true);
			}

			Point[] points = toScreenPoints(info.points, bounds.width(), bounds.height());
			Rect cropRect = getBounds(points);
			if(bitmap != null && bitmap.bmp != null && !bitmap.bmp.isRecycled() && cropRect != null)
			{
				// The image is scaled to exactly the polygon's bounding box as RGB_565. After that
				// the decoded bitmap is no longer needed.
				Bitmap temp = BitmapFactoryUtils.scaleBitmap(bitmap.bmp, cropRect.width(), cropRect.height(), Bitmap.Config.RGB_565);
				XqBitmapManager.release(bitmap);

				info.bitmap = XqBitmapManager.wrap(cacheKey, temp);
				if(info.bitmap != null)
				{
					info.bitmap.setLocked(true);
				}
			}
			else
			{
				info.bitmap = bitmap;
			}
		}
	}

	/**
	 * Turns the image and its effect bitmap 90 degrees clockwise together, so they stay aligned.
	 * The cover fit is then worked out again against info.rect.
	 */
	private void rotateImageInfo(PolygonImageInfoV2 info)
	{
		if(info != null && info.polygon != null)
		{
			if(info.bitmap != null && info.bitmap.bmp != null)
			{
				Matrix matrix = new Matrix();
				matrix.setRotate(90f);

				XqBitmap temp = info.bitmap;
				info.bitmap = XqBitmapManager.createBitmap(this.cacheKey, info.bitmap.bmp, 0, 0, info.bitmap.bmp.getWidth(), info.bitmap.bmp.getHeight(), matrix, false);
				XqBitmapManager.release(temp);

				int x = 0, y = 0;
				int w;
				Rect viewRect = info.rect;
				float s1 = (float)info.bitmap.bmp.getWidth() / info.bitmap.bmp.getHeight();
				if(s1 < (float)viewRect.width() / viewRect.height())
				{
					w = viewRect.width();
					int h = (int)(w / s1);
					x = 0;
					y = (viewRect.height() - h) / 2;
				}
				else
				{
					int h = viewRect.height();
					w = (int)(h * s1);
					x = (viewRect.width() - w) / 2;
					y = 0;
				}

				info.scaleX = (float)w / info.bitmap.bmp.getWidth();
				info.scaleY = info.scaleX;
				info.x = x;
				info.y = y;
				// Degree steps through 0, 90, 180, 270 and wraps back to 0.
				info.degree += 90;
				if(info.degree >= 360)
				{
					info.degree= 0;
				}
			}
			if(info.effectBitmap != null)
			{
				Matrix matrix = new Matrix();
				matrix.setRotate(90f);
				XqBitmap temp = info.effectBitmap;
				info.effectBitmap = XqBitmapManager.createBitmap(this.cacheKey, info.effectBitmap.bmp, 0, 0, info.effectBitmap.bmp.getWidth(), info.effectBitmap.bmp.getHeight(), matrix, false);

				XqBitmapManager.release(temp);
			}
		}
	}

	private void fitImageInfo(PolygonImageInfoV2 info)
	{
		if(info.bitmap != null && info.bitmap.bmp != null)
		{
			Point viewRect[] = toScreenPoints(info.polygon, this.bounds.width(), this.bounds.height());
			Rect cropRect;
			// The points are shifted to the origin, which leaves the box's width and height the
			// same. Unlike loadImageInfo, info.rect is not updated here.
			Point screenRect[] = new Point[viewRect.length];
			int x = 0, y = 0;
			int minX = 134217727;
			int minY = 134217727;
			for(int i = 0; i < viewRect.length; i++)
			{
				if(viewRect[i].x < minX)
				{
					minX = viewRect[i].x;
				}
				if(viewRect[i].y < minY)
				{
					minY = viewRect[i].y;
				}
			}
			for(int i = 0; i < viewRect.length; i++)
			{
				screenRect[i] = new Point(viewRect[i].x - minX, viewRect[i].y - minY);
			}
			cropRect = this.getBounds(screenRect);
			float s1 = (float)info.bitmap.bmp.getWidth() / info.bitmap.bmp.getHeight();
			// Cover fit: the image fills the whole box and the overflow is centered. A 1000x500
			// bitmap (s1 = 2) in a 300x300 box takes the else branch: h = 300, w = 600, x = -150,
			// y = 0, scale = 0.3.
			if(s1 < (float)cropRect.width() / cropRect.height())
			{
				int w = cropRect.width();
				int h = (int)(w / s1);
				x = 0;
				y = (cropRect.height() - h) / 2;

				info.scaleX = (float)(w / (float)info.bitmap.bmp.getWidth());
			}
			else
			{
				int h = cropRect.height();
				int w = (int)(h * s1);
				x = (cropRect.width() - w) / 2;
				y = 0;

				info.scaleX = (float)(h / (float)info.bitmap.bmp.getHeight());
			}
			info.scaleY = info.scaleX;
			info.x = x;
			info.y = y;
		}
	}

	/**
	 * Steps run in a fixed order: decode, limit size, rotate by image.rotation, mirror, then fit
	 * or reapply info.degree. Each step builds from the bitmap the step before produced.
	 */
	private void loadImageInfo(PolygonImageInfoV2 info, boolean fitLayout, boolean effect)
	{
		if(info != null && info.polygon != null)
		{
			// Decode size is the longer view side divided by half the image count, with a floor of
			// 1. For a 1080x1440 view with 4 images this gives 1440 / 2 = 720, minus loadProgress.
			int waterSize = imageInfos.length;
			waterSize = (waterSize / 2 >= 1)? waterSize / 2 : 1;
			int minLen = bounds.height() > bounds.width()? bounds.height() : bounds.width();
			minLen = minLen / waterSize;
			minLen -= loadProgress;

			info.bitmap = XqBitmapManager.decodeImage(this.cacheKey, info.image.pic, minLen, minLen, Bitmap.Config.ARGB_8888);
			if(info.bitmap != null)
			{
				info.bitmap.setLocked(true);
			}

			if(info.bitmap != null && info.bitmap.bmp != null && (info.bitmap.bmp.getWidth() > minLen || info.bitmap.bmp.getHeight() > minLen))
			{
				Bitmap temp = Utils.limitBitmapSize(info.bitmap.bmp, minLen);
				if(temp != null)
				{
					XqBitmapManager.release(info.bitmap);
					info.bitmap = null;
					info.bitmap = XqBitmapManager.wrap(this.cacheKey, temp);
					if(info.bitmap != null)
					{
						info.bitmap.setLocked(true);
					}
				}
			}

            //旋转
			if(Math.abs(info.image.rotation % 360) != 0 && info.bitmap != null && info.bitmap.bmp != null)
			{
				Matrix matrix = new Matrix();
				matrix.setRotate(info.image.rotation % 360);

				XqBitmap temp = info.bitmap;
				// The new bitmap is built from temp's pixels, so temp is released only after
				// createBitmap returns.
				info.bitmap = XqBitmapManager.createBitmap(this.cacheKey, info.bitmap.bmp, 0, 0, info.bitmap.bmp.getWidth(), info.bitmap.bmp.getHeight(), matrix, false);
				if(info.bitmap != null)
				{
					info.bitmap.setLocked(true);
				}

				XqBitmapManager.release(temp);
			}

			//镜像
			if(info.bitmap != null && info.bitmap.bmp != null)
			{
				if(info.flip)
				{
					Matrix matrix = new Matrix();
					matrix.setScale(-1, 1);

					XqBitmap temp = info.bitmap;
					info.bitmap = XqBitmapManager.createBitmap(this.cacheKey, info.bitmap.bmp, 0, 0, info.bitmap.bmp.getWidth(), info.bitmap.bmp.getHeight(), matrix, false);
					if(info.bitmap != null)
					{
						info.bitmap.setLocked(true);
					}

					XqBitmapManager.release(temp);
				}
			}

			//适应版式
			if(fitLayout)
			{
				if(info.bitmap != null && info.bitmap.bmp != null)
				{
					// A fresh layout fit drops any earlier 90-degree turns.
					info.degree = 0;

					Point viewRect[] = toScreenPoints(info.polygon, this.bounds.width(), this.bounds.height());
					Rect cropRect = getBounds(viewRect);
					if(cropRect != null)
					{
						info.rect = cropRect;
						int x = 0, y = 0;
						float s1 = (float)info.bitmap.bmp.getWidth() / info.bitmap.bmp.getHeight();
						if(s1 < (float)cropRect.width() / cropRect.height())
						{
							int w = cropRect.width();
							int h = (int)(w / s1);
							x = 0;
							y = (cropRect.height() - h) / 2;

							info.scaleX = (float)(w / (float)info.bitmap.bmp.getWidth());
						}
						else
						{
							int h = cropRect.height();
							int w = (int)(h * s1);
							x = (cropRect.width() - w) / 2;
							y = 0;

							info.scaleX = (float)(h / (float)info.bitmap.bmp.getHeight());
						}
						info.scaleY = info.scaleX;
						info.x = x;
						info.y = y;

						if(handler2 != null)
						{
							handler2.obtainMessage(HANDLER_MSG_UPDATE).sendToTarget();
						}

						//特效
						if(effect)
						{
							if(info.effectType > 0 && info.bitmap != null && info.bitmap.bmp != null)
							{
								// The effect runs on a mutable ARGB_8888 copy, so info.bitmap
								// stays unchanged.
								Bitmap temp = MakeMixAndEffect.applyEffect(getContext(), info.bitmap.bmp.copy(Bitmap.Config.ARGB_8888, true), info.effectType, false);

								XqBitmapManager.release(info.effectBitmap);
								info.effectBitmap = XqBitmapManager.wrap(this.cacheKey, temp);
								if(info.effectBitmap != null)
								{
									info.effectBitmap.setLocked(true);
								}
							}
							if(handler2 != null)
							{
								handler2.obtainMessage(HANDLER_MSG_UPDATE).sendToTarget();
							}
						}
					}
				}
			}
			else
			{
				if(info.bitmap != null && info.bitmap.bmp != null)
				{
					//旋转
					if(Math.abs(info.degree % 360) != 0 && info.bitmap != null && info.bitmap.bmp != null)
					{
						Matrix matrix = new Matrix();
						matrix.setRotate(info.degree % 360);

						XqBitmap temp = info.bitmap;
						info.bitmap = XqBitmapManager.createBitmap(this.cacheKey, info.bitmap.bmp, 0, 0, info.bitmap.bmp.getWidth(), info.bitmap.bmp.getHeight(), matrix, false);
						if(info.bitmap != null)
						{
							info.bitmap.setLocked(true);
						}

						XqBitmapManager.release(temp);
					}
				}

				if(handler2 != null)
				{
					handler2.obtainMessage(HANDLER_MSG_UPDATE).sendToTarget();
				}

				//特效
				if(effect)
				{
					// An effect bitmap that already exists is kept and not rebuilt.
					if(info.effectType > 0 && info.bitmap != null && info.bitmap.bmp != null && info.effectBitmap == null)
					{
						Bitmap temp = MakeMixAndEffect.applyEffect(getContext(), info.bitmap.bmp.copy(Bitmap.Config.ARGB_8888, true), info.effectType, false);

						XqBitmapManager.release(info.effectBitmap);
						info.effectBitmap = XqBitmapManager.wrap(this.cacheKey, temp);
						if(info.effectBitmap != null)
						{
							info.effectBitmap.setLocked(true);
						}
					}
					if(handler2 != null)
					{
						handler2.obtainMessage(HANDLER_MSG_UPDATE).sendToTarget();
					}
				}
			}
		}
	}

	/**
	 * Cuts src to the polygon's shape. The polygon is first shifted so its top-left corner is
	 * (0,0). src is scaled by rate, then moved by (x, y), then drawn. Returns null if the polygon
	 * has no area or src is null or recycled. The caller owns the result. The mask is recycled
	 * here.
	 */
	private Bitmap cropPolygonBitmap(Bitmap src, Point[] polygon, int x, int y, int dis, float rate)
	{
		Bitmap maskBmp = null;
		Bitmap result = null;

		//计算偏移量
		int offsetX = 134217727;
		int offsetY = 134217727;
		for(int j = 0; j < polygon.length; j++)
		{
			if(polygon[j].x < offsetX)
			{
				offsetX = polygon[j].x;
			}
			if(polygon[j].y < offsetY)
			{
				offsetY = polygon[j].y;
			}
		}

		//裁剪
		Point[] pts = new Point[polygon.length];
		for(int i = 0; i < polygon.length; i++)
		{
			pts[i] = new Point(polygon[i].x - offsetX, polygon[i].y - offsetY);
		}
		Rect cropRect = getBounds(pts);
		if(cropRect != null)
		{
			//生成mask图
			maskBmp = Bitmap.createBitmap(cropRect.width(), cropRect.height(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(maskBmp);
			Path path = buildPath(pts);
			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			paint.setAntiAlias(true);
			paint.setColor(Color.RED);
			canvas.drawPath(path, paint);

			//生成原图
			result = Bitmap.createBitmap(cropRect.width(), cropRect.height(), Bitmap.Config.ARGB_8888);
			canvas = new Canvas(result);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			canvas.drawColor(Color.TRANSPARENT);
			Matrix matrix = new Matrix();
			matrix.postScale(rate, rate);
			matrix.postTranslate(x, y);
			if(matrix != null && src != null && !src.isRecycled())
			{
				canvas.drawBitmap(src, matrix, paint);

				//相交
				JniUtils.getMaskedBitmap(result, maskBmp);
			}
			else
			{
				if(result != null && !result.isRecycled())
				{
					result.recycle();
				}
				result = null;
			}

			//清理
			if(maskBmp != null && !maskBmp.isRecycled())
			{
				maskBmp.recycle();
			}
		}

		return result;
	}

	/**
	 * Maps normalized template points (0..1) to pixels and clamps them to [0,w] and [0,h]. With w
	 * = 1080, x = 0.5 gives 540 and x = -0.1 gives 0. A null array gives null.
	 */
	private Point[] toScreenPoints(PointF[] pts, int w, int h)
	{
		if(pts != null)
		{
			Point temp[] = new Point[pts.length];
			for(int j = 0; j < pts.length; j++)
			{
				temp[j] = new Point();
				temp[j].x = Math.round(pts[j].x * w);
				if(temp[j].x < 0)
				{
					temp[j].x = 0;
				}
				if(temp[j].x > w)
				{
					temp[j].x = w;
				}
				temp[j].y = Math.round(pts[j].y * h);
				if(temp[j].y < 0)
				{
					temp[j].y = 0;
				}
				if(temp[j].y > h)
				{
					temp[j].y = h;
				}
			}

			return temp;
		}

		return null;
	}

	/**
	 * Needs at least one point. The path is closed by drawing back to the first point.
	 */
	private Path buildPath(Point[] pts)
	{
		Path path = new Path();
		path.moveTo(pts[0].x, pts[0].y);
		for(int i = 1; i < pts.length; i++)
		{
			path.lineTo(pts[i].x, pts[i].y);
		}
		path.lineTo(pts[0].x, pts[0].y);

		return path;
	}

	private Rect getBounds(Point pts[])
	{
		return computeBounds(pts, false);
	}

	/**
	 * Returns the smallest box holding all points. Left and top start at 134217727 and right and
	 * bottom at 0, so an empty array gives null. With over_zero false, a polygon of zero width or
	 * height also gives null.
	 */
	private Rect computeBounds(Point pts[], boolean over_zero)
	{
		Rect bounds = null;
		if(pts != null)
		{
			bounds = new Rect(134217727, 134217727, 0, 0);

			for(int i = 0; i < pts.length; i++)
			{
				if(pts[i].x < bounds.left)
				{
					bounds.left = pts[i].x;
				}
				if(pts[i].x > bounds.right)
				{
					bounds.right = pts[i].x;
				}
				if(pts[i].y < bounds.top)
				{
					bounds.top = pts[i].y;
				}
				if(pts[i].y > bounds.bottom)
				{
					bounds.bottom = pts[i].y;
				}
			}

			if(over_zero ? (bounds.left <= bounds.right && bounds.top <= bounds.bottom) : (bounds.left < bounds.right && bounds.top < bounds.bottom))
			{

			}
			else
			{
				bounds = null;
			}
		}
		return bounds;
	}

	public PolygonTemplate getTemplate()
	{
		return this.template;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		// Bounds follow the view size.
		updateBounds(w, h);
	}

	public void setSize(int baseSize)
	{
		this.baseSize = baseSize;
	}

}
