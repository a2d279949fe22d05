package com.cyretro.jane.data.protheus;

/**
 * Text clean-up before parsing.
 */
public final class StringHelper {

    /** Drops a leading byte-order mark and surrounding blanks; null stays null. */
    public static String normalize(String text) {
        if (text == null) {
            return null;
        }
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        return text.trim();
    }
}
