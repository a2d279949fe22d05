package cn.garmevio.puzzleMix.parseObject;

/**
 * A label placed on a collage, as saved in label.json: its text, icon and style indexes, its
 * position as fractions of the picture's width and height, and whether it is mirrored.
 */
public class MixLabel {

    private String text;
    private int type_index;
    private int style_index;
    private float x;
    private float y;
    private boolean xinvert;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getType_index() {
        return type_index;
    }

    public void setType_index(int type_index) {
        this.type_index = type_index;
    }

    public int getStyle_index() {
        return style_index;
    }

    public void setStyle_index(int style_index) {
        this.style_index = style_index;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public boolean isXinvert() {
        return xinvert;
    }

    public void setXinvert(boolean xinvert) {
        this.xinvert = xinvert;
    }
}
