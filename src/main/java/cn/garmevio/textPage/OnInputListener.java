package cn.garmevio.textPage;

/**
 * What the text editor reports to the page that opened it.
 */
public interface OnInputListener {
    void onStateChange(boolean close);

    /** The user is done editing; the page closes. */
    void onCancel();

    void onTextChange(String text);

    /** The style lists open, so the keyboard goes away. */
    void onHideKeyboard();

    void onSizeChange(float size);

    void onFontChange(String path, boolean isDownload);

    /** A colour as six lower-case hex digits, such as "ff8800". */
    void onColorChange(String color);

    /** Back to typing, so the keyboard comes up. */
    void onShowKeyboard();
}
