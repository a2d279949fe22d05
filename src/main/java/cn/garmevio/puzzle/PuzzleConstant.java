/*
 * Keeps app-wide puzzle values: mutable static default paths and statistics strings shared by
 * every caller, fixed default sizes and a scale, and helpers that find a watermark asset, a font
 * path and a drawable id.
 */
package cn.garmevio.puzzle;

import android.content.Context;
import android.text.TextUtils;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.common.util.AssertManagerUtils;
import cn.garmevio.puzzle.utils.WenliUtils;

import com.cyretro.jane.data.protheus.FontHelper;

import java.io.File;

public class PuzzleConstant {
    public static String defaultFontPath = "";
    public static String defaultWatermarkPath = "";
    public static String defaultTextPath = "";
    /** Statistics of the template being opened: its tracking code, file tracking id and category. */
    public static String trackingCode = "";
    public static String fileTrackingId = "";
    public static String categoryName = "";
    public static final int DEFAULT_SIZE_LARGE = 90;
    public static final int DEFAULT_SIZE_MEDIUM = 80;
    public static final int DEFAULT_SIZE_SMALL = 50;
    public static final int DEFAULT_SIZE_TINY = 40;
    public static final float DEFAULT_SCALE = 0.2f;
    public static final int DEFAULT_PAGE_SIZE = 22;

    /**
     * Lists the assets in resource/watermark and returns the path of the first file, in listing
     * order, whose name before its first dot occurs anywhere in theme. For example, theme
     * "autumn_big" matches "autumn.png" and gives "resource/watermark/autumn.png". Files with no
     * dot or an empty base name are skipped, theme must be non-null, and the result is null when
     * nothing matches or the folder lists nothing.
     */
    public static String findWatermark(Context context, String theme) {
        String[] fileNames = AssertManagerUtils.listFiles(context, "resource/watermark");
        if (fileNames != null && fileNames.length > 0) {
            int findIndex;
            for (int i = 0; i < fileNames.length; i++) {
                if (!TextUtils.isEmpty(fileNames[i])) {
                    findIndex = fileNames[i].indexOf(".");
                    if (findIndex != -1) {
                        String themeName = fileNames[i].substring(0, findIndex);
                        if (!TextUtils.isEmpty(themeName) && theme.contains(themeName)) {
                            return "resource/watermark/" + fileNames[i];
                        }
                    }
                }
            }
        }
        return null;
    }

    public static String getFontPath(String fontName) {
        return FontHelper.getFontPath(fontName);
    }

    /** The drawable named like path's file, without folder and extension, or -1 when there is none. */
    public static int getResourceId(String path) {
        // Reads resources through MainActivity.instance, so that must be set before this is
        // called; a result of 0 from WenliUtils becomes -1.
        int id = WenliUtils.getDrawableId(MainActivity.instance.getResources(), new File(path).getName(), MainActivity.instance.getPackageName());
        return id != 0 ? id : -1;
    }
}
