package com.velrivex.common.friendpage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;

import cn.garmevio.communitylib.R;

/** Bitmap helpers of the community pages: avatars, thumbnails, frosted backgrounds, level icons. */
public class BitmapUtil {

	/** The bitmap cut to the largest centred circle, transparent outside. */
	public static Bitmap toCircle(Bitmap src) {
		if (src == null) return null;
		int size = Math.min(src.getWidth(), src.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (src.getWidth() - size) / 2, top = (src.getHeight() - size) / 2;
		canvas.drawBitmap(src, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return out;
	}

	public static Bitmap toRoundBitmap(Bitmap src) { return toCircle(src); }
	public static Bitmap makeAvatarBitmap(Bitmap src) { return toCircle(src); }
	public static Bitmap toAvatarBitmap(Bitmap src) { return toCircle(src); }
	public static Bitmap processAvatar(Bitmap src) { return toCircle(src); }

	/** The centred square of the bitmap, scaled to size x size. */
	public static Bitmap centerCropSquare(Bitmap src, int size) {
		if (src == null || size <= 0) return src;
		int side = Math.min(src.getWidth(), src.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		int left = (src.getWidth() - side) / 2, top = (src.getHeight() - side) / 2;
		new Canvas(out).drawBitmap(src, new Rect(left, top, left + side, top + side), new Rect(0, 0, size, size), new Paint(Paint.FILTER_BITMAP_FLAG));
		return out;
	}

	/** The picture's size as stored in the file, without decoding its pixels. */
	public static PageDataInfo.ImageRect getImageRect(String path) {
		PageDataInfo.ImageRect rect = new PageDataInfo.ImageRect();
		if (path == null) return rect;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(localPath(path), opts);
		rect.width = Math.max(0, opts.outWidth);
		rect.height = Math.max(0, opts.outHeight);
		return rect;
	}

	/** The picture file decoded at the smallest power-of-two reduction whose short side stays at least reqSize; null when it can't be read. */
	public static Bitmap decodeScaledBitmap(String path, int reqSize) {
		if (path == null) return null;
		String file = localPath(path);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) return null;
		int sample = 1;
		while (reqSize > 0 && Math.min(opts.outWidth, opts.outHeight) / (sample * 2) >= reqSize) sample *= 2;
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(file, opts);
	}

	private static String localPath(String path) {
		return path.startsWith("file://") ? Uri.parse(path).getPath() : path;
	}

	/** A frosted copy: shrunk, blurred with the given radius and covered with the colour (ARGB). */
	public static Bitmap applyFakeGlass(Bitmap src, int radius, int coverColor) {
		return applyFakeGlassWithColor(src, radius, coverColor, coverColor);
	}

	public static Bitmap blur(Bitmap src, int radius, int coverColor) { return applyFakeGlass(src, radius, coverColor); }
	public static Bitmap blurBitmap(Bitmap src, int radius, int coverColor) { return applyFakeGlass(src, radius, coverColor); }
	public static Bitmap applyFakeGlassWithColor(Bitmap src, int radius, int coverColor) { return applyFakeGlass(src, radius, coverColor); }

	/** A frosted copy covered with a top-to-bottom gradient from colorFrom to colorTo. */
	public static Bitmap applyFakeGlassWithColor(Bitmap src, int radius, int colorFrom, int colorTo) {
		if (src == null) return null;
		int w = Math.max(1, src.getWidth() / 4), h = Math.max(1, src.getHeight() / 4);
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()), new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
		boxBlur(out, Math.max(1, radius / 4));
		Paint paint = new Paint();
		paint.setShader(new LinearGradient(0, 0, 0, h, colorFrom, colorTo, Shader.TileMode.CLAMP));
		canvas.drawRect(new RectF(0, 0, w, h), paint);
		return out;
	}

	private static void boxBlur(Bitmap bmp, int r) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] px = new int[w * h], tmp = new int[w * h];
		bmp.getPixels(px, 0, w, 0, 0, w, h);
		pass(px, tmp, w, h, r, 1, w);
		pass(tmp, px, h, w, r, w, 1);
		bmp.setPixels(px, 0, w, 0, 0, w, h);
	}

	/** Averages each pixel with its r neighbours on each side along lines of length len. */
	private static void pass(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int i = 0; i < len; i++) {
				int a = 0, red = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
					int c = in[base + k * step];
					a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff; n++;
				}
				out[base + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}

	/** Writes the bitmap as PNG under the community cache folder; its path, or null when it can't be written. */
	public static String saveBitmap(String name, Bitmap bmp) {
		if (bmp == null) return null;
		File dir = new File(Utils.getExternalStoragePath(), "community/cache");
		dir.mkdirs();
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Whether two picture addresses name the same file, whatever their query strings. */
	public static boolean isSameUrlPath(String a, String b) {
		if (a == null || b == null) return a == b;
		int qa = a.indexOf('?'), qb = b.indexOf('?');
		return (qa < 0 ? a : a.substring(0, qa)).equals(qb < 0 ? b : b.substring(0, qb));
	}

	/** The badge of a user level (one placeholder art for all levels). */
	public static int getLevelDrawableId(int level) { return R.drawable.mypage_cc_level_icon; }
	public static int getLevelIcon(int level) { return getLevelDrawableId(level); }

	public static int getLevelIconRes(String level) {
		try {
			return getLevelDrawableId(Integer.parseInt(level));
		} catch (NumberFormatException e) {
			return getLevelDrawableId(0);
		}
	}

	/** The credit card picture of a level. */
	public static int getCardLevelDrawableId(int level) { return R.drawable.cclevel_card_lv1; }

	/** The badge of a user type; 0 (no picture) for an ordinary user. */
	public static int getTypeIcon(int friendType) { return friendType == 0 ? 0 : R.drawable.mypage_cc_level_icon; }
}
