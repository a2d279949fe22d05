/*
 * Holds one parsed run of rich content, either a styled text span or an image whose content is its
 * address. The constructor defaults to size 14, black text, a transparent background, left
 * alignment and the text type.
 */
package com.velrivex.common.richtextview;

public class RichObject {
    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_CENTER = 2;
    public static final int ALIGN_RIGHT = 3;

    public static final int TYPE_TEXT = 0;
    public static final int TYPE_IMAGE = 1;

    public String fontFamily;
    public int fontSize;
    public String content;
    public int textColor;
    public int backgroundColor;
    public boolean italic;
    public boolean bold;
    public boolean underline;
    public boolean strikethrough;
    public String url;

    /**
     * A 0 in either field means the size is unknown, and RichTextView then sizes the image by its
     * width.
     */
    public int imageWidth;
    public int imageHeight;

    public int type;
    public int align;

    public RichObject()
    {
        fontSize = 14;
        content = "";
        textColor = 0xff000000;
        backgroundColor = 0x00000000;
        imageWidth = 0;
        imageHeight = 0;
        type = TYPE_TEXT;
        align = ALIGN_LEFT;
    }
}
