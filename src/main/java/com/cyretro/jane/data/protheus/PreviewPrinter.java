/*
 * Debug output for previews and template previews. The print methods format selected fields of a
 * preview, its simple flag, and its first simple puzzle resource with that resource's preview into
 * one text block sent to LogUtils.d. The log methods instead serialize the whole object to JSON
 * through the DataManager serializer. The collection versions skip null or empty input and handle
 * each element in iteration order. The JSON methods first copy master data into the object, so
 * they change what they are given.
 */
package com.cyretro.jane.data.protheus;

import com.blankj.utilcode.util.LogUtils;
import com.cyretro.jane.data.DataManager;
import com.cyretro.jane.data.entity.Preview;
import com.cyretro.jane.data.entity.PreviewFlag;
import com.cyretro.jane.data.entity.PuzzleResource;
import com.cyretro.jane.data.entity.PuzzleResourcePreview;
import com.cyretro.jane.data.j5.entity.ResArr;
import com.cyretro.jane.data.j5.entity.TemplatePreview;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

public final class PreviewPrinter {

    /**
     * Blank lines around a dashed line keep each section of a printed preview apart.
     */
    private static final String SEPARATOR_LINE = "\n\n-----------------------------------------华丽丽的分割线----------------------------------------------\n\n";

    //-------------------------------- print (数据调试) ------//
    public static void printPreviews(Collection<Preview> previews) {
        if (previews == null || previews.isEmpty()) {
            return;
        }

        for (Preview preview : previews) {
            printPreview(preview);
        }
    }
    
    public static void printPreview(Preview preview) {
        if (preview == null) {
            return;
        }
        String format = "Preview::: id = %d, previewId = %s, categoryName = %s, category = %d, dir = %s\n" +
                ">>> isAsset = %b, isDownloaded = %b, isVertical = %b\n" +
                ">>> type = %d, order = %d";
        // Formatting uses the device's default locale, so numbers may print with that locale's
        // digits.
        String stringInfo = String.format(Locale.getDefault(),
                format,
                preview.getId(), preview.getPreviewId(), preview.getCategoryName(),
                preview.getCategory(), preview.getDirPath(),
                preview.isAsset(), preview.isDownloaded(), preview.isVertical(),
                preview.getType(), preview.getOrder());
        // Sections are appended only when present: the flag section when the simple flag is
        // non-null, and resource sections for the first simple resource only, plus its resource
        // preview when it has one.
        PreviewFlag flag = preview.getPreviewFlagSimply();
        if (flag != null) {
            stringInfo = stringInfo +
                    SEPARATOR_LINE +
                    String.format(Locale.getDefault(),
                            "Flag::: id = %d, flag = %s, historyTimestamp = %d, newTimestamp = %d",
                            flag.getId(), flag.getFlag(),
                            flag.getHistoryTimestamp(), flag.getNewTimestamp());
        }

        List<PuzzleResource> list = preview.getPuzzleResourcesSimply();
        if (list != null && !list.isEmpty()) {
            PuzzleResource resource = list.get(0);
            stringInfo = stringInfo +
                    SEPARATOR_LINE +
                    String.format(Locale.getDefault(),
                            "PuzzleResource::: id = %d, min/maxPicNum=%d/%d, url = %s, filePath = %s",
                            resource.getId(),
                            resource.getMinPicNum(), resource.getMaxPicNum(),
                            resource.getUrl(), resource.getFilePath());
            PuzzleResourcePreview resourcePreview = resource.getPuzzleResourcePreviewSimply();
            if (resourcePreview != null) {
                // The unlock way prints as its UnlockWayAdapter name followed by the raw number,
                // for example WeiChatFriends(2).
                stringInfo = stringInfo +
                        SEPARATOR_LINE +
                        String.format(Locale.getDefault(),
                                "PuzzleResourcePreview::: id = %d, unlockWay = %s(%d)",
                                resourcePreview.getId(),
                                UnlockWayAdapter.unlockWayToString(resourcePreview.getUnlockWay()),
                                resourcePreview.getUnlockWay());
            }
        }

        LogUtils.d((Object) stringInfo);
    }
    
    public static void logPreviews(Collection<Preview> previews) {
        if (previews == null || previews.isEmpty()) {
            return;
        }
        for (Preview preview : previews) {
            logPreview(preview);
        }
    }
    
    public static void logPreview(Preview preview) {
        if (preview == null) {
            return;
        }
        
        // The master flag and the first master resource's master preview are copied into these
        // fields before serialization, so the JSON built afterwards carries them; this writes into
        // the given preview.
        preview.setPreviewFlagSimply(preview.getPreviewFlagMaster());
        List<PuzzleResource> list = preview.getPuzzleResourcesMaster();
        if (list != null && !list.isEmpty()) {
            list.get(0).setPuzzleResourcePreviewSimply(list.get(0).getPuzzleResourcePreviewMaster());
            // Only the first resource gets its preview copied; the whole master list is then set
            // as the resources.
            preview.setPuzzleResources(list);
        }
        LogUtils.json(DataManager.getInstance().getSerializer().toJson(preview, Preview.class));
    }

    //-------------------------------- print J5 相关 ------//
    public static void printTemplatePreviews(Collection<TemplatePreview> previews) {
        if (previews == null || previews.isEmpty()) {
            return;
        }

        for (TemplatePreview preview : previews) {
            printTemplatePreview(preview);
        }
    }

    public static void printTemplatePreview(TemplatePreview preview) {
        if (preview == null) {
            return;
        }

        List<ResArr> list = preview.getResArrsMaster();
        if (list != null && !list.isEmpty()) {
            // This follows the same order as logPreview: the first master ResArr gets its master
            // preview dictionary, and the master list is set on the template before it is
            // serialized.
            list.get(0).setPreviewDic(list.get(0).getPreviewDicMaster());
            preview.setResArrs(list);
        }

        LogUtils.json(DataManager.getInstance().getSerializer().toJson(preview, TemplatePreview.class));
    }
}
