/*
 * Builds resource paths from a category ID. A path is a base root chosen by asset or sd card and
 * by category, then a per-category folder name, and for item paths a per-category prefix plus the
 * preview ID. getItemDir and the separator variants all build on getCategoryDir, which joins
 * getBaseDir and getFolderName, so a category with no folder name fails in each of them.
 * getDataFilePath stands apart and reads only from the asset root.
 */
package com.cyretro.jane.data.protheus;

import com.cyretro.jane.data.DataManager;
import com.cyretro.jane.data.JaneDataConstant;

import java.io.File;

/**
 * App文件管理器
 */

public final class AppFileHelper {

    /**
     * 获取资源基础目录
     *
     * @param isAsset 是否读取assets资源
     * @param category 资源目录分类ID
     * @return 资源基础目录
     */
    public static String getBaseDir(boolean isAsset, int category) {
        // Asset lookups for categories 11 and 12 use the fake asset root and other asset lookups
        // use the asset root. Non-asset lookups use the sd card root whatever the category.
        return isAsset ? (category == 11 || category == 12 ? DataManager.getInstance().getFakeAssetRootDir() : DataManager.getInstance().getAssetRootDir()) : DataManager.getInstance().getSdCardRootDir();
    }

    /**
     * 读取资源分类文件夹名称
     *
     * @param category 分类ID
     * @return 分类文件夹名称
     */
    public static String getFolderName(int category) {
        String folderName;
        // Categories 6 and 8, and anything below 0 or above 15, have no folder and throw
        // IllegalArgumentException, so every category-based path method fails for them.
        switch (category) {
            case 0:
                folderName = JaneDataConstant.FOLDER.SIMPLE_TEMPLATE_DIR;
                break;
            case 1:
                folderName = JaneDataConstant.FOLDER.MEMO_TEMPLATE_DIR;
                break;
            case 2:
                folderName = JaneDataConstant.FOLDER.COVER_TEMPLATE_DIR;
                break;
            case 3:
                folderName = JaneDataConstant.FOLDER.COLLAGE_TEMPLATE_DIR;
                break;
            case 4:
                folderName = JaneDataConstant.FOLDER.BUSINESS_CARD_TEMPLATE_DIR;
                break;
            case 5:
                folderName = JaneDataConstant.FOLDER.POSTCARD_TEMPLATE_DIR;
                break;
            case 7:
                folderName = "font";
                break;
            case 9:
                folderName = JaneDataConstant.FOLDER.LONG_COLLAGE_TEMPLATE_DIR;
                break;
            case 10:
                folderName = JaneDataConstant.FOLDER.UNIVERSAL_LONG_COLLAGE_TEMPLATE_DIR;
                break;
            case 11:
                folderName = JaneDataConstant.FOLDER.VIDEO_TEMPLATE_DIR;
                break;
            case 12:
                folderName = "music";
                break;
            case 13: // 锁屏
                folderName = JaneDataConstant.FOLDER.LOCK_SCREEN_TEMPLATE_DIR;
                break;
            case 14:
                folderName = JaneDataConstant.FOLDER.SEAMLESS_TEMPLATE_DIR;
                break;
            case 15:
                folderName = JaneDataConstant.FOLDER.LAYOUT_TEMPLATE_DIR;
                break;
            default:
                throw new IllegalArgumentException();
        }
        return folderName;
    }

    /**
     * 获取分类目录
     *
     * @param isAsset 是否取assets下的资源
     * @param category 分类ID
     * @return 分类目录
     */
    public static String getCategoryDir(boolean isAsset, int category) {
        // The base dir and the folder name are joined with no separator inserted between them.
        return getBaseDir(isAsset, category) + getFolderName(category);
    }

    /**
     * 获取分类目录，后面带分割符
     *
     * @param isAsset 是否取assets下的资源
     * @param category 分类ID
     * @return 分类目录，后面带分割符
     */
    public static String getCategoryDirWithSeparator(boolean isAsset, int category) {
        return getCategoryDir(isAsset, category) + File.separator;
    }

    /**
     * 获取制定预览的资源目录，后面带分割符
     *
     * @param isAsset 是否取assets下的资源
     * @param category 分类ID
     * @param previewId 模板ID
     * @return 制定预览的资源目录，后面带分割符
     */
    public static String getItemDirWithSeparator(boolean isAsset, int category, String previewId) {
        return getItemDir(isAsset, category, previewId) + File.separator;
    }

    /**
     * 获取制定预览的资源目录
     *
     * @param isAsset 是否取assets下的资源
     * @param category 分类ID
     * @param previewId 模板ID
     * @return 制定预览的资源目录
     */
    public static String getItemDir(boolean isAsset, int category, String previewId) {
        // Example: category 4 with previewId "7" gives categoryDir + separator + "VisitingCard7"
        // for assets, but categoryDir + separator + "7" on the sd card. The prefix is glued
        // straight onto the ID.
        String itemDir = getCategoryDir(isAsset, category);
        // Off-asset font paths do not return here; they fall through to the final else and get the
        // plain ID appended.
        if (category == 7 && isAsset) {
            return itemDir; // 字体assets资源itemDir == categoryDir
        }
        if (category == 11) {
            itemDir += File.separator + (isAsset ? "VideoTemplate" : "") + previewId;
        } else if (category == 4) {
            itemDir += File.separator + (isAsset ? "VisitingCard" : "") + previewId;
        } else if (category == 2) {
            itemDir += File.separator + (isAsset ? "CoverTemplate" : "") + previewId;
        } else if (category == 9) {
            itemDir += File.separator + (isAsset ? "PhoteSpliceTheme" : "") + previewId;
        } else if (category == 1) {
            itemDir += File.separator + (isAsset ? "PuzzleNote" : "") + previewId;
        } else if (category == 0) {
            itemDir += File.separator + (isAsset ? "PuzzleWall" : "") + previewId;
        } else if (category == 13) {
            itemDir += File.separator + (isAsset ? "LockScreen" : "") + previewId;
        } else if (category == 14) {
            itemDir += File.separator + (isAsset ? "NoFeng" : "") + previewId;
        } else if (category == 15) {
            itemDir += File.separator + (isAsset ? "BasePuzzle" : "") + previewId;
        } else {
            // Categories 3, 5, 10 and 12, and category 7 off-asset, take the plain ID with no
            // prefix for both roots.
            itemDir += File.separator + previewId;
        }
        return itemDir;
    }

    /**
     * 获取读取数据文件的路径
     * @param dataFileFileName 数据文件名
     * @return 数据文件路径
     */
    public static String getDataFilePath(String dataFileFileName) {
        // Unlike getBaseDir, this ignores category and never uses the fake asset root; the file
        // sits under a "data" folder.
        return DataManager.getInstance().getAssetRootDir() + "data" + File.separator + dataFileFileName;
    }

}
