/*
 * Stamps a template preview with its use time and saves it through TemplatePreviewUtils, and
 * clears history by delegating to HistoryManager.clearCache, always reporting success.
 */
package cn.garmevio.jsonParse;

import android.content.Context;

import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.wrapper.HistoryManager;
import cn.garmevio.data.wrapper.TemplatePreviewUtils;

public class HistroyThemeUtils {
	
	
	private static String TAG = "HistroyThemeUtils";
	private static int maxHistorySize = 20;
	
	/**
	 * Synchronized on the class, so concurrent saves run one at a time; a null preview is ignored.
	 */
	public static synchronized void saveHistory(TemplatePreview templatePreview){
		if(templatePreview != null){
			templatePreview.setHistory(System.currentTimeMillis());
			TemplatePreviewUtils.updatePreview(templatePreview);
		}
	}

    public static boolean clearHistory(Context context) {
		HistoryManager.clearCache();
		return true;
	}


}
