/*
 * Applies numbered image effects to bitmaps and holds the bitmap helpers they use: decoding a file
 * path or resource id downsampled to a size and memory budget, scaling to a width, drawing header,
 * body and footer decorations, alpha overlays and two-bitmap blending. applyEffect sends each
 * effect id to a static method of filter; for ids that need masks, it first decodes each mask with
 * decodeCropped at the source's exact size and recycles it once the filter call returns.
 * decodeCropped and decodeArgb8888 both build on decodeSampledBitmap, and applyDecorationOverlay
 * runs drawEdgeDecorations before compositing its overlay. The public static order array is
 * mutable state shared by every caller, and shuffleOrder rewrites it in place.
 */
package cn.garmevio.ImageEffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

import cn.garmevio.image.filter;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.util.BitmapCreator;
import cn.garmevio.jane.util.BitmapFactoryUtils;

import java.util.Random;

public class ImageProcessor {

	/**
	 * Returns the filtered bitmap for effectId, or src itself for an unknown id; result keeps its
	 * last assigned value when anything in the switch throws.
	 */
	public static Bitmap applyEffect(Context context, int effectId, Bitmap src) {
		
		// A null src is returned as null, and a null context returns src untouched, because mask
		// decoding needs the context's resources.
		if (context == null || src == null) {
			return src;
		}
		
		// stays the source bitmap when a filter fails before producing a result
		Bitmap result = src;
		
		// Catching Throwable also covers OutOfMemoryError from large decodes, so a failed effect
		// yields src instead of crashing the caller.
		try {
			switch (effectId) {
				case 8193:
					result = filter.mhls(src);
					break;
				case 8194:
					result = filter.whls(src);
					break;
				case 8195:
					// The mask is decoded and cropped to the source's width and height before the
					// filter sees it, and recycled right after the call, so nothing may hold on to
					// it afterwards.
					Bitmap fugu = decodeCropped(context, R.drawable.m1977, src.getWidth(), src.getHeight());
					result = filter.fugu(src, fugu);
					fugu.recycle();
					break;
				case 8196:
					result = filter.fugan(src);
					break;
				case 8197:
					Bitmap jh = decodeCropped(context, R.drawable.cnm, src.getWidth(), src.getHeight());
					result = filter.jiuhuise(src, jh);
					jh.recycle();
					break;
				case 8198:
					result = filter.lvse(src);
					break;
				case 8199:
					result = filter.yuansheng(src);
					break;
				case 8242:
					result = filter.baihua(src);
					break;
				case 8243:
					result = filter.rixi(src);
					break;
				case 8210:
					result = filter.monikedak(src);
					break;
				case 8215:
					result = filter.mofangRengong(src);
					break;
				case 8214:
					result = filter.mofangFupifu(src);
					break;
				case 8217:
					result = filter.mofangZiran(src);
					break;
				case 8221:
					result = filter.mofangJiaohu(src);
					break;
				case 8213:
					result = filter.mofangJingxi(src);
					break;
				case 8202:
					// The filter's output goes through applyStrength with 50 here, while the three
					// fire-mask cases below pass 14.
					result = filter.applyStrength(filter.mhls8202(src), 50);
					break;
				case 8203:
					Bitmap fire = decodeCropped(context, R.drawable.fire, src.getWidth(), src.getHeight());
					result = filter.applyStrength(filter.mhls8203(src, fire), 14);
					fire.recycle();
					break;
				case 8206:
					Bitmap fire2 = decodeCropped(context, R.drawable.fire, src.getWidth(), src.getHeight());
					result = filter.applyStrength(filter.mhls8206(src, fire2), 14);
					fire2.recycle();
					break;
				case 8204:
					Bitmap fire3 = decodeCropped(context, R.drawable.fire3, src.getWidth(), src.getHeight());
					result = filter.applyStrength(filter.mhls8204(src, fire3), 14);
					fire3.recycle();
					break;
				case 8222:
					result = filter.lomo(src);
					break;
				case 8229:
					Bitmap rosefade = decodeCropped(context, R.drawable.vivomask, src.getWidth(), src.getHeight());
					result = filter.roseFade(src, rosefade);
					rosefade.recycle();
					break;
				case 8220:
					result = filter.fruitFade(src);
					break;
				case 8223:
					result = filter.jiqingLvxing(src);
					break;
				case 8232:
					result = filter.huangchen(src);
					break;
				case 8233:
					result = filter.tukongDiaose(src);
					break;
				case 8234:
					result = filter.rifangJiaopian(src);
					break;
				case 8235:
					result = filter.anyeHuri(src);
					break;
				case 8230:
					result = filter.strengthen(src);
					break;
				case 8250:
					result = filter.fuguGaoguang(src);
					break;
				case 8236:
					Bitmap clear = decodeCropped(context, R.drawable.pure_white, src.getWidth(), src.getHeight());
					result = filter.clear(src, clear);
					clear.recycle();
					break;
				case 8237:
					// Two masks at the source's size are decoded and both are recycled after the
					// call; the cases for ids 8239, 8240 and 8241 follow the same pattern.
					Bitmap clear1 = decodeCropped(context, R.drawable.tru_mask1, src.getWidth(), src.getHeight());
					Bitmap clear2 = decodeCropped(context, R.drawable.tru_mask2, src.getWidth(), src.getHeight());
					result = filter.trusselasis(src, clear1, clear2);
					clear1.recycle();
					clear2.recycle();
					break;
				case 8238:
					Bitmap dark = decodeCropped(context, R.drawable.darkg_mask, src.getWidth(), src.getHeight());
					result = filter.dark(src, dark);
					dark.recycle();
					break;
				case 8239:
					Bitmap clear3 = decodeCropped(context, R.drawable.simple_elegant1, src.getWidth(), src.getHeight());
					Bitmap clear4 = decodeCropped(context, R.drawable.simple_elegant2, src.getWidth(), src.getHeight());
					result = filter.simpleElegant(src, clear3, clear4);
					clear3.recycle();
					clear4.recycle();
					break;
				case 8240:
					Bitmap clear5 = decodeCropped(context, R.drawable.split_mask1, src.getWidth(), src.getHeight());
					Bitmap clear6 = decodeCropped(context, R.drawable.split_mask2, src.getWidth(), src.getHeight());
					result = filter.split(src, clear5, clear6);
					clear5.recycle();
					clear6.recycle();
					break;
				case 8241:
					Bitmap clear7 = decodeCropped(context, R.drawable.pink_mask1, src.getWidth(), src.getHeight());
					Bitmap clear8 = decodeCropped(context, R.drawable.pink_mask2, src.getWidth(), src.getHeight());
					result = filter.pinkish(src, clear7, clear8);
					clear7.recycle();
					clear8.recycle();
					break;
				case 8244:
					Bitmap clear9 = decodeCropped(context, R.drawable.pro_mask, src.getWidth(), src.getHeight());
					result = filter.provia(src, clear9);
					clear9.recycle();
					break;
				case 8245:
					result = filter.fujiPianguang(src);
					break;
				case 8246:
					result = filter.nokiyaJifeng(src);
					break;
				case 8249:
					result = filter.baifen(src);
					break;
				case 8231:
					result = filter.gaise(src);
					break;
				case 8247:
					Bitmap lomo1970 = decodeCropped(context, R.drawable.lomo_mask, src.getWidth(), src.getHeight());
					result = filter.lomo1970(src, lomo1970);
					lomo1970.recycle();
					break;
				case 12291:
					result = filter.chuangyise(src);
					break;
				case 8342:
					result = filter.yishu(src);
					break;
				default:
					result = src;
					break;
			}
		} catch (Throwable t) {
			// The failure is only logged; the caller cannot tell a failed effect from one that
			// returned src.
			t.printStackTrace();
		}
		
		return result;
	}
	
	private static final int blurRadius = 14;
	
	/**
	 * Starts as {3, 2, 1, 0} until shuffleOrder first runs; it is public and static, so every
	 * caller reads and changes the same array.
	 */
	public static int[] order = new int[]{3, 2, 1, 0};
	public static int shuffleCounter = 0;
	
	/**
	 * Resets order to 0..3, then swaps each position with a random index in 0..3. For draws 2, 2,
	 * 0, 3 the array goes [2,1,0,3], [2,0,1,3], [1,0,2,3], [1,0,2,3], so it always ends as a
	 * permutation of 0..3.
	 */
	public static void shuffleOrder(){
		for(int i = 0; i < 4; i++){
			order[i] = i;
		}
		
		Random random = new Random();
        for(int i = 0; i < 4; i++){
        	int next = random.nextInt(4);
        	int tmp = order[i];
        	order[i] = order[next];
        	order[next] = tmp;
        }
	}
	
	/**
	 * Scales uniformly so the output width equals width, with bilinear filtering. Any dimension
	 * that would round below one pixel is instead scaled to two pixels: a 400x2 source at width
	 * 100 gives ratio 0.25 and height 0, so the y scale becomes 2/2 and the result is 100x2.
	 */
	public static Bitmap scaleToWidth(Bitmap source, int width) {
		float ratio = ((float)width) / source.getWidth();
		Matrix matrix = new Matrix();
		int scaleWidth = (int)(source.getWidth() * ratio);
		int scaleHeight = (int)(source.getHeight() * ratio);
		if(scaleWidth >= 1 && scaleHeight >= 1) {
			matrix.setScale(ratio, ratio);
		} else if(scaleWidth >= 1 && scaleHeight < 1) {
			matrix.setScale(ratio, 2.0f / source.getHeight());
		} else if(scaleWidth < 1 && scaleHeight >= 1) {
			matrix.setScale(2.0f / source.getWidth(), ratio);
		} else {
			matrix.setScale(2.0f / source.getWidth(), 2.0f / source.getHeight());
		}
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}
	
	/**
	 * Draws into result in place, so result must be mutable. Each resource is either a String file
	 * path or an Integer resource id; any other type throws ClassCastException. For a 600x1000
	 * result with a header scaled to 600x120 and a footer scaled to 600x80, the body fills rows
	 * 120 to 920, repeating vertically.
	 */
	public static Bitmap drawEdgeDecorations(Context context, Object headerRes, Object bodyRes, Object footerRes, Bitmap result) {
		Canvas canvas = new Canvas(result);
		// Adds anti-aliasing and bitmap filtering to every draw on this canvas.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		Paint paint = new Paint();
		
		int top = 0;
		Bitmap tmp2 = headerRes.getClass().equals(String.class) ? BitmapFactory.decodeFile((String)headerRes) : BitmapFactory.decodeResource(context.getResources(), (Integer)headerRes);
		Bitmap tmp = scaleToWidth(tmp2, result.getWidth());
		top = tmp.getHeight();
		paint.setShader(new BitmapShader(tmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// The shader is clamped and the rectangle is exactly the scaled header's height, so the
		// header is drawn once with no stretching.
		canvas.drawRect(0, 0, result.getWidth(), top, paint);
		
		tmp.recycle();
		
		int bottom = 0;
		tmp2 = footerRes.getClass().equals(String.class) ? BitmapFactory.decodeFile((String)footerRes) : BitmapFactory.decodeResource(context.getResources(), (Integer)footerRes);
		tmp = scaleToWidth(tmp2, result.getWidth());
		bottom = tmp.getHeight();
		paint.setShader(new BitmapShader(tmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// Shaders are anchored at the canvas origin, so the origin moves to the footer's top edge
		// for the draw and is moved back afterwards to keep later coordinates relative to the top.
		canvas.translate(0, result.getHeight() - bottom);
		canvas.drawRect(0, 0, result.getWidth(), bottom, paint);
		canvas.translate(0, -result.getHeight() + bottom);
		
		tmp.recycle();
		
		// The body is skipped when header and footer together reach or exceed the height; in that
		// case the later footer draw covers any overlap.
		if((result.getHeight() - top - bottom) > 0) {
			tmp2 = bodyRes.getClass().equals(String.class) ? BitmapFactory.decodeFile((String)bodyRes) : BitmapFactory.decodeResource(context.getResources(), (Integer)bodyRes);
			tmp = scaleToWidth(tmp2, result.getWidth());
			// REPEAT on the vertical axis tiles the scaled body down the gap, while CLAMP keeps it
			// fixed across the width.
			paint.setShader(new BitmapShader(tmp, Shader.TileMode.CLAMP, Shader.TileMode.REPEAT));
			
			canvas.translate(0, top);
			canvas.drawRect(0, 0, result.getWidth(), result.getHeight() - top - bottom, paint);
			canvas.translate(0, -top);
			
			tmp.recycle();
		}
		
		return result;
	}
	
	/**
	 * Decorates result through drawEdgeDecorations, then composites either a width-scaled,
	 * vertically tiled overlay image or, when overlay is null, the solid overlayColor over the
	 * whole bitmap.
	 */
	public static Bitmap applyDecorationOverlay(Context context, Object headerRes, Object bodyRes, Object footerRes, Object overlay, int overlayColor, Bitmap result) {
		result = drawEdgeDecorations(context, headerRes, bodyRes, footerRes, result);
		
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		// DST_ATOP keeps the decorated pixels only where the overlay is non-transparent, and the
		// overlay shows wherever result is transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
		if(overlay != null) {
			Bitmap tmp2 = overlay.getClass().equals(String.class) ? BitmapFactory.decodeFile((String)overlay) : BitmapFactory.decodeResource(context.getResources(), (Integer)overlay);
			Bitmap tmp = scaleToWidth(tmp2, result.getWidth());
			paint.setShader(new BitmapShader(tmp, Shader.TileMode.CLAMP, Shader.TileMode.REPEAT));
			canvas.drawRect(0, 0, result.getWidth(), result.getHeight(), paint);
			tmp.recycle();
		} else {
			paint.setColor(overlayColor);
			canvas.drawRect(0, 0, result.getWidth(), result.getHeight(), paint);
		}
		
		return result;
	}

	/**
	 * Draws overlay onto dst in place at the origin without scaling. alpha is a percentage mapped
	 * to 0..255, so 40 becomes 102.
	 */
	public static Bitmap overlayWithAlpha(Bitmap dst, Bitmap overlay, int alpha){
		Canvas canvas = new Canvas(dst);
		Paint paint = new Paint();
		paint.setAlpha((int)(alpha / 100.0f * 255));
		canvas.drawBitmap(overlay, new Matrix(), paint);
		return dst;
	}
	
	/**
	 * Leaves src untouched and returns a new ARGB_8888 copy drawn at the given percentage alpha;
	 * 50 gives (int) 127.5, which is 127.
	 */
	public static Bitmap copyWithAlpha(Bitmap src, int alpha){
		Paint paint = new Paint();
		paint.setAlpha((int)(alpha / 100.0f * 255));
		Bitmap dst = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(dst);
		canvas.drawBitmap(src, 0, 0, paint);
		return dst;
	}

	/**
	 * Blends two bitmaps
	 *
	 * @param bt1        First base bitmap 
	 * @param bt2        Second bitmap to be blend
	 * @param blendRatio Blending ratio for bitmap bt2 ( 0 = bt1 only, 100 = bt2 only)
	 * @param bmpConfig  Resulting Bitmap.Config such as Bitmap.Config.RGB_565, Bitmap.Config.ARGB_8888 ..etc.
	 * 
	 * @return           Blended bitmap, bt1 if out of memory, or null if another error occurs
	 */
	public static Bitmap blendBitmaps
		(
			Bitmap bt1, 
			Bitmap bt2,	
			int blendRatio,
			Config bmpConfig
		)
	{
		Bitmap tmpRet = null;
		 
		if(		(bt1 == null) || (bt2 == null) 
			||	((bt1 != null) && (bt1.isRecycled())) || ((bt2 != null) && (bt2.isRecycled()))
		)
			return null;
		
		int width =0, height =0;
		
		if(bt1 != null && !bt1.isRecycled())
		{
			width = bt1.getWidth();
			height= bt1.getHeight();
		}
		
		// A zero-sized bt1 gives null, not an empty bitmap.
		if( (width == 0) || (height == 0)) return null;
		
		boolean ok = true;
		
		try {
			tmpRet = Bitmap.createBitmap(width, height, bmpConfig);
			if(tmpRet == null) ok = false;
		} catch (OutOfMemoryError e) {
			// On out of memory the caller gets bt1 itself, not a blended copy, so it must not
			// recycle bt1 while using the result.
			return bt1;
		}
		
		if(ok == false) return tmpRet;
		
		// bt1 is drawn fully opaque, then bt2 on top at the ratio alpha; ratio 30 gives alpha 76.
		// bt2 is drawn unscaled at the top-left, so any part beyond bt1's size is cut off.
		Canvas tmpCanvas = new Canvas(tmpRet);
		
		if(bt1 != null && !bt1.isRecycled())
			tmpCanvas.drawBitmap(bt1, 0, 0, null);
		else
		{
			if(tmpRet != null && !tmpRet.isRecycled()) tmpRet.recycle();
			return null;
		}
		
		Paint p= new Paint();
		p.setAlpha((int)((blendRatio / 100.0f) * 255));
		
		if(bt2 != null && !bt2.isRecycled())
			tmpCanvas.drawBitmap(bt2, 0, 0, p);
		else
		{
			if(tmpRet != null && !tmpRet.isRecycled()) tmpRet.recycle();
			return null;
		}
		
		//restore canvas 
		tmpCanvas.save(Canvas.ALL_SAVE_FLAG);
		tmpCanvas.restore();
		
		return tmpRet;
	}
	
	/**
	 * Same as blendBitmaps with the output config fixed at ARGB_8888.
	 */
	public static Bitmap blendBitmapsArgb
	(
		Bitmap bt1, 			/* Original */
		Bitmap bt2,				/* Blendee */
		int iBlendEffectRatio	/* Blend-Ratio (0 is only-1st, 100 is only-2nd) */
	)
	{
		return blendBitmaps(bt1, bt2, iBlendEffectRatio, Config.ARGB_8888);
	}
	
	/**
	 * The first pass reads only the dimensions. Each request below 1 becomes twice the source
	 * size, which makes that axis ratio 0 and leaves the sample size at 1. Otherwise the smaller
	 * integer ratio is used, so neither side falls below the request: a 4000x3000 source with a
	 * 1000x1000 request gives ratios 4 and 3, and the sample size is 3.
	 */
	public static Bitmap decodeSampledBitmap(Context context, Object bitmapObject, int reqWidth, int reqHeight) {
		Bitmap sampledBitmap = null;
		
		if(bitmapObject != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			if(bitmapObject instanceof String) {
				BitmapFactory.decodeFile((String)bitmapObject, options);
			} else if(bitmapObject instanceof Integer) {
				BitmapFactory.decodeResource(context.getResources(), (Integer)bitmapObject, options);
			}
			if (reqWidth < 1) {
				reqWidth = options.outWidth << 1;
			}
			if (reqHeight < 1) {
				reqHeight = options.outHeight << 1;
			}
			options.inSampleSize = ((options.outWidth / reqWidth) < (options.outHeight / reqHeight)) ? (options.outWidth / reqWidth) : (options.outHeight / reqHeight);
			if (options.inSampleSize < 1) {
				options.inSampleSize = 1;
			}
			// keep the decoded pixels within a fraction of the heap
			long maxMemory = (long) (Runtime.getRuntime().maxMemory() * 0.1538461595773697D);
			// When the sampled ARGB size exceeds the heap budget, the sample size is recomputed
			// from the full-size byte count. With a 4,000,000-byte budget and a 4000x3000 source,
			// sample 3 needs 5,332,000 bytes, so the new sample is ceil(sqrt(48,000,000 /
			// 4,000,000)), which is 4.
			if (options.outWidth / options.inSampleSize * options.outHeight / options.inSampleSize * 4 > maxMemory) {
				options.inSampleSize = (int) Math.ceil(Math.sqrt((double) ((((long) options.outWidth) * ((long) options.outHeight)) * 4) / maxMemory));
			}
			options.inJustDecodeBounds = false;
			options.inDither = true;
			options.inPreferredConfig = Config.ARGB_8888;
			if(bitmapObject instanceof String) {
				// File paths pass only the sample size to BitmapFactoryUtils, so the dither and
				// config set above apply only to resource decoding.
				sampledBitmap = BitmapFactoryUtils.decodeSampledFile((String)bitmapObject, options.inSampleSize);
			} else if(bitmapObject instanceof Integer) {
				sampledBitmap = BitmapFactory.decodeResource(context.getResources(), (Integer)bitmapObject, options);
			}
		}
		
		return sampledBitmap;
	}
	
	/**
	 * Returns null when decoding fails. A bitmap that is not ARGB_8888 is copied to a mutable
	 * ARGB_8888 bitmap and the decoded one is recycled; an ARGB_8888 bitmap is returned as
	 * decoded.
	 */
	public static Bitmap decodeArgb8888(Context context, Object bitmapObject, int reqWidth, int reqHeight) {
		Bitmap argb8888 = null;
		
		Bitmap sampledBitmap = decodeSampledBitmap(context, bitmapObject, reqWidth, reqHeight);
		
		if(sampledBitmap != null) {
			boolean isSrcRecycled = false;
			if(sampledBitmap.getConfig() != Config.ARGB_8888) {
				argb8888 = sampledBitmap.copy(Config.ARGB_8888, true);
				isSrcRecycled = true;
			} else {
				argb8888 = sampledBitmap;
			}
			if(isSrcRecycled) {
				sampledBitmap.recycle();
			}
		}
		
		return argb8888;
	}
	
	/**
	 * Decodes with sampling, passes the result to BitmapCreator.createBitmap with the requested
	 * size and ARGB_8888, then always recycles the sampled intermediate. The caller's reqWidth and
	 * reqHeight reach createBitmap unchanged, because decodeSampledBitmap adjusts only its own
	 * copies.
	 */
	public static Bitmap decodeCropped(Context context, Object bitmapObject, int reqWidth, int reqHeight) {
		Bitmap cropped = null;
		
		Bitmap sampledBitmap = decodeSampledBitmap(context, bitmapObject, reqWidth, reqHeight);
		if(sampledBitmap != null) {
			cropped = BitmapCreator.createBitmap(sampledBitmap, reqWidth, reqHeight, 2, 0, Bitmap.Config.ARGB_8888);
			sampledBitmap.recycle();
		}
		
		return cropped;
	}
}
