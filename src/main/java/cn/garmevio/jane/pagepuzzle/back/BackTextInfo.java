/*
 * Saves one template text slot: id, current text, font path, size, color, whether the font is a
 * downloaded one, and a data key. fillTextInfos in PuzzleBackManager builds one per
 * PuzzleTextInfo, taking the text from getAutoStr() and the font path from getFont().
 */
package cn.garmevio.jane.pagepuzzle.back;

public class BackTextInfo {
    private int id;
    private String text;
    private String fontPath;
    private int fontSize;
    private boolean downloadFont;
    private int fontColor;
    /**
     * Taken from the text data's getDateString(), the same string loadTextMap uses as the textMap
     * key.
     */
    private String dataKey;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public boolean isDownloadFont() {
        return downloadFont;
    }

    public void setDownloadFont(boolean downloadFont) {
        this.downloadFont = downloadFont;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public String getDataKey() {
        return dataKey;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }
}
