/*
 * Applies colour-grading effects and blend modes to Android bitmaps, and hands the pixel work to
 * filter and ImageProcessor. An EffectItem's colour name is mapped to a code. That code selects a
 * list of EffectInfo entries from the shared effectsByColorName map, and each entry's effect name
 * and opacity are run in order over the image. Partial opacity comes from blending an effect's
 * output with a snapshot of the image taken before any effect ran. Most methods recycle the
 * bitmaps they replace, including ones the caller passed in, so callers should use only the
 * returned bitmap.
 */
package cn.garmevio.ImageEffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import cn.garmevio.image.filter;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.util.MD5Utils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.jsonBean.EffectInfo;
import cn.garmevio.jsonBean.EffectItem;

import java.util.HashMap;
import java.util.List;

public class MakeMixAndEffect
{
	private static final String TAG = MakeMixAndEffect.class.getSimpleName();

	/**
	 * Blends mask onto src through filter.blend and returns null if either input is null.
	 * blendType is mapped by getBlendModeCode, which gives -1 for a null or unknown name. alpha is
	 * scaled from a 0–1 fraction to 0–255 with truncation, so 0.5 gives 127. An input that is not
	 * ARGB_8888 is replaced by a mutable ARGB_8888 copy and the original is recycled, so the
	 * caller's bitmap may be unusable afterwards.
	 */
	public static Bitmap blendBitmaps(Bitmap src, Bitmap mask, int modeCode, String blendType, float alpha) {
		Bitmap doneBitmap = null;

		if (src == null || mask == null) {
			return null;
		}

		int blendCode = getBlendModeCode(blendType);
		int iAlpha = (int) (alpha * 255);

		if (src.getConfig() != Bitmap.Config.ARGB_8888) {
			Bitmap copyBitmap = src.copy(Bitmap.Config.ARGB_8888, true);
			if (src != null) {
				src.recycle();
			}
			src = copyBitmap;
		}

		if (mask.getConfig() != Bitmap.Config.ARGB_8888) {
			Bitmap copyBitmap = mask.copy(Bitmap.Config.ARGB_8888, true);
			if (mask != null) {
				mask.recycle();
			}
			mask = copyBitmap;
		}

		doneBitmap = filter.blend(src, mask, modeCode, blendCode, iAlpha);
		return doneBitmap;
	}

	/**
	 * Keyed by the codes from mapColorNameToCode. It must be filled before applyColorEffect or
	 * applyColorEffectWithCache run, because both read it without a null check.
	 */
	public static HashMap<String, List<EffectInfo>> effectsByColorName;
	/**
	 * Shared list that applyEffectItemAt and findColorIndex index into; both treat a null list as
	 * having no items.
	 */
	public static List<EffectItem> effectItems;
	/**
	 * Resolves the name to an effect code and runs it. The mask is either the one passed in or,
	 * when mask is null, one loaded from drawResourceCache under maskImageCacheKey.
	 */
	public static Bitmap applyEffectByNameWithCache(Context c, Bitmap src, Bitmap mask, FileCache drawResourceCache, String maskImageCacheKey, String name, int percent) {
		int effectCode = getEffectCode(name);
		return applySingleEffectCode(c, src, mask, drawResourceCache, maskImageCacheKey, effectCode, percent);
	}

	/**
	 * Resolves the name and runs the effect entirely through the cache, returning the key under
	 * which the new result image was stored.
	 */
	public static String applyEffectByNameToCache(Context c, FileCache drawResourceCache, String srcCacheKey, String maskImageCacheKey, String name, int percent) {
		int effectCode = getEffectCode(name);
		return applyEffectCodeToCache(c, drawResourceCache, srcCacheKey, maskImageCacheKey, effectCode, percent);
	}

	/**
	 * Returns src unchanged when the list is unset, the index is out of range, or src is null or
	 * recycled. Otherwise it returns what applyEffectItem produces, which can be null.
	 */
	public static Bitmap applyEffectItemAt(Context c, Bitmap src, int index, boolean withEffect) {
		if (effectItems != null && src != null && !src.isRecycled() && index >= 0 && index < effectItems.size()) {
			EffectItem item = effectItems.get(index);
			src = applyEffectItem(c, src, item, withEffect);
		}
		return src;
	}

	/**
	 * Recolours every pixel to the given RGB and keeps each pixel's own alpha; the alpha of color
	 * is dropped. For example, with color 0xFF3366CC the pixel 0x80FFFFFF becomes 0x803366CC. A
	 * new ARGB_8888 bitmap is returned and original is not modified.
	 */
	public static final Bitmap colorizeBitmap(Bitmap original, int color) {
		int w = original.getWidth();
		int h = original.getHeight();
		int[] pixels = new int[w * h];

		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);

		original.getPixels(pixels, 0, original.getWidth(), 0, 0, original.getWidth(), original.getHeight());

		for (int i = 0; i < pixels.length; i++)
		{
			int p = pixels[i];
			// A zero pixel (fully transparent black) stays zero instead of becoming a transparent
			// coloured pixel.
			if (p == 0)
			{
				pixels[i] = p;
				continue;
			}

			// keep the pixel's alpha, replace its colour
			int a = p & 0xff000000;

			pixels[i] = a | r << 16 | g << 8 | b;
		}

		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Builds an ARGB_4444 bitmap the size of mask and sets every pixel to color. The mask's pixel
	 * values do not change the output.
	 */
	public static final Bitmap createSolidColorBitmap(Bitmap mask, int color) {
		int w = mask.getWidth();
		int h = mask.getHeight();
		int[] pixels = new int[w * h];
		int i = 0;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int p = mask.getPixel(x, y);
				if (p != 0) {}
				pixels[i] = color;
				i++;
			}
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_4444);
	}

	public static Bitmap applyEffectItem(Context c, Bitmap src, EffectItem item, boolean withEffect) {
		src = applyColorEffect(c, src, item);
		return src;
	}

	/**
	 * Runs each effect listed for the item's colour in order, entirely in memory. It returns null
	 * for a null item, a null or recycled src, "ORIGINAL" (mapped to an empty code), an unknown
	 * colour, or a colour with no entry in effectsByColorName. A src that is not ARGB_8888 is
	 * converted and then recycled. If that copy runs out of memory, src is recycled and null is
	 * returned.
	 */
	public static Bitmap applyColorEffect(Context c, Bitmap src,EffectItem item) {
		Bitmap resultBuffer = null;
		if (item == null || src == null || src.isRecycled()) {
			return resultBuffer;
		}

		String colorCode = mapColorNameToCode(item.colorName);
		if (colorCode == null || colorCode.equals(""))
			return resultBuffer;

		List<EffectInfo> effectList = MakeMixAndEffect.effectsByColorName.get(colorCode);
		if (effectList == null) return resultBuffer;
		Bitmap source = src;
		if(src.getConfig() != Bitmap.Config.ARGB_8888) {
			try {
				source = src.copy(Bitmap.Config.ARGB_8888, true);
			}catch (OutOfMemoryError e) {
				if(src != null && !src.isRecycled()) {
					src.recycle();
				}
				return resultBuffer;
			}
			if(src != null && !src.isRecycled()) {
				src.recycle();
			}
		}
		if(source != null && !source.isRecycled()) {
			Bitmap mask = null;
			try {
				// This untouched copy is the blend base for every partial-opacity step. Each
				// effect is therefore mixed against the image as it was before the loop, not
				// against the previous step's output.
				mask = source.copy(Bitmap.Config.ARGB_8888, true);
				resultBuffer = source;
			} catch (OutOfMemoryError e) {
				source.recycle();
			}
			if(mask != null && !mask.isRecycled()) {
				for (int j = 0; j < effectList.size(); j++) {
					EffectInfo effectInfo = effectList.get(j);

					if (effectInfo.effect != null)
					{
						if (effectInfo.effect.length() > 0) {
							Bitmap doneBitmap = applyEffectByName(c, resultBuffer, mask, effectInfo.effect, effectInfo.opacity);
							// The previous buffer is released only when the step produced a
							// different bitmap. With code 0 the effect returns its input, and
							// recycling that input would destroy the result.
							if (resultBuffer != null && !resultBuffer.isRecycled() && doneBitmap != null && !doneBitmap.isRecycled() && !doneBitmap.equals(resultBuffer)) {
								PLog.debug("COLOR", "原图");
								resultBuffer.recycle();
							}
							resultBuffer = doneBitmap;
						}
					}
				}
				if(mask != null && !mask.isRecycled()) {
					mask.recycle();
				}
			}
		}else {
			resultBuffer = null;
		}
		return resultBuffer;
	}

	/**
	 * Runs the same effect chain as applyColorEffect but tries to hold intermediate images in an
	 * "effect" FileCache subdirectory. One of three paths is chosen by what can be saved: both
	 * source and mask on disk, only the mask on disk, or neither, which keeps everything in
	 * memory. On the first two paths the cache entries it created are removed before it returns. A
	 * src that is not ARGB_8888 is converted and recycled.
	 */
	public static Bitmap applyColorEffectWithCache(Context c, Bitmap src,EffectItem item) {
		Bitmap resultBuffer = null;
		if (item == null || src == null || src.isRecycled()) {
			return resultBuffer;
		}

		String colorCode = mapColorNameToCode(item.colorName);
		if (colorCode == null || colorCode.equals(""))
			return resultBuffer;

		List<EffectInfo> effectList = MakeMixAndEffect.effectsByColorName.get(colorCode);
		if (effectList == null) return resultBuffer;
		Bitmap source = src;
		if(src.getConfig() != Bitmap.Config.ARGB_8888) {
			source = src.copy(Bitmap.Config.ARGB_8888, true);
			if(src != null && !src.isRecycled()) {
				src.recycle();
				PLog.debug("COLOR", "转换成8888");
			}
		}

		FileCache effectMaskcaches = new FileCache(c);
		effectMaskcaches.createSubDir("effect");
		// tem is the pre-effect snapshot that serves as the blend base whenever an effect's
		// opacity is below 100.
		Bitmap tem = source.copy(Bitmap.Config.ARGB_8888, true);
		// Both keys are MD5 hashes of freshly generated file names, so each call writes under new
		// keys.
		String srcCacheKey = MD5Utils.md5OfString(Utils.generateFileName(c, ".img"));
		String maskCacheKey = MD5Utils.md5OfString(Utils.generateFileName(c, ".img"));
		// Prefer working through the file cache so that only one bitmap is held in memory at a time
		if (effectMaskcaches.saveBitmap(srcCacheKey,source) && effectMaskcaches.saveBitmap(maskCacheKey,tem)) {
			source.recycle();
			tem.recycle();
			// Each step loads the bitmap under srcCacheKey, which applyEffectCodeToCache then
			// deletes. It stores the step's output under a new key, and that key becomes
			// srcCacheKey for the next step.
			for (int j = 0; j < effectList.size(); j++) {
				EffectInfo effectInfo = effectList.get(j);
				if (effectInfo.effect != null) {
					if (effectInfo.effect.length() > 0) {
						srcCacheKey = applyEffectByNameToCache(c, effectMaskcaches, srcCacheKey, maskCacheKey, effectInfo.effect, effectInfo.opacity);
					}
				}
			}
			resultBuffer = effectMaskcaches.getBitmap(srcCacheKey);
			effectMaskcaches.removeCache(srcCacheKey);
			effectMaskcaches.removeCache(maskCacheKey);
		}else if (effectMaskcaches.saveBitmap(maskCacheKey,tem)) {
			effectMaskcaches.removeCache(srcCacheKey);
			tem.recycle();
			resultBuffer = source;
			for (int j = 0; j < effectList.size(); j++) {
				EffectInfo effectInfo = effectList.get(j);
				if (effectInfo.effect != null) {
					if (effectInfo.effect.length() > 0) {
						// Passing null as the mask makes applySingleEffectCode load the mask from
						// the cache for each partial-opacity step and recycle it afterwards.
						Bitmap doneBitmap = applyEffectByNameWithCache(c, resultBuffer, null, effectMaskcaches, maskCacheKey, effectInfo.effect, effectInfo.opacity);
						if (resultBuffer != null && !resultBuffer.isRecycled() && doneBitmap != null && !doneBitmap.isRecycled() && !doneBitmap.equals(resultBuffer)) {
							resultBuffer.recycle();
						}
						resultBuffer = doneBitmap;
					}
				}
			}
			effectMaskcaches.removeCache(maskCacheKey);
		}else{
			effectMaskcaches.removeCache(srcCacheKey);
			resultBuffer = source;
			for (int j = 0; j < effectList.size(); j++) {
				EffectInfo effectInfo = effectList.get(j);
				if (effectInfo.effect != null) {
					if (effectInfo.effect.length() > 0) {
						Bitmap doneBitmap = applyEffectByNameWithCache(c, resultBuffer, tem, effectMaskcaches, maskCacheKey, effectInfo.effect, effectInfo.opacity);
						if (resultBuffer != null && !resultBuffer.isRecycled() && doneBitmap != null && !doneBitmap.isRecycled() && !doneBitmap.equals(resultBuffer)) {
							resultBuffer.recycle();
						}
						resultBuffer = doneBitmap;
					}
				}
			}
			if (tem != null && !tem.isRecycled()) {
				tem.recycle();
			}
		}
		return resultBuffer;
	}

	/**
	 * Returns a sharpened result at strength 50 and recycles src. It returns null for null or
	 * recycled input.
	 */
	public static Bitmap applyStandardFilter(Bitmap src) {
		Bitmap b2 = null;
		if((src != null) && (!src.isRecycled())) {
			b2 = filter.sharpen(src,50);
			src.recycle();
		}
		return b2;
	}

	/**
	 * Code 0 returns src unchanged. Code 0x3004 goes to filter.sharpen with percent as the
	 * strength and recycles src. Any other code runs ImageProcessor.applyEffect: at percent 100 or
	 * more that output is returned directly, and below 100 it is blended with the mask at percent
	 * and the unblended output is recycled. On these ImageProcessor paths src is not recycled
	 * here, so callers release it when the result is a different bitmap.
	 */
	public static Bitmap applySingleEffectCode(Context c, Bitmap src, Bitmap mask, FileCache drawResourceCache, String maskImageCacheKey, int i, int percent) {
		Bitmap b3 = src;
		if (i != 0) {
			if (i == 0x3004) {
				Bitmap b2 = filter.sharpen(src, percent);
				if (b3 != null && !b3.isRecycled()) {
					b3.recycle();
					b3 = null;
				}
				b3 = b2;
			} else {
				if (percent >= 100) {
					b3 = ImageProcessor.applyEffect(c, i, b3);
				} else {
					boolean needRelease = false;
					Bitmap b2 = ImageProcessor.applyEffect(c, i, b3);
					if (mask == null) {
						// no mask in memory: load it from the cache and release it afterwards
						mask = drawResourceCache.getBitmap(maskImageCacheKey);
						needRelease = true;
					}

					b3 = ImageProcessor.blendBitmapsArgb(mask, b2, percent);
					if (needRelease && mask != null && !mask.isRecycled()) {
						mask.recycle();
					}
					b2.recycle();
				}
			}
		}

		return b3;
	}

	/**
	 * Resolves the name with getEffectCode and runs applyEffectCode. An unknown name yields -1,
	 * which is neither 0 nor 0x3004 and so takes the ImageProcessor path.
	 */
	public static Bitmap applyEffectByName(Context c, Bitmap src, Bitmap mask, String name, int percent) {
		int effectCode = 0;
		Bitmap colors = null;
		effectCode = getEffectCode(name);

		colors = applyEffectCode(c, src, mask, effectCode, percent);
		return colors;
	}

	/**
	 * In-memory counterpart of applySingleEffectCode. The caller must supply the mask, because
	 * mask is passed straight to blendBitmapsArgb. In the sharpen branch src is recycled only if
	 * filter.sharpen returned a different object.
	 */
	public static Bitmap applyEffectCode(Context c, Bitmap src, Bitmap mask, int i, int percent) {
		Bitmap b3 = src;
		PLog.debug("EFFVIEW", "colors==>" + i);
		if (i != 0) {
			if (i == 0x3004) {
				Bitmap b2 = filter.sharpen(src, percent);
				if (b3 != null && !b3.isRecycled() && !b2.equals(b3)) {
					b3.recycle();
					b3 = null;
				}
				b3 = b2;
			} else {
				if (percent >= 100) {
					b3 = ImageProcessor.applyEffect(c, i, b3);
				} else {
					Bitmap b2 = ImageProcessor.applyEffect(c, i, b3);
					b3 = ImageProcessor.blendBitmapsArgb(mask, b2, percent);
					b2.recycle();
				}
			}
		}

		return b3;
	}

	/**
	 * Loads the source from the cache and deletes its entry, applies the effect, and saves the
	 * output under a newly generated key, which it returns. With code 0 the loaded bitmap itself
	 * is saved again under the new key. The output is recycled only when the save succeeds, but
	 * the new key is returned either way.
	 */
	public static String applyEffectCodeToCache(Context c, FileCache drawResourceCache, String srcCacheKey, String maskCacheKey, int i, int percent) {
		Bitmap b3 = drawResourceCache.getBitmap(srcCacheKey);
		drawResourceCache.removeCache(srcCacheKey);
		PLog.debug("EFFVIEW", "colors==>" + i);
		Bitmap b4 = null;
		if (i != 0) {
			if (i == 0x3004) {
				b4 = filter.sharpen(b3, percent);
				if (b3 != null) {
					if (!b3.isRecycled()) {
						b3.recycle();
						b3 = null;
					}
				}
			} else {
				if (percent >= 100) {
					b4 = ImageProcessor.applyEffect(c, i, b3);
				} else {
					// Below 100 the blend base is read back from the cache under maskCacheKey. It
					// is recycled after blending, together with the unblended effect output.
					b3 = ImageProcessor.applyEffect(c, i, b3);
					Bitmap tem = drawResourceCache.getBitmap(maskCacheKey);
					b4 = ImageProcessor.blendBitmapsArgb(tem, b3, percent);
					if (tem != null && !tem.isRecycled()) {
						tem.recycle();
					}
					if (b3 != null && !b3.isRecycled()) {
						b3.recycle();
						b3 = null;
					}
				}
			}
		} else b4 = b3;
		String imgKey = MD5Utils.md5OfString(Utils.generateFileName(c, ".img"));
		PLog.debug(TAG, "合成后的图片缓存imgKey=" + imgKey);
		// Releases the loaded source when the effect produced a separate bitmap and the branches
		// above have not already recycled the source.
		if (b3 != null && !b4.equals(b3) && !b3.isRecycled()) {
			PLog.debug(TAG, "不同内存释放");
			b3.recycle();
		}
		if (drawResourceCache.saveBitmap(imgKey, b4)) {
			b4.recycle();
		}
		return imgKey;
	}

	/**
	 * Returns the index of the first item whose colorName equals zone. It returns -1 when zone or
	 * the list is null, or when nothing matches.
	 */
	public static int findColorIndex(String zone) {
		if (zone != null && effectItems != null) {
			if (effectItems.size() > 0) {
				for (int i = 0; i < effectItems.size(); i++) {
					if (effectItems.get(i).colorName.equals(zone)) {
						return i;
					}
				}
			}
		}
		return -1;
	}

	// 0 means no effect, -1 an unknown name
	private static int getEffectCode(String name) {
		int effectCode = 0;
		if (!name.equals("原图")) {
			if (name.equals("胶片")) {
				effectCode = 0x2001;
			} else if (name.equals("日系风")) {
				effectCode = 0x2004;
			} else if (name.equals("橄榄青")) {
				effectCode = 0x2028;
			} else if (name.equals("反转片")) {
				effectCode = 0x202b;
			} else if (name.equals("文艺")) {
				effectCode = 0x2037;
			} else if (name.equals("华丽重彩")) {
				effectCode = 0x2025;
			} else if (name.equals("乡村")) {
				effectCode = 0x2029;
			} else if (name.equals("青绿")) {
				effectCode = 0x202e;
			} else if (name.equals("LOMO")) {
				effectCode = 0x2002;
			} else if (name.equals("颜色鲜艳")) {
				effectCode = 0x2015;
			} else if (name.equals("美食特效")) {
				effectCode = 0x2027;
			} else if (name.equals("美白嫩肤")) {
				effectCode = 0x201c;
			} else if (name.equals("夏日风")) {
				effectCode = 0x202a;
			} else if (name.equals("绿野")) {
				effectCode = 0x2035;
			} else if (name.equals("记忆")) {
				effectCode = 0x202d;
			} else if (name.equals("黑白人像")) {
				effectCode = 0x2096;
			} else if (name.equals("魔幻紫色")) {
				effectCode = 0x2019;
			} else if (name.equals("厚重黄")) {
				effectCode = 0x203a;
			} else if (name.equals("黑白纪实")) {
				effectCode = 0x2033;
			} else if (name.equals("暗角魅蓝")) {
				effectCode = 0x2016;
			} else if (name.equals("HDR轻")) {
				effectCode = 0x201f;
			} else if (name.equals("老照片")) {
				effectCode = 0x2003;
			} else if (name.equals("古典黄")) {
				effectCode = 0x201d;
			} else if (name.equals("黑白素描")) {
				effectCode = 0x200a;
			} else if (name.equals("牛皮纸")) {
				effectCode = 0x2005;
			} else if (name.equals("老旧黑白")) {
				effectCode = 0x200b;
			} else if (name.equals("往时回忆")) {
				effectCode = 0x200e;
			} else if (name.equals("渲染溢光")) {
				effectCode = 0x200c;
			} else if (name.equals("小资绿")) {
				effectCode = 0x2006;
			} else if (name.equals("小资黄")) {
				effectCode = 0x2007;
			} else if (name.equals("HDR红")) {
				effectCode = 0x2017;
			} else if (name.equals("怀旧蓝")) {
				effectCode = 0x201e;
			} else if (name.equals("色彩明亮")) {
				effectCode = 0x2026;
			} else if (name.equals("黑白漏光")) {
				effectCode = 0x2030;
			} else if (name.equals("纯白")) {
				effectCode = 0x202c;
			} else if (name.equals("雅淡")) {
				effectCode = 0x202f;
			} else if (name.equals("粉红世界")) {
				effectCode = 0x2031;
			} else if (name.equals("迷幻浅蓝")) {
				effectCode = 0x2032;
			} else if (name.equals("夕阳")) {
				effectCode = 0x2012;
			} else if (name.equals("浓墨")) {
				effectCode = 0x2034;
			} else if (name.equals("哑光绿")) {
				effectCode = 0x2036;
			} else if (name.equals("朴素")) {
				effectCode = 0x2039;
			} else if (name.equals("去紫边")) {
				effectCode = 0x3003;
			} else if (name.equals("锐化")) {
				effectCode = 0x3004;
			} else {
				PLog.warn("without+effect:" + name);
				effectCode = -1;
			}
		}
		return effectCode;
	}

	/**
	 * Maps a blend-mode name to the numeric code passed to filter.blend. Two different names share
	 * code 33. A null or unknown name returns -1, and an unknown name also logs a warning.
	 */
	private static int getBlendModeCode(String modeName) {
		int code = -1;
		if(modeName != null) {
			if (modeName.equals("正常")) {
				code = 1;
			} else if (modeName.equals("颜色加深")) {
				code = 8;
			} else if (modeName.equals("颜色减淡")) {
				code = 9;
			} else if (modeName.equals("变暗")) {
				code = 20;
			} else if (modeName.equals("差值")) {
				code = 26;
			} else if (modeName.equals("排除")) {
				code = 29;
			} else if (modeName.equals("强光")) {
				code = 30;
			} else if (modeName.equals("变亮") || modeName.equals("线性变亮")) {
				code = 33;
			} else if (modeName.equals("线性光")) {
				code = 34;
			} else if (modeName.equals("正片叠底")) {
				code = 38;
			} else if (modeName.equals("叠加")) {
				code = 41;
			} else if (modeName.equals("滤色")) {
				code = 45;
			} else if (modeName.equals("柔光")) {
				code = 46;
			} else if (modeName.equals("亮光")) {
				code = 59;
			} else if (modeName.equals("点光")) {
				code = 60;
			} else if (modeName.equals("线性减淡")) {
				code = 61;
			} else if (modeName.equals("线性加深")) {
				code = 62;
			} else{
				PLog.warn("without+blend:" + modeName);
			}
		}
		return code;
	}

	/**
	 * Maps a colour name to a key of effectsByColorName. "ORIGINAL" maps to an empty string and an
	 * unknown name to null; applyColorEffect and applyColorEffectWithCache return null for both. A
	 * null colorName throws.
	 */
	public static String mapColorNameToCode(String colorName)
	{
		String code = null;
		if (colorName.equals("ORIGINAL")) code = "";
		else if (colorName.equals("OLINA")) code = "F1";
		else if (colorName.equals("SARAH")) code = "F2";
		else if (colorName.equals("LISA")) code = "F3";
		else if (colorName.equals("BRETT")) code = "F4";
		else if (colorName.equals("ANNE")) code = "R1";
		else if (colorName.equals("ROSE")) code = "R2";
		else if (colorName.equals("CARRIE")) code = "R3";
		else if (colorName.equals("TESS")) code = "M1";
		else if (colorName.equals("EMMA")) code = "M2";
		else if (colorName.equals("JENNIE")) code = "M3";
		else if (colorName.equals("KATE")) code = "G1";
		else if (colorName.equals("SUE")) code = "G2";
		else if (colorName.equals("HELEN")) code = "G3";
		else if (colorName.equals("GINA")) code = "G4";
		else if (colorName.equals("NINA")) code = "W1";
		else {
			PLog.warn("without+type:" + colorName);
		}
		return code;
	}
}
