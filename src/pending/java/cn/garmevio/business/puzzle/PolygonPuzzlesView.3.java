package cn.garmevio.business.puzzle;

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
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import cn.garmevio.ImageEffect.ImageProcessor;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.image.filter;
import cn.garmevio.jsonBean.PolygonVariableFgData;
import cn.garmevio.puzzle.Painter;
import cn.garmevio.puzzle.PolygonCardData;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.JniUtils;
import cn.garmevio.utils.Time2StringUtils;
import cn.garmevio.utils.Utils;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PolygonPuzzlesView extends View
{
	/**
	 * Cards of one card area: their icon bitmaps, entries and per-key label lengths. selected sets
	 * the icon width in bounds units.
	 */
	private class PolygonCardInfo
	{
		PolygonCardData cardData ;
		List<XqBitmap> bitmaps ;
		List<CardInfo> cards ;
		/** 当前显示的卡片数量 */
		int index;
		HashMap<String,Integer> indexMap;
		int selected=0;
	}
	private class PolygonVarFgInfo
	{
		XqBitmap bitmap ;
		PolygonVariableFgData data;
	}
    /**
     * source is an Integer resource id or a String path. The bitmap is cleared on a full
     * re-render.
     */
    private class PolygonQRCodeInfo{
        Object source; // resource id/path
        XqBitmap bitmap;
        PointF[] points;
    }
	private class PolygonWaterInfo
    {
        Object data; // resource id/path
        XqBitmap bitmap;
        PointF[] points;
    }

	public  PolygonImageInfoV2[] imageInfos;
	public Rect bounds;
	private int mode;
	private PolygonTemplate template;
    private PolygonWaterInfo[] waterInfos;
    private PolygonQRCodeInfo[] qrCodeInfos;
    private PolygonCardInfo[] cardInfos;
	private PolygonVarFgInfo[] varFgInfos;
	private PolygonHeaderInfo headerInfo;
	private Object userData;
	private final int defaultSize;
	private final String holder;
	private int selectedIndex;
	private boolean dirty2;
	private XqBitmap backgroundBitmap;
	private XqBitmap backgroundBitmap2;
	private XqBitmap backgroundBitmap3;
	private XqBitmap colorBackgroundBitmap;
	private int baseSize;

	/**
	 * Draws the whole puzzle into a new ARGB_8888 bitmap whose longer side, or width for page
	 * templates, is size. With includeImage, cached bitmaps are released first. Returns null when
	 * bounds or imageInfos is null.
	 */
	public Bitmap renderPuzzle(int size, boolean includeImage, boolean pageTemplate)
	{
		Bitmap out = null;
		if(bounds != null && imageInfos != null)
		{
			recycleCachedBitmaps();

			// Photo sizes are recorded before the release below, because a release with
			// includeImage drops info.bitmap. An entry stays (0,0) when there is no bitmap, and
			// that photo is then skipped when drawing.
			ArrayList<Point> imageSize = new ArrayList<>();
			for(int i = 0; i < imageInfos.length ; ++i)
			{
				Point p = new Point();
				PolygonImageInfoV2 info = imageInfos[i];
				if(info != null && info.polygon != null)
				{
					if(info.bitmap != null && info.bitmap.bitmap != null)
					{
						p.x = info.bitmap.bitmap.getWidth();
						p.y = info.bitmap.bitmap.getHeight();
						if(includeImage)
						{
							XqBitmapManager.release(info.bitmap);
							info.bitmap = null;
						}
					}
				}

				if(info != null && info.tempBitmap != null)
				{
					if(includeImage)
					{
						XqBitmapManager.release(info.tempBitmap);
						info.tempBitmap = null;
					}
				}
				imageSize.add(p);
			}

			if(includeImage)
			{
				XqBitmapManager.release(backgroundBitmap);
				backgroundBitmap = null;

				XqBitmapManager.release(backgroundBitmap3);
				backgroundBitmap3 = null;

				XqBitmapManager.release(colorBackgroundBitmap);
				colorBackgroundBitmap = null;

				XqBitmapManager.release(backgroundBitmap2);
				backgroundBitmap2 = null;

				if(waterInfos != null && waterInfos.length > 0)
				{
					for(int i = 0; i < waterInfos.length; ++i)
					{
						PolygonWaterInfo info = waterInfos[i];
						if(info != null && info.bitmap != null)
						{
							XqBitmapManager.release(info.bitmap);
							info.bitmap = null;
						}
					}
				}
                if(qrCodeInfos != null && qrCodeInfos.length > 0){
                    for(int i = 0 ; i < qrCodeInfos.length ; i++){
                        PolygonQRCodeInfo qrCodeInfo = qrCodeInfos[i];
                        if(qrCodeInfo != null && qrCodeInfo.bitmap != null){
                            XqBitmapManager.release(qrCodeInfo.bitmap);
                            qrCodeInfo.bitmap = null;
                        }
                    }
                }
				if(cardInfos != null &&cardInfos.length>0){
					for(int i=0;i<cardInfos.length;i++){
						PolygonCardInfo temp = cardInfos[i];
						if(temp!=null&&temp.bitmaps!=null){
							for(int j=0;j<temp.bitmaps.size();j++){
								XqBitmapManager.release(temp.bitmaps.get(j));
							}
							temp.bitmaps.clear();
						}
					}
				}
				if(varFgInfos!=null&&varFgInfos.length>0){
					for(int i = 0;i<varFgInfos.length;i++){
						PolygonVarFgInfo varFg = varFgInfos[i];
						if(varFg!=null&&varFg.bitmap!=null){
							XqBitmapManager.release(varFg.bitmap);
							varFg.bitmap = null;
						}
					}
				}
			}

			int s1 = baseSize;
			int width = 0;
			int height = 0;
			// Page templates always fit the width. Others fit the longer side. For example, bounds
			// 600x800 at size 1200 gives 900x1200, or 1200x1600 as a page template.
			if(pageTemplate) {
				width = size;
				height = bounds.height() * width / bounds.width();
			} else {
				if(bounds.width() < bounds.height()) {
					// 竖版
					height = size;
					width = bounds.width() * height / bounds.height();
				} else {
					// 横版
					width = size;
					height = bounds.height() * width / bounds.width();
				}
			}
			out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// Drawing needs a mutable bitmap, so an immutable result is copied.
			if(!out.isMutable())
			{
				out = out.copy(Bitmap.Config.ARGB_8888, true);
			}
			if(out != null)
			{
				Canvas canvas = new Canvas(out);
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

				// The texture background is used only when wenliIndex and mixAlpha are both not -1
				// and mixStr is set.
				if(template.wenliIndex != -1 && template.mixAlpha != -1 && template.mixStr != null)
				{
                    float scale, s2;
                    int mW, mH, xNum, yNum;
                    Matrix matrix;
					// The texture decode is capped at half the longer output side.
					int maxSizeX = width  > height ? width  : height;
					int sizeX = maxSizeX / 2;

					// A bounds-only decode reads the resource's real width without allocating
					// pixels. s2 then undoes any downscaling done by decodeResourceMax. For
					// example, raw 512 decoded to 256 gives s2 = 2.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeResource(getResources(), template.wenliIndex, options);
					int rawWidth = options.outWidth;

					{
						XqBitmap bitmap = XqBitmapManager.decodeResourceMax(holder, getContext(), template.wenliIndex, sizeX);
						if(bitmap != null && bitmap.bitmap != null)
						{
							int bh = bitmap.bitmap.getHeight(), bw = bitmap.bitmap.getWidth();
							XqBitmap backgroundBitmap = createColorBitmap(template.clrBackground, bw, bh);
							Bitmap bmp = MakeMixAndEffect.mixBitmap(backgroundBitmap.bitmap, bitmap.bitmap, 0, template.mixStr, template.mixAlpha);
							// Pass true only when mixBitmap returned a different bitmap. If it
							// returned the source itself, that bitmap is still drawn below and
							// must not be recycled.
							if(bitmap != null && bitmap.bitmap != null && !bitmap.bitmap.isRecycled() && bmp != null && !bmp.equals(bitmap.bitmap))
							{
								XqBitmapManager.releaseOrRecycle(bitmap, true);
							}
							else
							{
								XqBitmapManager.releaseOrRecycle(bitmap, false);
							}

							if(backgroundBitmap != null && backgroundBitmap.bitmap != null && !backgroundBitmap.bitmap.isRecycled() && bmp != null && !bmp.equals(backgroundBitmap.bitmap))
							{
								XqBitmapManager.release(backgroundBitmap);
							}
							else
							{
								XqBitmapManager.releaseOrRecycle(backgroundBitmap, false);
							}

							if(bmp != null && !bmp.isRecycled())
							{
								s2 = ((float) rawWidth / bmp.getWidth());
								// The tile scale is the longer output side relative to baseSize.
								// The tile size is mW = bitmap width*s2*scale.
								scale = ((float) maxSizeX / s1);
								mW = (int)(bmp.getWidth() * s2 * scale);
								mH = (int)(bmp.getHeight() * s2 * scale);
								// Ceiling division, so the tiles always cover the edge. For
								// example, width 900 with mW 400 gives 3 columns, and the last one
								// overhangs.
								xNum = (width  + mW - 1) / mW;
								yNum = (height + mH - 1) / mH;
								matrix = new Matrix();
								for(int i = 0; i < yNum; ++i)
								{
									for(int j = 0; j < xNum; ++j)
									{
										matrix.reset();
										matrix.setScale(s2 * scale, s2 * scale);
										matrix.postTranslate(j * mW, i * mH);
										canvas.drawBitmap(bmp, matrix, null);
									}
								}

								if(bmp != null && !bmp.isRecycled()) {
									bmp.recycle();
								}

							}
							else
							{
								// If mixing failed, the plain background colour is used instead.
								canvas.drawColor(template.clrBackground);
							}
						}
					}
				}
				else {
					canvas.drawColor(template.clrBackground);
				}

				XqBitmap maskFgBitmap = null;
				if(template.maskFgPic != null)
				{
					// This copy holds the canvas after only the texture or colour background is
					// drawn and before any photo, so it must stay ahead of the later drawing. At
					// the end it is masked with maskFgPic and drawn on top, bringing that
					// background back over the photos wherever the mask lets it through.
					maskFgBitmap = XqBitmapManager.copyBitmap(holder, out, Bitmap.Config.ARGB_8888, true);
				}

				if(template.backgroud != null) {

					XqBitmap tempBackBitmap = null;
					// restype 0 means the picture is a resource id. Otherwise it is a path: one
					// inside the storage path is read as a file, and anything else as an asset.
					if(template.restype == 0) {
						tempBackBitmap = XqBitmapManager.decodeResource(holder, getContext(), (Integer) template.backgroud, size, size);
					} else {
						String path = (String) template.backgroud;
						if(path.contains(FileUtils.getStoragePath())) {
							tempBackBitmap = XqBitmapManager.decodeFile(holder, path, size, size);

						} else {
							AssetManager am = getContext().getAssets();
							try
							{
								InputStream is = am.open(path);
								tempBackBitmap = XqBitmapManager.decodeStream(holder, is, size, size);
								if(is != null) {
									is.close();
								}
							}
							catch(IOException e)
							{
								e.printStackTrace();
							}

						}
					}

					if(tempBackBitmap != null && tempBackBitmap.bitmap != null && !tempBackBitmap.bitmap.isRecycled()) {
						canvas.drawBitmap(tempBackBitmap.bitmap, null, new Rect(0, 0, width, height), null);
						XqBitmapManager.release(tempBackBitmap);
					}

				}

				for(int i = 0; i < imageInfos.length; ++i)
				{
					PolygonImageInfoV2 info = imageInfos[i];
					Point size2 = imageSize.get(i);
					// Photos with no polygon, no picture or no recorded size are skipped.
					if(info != null && info.polygon != null && info.rotationImg != null && size2.x > 0 && size2.y > 0)
					{
						Point[] polygon = toScreenPoints(info.polygon, width, height);
						Rect rect = getBounds(polygon);
						if(rect != null)
						{
							// The scaled photo size is converted from bounds units to output
							// pixels. For example, xx 600 with bounds width 600 and output width
							// 900 gives nw 900.
							int xx = Math.round(info.scale * size2.x);
							int yy = Math.round(info.scale * size2.y);
							float nw = (float) xx * width / bounds.width();
							float nh = (float) yy * height / bounds.height();
							// The shorter side snaps to the polygon's bounding rect when it is
							// within 1 px. Rounding both sides could otherwise leave a one-pixel
							// gap at the polygon edge.
							if(nw < nh)
							{
								if(Math.abs(nw - rect.width()) < 1)
								{
									nw = rect.width();
								}
								else
								{
									nw = Math.round(nw);
								}
								nh = Math.round(nh);
							}
							else
							{
								nw = Math.round(nw);
								if(Math.abs(nh - rect.height()) < 1)
								{
									nh = rect.height();
								}
								else
								{
									nh = Math.round(nh);
								}
							}
							// The decode limit is the larger of nw and nh, capped at size, and is
							// passed as both maximum width and height.
							if(nw > nh) nh = nw;
							if(nh > size) nh = size;
							XqBitmap image = XqBitmapManager.decodeImage(holder, info.rotationImg.pic, (int)nh, (int)nh);
							if(image != null && image.bitmap != null)
							{
								// The order is fixed: source rotation, then horizontal flip, then
								// the user angle. The flip mirrors the already rotated picture.
								// Only the last step uses filtering.
								if(Math.abs(info.rotationImg.rotation % 360) != 0)
								{
									Matrix matrix = new Matrix();
									matrix.setRotate(info.rotationImg.rotation % 360);
									XqBitmap newBitmap = XqBitmapManager.createBitmap(holder, image.bitmap, 0, 0, image.bitmap.getWidth(), image.bitmap.getHeight(), matrix, false);
									XqBitmapManager.release(image);
									image = newBitmap;
								}

                                if(info.flip)
                                {
                                    Matrix matrix = new Matrix();
                                    matrix.setScale(-1, 1);
                                    XqBitmap  tmp  = XqBitmapManager.createBitmap(holder, image.bitmap, 0, 0, image.bitmap.getWidth(), image.bitmap.getHeight(), matrix, false);

									XqBitmapManager.release(image);
									image = tmp;
                                }

								if(image != null && Math.abs(info.angle % 360) != 0 && image != null && image.bitmap != null)
								{
									Matrix matrix = new Matrix();
									matrix.setRotate(info.angle % 360);
									XqBitmap newBitmap = XqBitmapManager.createBitmap(holder, image.bitmap, 0, 0, image.bitmap.getWidth(), image.bitmap.getHeight(),  matrix, true);
									XqBitmapManager.release(image);
									image = newBitmap;
								}


								Bitmap shadow = null;
								if(image != null && image.bitmap != null && info.shadowSize > 0)
								{
									shadow = MakeMixAndEffect.makeShadow(getContext(), image.bitmap.copy(Bitmap.Config.ARGB_8888, true), info.shadowSize, true);
								}

								// Decoded pixels are mapped to output pixels so the photo width
								// matches nw.
								float scale2 = nw / (float)image.bitmap.getWidth();
								// Offsets are converted from bounds units to output pixels.
								// Integer division truncates toward zero.
								int offX = info.offsetX * width  / bounds.width();
								int offY = info.offsetY * height / bounds.height();
								if(shadow != null && !shadow.isRecycled() && info.shadowAlpha > 0) {
									// The shadow is blended into a new bitmap, so the photo and
									// shadow are freed before cropping.
									Bitmap releaseShadow = ImageProcessor.blendShadow(image.bitmap, shadow, info.shadowAlpha, Bitmap.Config.ARGB_8888);
									XqBitmapManager.release(image);
									if(shadow != null && !shadow.isRecycled()) {
										shadow.recycle();
									}
									Bitmap defragImage = cropPolygonBitmap(releaseShadow, polygon, offX, offY, info.angle, scale2);
									if(releaseShadow != null && !releaseShadow.isRecycled()) {
										releaseShadow.recycle();
									}
									if(defragImage != null && !defragImage.isRecycled()) {
										Bitmap defragImage2 = MakeMixAndEffect.processBitmap(defragImage);
										canvas.drawBitmap(defragImage2, null, rect, null);
										defragImage2.recycle();
									}


								} else {
									Bitmap defragImage = cropPolygonBitmap(image.bitmap, polygon, offX, offY, info.angle, scale2);
									XqBitmapManager.release(image);
									if(defragImage != null && !defragImage.isRecycled()) {
										Bitmap defragImage2 = MakeMixAndEffect.processBitmap(defragImage);
										canvas.drawBitmap(defragImage2, null, rect, null);
										defragImage2.recycle();
									}

									if(shadow != null && !shadow.isRecycled()) {
										shadow.recycle();
									}
								}
							}

						}
					}
				}

				if(headerInfo != null && headerInfo.points != null) {

					if(headerInfo != null && headerInfo.points != null && headerInfo.source != null)
					{
						Point[] polygon = toScreenPoints(headerInfo.points, width, height);
						Rect rect  = getBounds(polygon);
						XqBitmap image = null;
						if(headerInfo.source instanceof Integer) {
							image = XqBitmapManager.decodeResource(holder, getContext(), (Integer) headerInfo.source, rect.width(), rect.height());
						} else {
							if(headerInfo.source instanceof String) {
								String path = (String) headerInfo.source;
								if(path.contains(FileUtils.getStoragePath())) {
									image = XqBitmapManager.decodeFile(holder, path, rect.width(), rect.height());
								} else {
									AssetManager am = getContext().getAssets();
									try
									{
										InputStream is = am.open(path);
										image = XqBitmapManager.decodeStream(holder, is, rect.width(), rect.height());
										if(is != null) {
											is.close();
										}
									}
									catch(IOException e)
									{
										e.printStackTrace();
									}

								}
							}
						}

						if(image != null && image.bitmap != null && !image.bitmap.isRecycled()) {
							Point[] srcPoints = new Point[polygon.length];
							for(int i = 0 ; i < polygon.length;i++) {
								// Mask points are shifted to the rect's origin because the mask
								// bitmap is only rect-sized.
								srcPoints[i] = new Point(polygon[i].x-rect.left,polygon[i].y-rect.top);
							}
							if(srcPoints!=null&&srcPoints.length>0){
								Bitmap bitmapMask = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
								Canvas canvasMask = new Canvas(bitmapMask);
								Path pathMask = buildPath(srcPoints);
								Paint paintMask = new Paint();
								paintMask.setFilterBitmap(true);
							    paintMask.setAntiAlias(true);
								paintMask.setColor(Color.RED);

								canvasMask.drawPath(pathMask, paintMask);


								Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
								Canvas canvas2 = new Canvas(bitmap);
								canvas2.setDrawFilter(new PaintFlagsDrawFilter(0 , Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
								canvas.drawColor(Color.TRANSPARENT);
								float scale;
								// Cover fit: the larger ratio is used, so the image fills the rect
								// and the mask cuts the overflow. For example, a 300x200 rect with
								// a 600x300 image uses scale 0.667, giving 400x200 and trX -50.
								if(rect.width() / (float) image.bitmap.getWidth() > rect.height() / (float)image.bitmap.getHeight()) {
									scale = rect.width() / (float) image.bitmap.getWidth();
								} else {
									scale = rect.height() / (float)image.bitmap.getHeight();
								}
								// render bitmap in center vertical/horizontal
								Matrix mm = new Matrix();


								mm.postScale(scale, scale);

								float alVar = rect.width() - image.bitmap.getWidth() * scale;
								float trX = alVar / 2;

								alVar = rect.height() - image.bitmap.getHeight() * scale;
								float trY = alVar / 2;

								mm.postTranslate(trX, trY);
								if(mm != null)
								{
									canvas2.drawBitmap(image.bitmap ,mm, paintMask);
									XqBitmapManager.release(image);
									image = null;
									if(bitmapMask != null && !bitmapMask.isRecycled()) {
										JniUtils.getMaskedBitmap(bitmap, bitmapMask);
										bitmapMask.recycle();
										bitmapMask = null;

										if(bitmap != null && !bitmap.isRecycled()) {
											canvas.drawBitmap(bitmap, null, rect, null);
											bitmap.recycle();
											bitmap = null;
										}
									}
								}
								if(bitmap != null && !bitmap.isRecycled()) {
									bitmap.recycle();
								}
								if(bitmapMask != null && !bitmapMask.isRecycled()) {
									bitmapMask.recycle();
								}
							}

							XqBitmapManager.release(image);
						}


					}


				}

				if(template.maskFgPic != null) {
					XqBitmap tempMaskFgBitmap = null;
					String path = template.maskFgPic;
					if(path.contains(FileUtils.getStoragePath())) {
						tempMaskFgBitmap = XqBitmapManager.decodeFile(holder, path, size, size);
					} else {
						AssetManager am = getContext().getAssets();
						try
						{
							InputStream is = am.open(path);
							tempMaskFgBitmap = XqBitmapManager.decodeStream(holder, is, size, size);
							if(is != null) {
								is.close();
							}
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}

					}

					if(tempMaskFgBitmap != null && tempMaskFgBitmap.bitmap != null && !tempMaskFgBitmap.bitmap.isRecycled()) {
						XqBitmap temp = XqBitmapManager.createScaledBitmap(holder, tempMaskFgBitmap.bitmap, width, height, true);
						XqBitmapManager.release(tempMaskFgBitmap);
						// The mask is applied only when both the scaled mask and the background
						// copy are usable. Both are released in every branch.
						if(temp != null && temp.bitmap != null && !temp.bitmap.isRecycled() && maskFgBitmap != null && maskFgBitmap.bitmap != null && !maskFgBitmap.bitmap.isRecycled()) {
							filter.applyMask(maskFgBitmap.bitmap, temp.bitmap);
							canvas.drawBitmap(maskFgBitmap.bitmap, 0, 0, null);
							XqBitmapManager.release(maskFgBitmap);
							XqBitmapManager.release(temp);
						} else {
							XqBitmapManager.release(maskFgBitmap);
							XqBitmapManager.release(temp);
						}
					} else {
						XqBitmapManager.release(tempMaskFgBitmap);
						XqBitmapManager.release(maskFgBitmap);
					}
				}
				if(template.pic3_4 != null) {
					XqBitmap tempPicBitmap = null;
					if(template.restype == 0) {
						tempPicBitmap = XqBitmapManager.decodeResource(holder, getContext(), (Integer) template.pic3_4, size, size);
					} else {
						String path = (String) template.pic3_4;
						if(path.contains(FileUtils.getStoragePath())) {
							tempPicBitmap = XqBitmapManager.decodeFile(holder, path, size, size);

						} else {
							AssetManager am = getContext().getAssets();
							try
							{
								InputStream is = am.open(path);
								tempPicBitmap = XqBitmapManager.decodeStream(holder, is, size, size);
								if(is != null) {
									is.close();
								}
							}
							catch(IOException e)
							{
								e.printStackTrace();
							}

						}
					}

					// A background-front picture wider than size is scaled down before drawing.
					if(tempPicBitmap != null && tempPicBitmap.bitmap != null && tempPicBitmap.bitmap.getWidth() > size) {
						Bitmap tt = tempPicBitmap.bitmap;
						tt = Utils.scaleDownBitmap(tt, size);
						if(tt != null) {
							XqBitmapManager.release(tempPicBitmap);
						}
						tempPicBitmap = XqBitmapManager.wrapBitmap(holder, tt);
					}


					if(tempPicBitmap != null && tempPicBitmap.bitmap != null && !tempPicBitmap.bitmap.isRecycled()) {
						canvas.drawBitmap(tempPicBitmap.bitmap, null, new Rect(0, 0, width, height), null);
						XqBitmapManager.release(tempPicBitmap);
					}

				}

				// variable fg infos
				if(varFgInfos != null && varFgInfos.length > 0) {
					for(int i = 0; i < varFgInfos.length; ++i)
					{
						PolygonVarFgInfo info = varFgInfos[i];
						if(info != null && info.data != null && info.data.rect_point != null)
						{
							Rect bounds = computeBounds(toScreenPoints(info.data.rect_point, width, height), true);
							if(bounds != null) {

								// A zero-height or zero-width rect is widened to 1 so the decode
								// gets a nonzero target and the drawn area is not empty.
								if(bounds.bottom == bounds.top) {
									bounds.bottom += 1;
								}

								if(bounds.right == bounds.left) {
									bounds.right += 1;
								}

								XqBitmap varFgBitmap = null;
								String path = info.data.filePath;
								if(path.contains(FileUtils.getStoragePath())) {
									varFgBitmap = XqBitmapManager.decodeFile(holder, path, bounds.width(), bounds.height());
								} else {
									AssetManager am = getContext().getAssets();
									try
									{
										InputStream is = am.open(path);
										varFgBitmap = XqBitmapManager.decodeStream(holder, is, bounds.width(), bounds.height());
										if(is != null) {
											is.close();
										}
									}
									catch(IOException e)
									{
										e.printStackTrace();
									}

								}
								// A colorInt of -1 means no tint.
								if(varFgBitmap != null && varFgBitmap.bitmap != null && !varFgBitmap.bitmap.isRecycled() && info.data.colorInt != -1) {
									Bitmap tempStickerBitmap = MakeMixAndEffect.tintBitmap(varFgBitmap.bitmap, info.data.colorInt);
									XqBitmapManager.release(varFgBitmap);
									varFgBitmap = XqBitmapManager.wrapBitmap(holder, tempStickerBitmap);
								}
								if(varFgBitmap != null && varFgBitmap.bitmap != null && !varFgBitmap.bitmap.isRecycled()) {
									canvas.drawBitmap(varFgBitmap.bitmap, null, bounds, null);
								}
								XqBitmapManager.release(varFgBitmap);
							}
						}
					}
				}


				if(template.textInfos.size()>0){
					for(int i=0;i<template.textInfos.size();i++){

						String replaceText = Painter.getFont(template, i);
						String align = Painter.getAlign(template, i);
						String text = null;
						if(Painter.getTextName(template, i) != null){
							text = Painter.getTextName(template, i);
							if (text.equals("昵称"))
								text = "";
						}else {
							text = Painter.getDefaultText(template, i);
							if (text.contains("第") && text.contains("6") && text.contains("回"))
								text = "\n\n\n\n第6回";

							if (text.contains("味") &&text.contains("之")&&text.contains("选"))
								text = "味之选";
							if (text.equals("昵称"))
								text = "";

							// An auto text for this alignment replaces the default and is also
							// stored in autoStr.
							String s = Time2StringUtils.getAutoText(template.textInfos.get(i).saveTextAlign);
							if (s != null){
								text = s;
								template.textInfos.get(i).autoStr = s;
							}

						}


						int Colorfrom = Painter.getColorFrom(template, i);// TextColor       FontColor
						int textColorA = Painter.getTextColorA(template, i);
						int Textcolor = Painter.getTextColor(template, i);
						int textColorB = Painter.getTextColorB(template, i);
						int fontsize = Painter.getFontSize(template, i);// TextSize

						int pscolor = Painter.getPsColor(template, i);

						// Text polygons hold fractions of the output size, and the box is the
						// min/max of the four points. For example, minx 0.1 and maxx 0.5 at width
						// 900 give left 90, right 450 and w 360.
						float p1x = template.textInfos.get(i).polygons[0].x;
						float p2x = template.textInfos.get(i).polygons[1].x;
						float p3x = template.textInfos.get(i).polygons[2].x;
						float p4x = template.textInfos.get(i).polygons[3].x;
						float p1y = template.textInfos.get(i).polygons[0].y;
						float p2y = template.textInfos.get(i).polygons[1].y;
						float p3y = template.textInfos.get(i).polygons[2].y;
						float p4y = template.textInfos.get(i).polygons[3].y;
						float points[] = {p1x, p2x, p3x, p4x};
						float points1[] = {p1y, p2y, p3y, p4y};
						float minx = findMin(points);
						float miny = findMin(points1);
						float maxx = findMax(points);
						float maxy = findMax(points1);

						Paint paint = Painter.createPaint(getContext(), template, i, height, bounds.height(), text);


						float w = maxx * width - minx * width;//需要写字区域的矩形
						float right = maxx * width;
						float bottom = maxy * height;
						float left = minx * width;
						float top = miny * height;
						float dy = -paint.ascent();
						Paint.FontMetrics fontMetrics = paint.getFontMetrics();
						float h = fontMetrics.bottom - fontMetrics.top;//文字高度
						float fm = 0;

						// Styled fonts get 20% of the line height as extra spacing, except the
						// ZpixEX2_EX.ttf font.
						if (Painter.getFontStyle(template, i) != 0){
							if (replaceText.indexOf("ZpixEX2_EX.ttf") != -1){
								fm = 0;
							}else {
								fm = (float) (h * 0.2);
							}

						}

						float hh = bottom - top;

						// This counts how many lines of height h plus spacing fm fit in the box.
						// Below 1 it rounds half up, so a box at least half a line tall still
						// shows one line. For example, hh 25 with h 40 gives 0.625, so 1 line; hh
						// 15 gives 0.375, so 0 lines; hh 50 with h 40 and fm 8 gives 1.04, so 1
						// line.
						float nh = (float) (hh / (h + fm));


						int numLine = 0;
						if (nh < 1) {
							BigDecimal big = new BigDecimal("" + nh);
							numLine = big.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
						} else
							numLine = (int) nh;


						// When the text is taller than the box and the text size is above
						// height*0.5*textColorB/textColorA, nothing of this text is drawn.
						if (h > hh) {
							if (paint.getTextSize() > (float) textColorB / textColorA * height * 0.5)
								numLine = 0;
						}


						float strWidth = 0;
						int fontCount = 1;
						StringBuilder tempBuffData = new StringBuilder();

						ArrayList<StringBuilder> buffData = new ArrayList<StringBuilder>();
						char tempChar = 0;
						float[] widthNums = new float[text.length()];
						paint.getTextWidths(text, widthNums);
						// Greedy wrap using ceiled glyph widths. A character that would overflow w
						// starts a new line and restarts the count at its own unceiled width. '\n'
						// and '\r' always start a new line and are not drawn.
						for(int j = 0 ; j < text.length() ;j++){
							tempChar = text.charAt(j);
							strWidth += (float) Math.ceil(widthNums[j]);// Math.ceil()向上取整
							if(strWidth <= w)
							{
								if(tempChar == '\n' || tempChar == '\r')	// 换行
								{
									fontCount++;
									buffData.add(tempBuffData);
									tempBuffData = new StringBuilder();
									strWidth = 0;
								}
								else
								{
									tempBuffData.append(tempChar);
								}
							}
							if(strWidth > w)
							{
								if(tempChar == '\n' || tempChar == '\r')	// 换行
								{
									fontCount++;
									buffData.add(tempBuffData);
									tempBuffData = new StringBuilder();
									strWidth = 0;
								}
								else
								{
									fontCount++;
									buffData.add(tempBuffData);
									tempBuffData = new StringBuilder();
									tempBuffData.append(tempChar);
									strWidth = widthNums[j];
								}
							}
						}

						// StringBuilder compares by identity, so this always adds the last
						// builder, even when it is empty, for example after a trailing newline.
						if(!buffData.contains(tempBuffData))
						{
							buffData.add(tempBuffData);
						}

						float textx = 0;

						float ww=0;

						for (int j = 0; j < buffData.size(); j++) {
							// With numLine 1 only the first line is drawn, at the box top.
							// Otherwise up to numLine lines are drawn, each h+fm below the
							// previous one. numLine 0 draws nothing.
							if (numLine != 1) {
								if (j < numLine) {
									String s = buffData.get(j).toString();
									float[] widthNums2 = new float[s.length()];
									paint.getTextWidths(s, widthNums2);
									ww = 0;
									for (int nn = 0; nn < s.length(); nn++) {
										ww += (float) Math.ceil(widthNums2[nn]);
									}
									switch(align){
										case "Left":
											textx =  0;
											break;
										case "Center":
											textx = (right - left) / 2 - ww/2;
											break;
										case "Right":
											textx =  right - left - ww;
											break;
									}
									// The baseline is -ascent below the box top, so the glyph tops
									// sit on the box edge.
									canvas.drawText(s ,left + textx ,dy + top + j * h + j * fm, paint);
								} else
									break;
							} else {
								String s = buffData.get(0).toString();
								float[] widthNums2 = new float[s.length()];
								paint.getTextWidths(s, widthNums2);
								ww=0;
								for (int nn = 0; nn < s.length(); nn++) {
									ww += (float) Math.ceil(widthNums2[nn]);
								}
								switch (align) {
									case "Left":
										textx = 0;
										break;
									case "Center":
										textx = (right - left) / 2 - ww / 2;
										break;
									case "Right":
										textx = right - left - ww;
										break;
								}

								canvas.drawText(s, left + textx, top + dy, paint);
								break;
							}
						}


					}


					}

				// 水印模板  加载水印图片
				if(waterInfos!=null)
				{
					int waterColor=0;
					boolean setColor=false;
					if(template.waterColor!=null)
					{
						try
						{
							// The colour is parsed as hex. A six-digit value leaves the alpha bits
							// zero. Eight digits at or above 80000000 overflow parseInt, and then
							// no tint is applied.
							waterColor=Integer.parseInt(template.waterColor,16);
							setColor=true;
						}catch (NumberFormatException e)
						{
						}
					}

					for(int i = 0; i < waterInfos.length; ++i)
					{
						PolygonWaterInfo info = waterInfos[i];
						if(info != null && info.data != null && info.points != null)
						{
							Rect dsrRect = getBounds(toScreenPoints(info.points, width, height));
							XqBitmap tempWaterBitmap = null;
							// 控制图片大小
							int w = width;
							if(height > width) {
								w = height;
							}
							// The decode cap is the longer output side divided by half the
							// watermark count, with a divisor of at least 1. For example, 4
							// watermarks at 1200 px give 600, and 1 watermark gives 1200.
							w = w / ((waterInfos.length / 2) < 1 ? 1 : (waterInfos.length / 2));
							if(info.data instanceof Integer)
							{
								tempWaterBitmap = XqBitmapManager.decodeResourceMax(holder, getContext(), (Integer)info.data, w);
							}
							else if(info.data instanceof String)
							{
								String path = (String)info.data;
								if(path.contains(FileUtils.getStoragePath())) {
									tempWaterBitmap = XqBitmapManager.decodeFileMax(holder, path, w);
								} else {
									AssetManager am = getContext().getAssets();
									try
									{
										InputStream is = am.open(path);
										tempWaterBitmap = XqBitmapManager.decodeStreamMax(holder, is, w);
									}
									catch(IOException e)
									{
										e.printStackTrace();
									}
								}
							}

							if(tempWaterBitmap != null && tempWaterBitmap.bitmap != null && !tempWaterBitmap.bitmap.isRecycled())
							{

								if(setColor)
								{
									Bitmap newTempWaterBitmap = MakeMixAndEffect.tintBitmap(tempWaterBitmap.bitmap, waterColor);


									if(newTempWaterBitmap != null)
									{
										XqBitmapManager.release(tempWaterBitmap);
										tempWaterBitmap = XqBitmapManager.wrapBitmap(holder, newTempWaterBitmap);
									}
								}
							}

							if(tempWaterBitmap != null && tempWaterBitmap.bitmap != null && !tempWaterBitmap.bitmap.isRecycled()) {
								canvas.drawBitmap(tempWaterBitmap.bitmap, null, dsrRect, null);
							}
							XqBitmapManager.release(tempWaterBitmap);
						}
					}
				}


				if(qrCodeInfos != null && qrCodeInfos.length > 0){
						for(int i = 0 ; i < qrCodeInfos.length ; i++){
							PolygonQRCodeInfo qrCodeInfo = qrCodeInfos[i];
							if(qrCodeInfo != null && qrCodeInfo.source != null && qrCodeInfo.points != null){
								Rect qrRect =  getBounds(toScreenPoints(qrCodeInfo.points , width , height));
								XqBitmap qrCodeBitmap = null;
								int w = width;
								if(height > width) {
									w = height;
								}
								w = w / ((waterInfos.length / 2) < 1 ? 1 : (waterInfos.length / 2));
								if(qrCodeInfo.source instanceof Integer){
									qrCodeBitmap = XqBitmapManager.decodeResourceMax(holder ,getContext() , (int)qrCodeInfo.source , w);
								}else if(qrCodeInfo.source instanceof String){
									String path = (String)qrCodeInfo.source;
									if(path.contains(FileUtils.getStoragePath())){
										qrCodeBitmap = XqBitmapManager.decodeFileMax(holder , path , w);
									}else{
										AssetManager am = getContext().getAssets();
										try{
											InputStream inputStream = am.open(path);
											qrCodeBitmap = XqBitmapManager.decodeStreamMax(holder , inputStream , w);
											if(inputStream != null)
												inputStream.close();
										}catch (IOException e){
											e.printStackTrace();
										}
									}
								}
								if(qrCodeBitmap != null && qrCodeBitmap.bitmap != null && !qrCodeBitmap.bitmap.isRecycled() && qrRect != null){
									// The QR bitmap is scaled to the exact rect in RGB_565, so it
									// carries no alpha.
									Bitmap temp = BitmapFactoryUtils.scaleBitmap(qrCodeBitmap.bitmap , qrRect.width() , qrRect.height() , Bitmap.Config.RGB_565);
									XqBitmapManager.release(qrCodeBitmap);
									qrCodeBitmap = XqBitmapManager.wrapBitmap(holder , temp);
								}
								if(qrCodeBitmap != null && qrCodeBitmap.bitmap != null && !qrCodeBitmap.bitmap.isRecycled() && qrRect != null){
									canvas.drawBitmap(qrCodeBitmap.bitmap , null , qrRect , null);
								}
								XqBitmapManager.release(qrCodeBitmap);
							}
						}
				}
				if(cardInfos != null && cardInfos.length>0){
					for(int i=0;i<cardInfos.length;i++){
						PolygonCardInfo cardInfo = cardInfos[i];
						if(cardInfo != null && cardInfo.cardData != null && cardInfo.cardData.card_point != null&&cardInfo.cards!=null&&cardInfo.cards.size()>0){

							PolygonCardData cardData = cardInfo.cardData;
							Rect rect=getBounds(toScreenPoints(cardData.card_point,width,height));


							//文字/icon  大小计算
							int itemHeicht = (int) (90*(height/(float)cardData.standHeight));
							int fontSize = (int) (50*(height/(float)cardData.standHeight));
							int iconHei=(int) (70*(height/(float)cardData.standHeight));
							int cardIconMaring=(int) ((height/(float)cardData.standHeight)*20);
							int iconY=(itemHeicht-iconHei)/2;
							int fontY=(itemHeicht-fontSize)/2;

							// num is the icon width in output pixels. Icons and labels are drawn
							// only when it and index are both positive.
							int num=(int) (cardInfo.selected*(width/(float)bounds.width()));

							if(num>0&&cardInfo.index>0){
								//绘制 卡片Icon
								Matrix m = new Matrix();
								for(int j=0;j<cardInfo.index;j++){
									CardInfo card = cardInfo.cards.get(j);


									PolygonCardData tempCardData=cardInfo.cardData;
									if(tempCardData!=null) {
										// The icon asset is chosen by thumbImageType and card key.
										// A missing asset throws IOException, and that card's icon
										// is then skipped without notice.
										String assetKey = "Resource/cardIcon/"+cardInfo.cardData.thumbImageType+"_"+card.key+".png";
										AssetManager am = getContext().getAssets();
										try
										{
											InputStream is = am.open(assetKey);
											XqBitmap tempCardBitmap = XqBitmapManager.decodeStream(holder,is,num,iconHei);
											if(tempCardBitmap!=null&&tempCardBitmap.bitmap!=null&&!tempCardBitmap.bitmap.isRecycled()){
												//icon颜色染色
												Bitmap newTempCardBitmap = MakeMixAndEffect.tintBitmap(tempCardBitmap.bitmap,tempCardData.thumberColor);
												XqBitmapManager.release(tempCardBitmap);
												tempCardBitmap = XqBitmapManager.wrapBitmap(holder,newTempCardBitmap);
												if(tempCardBitmap!=null&&tempCardBitmap.bitmap!=null&&!tempCardBitmap.bitmap.isRecycled()){
													m.reset();
													//比例绘制
													float paramsScale = ((float) iconHei) / tempCardBitmap.bitmap.getHeight();
													m.setScale(paramsScale, paramsScale);
													//平移  矩阵绘制
													float lenx = rect.left;
													float leny = rect.top + (j* itemHeicht)+iconY;
													m.postTranslate(lenx , leny);
													canvas.drawBitmap(tempCardBitmap.bitmap, m, null);
													//释放bitmap
													XqBitmapManager.release(tempCardBitmap);
												}
											}
										}
										catch(IOException e){}
									}
							}
								//绘制字体
								if(cardInfo.indexMap!=null){
									Paint paint = new Paint();
									if(cardInfo.cardData!=null){
										paint.setColor(cardInfo.cardData.textColor);
									}
									paint.setTextSize(fontSize);
									paint.setAntiAlias(true);
									float baseYoffset = -paint.ascent();
									for(int j=0;j<cardInfo.index;j++){

										CardInfo card = cardInfo.cards.get(j);

										if(card != null&&!TextUtils.isEmpty(card.itemValue)) {
											String currentLine = card.itemValue;
											// Only the first byteInLineCount characters of
											// itemValue are drawn.
											int byteInLineCount=cardInfo.indexMap.get(card.key);
											if(num>0){
												float confileX = num + cardIconMaring;
												canvas.drawText(currentLine , 0 , byteInLineCount , rect.left+confileX ,rect.top + (j* itemHeicht)+fontY
														+baseYoffset , paint);
											}else{
												canvas.drawText(currentLine , 0 , byteInLineCount , rect.left ,rect.top + (j* itemHeicht)+fontY
														+baseYoffset , paint);
											}
										}

									}
								}
							}
						}
					}
				}

				dirty2 = false;
			}
			else
			{
				dirty2 = false;
			}
		}
		return out;
	}



}
