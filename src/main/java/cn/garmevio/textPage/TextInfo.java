package cn.garmevio.textPage;

/**
 * One text that the user puts over a picture: its words and the font, size and colour it is drawn
 * in.
 */
public class TextInfo {
    public String text;
    public String fontName;
    public float fontSize;
    public String color;
    /** Whether fontName names a downloaded font rather than a bundled one. */
    public boolean downFont;
}
