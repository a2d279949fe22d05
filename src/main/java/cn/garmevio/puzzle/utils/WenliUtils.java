/*
 * Loads palette, font colour, texture and colour-to-texture alpha settings from JSON text got
 * through AssertManagerUtils.readAssetText. It also turns drawable file names into resource ids
 * and looks up the alpha a texture should use over a chosen background colour. The loaders are
 * independent of each other. getAlphaForTexture takes their results together with the selected
 * indexes, so its lists must be the ones those indexes were chosen from.
 */
package cn.garmevio.puzzle.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.jane.common.util.AssertManagerUtils;
import cn.garmevio.puzzle.info.BgColorICONinfo;
import cn.garmevio.puzzle.info.FontColorICONinfo;
import cn.garmevio.puzzle.info.SelectAlphaInfo;
import cn.garmevio.puzzle.info.TextureICONinfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class WenliUtils {
	private static final String TAG = WenliUtils.class.getSimpleName();
	private static final String DRAWABLE_TYPE = "drawable";

	/**
	 * @param context
	 * @param fileName
	 * 从文件加载色板数据
	 * 
	 * **/
	public static BgColorICONinfo loadBgColorInfo(Context context, String fileName) {
		String configContent = AssertManagerUtils.readAssetText(context, fileName);
		Gson gson = new Gson();
		// Gson returns null for null or empty text, so callers get null when nothing was read.
		return gson.fromJson(configContent, BgColorICONinfo.class);
	}

	/**
	 * @param context
	 * @param fileName
	 * 从文件中加载颜色与纹理透明度的对应数据
	 * **/
	public static List<SelectAlphaInfo> loadSelectAlphaList(Context context, String fileName) {
		String configContent = AssertManagerUtils.readAssetText(context, fileName);
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the element type at runtime, so Gson builds
		// SelectAlphaInfo objects instead of generic maps; the two list loaders below work the
		// same way.
		Type type = new TypeToken<List<SelectAlphaInfo>>() {
		}.getType();
		return gson.fromJson(configContent, type);
	}

	/**
	 * @param context
	 * @param fileName
	 * 从文件中加载字体颜色数据
	 * **/
	public static List<FontColorICONinfo> loadFontColorList(Context context, String fileName) {
		String configContent = AssertManagerUtils.readAssetText(context, fileName);
		Gson gson = new Gson();
		Type type = new TypeToken<List<FontColorICONinfo>>() {
		}.getType();
		return gson.fromJson(configContent, type);
	}

	/**
	 * @param context
	 * @param fileName
	 * 从文件中加载纹理数据
	 * **/
	public static List<TextureICONinfo> loadTextureList(Context context, String fileName) {
		String configContent = AssertManagerUtils.readAssetText(context, fileName);
		Gson gson = new Gson();
		Type type = new TypeToken<List<TextureICONinfo>>() {
		}.getType();
		return gson.fromJson(configContent, type);
	}

	/**
	 * @param fileName
	 * 去除文件后缀名
	 * **/
	public static String stripExtension(String fileName) {
		// fileName must be non-null. The literal "none" maps to null, and only the last dot
		// counts: "bg.wood.png" gives "bg.wood", while a name without a dot comes back unchanged.
		if (fileName.equals("none")) {
			fileName = null;
		} else if (fileName.contains(".")) {
			fileName = fileName.substring(0, fileName.lastIndexOf("."));
		}

		return fileName;
	}

	/**
	 * @param resources
	 * @param drawableName
	 * @param packageName
	 * 根据drawable名和包名获取单个drawable id
	 * **/
	public static int getDrawableId(Resources resources, String drawableName, String packageName) {
		// This check only runs when Java assertions are enabled; otherwise bad arguments go
		// straight on to the lookup.
		assert resources != null && !TextUtils.isEmpty(drawableName) && !TextUtils.isEmpty(packageName);

		int id = 0;

		try {
			// getIdentifier returns 0 when no drawable of that name exists, and an exception is
			// logged with 0 kept, so callers read 0 as not found.
			id = resources.getIdentifier(stripExtension(drawableName), DRAWABLE_TYPE, packageName);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		return id;
	}

	// 根据所选背景色和纹理查找纹理透明度，找不到时为1
	public static float getAlphaForTexture(BgColorICONinfo bgInfo, List<TextureICONinfo> textures, List<SelectAlphaInfo> alphaInfos, int curSelectedColorId, int curSelectedTextureId) {
		float alpha = 1.0f;

		// Both indexes must be valid for their lists, and textures must not be null. A null bgInfo
		// gives a null colour that no entry matches, so the result stays 1.
		String colorValue = bgInfo != null ? bgInfo.getColorRGBStringArray().get(curSelectedColorId).getColorRGBString() : null;
		String textureId = textures.get(curSelectedTextureId).getTextureId();

		if (alphaInfos != null)
			for (int i = 0; i < alphaInfos.size(); i++) {
				if (alphaInfos.get(i).getColor().equals(colorValue)) {
					// Texture ids and alphas are lists held in one string, split on an ASCII or a
					// full-width comma and paired by position: textures "t1,t2" with alphas
					// "0.5，0.8" give 0.8 for t2.
					String[] textureIdSet = alphaInfos.get(i).getTextures().split("(,)|(，)");
					String[] alphaSet = alphaInfos.get(i).getAlphas().split("(,)|(，)");

					// The first pair that matches wins. A colour entry without the texture does
					// not stop the search, so later entries for the same colour are still checked.
					for (int j = 0; j < textureIdSet.length; j++) {
						if (textureIdSet[j].equals(textureId)) {
							alpha = Float.parseFloat(alphaSet[j]);
							return alpha;
						}
					}
				}
			}

		return alpha;
	}
}
