package cn.garmevio.jsonBean;

/**
 * One text slot of a template's userHeader.nameTextDic, as the style JSON writes it.
 */
public class UserFonts {
    public String LayoutWidth;
    public String LayoutHeight;
    public String Font;
    public String FontColor;
    public String MaxFontSize;
    public String MinFontSize;
    public String alignment;
    public String linespace;
    public String autoStr;
    public String maxHeight;
    public String Frame;
    public String topLineDistance;
    public String textType;
}
