package cn.garmevio.puzzle;

import android.content.Context;

import cn.garmevio.DraftBox.DraftBoxData;
import cn.garmevio.DraftBox.DraftBoxUtils;
import cn.garmevio.jsonBean.StyleBean;

/**
 * Loads a draft folder saved as a single collage (not a long draft) back into the editor; the
 * colours it was saved with are left in the static fields for the caller.
 */
public class OldDraftDoxUtils {
    public static int colorIndex = -1;
    public static int textureIndex = -1;
    public static int bgColorIndex = -1;
    public static String bgColorString;
    public static boolean fontColorChanged;

    /** Null when the folder holds no readable template. */
    public static PuzzleData loadDraft(Context context, StyleBean style, String folderName, boolean isTempPath) {
        DraftBoxData.SaveDatas datas = DraftBoxUtils.readSaveDatas(folderName, isTempPath ? "tempDraft/" : "");
        if (datas == null || datas.longDatas.isEmpty()) return null;
        colorIndex = datas.colorIndex;
        textureIndex = datas.textureIndex;
        bgColorIndex = datas.bgColorIndex;
        bgColorString = datas.bgColorString;
        fontColorChanged = datas.fontColorChanged;
        PuzzleData data = DraftBoxUtils.toPuzzleData(context, datas.longDatas.get(0));
        if (style != null) data.mStyleBean = style;
        return data;
    }
}
