package com.cyretro.jane.data.protheus;

/**
 * Names and places of the bundled font files (the font folder of the assets).
 */
public final class FontHelper {

    /** The file name of a font: its last path segment, with ".ttf" when it has no extension. */
    public static String toFontFileName(String name) {
        if (name == null) {
            return null;
        }
        String fileName = name.substring(name.lastIndexOf('/') + 1);
        return fileName.contains(".") ? fileName : fileName + ".ttf";
    }

    public static String getFontPath(String fontName) {
        return AppFileHelper.getCategoryDirWithSeparator(true, 7) + toFontFileName(fontName);
    }
}
