/*
 * Holds one polygon cell of a collage template: the picture chosen for it, how that picture is
 * fitted, zoomed, rotated and mirrored inside the cell, and its filter and blend results. init
 * scales polygonPts to mRect to build clipPath and the bounding imgRect, then getBmp decodes and
 * transforms the source into bmp, fitBitmap or refitImage sets scale and offsets, and
 * setImgDrawRectAndBmpRect turns them into source and destination rectangles. makeMixAndEffect
 * fills bmpEff and makeEffectAlph blends bmp with it into bmpMix; onDraw draws the first live one
 * of bmpMix, bmpEff and bmp. The three bitmaps are transient XqBitmapManager wrappers, released
 * whenever one is replaced, so they must be rebuilt after deserialization. createBitmap renders
 * the cell at output size from a fresh decode, without using the cached bitmaps.
 */
package cn.garmevio.puzzle.info;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;

import cn.garmevio.ImageEffect.ImageProcessor;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.jane.R;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.puzzle.utils.BitmapUtils;
import cn.garmevio.puzzle.utils.ShapeUtils;
import cn.garmevio.puzzleVideo.info.TepFilterInfo;
import cn.garmevio.puzzleVideo.info.UserVideoInfo;
import cn.garmevio.renderScript.RsFilter;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.jane.util.Utils;

import java.io.File;
import java.io.Serializable;

public class PolygonImageInfo extends PolygonInfoBase implements Serializable, Cloneable
{
	/**
	 * Polygon outline in screen pixels, built once by init; onDraw fills it grey behind the
	 * placeholder icon.
	 */
	private transient Path clipPath;
	public transient XqBitmap bmp;// 图像处理的原始bmp
	private String name;

	/**
	 * Holds the picture path (pic) and its own rotation; a null img or blank pic makes this a
	 * placeholder cell, and clone copies it deeply.
	 */
	public RotationImg img;

	/**
	 * The blend weight passed to ImageProcessor.blendBitmaps when mixing bmp with bmpEff.
	 */
	public int effectAlph;// 混合效果
	/**
	 * -1 means no effect chosen; makeMixAndEffect treats 0 as a plain copy of bmp, while onDraw
	 * and makeEffectAlph use filter results only when it is above 0.
	 */
	public int effectIndex;// 图像处理效果

	public transient XqBitmap bmpEff;// 图像处理-滤镜效果后的bmp
	public transient XqBitmap bmpMix;// 最终效果bmp

	private transient Bitmap cachedBitmap = null;
	/**
	 * Bounding box of the polygon in screen pixels; null until init has run, and getBmp, onDraw,
	 * zoomIn and zoomOut do nothing while it is null.
	 */
	public transient Rect imgRect; // 实际的图片应该绘制的大小

	public PointF [] polygonPts; // 构成多边形的点集

	/**
	 * Position of the scaled picture's top-left corner relative to imgRect, in screen pixels; a
	 * negative value means the picture overhangs the left or top edge.
	 */
	public int xOffset, yOffset; // 图片偏移
	public int rotation; // 图片旋转
	public float scale; // 图片缩放
	/**
	 * fitBitmap sets this to the fitted scale, so zoomOut cannot shrink the picture below filling
	 * the cell.
	 */
	public float minScale;
	public float maxScale;
	public boolean xinvert;// 水平翻转

	/**
	 * Pixel size of the bitmap last fitted or decoded; setImgDrawRectAndBmpRect multiplies it by
	 * scale to get the displayed size.
	 */
	public int bmpWidth=0;
	public int bmpHeight=0;

	private PolygonAdornmentInfo polygonAdornmentInfo;


	{
		// Instance initializer, run before either constructor body, so both constructors start
		// from the same defaults.
		name = "";
		effectIndex = -1;
		cachedBitmap = null;
		imgRect = null;

		xOffset = 0;
		yOffset = 0;
		rotation = 0;
		scale = 1.0f;
		minScale = 0.1f;
		maxScale = 4;
		xinvert = false;

		bmpWidth=0;
		bmpHeight=0;
	}

	public PolygonImageInfo()
	{
	}

	public PolygonImageInfo(Context context)
	{
		super(context);
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Object.clone makes a shallow copy, so the clone shares bitmaps, clipPath and the polygonPts
	 * array with this one; only img is copied deeply. On CloneNotSupportedException the result is
	 * null.
	 */
	@Override
	public Object clone()
	{
		PolygonImageInfo info = null;
		try
		{
			info = (PolygonImageInfo)super.clone();

			if(info != null && img != null)
			{
				info.img = (RotationImg)img.clone();
			}
		}
		catch(CloneNotSupportedException e)
		{
			e.printStackTrace();
		}

		return info;
	}

	/**
	 * Loads bmp if needed and hands back its bitmap, or null; the decode size is taken from
	 * imgRect, not from w and h.
	 */
	public Bitmap getBmp(Context context, int w, int h)
	{
		getBmp(context);
		return(bmp != null)? bmp.bitmap: null;
	}

	/**
	 * Full setup of the cell. refit true fits the picture anew, false keeps the current placement
	 * unless it leaves a gap; reEffect rebuilds filter and blend from the stored settings. Message
	 * 25 tells the handler to redraw.
	 */
	public void init(Context context, boolean refit, boolean reEffect, Handler handler)
	{
		if(polygonPts != null)
		{
			// Outline and bounds are computed only while one of them is missing, so later calls
			// reuse them.
			if(imgRect == null || clipPath == null)
			{
				// Points are scaled to one pixel more than mRect on each axis; onDraw scales its
				// clip the same way so clip and bounds line up.
				Point[] pts = ShapeUtils.scalePointsToScreen(polygonPts, mRect.width() + 1, mRect.height() + 1);
				if(pts != null)
				{
					clipPath = new Path();
					clipPath.moveTo(pts[0].x, pts[0].y);
					for(int i = 1; i < pts.length; i++)
					{
						clipPath.lineTo(pts[i].x, pts[i].y);
					}
					clipPath.close();

					RectF rect = new RectF();
					// isRect selects the drawing path in onDraw: rectangles use the precomputed
					// mBmpRect, and other shapes go through BitmapUtils.clipBitmapByPoints on every draw.
					isRect = clipPath.isRect(rect);

					// If the points give no rectangle, the whole mRect is used with polygon
					// clipping, and loading the bitmap is skipped for this call.
					Rect r = ShapeUtils.pointsToRect(pts);
					if(r == null)
					{
						imgRect = mRect;
						isRect = false;
						return;
					}
					imgRect = r;
				}
			}
			// getBmp sizes its decode from imgRect, so it must come after imgRect is set.
			getBmp(context);

			if(refit)
			{
				fitBitmap(bmp);
			}
			else
			{
				refitImage();
			}

			setImgDrawRectAndBmpRect();
			if(handler != null){
				handler.obtainMessage(25).sendToTarget();
			}
			if(reEffect)
			{
				// Setting the fields to -1 and 0 first makes the stored values differ from the
				// requested ones, so both calls release any old bmpEff and bmpMix before
				// rebuilding; a saved alpha of 0 still matches and keeps bmpMix.
				int effectIndex = this.effectIndex;
				this.effectIndex = -1;
				int effectAlph = this.effectAlph;
				this.effectAlph = 0;
				makeMixAndEffect(context, effectIndex, handler);
				makeEffectAlph(context, effectAlph, handler);
			}
		}
		// Also runs when polygonPts is null, recomputing the draw rectangles from the current
		// scale and offsets.
		setImgDrawRectAndBmpRect();
	}

	/**
	 * Keeps the user's zoom and offset unless the visible image is smaller than the cell on either
	 * axis. Example: cell 200x200, bitmap 100x100 at scale 1.5 gives at most 150x150, so the
	 * picture is refitted.
	 */
	private void refitImage()
	{
		setImgDrawRectAndBmpRect();
		if(imgRect != null && mImgDrawRect != null)
		{
			if(mImgDrawRect.width() < imgRect.width() || mImgDrawRect.height() < imgRect.height())
			{
				fitBitmap(bmp);
			}
		}
	}

	/**
	 * A cell without a picture path shows the add-photo placeholder instead.
	 */
	public boolean isDefaultAddPic()
	{
		if(img == null || img.pic == null || img.pic.trim().isEmpty())
			return true;
		return false;
	}

	private transient Bitmap defaultAddPicBmp = null;// 未添加图片时显示的占位图
	/**
	 * Placeholder icon centered in imgRect; if the icon is larger than the cell the offsets clamp
	 * to 0 and it spans the whole cell.
	 */
	private transient Rect defaultAddPicRect = null;

	/**
	 * For a placeholder, redecodes the icon each call after recycling the previous one. Otherwise
	 * a live bmp is reused as it is; else the file is decoded with its longest side limited to the
	 * cell's longest side, then shrunk, rotated by img.rotation plus rotation, and mirrored if
	 * xinvert. Nothing happens while imgRect is null or the file is missing.
	 */
	public void getBmp(Context context)
	{
		if(imgRect != null)
		{
			if(isDefaultAddPic())
			{
				if(defaultAddPicBmp != null)
				{
					defaultAddPicBmp.recycle();
				}
				defaultAddPicBmp = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.template_add_photo);
				int xOffset = 0, yOffset = 0;
				// Example: cell 300x200 and icon 100x100 give offsets 100 and 50, so the icon rect
				// is 100x100 at the cell's center.
				xOffset = (imgRect.width() - defaultAddPicBmp.getWidth()) / 2;
				yOffset = (imgRect.height() - defaultAddPicBmp.getHeight()) / 2;
				if(xOffset < 0)
				{
					xOffset = 0;
				}
				if(yOffset < 0)
				{
					yOffset = 0;
				}
				defaultAddPicRect = new Rect(imgRect.left + xOffset, imgRect.top + yOffset,
					imgRect.right - xOffset, imgRect.bottom - yOffset);
			}
			else
			{
				// A reused bmp is not transformed again; it keeps whatever rotations and mirroring
				// were applied to it since it was loaded.
				if(this.bmp != null)
				{
					synchronized(this.bmp)
					{
						if(!this.bmp.isRecycled())
						{
							this.bmp.setKeep(true);
							return;
						}
					}
				}

				// A missing file leaves bmp and the placeholder bitmap as they were.
				boolean exist = new File(img.pic).exists();
				if(!exist)
				{
					return;
				}
				if(defaultAddPicBmp != null)
				{
					defaultAddPicBmp.recycle();
				}
				defaultAddPicBmp = null;

				// Example: a 300x200 cell gives maxLen 300 for both width and height of the
				// decode.
				int maxLen = Math.max(imgRect.width(), imgRect.height());
				this.bmp = XqBitmapManager.decodeImage("PuzzlesPage", img.pic, maxLen, maxLen,
					Bitmap.Config.ARGB_8888);

				if(this.bmp != null)
				{
					this.bmp.setKeep(true);
				}
				// 缩小图片
				if(this.bmp != null && this.bmp.bitmap != null && !this.bmp.bitmap.isRecycled()
					&& (this.bmp.bitmap.getWidth() > maxLen || this.bmp.bitmap.getHeight() > maxLen))
				{
					Bitmap temp = null;

					synchronized(this.bmp.bitmap)
					{
						// The shrunk copy replaces bmp only when it is not null; the old wrapper
						// is released first.
						temp = Utils.scaleBitmap(this.bmp.bitmap, maxLen);
					}

					if(temp != null)
					{
						XqBitmapManager.release(this.bmp);
						this.bmp = null;
						this.bmp = XqBitmapManager.wrap("PuzzlesPage", temp);
					}
				}
				// 旋转图片
				if(Math.abs((this.img.rotation + rotation) % 360) != 0 && this.bmp != null
					&& this.bmp.bitmap != null && !this.bmp.bitmap.isRecycled())
				{
					// Total rotation is the picture's own plus the cell's. Example: 90 plus 270
					// gives 360 % 360 = 0, so this step is skipped; -90 passes the abs check and
					// rotates by -90.
					Matrix m = new Matrix();
					m.setRotate((this.img.rotation + rotation) % 360);
					XqBitmap bitmap = this.bmp;
					this.bmp = XqBitmapManager.createBitmap("PuzzlesPage", bitmap.bitmap, 0, 0,
						bitmap.bitmap.getWidth(), bitmap.bitmap.getHeight(), m, false);
					if(this.bmp != null)
					{
						this.bmp.setKeep(true);
					}
					// The source is released only after the rotated copy exists.
					XqBitmapManager.release(bitmap);
				}
				// 左右镜像图片
				if(this.bmp != null && this.bmp.bitmap != null && this.xinvert == true)
				{
					// Mirrors after rotating, reflecting about the vertical axis.
					Matrix m = new Matrix();
					m.setScale(-1, 1);
					XqBitmap bitmap = this.bmp;
					synchronized(bitmap)
					{
						this.bmp = XqBitmapManager.createBitmap("PuzzlesPage", bitmap.bitmap, 0, 0,
							bitmap.bitmap.getWidth(), bitmap.bitmap.getHeight(), m, false);
					}
					if(this.bmp != null)
					{
						this.bmp.setKeep(true);
					}
					XqBitmapManager.release(bitmap);
				}
				if(this.bmp != null)
				{
					XqBitmap bitmap = this.bmp;
					synchronized(bitmap)
					{
						if(this.bmp != null)
						{
							this.bmp.setKeep(true);
						}
						// The tag and the recorded size go to the bitmap that is finally kept;
						// setImgDrawRectAndBmpRect reads bmpWidth and bmpHeight.
						this.bmp.setTag(name);
						this.bmpWidth=this.bmp.bitmap.getWidth();
						this.bmpHeight=this.bmp.bitmap.getHeight();
					}
				}
			}
		}
	}

	/**
	 * A negative effect only sends the redraw message. Effect 0 on a picture copies bmp into
	 * bmpEff as RGB_565, but only when bmp had to be reloaded first; a valid existing bmpEff is
	 * kept; otherwise bmpEff is generated from a copy of bmp.
	 */
	public void makeMixAndEffect(Context context, int effect, Handler handler)
	{
		if(isDefaultAddPic())
			return;
		if(effect >= 0)
		{
			if(effect != effectIndex && bmpEff != null && !bmpEff.isRecycled())
			{ // 当前滤镜效果不是要求的滤镜效果，但是记录中有滤镜效果存在，将其回收掉
				Log.i("PolygonImageInfo", "MemoryCache13 makeEffectAlph: bmpEff  effectIndex="
					+ effectIndex);
				XqBitmapManager.release(bmpEff); // 回收旧滤镜效果
			}
			// Recorded before generating, so the index stays set even if generation returns early.
			effectIndex = effect;
			if(effect == 0 && !(img instanceof UserVideoInfo))
			{
				if(this.bmp == null || this.bmp.bitmap == null || this.bmp.bitmap.isRecycled())
				{
					getBmp(context);
					if(this.bmp != null && this.bmp.bitmap != null && !this.bmp.bitmap.isRecycled())
					{
						synchronized(this.bmp)
						{
							bmpEff = XqBitmapManager.wrap("PuzzlesPage", bmp.bitmap.copy(
								Bitmap.Config.RGB_565, true));// 复制原始的bitmap
						}
					}
				}
			}
			else if(bmpEff != null && bmpEff.bitmap != null && !bmpEff.bitmap.isRecycled())
			{
				Log.i("PolygonImageInfo", "MemoryCache13 makeMixAndEffect: bmpEff不空");
			}
			else
			{ // 没有可用的滤镜效果，重新生成
				Log.i("PolygonImageInfo", "MemoryCache13 makeMixAndEffect: bmpEff为空");
				if(this.bmp == null || this.bmp.bitmap == null || this.bmp.bitmap.isRecycled())
				{
					Log.i("PolygonImageInfo",
						"MemoryCache13 makeMixAndEffect: bmpEff为空 bmp== null || bmp.bitmap== null || bmp.bitmap.isRecycled()");
					getBmp(context);
				}
				if(this.bmp == null || this.bmp.bitmap == null || this.bmp.bitmap.isRecycled())
				{
					return;
				}
				Bitmap bitmap = null;
				synchronized(this.bmp)
				{
					if(img instanceof UserVideoInfo)
					{ // 视频
						TepFilterInfo filterInfo = ((UserVideoInfo)img).filterInfo;
						if(filterInfo != null)
						{
							// For videos the index is replaced by the filter's own order, not the
							// requested effect number.
							effectIndex = filterInfo.getOrder();
							Bitmap bmpEffect = RsFilter.compositeLayers(
								context,
								this.bmp.bitmap.copy(Bitmap.Config.ARGB_8888, true),
								filterInfo.getLookupBitmap(context),
								filterInfo.getMaskBitmaps(context),
								filterInfo.getComOps(),
								filterInfo.getSrcAlphas());
							// Filter alpha in 0..1 becomes 0..255; for example 0.6 gives 153.
							bitmap = RsFilter.overlayWithAlpha(this.bmp.bitmap, bmpEffect,
								(int)(filterInfo.getAlpha() * 255));

							if(bmpEffect != null && !bmpEffect.isRecycled())
							{
								bmpEffect.recycle();
							}
						}
					}
					else
					{
						bitmap = MakeMixAndEffect.applyEffectItemAt(context, this.bmp.bitmap.copy(
							Bitmap.Config.ARGB_8888, true), effect, false);
					}
				}

				XqBitmapManager.release(bmpEff); // 回收旧滤镜效果
				bmpEff = XqBitmapManager.wrap("PuzzlesPage", bitmap);
			}
		}
		// 添加回调
		if(handler != null){
			// Same redraw message as init, sent even when nothing was generated.
			handler.obtainMessage(25).sendToTarget();
		}
	}

	private boolean DEBUG = false;

	/**
	 * Videos and placeholders are skipped, and a negative alpha only sends the redraw message.
	 * Blending happens only when effectIndex is above 0: bmpEff and bmp are created if missing,
	 * blended by effectAlph into a new RGB_565 bmpMix, and both sources then have their keep flag
	 * cleared.
	 */
	public void makeEffectAlph(Context context, int effectAlph, Handler handler)
	{
		if(isDefaultAddPic() || img instanceof UserVideoInfo)
			return;
		if(effectAlph >= 0)
		{
			if((effectAlph != this.effectAlph && bmpMix != null && !bmpMix.isRecycled()))
			{ // 当前混合效果不是要求的混合效果，但是记录中有混合效果存在，将其回收掉
				Log.i("PolygonImageInfo", "MemoryCache13 makeEffectAlph: 回收旧的bmpMix  effectAlph="
					+ this.effectAlph);
				XqBitmapManager.release(bmpMix); // 回收旧的混合效果
			}

			this.effectAlph = effectAlph;
			// 如果设置了滤镜效果
			if(effectIndex > 0)
			{
				if(bmpEff == null || bmpEff.bitmap == null || bmpEff.bitmap.isRecycled())
				{ // 当前没有指定滤镜，生成滤镜
					Log.i(
						"PolygonImageInfo",
						"\"MemoryCache13 makeEffectAlph: bmpMix 为空 bmpEff== null || bmpEff.bitmap== null || bmpEff.bitmap.isRecycled()");
					// Passes no handler so only this method's own message is sent.
					makeMixAndEffect(context, effectIndex, null);
				}
				if(this.bmp == null || this.bmp.bitmap == null || this.bmp.bitmap.isRecycled())
				{
					Log.i(
						"PolygonImageInfo",
						"\"MemoryCache13 makeEffectAlph: bmpMix 为空 bmp== null || bmp.bitmap== null || bmp.bitmap.isRecycled()");
					getBmp(context);
				}
				if(this.bmp != null && this.bmpEff != null)
				{
					Bitmap bitmap;
					XqBitmap temp = this.bmp;

					// Both sources are locked, bmp first then bmpEff, while they are read for
					// blending.
					synchronized(temp)
					{
						XqBitmap temp2 = this.bmpEff;

						synchronized(temp2)
						{
							bitmap = ImageProcessor.blendBitmaps(this.bmp.bitmap, this.bmpEff.bitmap, effectAlph,
								Bitmap.Config.RGB_565);
						}
					}
					XqBitmapManager.release(bmpMix);
					bmpMix = null;
					bmpMix = XqBitmapManager.wrap("PuzzlesPage", bitmap);
					// getBmp sets the keep flag again whenever it reuses or reloads bmp.
					bmp.setKeep(false);
					bmpEff.setKeep(false);
				}
			}
		}
		// 添加回调
		if(handler != null)
		{
			handler.obtainMessage(25).sendToTarget();
		}
	}

	/**
	 * Picks the draw path in onDraw; set by init from clipPath.isRect.
	 */
	private boolean isRect=true;

	/**
	 * Part of imgRect covered by the visible picture, in screen pixels; null when they do not
	 * overlap.
	 */
	private Rect mImgDrawRect=null;
	/**
	 * Region of bmp, in bitmap pixels, that is drawn into mImgDrawRect; null when the overlap is
	 * empty on the source side.
	 */
	private  Rect mBmpRect=null;
	/**
	 * Example: imgRect (0,0,200,200), bitmap 100x100, scale 3, offsets -50 gives a 300x300 image;
	 * offset2 values are 300-200-50 = 50, so the source spans 50..250 scaled pixels and the
	 * destination the whole cell, and mBmpRect is (16,16,83,83) after dividing by 3.
	 */
	public void setImgDrawRectAndBmpRect(){
		if(imgRect != null){
			int width = (int)(bmpWidth * scale);
			int height = (int)(bmpHeight * scale);
			// How far the scaled picture's bottom edge passes imgRect's bottom: positive is
			// cropped from the source, negative pulls the destination bottom up.
			int yOffset2 = height - imgRect.height() + yOffset;
			int xOffset2 = width - imgRect.width() + xOffset;
			if(DEBUG)
			{
				Log.d("PolygonImageInfo", "dispatchTouchEvent23: width  = " + width + " imgRect.width() = " + imgRect.width() + " scale=" + scale + " xOffset =" + xOffset + " xOffset2 =" + xOffset2);
				Log.d("PolygonImageInfo", "dispatchTouchEvent24: height  = " + height + " imgRect.height() = " + imgRect.height() + " scale="+ scale + " yOffset =" + yOffset + " yOffset2 =" + yOffset2);
			}
			int src_top = 0,src_bottom = height,src_right = width,src_left = 0,
				top = imgRect.top,bottom = imgRect.bottom,right = imgRect.right,left = imgRect.left;
			if(yOffset <= 0)
			{
				src_top = -yOffset;
			}
			else
			{
				top += yOffset;
			}
			if(yOffset2 >= 0)
			{
				src_bottom -= yOffset2;
			}
			else
			{
				bottom += yOffset2;
			}
			if(xOffset <= 0)
			{
				src_left = -xOffset;
			}
			else
			{
				left += xOffset;
			}
			if(xOffset2 >= 0)
			{
				src_right -= xOffset2;
			}
			else
			{
				right += xOffset2;
			}

			if(left<right && top<bottom){
			if(mImgDrawRect==null){
				mImgDrawRect=new Rect(left,top,right,bottom);
			}else{
				mImgDrawRect.left=left;
				mImgDrawRect.top=top;
				mImgDrawRect.right=right;
				mImgDrawRect.bottom=bottom;
			}
			if(src_left<src_right && src_top<src_bottom){
			if (mBmpRect==null){
				// Dividing by scale converts scaled pixels back to bitmap pixels; integer
				// truncation can lose up to one pixel per edge.
				mBmpRect=new Rect((int)(src_left/scale), (int)(src_top/scale),(int)(src_right/scale),(int)(src_bottom/scale));
			}else {
				mBmpRect.left= (int)(src_left/scale);
				mBmpRect.top=(int)(src_top/scale);
				mBmpRect.right=(int)(src_right/scale);
				mBmpRect.bottom=(int)(src_bottom/scale);
			}
			}else {
				mBmpRect=null;
			}
			}else{
				mImgDrawRect=null;
			}
		}
	}
	/**
	 * effectMode draws the image branch even for a placeholder. Rectangular cells copy mBmpRect
	 * into the draw rect; other shapes clip the bitmap by the polygon on every call and stretch it
	 * over imgRect. The adornment and, without a mask, the outline are drawn on top.
	 */
	public void onDraw(Canvas canvas, boolean move, boolean showEdge, XqBitmap mask, boolean invalid, int COLOR_EDGE, Paint paint, boolean effectMode)
	{
		if(canvas != null && imgRect != null)
		{
			if(effectMode || !isDefaultAddPic())
			{
				// Prefers bmpMix, then bmpEff, then bmp, skipping recycled ones; the filtered ones
				// are used only when effectIndex is above 0.
				Bitmap bmp = null;
				// 有滤镜效果
				if(effectIndex > 0 && effectAlph >= 0 && bmpMix != null)
				{
					bmp = bmpMix.bitmap;
				}
				if((bmp == null || bmp.isRecycled()) && effectIndex > 0 && bmpEff != null)
				{
					bmp = bmpEff.bitmap;
				}
				if((bmp == null || bmp.isRecycled()) && this.bmp != null)
				{
					bmp = this.bmp.bitmap;
				}
				Rect drawRect;
				if(isRect)
				{
					if(showEdge || invalid){
					  // With a shrunk rect the same source region is squeezed into it, leaving the
					  // edge visible around the picture.
					  drawRect = ShapeUtils.shrinkRect(imgRect);
					}else {
					   drawRect = mImgDrawRect;
					}
					// A failing drawBitmap is swallowed so the rest of the frame still draws.
					try {
						if (bmp != null && !bmp.isRecycled()&&mBmpRect!=null&&drawRect != null) {
							canvas.drawBitmap(bmp, mBmpRect, drawRect, null);
						}
					}catch (Exception e){}
				}
				else
				{
					if(showEdge || (move && invalid))
					{
						drawRect = ShapeUtils.shrinkRect(imgRect);
					}
					else
					{
						drawRect = imgRect;
					}

					if(bmp != null && !bmp.isRecycled())
					{
						// Same +1 scaling as the clip path built in init.
						Point[] mPts = ShapeUtils.scalePointsToScreen(polygonPts, mRect.width() + 1, mRect.height() + 1);

						bmp = BitmapUtils.clipBitmapByPoints(bmp, mPts, xOffset, yOffset, rotation, scale);

						if(bmp != null && !bmp.isRecycled())
						{
							if(drawRect != null)
							{
								canvas.drawBitmap(bmp, null, drawRect, null);
							}
						}
					}
				}
				// 画广告图标
				try
				{
					if(polygonAdornmentInfo != null && polygonAdornmentInfo.bitmap != null && polygonAdornmentInfo.bitmap.bitmap != null && !polygonAdornmentInfo.bitmap.bitmap.isRecycled())
					{
						assert drawRect != null;
						// Centers the adornment icon in the rect the picture was drawn into.
						int offsetX = drawRect.left + (drawRect.width() - polygonAdornmentInfo.bitmap.bitmap.getWidth()) / 2;
						int offsetY = drawRect.top + (drawRect.height() - polygonAdornmentInfo.bitmap.bitmap.getHeight()) / 2;
						polygonAdornmentInfo.setOffsetX(offsetX);
						polygonAdornmentInfo.setOffsetY(offsetY);
						// For this color value, draws the adornment's rotation as white 24px text,
						// Utils.getRealPixel(54) to the right of the icon; it resets the shared
						// paint, so the caller's settings are lost.
						if(polygonAdornmentInfo.getColor() == 4132)
						{
							if(polygonAdornmentInfo.getPaint() == null)
							{
								polygonAdornmentInfo.setPaint(new Paint());
							}
							paint.reset();
							paint.setColor(0xffffffff);
							paint.setTextSize(24);
							Paint.FontMetrics fontMetrics = paint.getFontMetrics();
							int baseLine = (int)(-fontMetrics.ascent);
							int offsetX2 = offsetX + Utils.getRealPixel(54);
							int offsetY2 = offsetY + baseLine;
							canvas.drawText(String.valueOf(polygonAdornmentInfo.getRotation()), offsetX2, offsetY2, paint);
						}
						canvas.drawBitmap(polygonAdornmentInfo.bitmap.bitmap, polygonAdornmentInfo.getOffsetX(), polygonAdornmentInfo.getOffsetY(), null);
					}
				}
				catch(Exception e)
				{
				}
				// 模板预览时画边框
				if(mask == null && polygonPts != null && (showEdge || invalid))
				{
					// The invalid color wins over the normal edge color when both flags are set.
					if(invalid)
					{
						paint.setColor(0xfff18390); // 超出屏幕范围，画红色边框
					}
					else
					{
						paint.setColor(0xff00ff00); // 可操作，画绿色边框
					}

					// 绘制边界
					paint.setStrokeWidth(2);
					paint.setStyle(Paint.Style.STROKE);
					// The outline uses mRect's size without the +1 of the clip, and the last
					// segment closes back to the first point.
					Point[] pts = ShapeUtils.scalePointsToScreen(polygonPts, mRect.width(), mRect.height());
					for(int i = 0; i < pts.length; i++)
					{
						if(i != pts.length - 1)
							canvas.drawLine(pts[i].x, pts[i].y, pts[i + 1].x, pts[i + 1].y, paint);
						else
							canvas.drawLine(pts[i].x, pts[i].y, pts[0].x, pts[0].y, paint);
					}
				}
			}
			else
			{
				// Drawn only if getBmp decoded the placeholder; clipPath comes from init.
				if(defaultAddPicBmp != null && !defaultAddPicBmp.isRecycled())
				{
					paint.setAntiAlias(true);
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(0x407d7d7d);
					canvas.drawPath(clipPath, paint);
					canvas.drawBitmap(defaultAddPicBmp, null, defaultAddPicRect, null);
				}
			}
		}

	}

	/**
	 * Steps scale up by 0.05 while keeping the point at the cell center fixed. Example: cell width
	 * 200, xOffset -20 gives w = 120; scale 1 to 1.05 gives xOffset = -20 - 6 = -26.
	 */
	public void zoomIn()
	{
		if(imgRect != null)
		{
			float old = scale;

			int w = imgRect.width() / 2 - xOffset;
			int h = imgRect.height() / 2 - yOffset;

			int xOffset2 = xOffset;
			int yOffset2 = yOffset;

			scale += 0.05;

			// Clamps to maxScale; the minScale branch covers a scale already below the minimum.
			if(scale > maxScale)
			{
				scale = maxScale;
			}
			else if(scale < minScale)
			{
				scale = minScale;
			}

			xOffset = xOffset2 - (int)(w * scale / old - w);
			yOffset = yOffset2 - (int)(h * scale / old - h);
			setImgDrawRectAndBmpRect();
		}
	}

	/**
	 * Only the lower clamp is needed when shrinking; minScale keeps the picture covering the cell.
	 */
	public void zoomOut()
	{
		if(imgRect != null)
		{
			float old = scale;

			int w = imgRect.width() / 2 - xOffset;
			int h = imgRect.height() / 2 - yOffset;

			int xOffset2 = xOffset;
			int yOffset2 = yOffset;

			scale -= 0.05;
			if(scale < minScale)
			{
				scale = minScale;
			}
			xOffset = xOffset2 - (int)(w * scale / old - w);
			yOffset = yOffset2 - (int)(h * scale / old - h);
			setImgDrawRectAndBmpRect();
		}
	}

	/**
	 * Rotates each live cached bitmap 90 degrees, releasing the old ones, advances rotation by 90
	 * with 360 wrapping to 0, and then refits, which resets zoom and offset. getBmp applies
	 * rotation on reload, so reloaded bitmaps match.
	 */
	public void roate()
	{
		if(bmp != null && bmp.bitmap != null)
		{
			Matrix m = new Matrix();
			m.setRotate(90);
			XqBitmap bitmap = bmp;
			bmp = XqBitmapManager.createBitmap("PuzzlesPage", bitmap.bitmap, 0, 0, bitmap.bitmap.getWidth(),
				bitmap.bitmap.getHeight(), m, false);
			XqBitmapManager.release(bitmap);
		}
		if(bmpEff != null && bmpEff.bitmap != null)
		{
			Matrix m = new Matrix();
			m.setRotate(90);
			XqBitmap bitmap = bmpEff;
			bmpEff = XqBitmapManager.createBitmap("PuzzlesPage", bitmap.bitmap, 0, 0, bitmap.bitmap.getWidth(),
				bitmap.bitmap.getHeight(), m, false);
			XqBitmapManager.release(bitmap);
		}
		if(bmpMix != null && bmpMix.bitmap != null)
		{
			Matrix m = new Matrix();
			m.setRotate(90);
			XqBitmap bitmap = bmpMix;
			bmpMix = XqBitmapManager.createBitmap("PuzzlesPage", bitmap.bitmap, 0, 0, bitmap.bitmap.getWidth(),
				bitmap.bitmap.getHeight(), m, false);
			XqBitmapManager.release(bitmap);
		}

		rotation = rotation + 90;
		if(rotation >= 360)
		{
			rotation = 0;
		}

		initParams();
		setImgDrawRectAndBmpRect();
	}

	/**
	 * Swaps effect settings and pictures between two cells. Videos swap whole img objects;
	 * pictures swap only path and rotation, each cell keeping its own RotationImg. The cells' own
	 * rotation, mirror flag, scale and offsets stay put. With onlyReload the bitmaps are not
	 * swapped, so they no longer match the paths until reloaded.
	 */
	public void swapImage(PolygonImageInfo info, boolean onlyReload, Handler handler)
	{
		if(this.img != null && info.img != null)
		{
			int temp = this.effectAlph;
			this.effectAlph = info.effectAlph;
			info.effectAlph = temp;

			temp = this.effectIndex;
			this.effectIndex = info.effectIndex;
			info.effectIndex = temp;

			if(this.img instanceof UserVideoInfo && info.img instanceof UserVideoInfo)
			{ // 当前位置与目标都是视频
				RotationImg tmpRotationImg = this.img;
				this.img = info.img;
				info.img = tmpRotationImg;
				TongJi.trackEvent("移动视频");
			}
			else
			{
				String pic = this.img.pic;
				int rotation = this.img.rotation;
				this.img.pic = info.img.pic;
				this.img.rotation = info.img.rotation;
				info.img.pic = pic;
				info.img.rotation = rotation;
			}

			if(onlyReload)
			{
				Log.i("PolygonImageInfo", "swapImage: reload -----------------");
			}
			else
			{
				XqBitmap bmp = this.bmp;
				XqBitmap bmpEff = this.bmpEff;
				XqBitmap bmpMix = this.bmpMix;
				this.bmp = info.bmp;
				this.bmpEff = info.bmpEff;
				this.bmpMix = info.bmpMix;
				info.bmp = bmp;
				info.bmpEff = bmpEff;
				info.bmpMix = bmpMix;
			}
		}
	}

	/**
	 * Keeps an existing img object and copies the new path and rotation into it. All bitmaps and
	 * the placeholder are released before init runs with refit and reEffect, so the new picture is
	 * fitted and the stored filter settings are applied to it.
	 */
	public void replaceImage(Context context, RotationImg img, Handler handler)
	{
		if(this.img == null)
		{
			this.img = img;
		}
		else
		{
			this.img.pic = img.pic;
			this.img.rotation = img.rotation;
		}
		if(this.img instanceof UserVideoInfo && img instanceof UserVideoInfo)
		{ // 是视频模板
			((UserVideoInfo)this.img).replaceVideoParams((UserVideoInfo)img);
		}
		recyleBitmap();

		init(context, true, true, handler);
	}

	/**
	 * Fits using the first live one of bmp, bmpEff and bmpMix; with none live nothing changes.
	 */
	public void initParams()
	{
		if(this.bmp != null && this.bmp.bitmap != null && !this.bmp.bitmap.isRecycled())
		{
			fitBitmap(this.bmp);
		}
		else if(this.bmpEff != null && this.bmpEff.bitmap != null && !this.bmpEff.bitmap.isRecycled())
		{
			fitBitmap(this.bmpEff);
		}
		else if(this.bmpMix != null && this.bmpMix.bitmap != null && !this.bmpMix.bitmap.isRecycled())
		{
			fitBitmap(this.bmpMix);
		}
	}

	/**
	 * Cover fit: the picture fills the cell on both axes and the overflowing axis is centered with
	 * a negative offset. Example: 400x200 bitmap in a 200x200 cell gives scale 1 and xOffset -100.
	 * imgRect must be set when btm has a bitmap; a null btm only recomputes the rectangles.
	 */
	private void fitBitmap(XqBitmap btm)
	{
		int xOff = 0, yOff = 0;
		if(btm != null && btm.bitmap != null)
		{
			float ratio = (float)btm.bitmap.getWidth() / btm.bitmap.getHeight();
			if(ratio < (float)imgRect.width() / imgRect.height())
			{
				int w2 = imgRect.width();
				int h2 = (int)(w2 / ratio);

				yOff = (imgRect.height() - h2) / 2;

				scale = (float)w2 / btm.bitmap.getWidth();
			}
			else
			{
				int h2 = imgRect.height();
				int w2 = (int)(h2 * ratio);

				xOff = (imgRect.width() - w2) / 2;

				scale = (float)h2 / btm.bitmap.getHeight();
			}

			bmpWidth=btm.bitmap.getWidth();
			bmpHeight=btm.bitmap.getHeight();
			minScale = scale;
			xOffset = xOff;
			yOffset = yOff;
		}
		setImgDrawRectAndBmpRect();
	}

	/**
	 * Toggles the flag and mirrors each cached bitmap; getBmp and createBitmap apply the flag when
	 * decoding anew. Offsets and scale are unchanged.
	 */
	public void invertImage()
	{
		if(this != null)
		{
			xinvert = !xinvert;

			this.bmp = mirrored(this.bmp);
			this.bmpEff = mirrored(this.bmpEff);
			this.bmpMix = mirrored(this.bmpMix);
		}
	}

	/**
	 * Returns a left-right mirrored copy and releases the given bitmap; one without a bitmap is
	 * returned as it is.
	 */
	private static XqBitmap mirrored(XqBitmap bitmap)
	{
		if(bitmap == null || bitmap.bitmap == null)
		{
			return bitmap;
		}
		Matrix m = new Matrix();
		m.setScale(-1, 1);
		XqBitmap result = XqBitmapManager.createBitmap("PuzzlesPage", bitmap.bitmap, 0, 0, bitmap.bitmap.getWidth(),
			bitmap.bitmap.getHeight(), m, false);
		XqBitmapManager.release(bitmap);
		return result;
	}

	/**
	 * w and h are the output size the polygon is scaled to; size times scale gives the displayed
	 * picture size, converted to output pixels by w over mRect's width. Example: scale 0.5 and
	 * size 800x600 give 400x300; with w 1080 and mRect width 540 that is 800x600, so the decode
	 * limit is 800 unless imgWidth is smaller.
	 */
	public void createBitmap(Context context, int imgWidth, Point size, int w, int h, Canvas canvas)
	{
		if(this != null && polygonPts != null && img != null && size.x > 0 && size.y > 0)
		{
			Point[] pts = ShapeUtils.scalePointsToScreen(polygonPts, w, h);
			Rect rect = ShapeUtils.pointsToRect(pts);
			if(rect != null)
			{
				int maxSize = Math.round(scale * size.x);
				Point size3 = new Point(maxSize, Math.round(scale * size.y));
				float sx = (float)size3.x * w / mRect.width();
				float sy = (float)size3.y * h / mRect.height();
				// The smaller axis snaps to the cell's size when it is within one pixel, so
				// rounding does not leave the picture a pixel short.
				int tempW = (sx < sy)? (Math.abs(sx - rect.width()) < 1)? rect.width(): Math.round(sx): Math.round(sx);
				int tempH = (sx < sy)? Math.round(sy): (Math.abs(sy - rect.height()) < 1)? rect.height(): Math.round(sy);
				if(tempW > tempH)
				{
					tempH = tempW;
				}
				if(tempH <= imgWidth)
				{
					imgWidth = tempH;
				}
				XqBitmap bitmap = XqBitmapManager.decodeImage("PuzzlesPage", img.pic, imgWidth, imgWidth);
				if(bitmap != null && bitmap.bitmap != null)
				{
					if(Math.abs(img.rotation % 360) != 0)
					{
						// 创建新的旋转后的图片
						Matrix m = new Matrix();
						m.setRotate(img.rotation % 360);

						XqBitmap temp = XqBitmapManager.createBitmap("PuzzlesPage", bitmap.bitmap, 0, 0,
							bitmap.bitmap.getWidth(), bitmap.bitmap.getHeight(), m, false);
						XqBitmapManager.release(bitmap);
						bitmap = temp;
					}

					// 左右镜像图片
					if(xinvert)
					{
						Matrix m = new Matrix();
						m.setScale(-1, 1);

						XqBitmap temp = XqBitmapManager.createBitmap("PuzzlesPage", bitmap.bitmap, 0, 0,
							bitmap.bitmap.getWidth(), bitmap.bitmap.getHeight(), m, false);
						XqBitmapManager.release(bitmap);
						bitmap = temp;
					}

					if(bitmap != null && Math.abs(rotation % 360) != 0 && bitmap != null && bitmap.bitmap != null)
					{ // 旋转图片
						Matrix m = new Matrix();
						m.setRotate(rotation % 360);
						XqBitmap temp = XqBitmapManager.createBitmap("PuzzlesPage", bitmap.bitmap, 0, 0,
							bitmap.bitmap.getWidth(), bitmap.bitmap.getHeight(), m, true);
						XqBitmapManager.release(bitmap);
						bitmap = temp;
					}

					// 添加图像特效
					Bitmap bmpEffect = null;
					// The effect is generated from the full-resolution copy, with the last
					// argument true, unlike the on-screen call.
					if(bitmap != null && bitmap.bitmap != null && effectIndex > 0)
					{
						bmpEffect = MakeMixAndEffect.applyEffectItemAt(context, bitmap.bitmap.copy(Bitmap.Config.ARGB_8888, true), effectIndex, true);
					}
					// scale2 maps decoded pixels to output pixels; the offsets are converted from
					// screen to output pixels the same way.
					float scale2 = (float)tempW / bitmap.bitmap.getWidth();
					int xOffset2 = xOffset * w / mRect.width();
					int yOffset2 = yOffset * h / mRect.height();
					//设置滤镜
					if(bmpEffect != null && !bmpEffect.isRecycled() && effectAlph > 0)
					{
						Bitmap temp = ImageProcessor.blendBitmaps(bitmap.bitmap, bmpEffect, effectAlph, Bitmap.Config.ARGB_8888);
						XqBitmapManager.release(bitmap);
						if(bmpEffect != null && !bmpEffect.isRecycled())
						{
							bmpEffect.recycle();
						}

						Bitmap mixBmp = BitmapUtils.clipBitmapByPoints(temp, pts, xOffset2, yOffset2, rotation, scale2);

						if(temp != null && !temp.isRecycled())
						{
							temp.recycle();
						}

						if(mixBmp != null && !mixBmp.isRecycled())
						{
							// The standard filter's result is drawn into the cell's output rect
							// and recycled right after.
							Bitmap tempBmp = MakeMixAndEffect.applyStandardFilter(mixBmp);
							canvas.drawBitmap(tempBmp, null, rect, null);
							tempBmp.recycle();
						}
					}
					else
					{
						Bitmap mixBmp = BitmapUtils.clipBitmapByPoints(bitmap.bitmap, pts, xOffset2, yOffset2,
							rotation, scale2);
						XqBitmapManager.release(bitmap);
						if(mixBmp != null && !mixBmp.isRecycled())
						{
							Bitmap tempBmp = MakeMixAndEffect.applyStandardFilter(mixBmp);
							canvas.drawBitmap(tempBmp, null, rect, null);
							tempBmp.recycle();
						}

						if(bmpEffect != null && !bmpEffect.isRecycled())
						{
							bmpEffect.recycle();
						}
					}
				}
			}
		}
	}

	/**
	 * Releases all three cached bitmaps and recycles the placeholder icon.
	 */
	@Override
	public void recyleBitmap()
	{
		recyle3TypeBitmap();
		if(defaultAddPicBmp != null && !defaultAddPicBmp.isRecycled())
		{
			defaultAddPicBmp.recycle();
		}
		defaultAddPicBmp = null;
	}

	/**
	 * Fields are nulled after release so getBmp and the effect methods decode afresh.
	 */
	public void recyle3TypeBitmap()
	{
		XqBitmapManager.release(bmp);// 回收原始bitmap
	 	bmp=null;
		XqBitmapManager.release(bmpEff);
		bmpEff=null;
		XqBitmapManager.release(bmpMix);
		bmpMix=null;
	}

	/**
	 * The field still refers to the released wrapper; getBmp decodes again only if that wrapper
	 * reports itself recycled.
	 */
	public void recyleSourceBitmap(){
		XqBitmapManager.release(bmp);// 回收原始bitmap
	}

	/**
	 * Only stored and returned by the methods shown here.
	 */
	public void setOffsetHeight(int offsetHeight){
		mOffsetHeight=offsetHeight;
	}
	private int mOffsetHeight=0;

	public int getOffsetHeight(){
		return mOffsetHeight;
	}

	/**
	 * 获取广告图标PolygonAdornmentInfo
	 */
	public PolygonAdornmentInfo getPolygonAdornmentInfo()
	{
		return polygonAdornmentInfo;
	}
}
