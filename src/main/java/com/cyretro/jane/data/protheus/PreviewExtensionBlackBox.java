/*
 * Rewrites a preview file's extension through a fixed table in which png, jpg and jpeg all become
 * img; extensions not in the table are kept as they are.
 */
package com.cyretro.jane.data.protheus;

import android.util.Pair;

import com.blankj.utilcode.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览文件后缀处理类
 */

public final class PreviewExtensionBlackBox {

    private static List<Pair<String, String>> extensionMappings = new ArrayList<>();

    static {
        extensionMappings.add(new Pair<>("png", "img"));
        extensionMappings.add(new Pair<>("jpg", "img"));
        extensionMappings.add(new Pair<>("jpeg", "img"));
    }

    /**
     * 转换预览预览文件后缀
     *
     * @param previewFilePath 预览文件路径
     * @return 预览文件新路径
     */
    public static String replaceExtension(String previewFilePath) {
        String extension = getExtension(previewFilePath);
        if (!StringUtils.isEmpty(extension)) {
            String newExtension = mapExtension(extension);
            // Example: "a/pic.JPG" yields the extension "JPG", which maps case-insensitively to
            // "img", giving "a/pic.img". The text up to and including the last dot is kept.
            return previewFilePath.substring(0, previewFilePath.lastIndexOf('.') + 1) + newExtension;
        }
        return previewFilePath;
    }

    public static String mapExtension(String extension) {
        for (Pair<String, String> m : extensionMappings) {
            if (m.first.equalsIgnoreCase(extension)) {
                return m.second;
            }
        }
        return extension;
    }

    /**
     * 获取预览文件后缀
     *
     * @param previewFilePath 预览文件路径
     * @return 预览文件后缀
     */
    public static String getExtension(String previewFilePath) {
        int dot = previewFilePath.lastIndexOf('.');
        // The dot must come after the last slash or backslash, so "dir.v2/file" has no extension.
        // A trailing dot gives an empty extension and leaves the path unchanged.
        if (dot > Math.max(previewFilePath.lastIndexOf('/'), previewFilePath.lastIndexOf('\\'))) {
            return previewFilePath.substring(dot + 1);
        }
        return "";
    }

}
