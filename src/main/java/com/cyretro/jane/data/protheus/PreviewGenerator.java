/*
 * Builds in-memory Preview lists for simple, music, pinned and ordered cases, with random download
 * state, orientation and flags. Every list passes through the thirteen-argument createPreview,
 * which resolves the category ID from its name, derives the type via TypeBlackBox, and attaches an
 * optional PreviewFlag and exactly one PuzzleResource. Category names must be keys known to
 * CategoryHelper. The shorter overloads fill fixed defaults (puzzle type 1, order 0) and use -1 to
 * mean no flag or no unlock preview.
 */
package com.cyretro.jane.data.protheus;

import android.text.TextUtils;

import com.cyretro.jane.data.entity.Preview;
import com.cyretro.jane.data.entity.PreviewFlag;
import com.cyretro.jane.data.entity.PuzzleResource;
import com.cyretro.jane.data.entity.PuzzleResourcePreview;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 预览简约/模板列表生成器
 */

public final class PreviewGenerator {

    /*
     * *********************************************************************
     * Simple Gen.
     */

    /**
     * 创建简约Assets预览列表
     * @return 简约Assets预览列表
     */
    public static List<Preview> createSimplePreviews() {
        return createSimpleList(1, true);
    }

    /**
     * 创建简约SdCard预览列表
     * @return 简约SdCard预览列表
     */
    public static List<Preview> createSimplePreviewsNoAsset() {
        // IDs "6" to "10" keep clear of the asset IDs "1" to "5".
        return createSimpleList(6, false);
    }

    /**
     * Makes five previews with IDs rangeStart to rangeStart + 4. Even IDs are named "English" and
     * odd ones "China", and CategoryHelper maps both names to category 7. Asset previews are
     * always marked downloaded and sd card ones at random; all use 0 for the picture-number range.
     */
    private static List<Preview> createSimpleList(int rangeStart, boolean isAsset) {
        List<Preview> previews = new ArrayList<>();
        for (int i = rangeStart; i < rangeStart + 5; i++) {
            previews.add(createPreview(i + "", i % 2 == 0 ? "English" : "China", isAsset, isAsset ? true : randomBoolean(), 0, 0));
        }
        return previews;
    }

    /*
     * *********************************************************************
     * Music Gen.
     */

    /**
     * 创建音乐Assets预览列表
     * @return 音乐Assets预览列表
     */
    public static List<Preview> createMusicPreviews() {
        return createMusicList(11, true);
    }

    /**
     * 创建音乐SdCard预览列表
     * @return 音乐SdCard预览列表
     */
    public static List<Preview> createMusicPreviewsNoAsset() {
        // IDs 16 to 20 follow the asset music IDs 11 to 15, all under the name "音乐", which maps to
        // category 12.
        return createMusicList(16, false);
    }

    private static List<Preview> createMusicList(int rangeStart, boolean isAsset) {
        List<Preview> previews = new ArrayList<>();
        for (int i = rangeStart; i < rangeStart + 5; i++) {
            previews.add(createPreview(i + "", "音乐", isAsset, isAsset ? true : randomBoolean(), 0, 0));
        }
        return previews;
    }

    /*
     * *********************************************************************
     * Unique Gen.
     */

    /**
     * 创建置顶资源
     * @return 置顶资源列表
     */
    public static List<Preview> createPinnedPreviews() {
        List<Preview> previewList = new ArrayList<>();
        // The three pinned previews differ only in the puzzle type (1, -1, -2) passed to
        // TypeBlackBox. All carry order 1, flag value 4 and unlock value 2.
        previewList.add(createPreview("90", "简约", true, true, 1, 1, true, null, null, 4, 1, 1, 2));
        previewList.add(createPreview("91", "简约", true, true, -1, 1, true, null, null, 4, 1, 1, 2));
        previewList.add(createPreview("92", "简约", true, true, -2, 1, true, null, null, 4, 1, 1, 2));
        return previewList;
    }

    /**
     * 创建排序资源
     * @return 排序资源列表
     */
    public static List<Preview> createOrderedPreviews() {
        List<Preview> previewList = new ArrayList<>();
        // Flag values differ per item: in createPreviewFlag, 1 sets a history timestamp and 16
        // sets a new timestamp, while 4 sets neither.
        previewList.add(createPreview("93", "简约", false, false, 0, 1, true, null, null, 1, 1, 1, 2));
        previewList.add(createPreview("94", "简约", false, true, 0, 1, true, null, null, 16, 1, 1, 2));
        Preview nnn = createPreview("997", "简约", false, true, 0, 2, true, null, null, 16, 1, 1, 2);
        // createPreview already set a new timestamp for flag 16. This moves ID 997's timestamp 999
        // ms later, so it is newer than ID 94's, the only other new timestamp in this list.
        // getPreviewFlagSimply is non-null here because the flag value is not -1.
        nnn.getPreviewFlagSimply().setNewTimestamp(System.currentTimeMillis() + 999);
        previewList.add(nnn);
        previewList.add(createPreview("95", "简约", false, false, -1, 1, true, null, null, 4, 1, 1, 2));
        previewList.add(createPreview("96", "简约", false, true, -2, 1, true, null, null, 1, 1, 1, 2));
        return previewList;
    }

    /**
     * 创建模板组
     * @param categroyName 类别
     * @param isAsset 资源类别
     * @param startId 开始ID
     * @return 模板组
     */
    private static List<Preview> createTemplateGroup(String categroyName, boolean isAsset, int startId) {
        List<Preview> previewList = new ArrayList<>();
        // Post-increment gives three consecutive IDs starting at startId. The first has picture
        // range 1 to 1 with no flag or unlock, the second range 2 to 5 with unlock 2, and the
        // third a random flag value, range 3 to 3 and unlock 2.
        previewList.add(createPreview(startId++ + "", categroyName, isAsset, isAsset ? true : randomBoolean(), 1, 1));
        previewList.add(createPreview(startId++ + "", categroyName, isAsset, isAsset ? true : randomBoolean(), 2, 5, 2));
        previewList.add(createPreview(startId++ + "", categroyName, isAsset, isAsset ? true : randomBoolean(), randomFlagValue(), 3, 3, 2));
        return previewList;
    }

    /*
     * *********************************************************************
     * Functions
     */

    private static boolean randomBoolean() {
        // randomInt(1, 2) returns 1 or 2, so this is true only when it returns 2.
        return randomInt(1, 2) % 2 == 0 ? true : false;
    }

    private static int randomFlagValue() {
        // randomInt(1, 7) returns 1 to 7, so each numbered case is reachable: four single flags
        // and the unions 3, 7 and 15.
        switch (randomInt(1, 7)) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 4;
            case 4:
                return 8;
            case 5:
                return 3; // flag 1 && 2
            case 6:
                return 7; // flag 1 && 2 && 4
            case 7:
                return 15; // flag 1 && 2 && 4 && 8
            default:
                return 1;
        }
    }

    /**
     * 生成随机数
     *
     * @param min  最小值
     * @param max  最大值
     * @return 随机整数值
     */
    static int randomInt(int min, int max) {
        // nextInt(max) gives 0 to max - 1, which is reduced modulo the range size and shifted by
        // min. For example, randomInt(1, 7) maps 0..6 to 1..7, and randomInt(3, 5) maps 0..4 to
        // 0..2 and then to 3..5.
        return new Random().nextInt(max) % (max - min + 1) + min;
    }

    /**
     * 创建预览
     *
     * @param previewId 模板ID
     * @param categoryName 类别名称
     * @param isAsset 资源类别
     * @param isDownloaded 是否已下载
     * @param picNumMin 九宫格最小数量
     * @param picNumMax 九宫格最大数量
     * @return 预览
     */
    public static Preview createPreview(String previewId, String categoryName, boolean isAsset, boolean isDownloaded, int picNumMin, int picNumMax) {
        // Both the flag and the unlock preview are passed as -1, so neither is created, and
        // orientation is random.
        return createPreview(previewId, categoryName, isAsset, isDownloaded, 1, 0, randomBoolean(), null, null, -1, picNumMin, picNumMax, -1);
    }

    /**
     * 创建预览
     * @param previewId 模板ID
     * @param categoryName 类别名称
     * @param isAsset 资源类别
     * @param isDownloaded 是否已下载
     * @param picNumMin 九宫格最小数量
     * @param picNumMax 九宫格最大数量
     * @param puzzleResourcePreviewUnlock 模板解锁资源
     * @return 预览
     */
    public static Preview createPreview(String previewId, String categoryName, boolean isAsset, boolean isDownloaded, int picNumMin, int picNumMax, int puzzleResourcePreviewUnlock) {
        return createPreview(previewId, categoryName, isAsset, isDownloaded, 1, 0, randomBoolean(), null, null, -1, picNumMin, picNumMax, puzzleResourcePreviewUnlock);
    }

    /**
     * 创建预览
     * @param previewId 模板ID
     * @param categoryName 类别名称
     * @param isAsset 资源类别
     * @param isDownloaded 是否已下载
     * @param previewFlagValue 预览flag值
     * @param picNumMin 九宫格最小数量
     * @param picNumMax 九宫格最大数量
     * @param puzzleResourcePreviewUnlock 模板解锁资源
     * @return 预览
     */
    public static Preview createPreview(String previewId, String categoryName, boolean isAsset, boolean isDownloaded, int previewFlagValue, int picNumMin, int picNumMax, int puzzleResourcePreviewUnlock) {
        return createPreview(previewId, categoryName, isAsset, isDownloaded, 1, 0, randomBoolean(), null, null, previewFlagValue, picNumMin, picNumMax, puzzleResourcePreviewUnlock);
    }

    /**
     * 创建预览
     * @param previewId 模板ID
     * @param categroyName 类别名称
     * @param isAsset 资源类别
     * @param isDownloaded 是否已下载
     * @param puzzleType 拼图类别
     * @param order 排序
     * @param puzzleVertical 是否是竖图
     * @param fontIds 字体ID字符串
     * @param musicIds 音乐ID字符串
     * @param previewFlagValue 预览flagValue值，-1时不创建PreviewFlag
     * @param picNumMin 九宫格最小数量
     * @param picNumMax 九宫格最大数量
     * @param puzzleResourcePreviewUnlock 模板解锁资源
     * @return 预览
     */
    public static Preview createPreview(String previewId, String categroyName, boolean isAsset, boolean isDownloaded, int puzzleType, int order, boolean puzzleVertical, String fontIds, String musicIds, int previewFlagValue, int picNumMin, int picNumMax, int puzzleResourcePreviewUnlock) {
        Preview preview = new Preview();
        preview.setAsset(isAsset);
        preview.setDownloaded(isDownloaded);
        preview.setPreviewId(previewId);
        // getCategoryId throws IllegalArgumentException for an empty name. For a name missing from
        // CategoryHelper, the null map value fails with NullPointerException when unboxed to int.
        preview.setCategory(CategoryHelper.getCategoryId(categroyName));
        preview.setCategoryName(categroyName);
        preview.setType(TypeBlackBox.toPreviewType(isAsset, puzzleType));
        preview.setOrder(order);
        preview.setVertical(puzzleVertical);
        // Font and music ID lists are set only for non-empty strings; otherwise their setters are
        // not called at all.
        if (!TextUtils.isEmpty(fontIds)) {
            preview.setRequisiteFontIds(PreviewHelper.parseCommaList(fontIds));
        }
        if (!TextUtils.isEmpty(musicIds)) {
            preview.setRequisiteMusicIds(PreviewHelper.parseCommaList(musicIds));
        }
        // -1 is the sentinel for no PreviewFlag, so the simply flag is left unset in that case.
        if (previewFlagValue != -1) {
            PreviewFlag previewFlagSimply = createPreviewFlag(previewId, categroyName, previewFlagValue);
            preview.setPreviewFlagSimply(previewFlagSimply);
        }
        // Every preview gets a list holding exactly one PuzzleResource.
        preview.setPuzzleResources(createResources(previewId, categroyName, picNumMin, picNumMax, puzzleResourcePreviewUnlock));
        return preview;
    }

    /**
     * 创建预览资源
     */
    private static List<PuzzleResource> createResources(String previewId, String categroyName, int picNumMin, int picNumMax, int puzzleResourcePreviewUnlock) {
        List<PuzzleResource> puzzleResources = new ArrayList<>();
        PuzzleResource puzzleResource = new PuzzleResource();
        puzzleResource.setMinPicNum(picNumMin);
        puzzleResource.setMaxPicNum(picNumMax);
        // The unlock preview is attached only when the unlock value is not -1, while the minimum
        // and maximum picture numbers are always stored as given.
        if (puzzleResourcePreviewUnlock != -1) {
            puzzleResource.setPuzzleResourcePreviewSimply(createResourcePreview(previewId, categroyName, puzzleResourcePreviewUnlock));
        }
        puzzleResources.add(puzzleResource);
        return puzzleResources;
    }

    /**
     * 创建预览资源锁定信息
     */
    private static PuzzleResourcePreview createResourcePreview(String previewId, String categroyName, int puzzleResourcePreviewUnlock) {
        PuzzleResourcePreview puzzleResourcePreview = new PuzzleResourcePreview();
        puzzleResourcePreview.setPreviewId(previewId);
        // The category is resolved from the name again, with the same failure cases as in
        // createPreview.
        puzzleResourcePreview.setCategory(CategoryHelper.getCategoryId(categroyName));
        puzzleResourcePreview.setUnlock(puzzleResourcePreviewUnlock);
        return puzzleResourcePreview;
    }

    /**
     * 创建预览标记簿
     */
    private static PreviewFlag createPreviewFlag(String previewId, String categroyName, int previewFlagValue) {
        PreviewFlag previewFlag = new PreviewFlag();
        previewFlag.setPreviewId(previewId);
        previewFlag.setCategory(CategoryHelper.getCategoryId(categroyName));
        previewFlag.setFlag(previewFlagValue);
        // Timestamps depend on individual bits, not the exact value. A combined value such as 7
        // gets a history timestamp because bit 1 is set, and only values containing 16 get a new
        // timestamp; none of randomFlagValue's results contain 16.
        if (PreviewFlagBlackBox.isFlagOne(previewFlagValue)) {
            previewFlag.setHistoryTimestamp(System.currentTimeMillis());
        }
        if (PreviewFlagBlackBox.isFlagSixteen(previewFlagValue)) {
            previewFlag.setNewTimestamp(System.currentTimeMillis());
        }
        return previewFlag;
    }

}
