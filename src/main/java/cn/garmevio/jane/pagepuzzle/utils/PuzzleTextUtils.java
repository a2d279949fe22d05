package cn.garmevio.jane.pagepuzzle.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.util.HashMap;

/**
 * Fonts and text of the collage's text boxes: template font names to font files, typefaces
 * (cached by font, cleared when a collage opens) and the text as it is shown.
 */
public class PuzzleTextUtils {

    public static final HashMap<String, Typeface> cache = new HashMap<>();

    /**
     * The font file a template's font name stands for; names without another file are kept.
     */
    public static String convertFontName(String fontName) {
        if ("Helvetica CE 35 Thin.ttf".equals(fontName)) {
            return "Helvetica Neue CE 35 Thin.ttf";
        }
        return fontName;
    }

    /**
     * A downloaded font is read from its path; another from the app's font/ assets, else from a
     * path. Typeface.DEFAULT when none loads.
     */
    public static Typeface getTypeface(Context context, String font, boolean downloadFont) {
        String key = font + (downloadFont ? "|file" : "");
        Typeface typeface = cache.get(key);
        if (typeface != null) {
            return typeface;
        }
        typeface = Typeface.DEFAULT;
        if (font != null && !font.equals("Default")) {
            String name = convertFontName(font);
            if (!downloadFont && context != null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), "font/" + name);
                } catch (RuntimeException e) {
                    typeface = fromFile(name);
                }
            } else {
                typeface = fromFile(name);
            }
        }
        if (context != null || downloadFont) {
            cache.put(key, typeface);
        }
        return typeface;
    }

    private static Typeface fromFile(String path) {
        File file = new File(path);
        if (file.isFile() && file.length() > 0) {
            try {
                return Typeface.createFromFile(file);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return Typeface.DEFAULT;
    }

    /**
     * Template text with its line breaks made plain: "\r\n", "\r" and a written "\n" become a new
     * line.
     */
    public static String formatText(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("\r\n", "\n").replace('\r', '\n').replace("\\n", "\n");
    }
}
