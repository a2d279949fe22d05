package cn.garmevio.jsonParse;

import android.content.Context;

import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.dblib.TemplatePreviewUtils;

public class HistroyThemeUtils {
	
	
	private static String TAG = "HistroyThemeUtils";
	private static int maxHistorySize = 20;
	
	/**
	 * Synchronized so concurrent saves are stamped and stored one at a time; a null preview is
	 * ignored.
	 */
	public static synchronized void saveHistory(TemplatePreview templatePreview){
		if(templatePreview != null){
			templatePreview.setHistory(System.currentTimeMillis());
			TemplatePreviewUtils.savePreview(templatePreview);
		}
	}

    /**
     * Always reports true.
     */
    public static boolean clearHistory(Context context) {
		TemplatePreviewUtils.resetHistoryPreviews();
		return true;
	}


}
