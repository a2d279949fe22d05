package cn.garmevio.textPage;

public class JTextUtils {

    /** The number of characters that the text shows, counting a character outside the BMP once. */
    public static int getTextLength(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length());
    }
}
