/*
 * Holds one label: its text, x and y as doubles, the boolean xinvert, and two int indexes named
 * for type and style.
 */
package cn.garmevio.jane.draft.bean;

public class LabelBean {

    private String text;
    private double x;
    private boolean xinvert;
    private double y;
    /**
     * Nothing checks either index against a range; both are stored as given and start at 0.
     */
    private int type_index;
    private int style_index;

    public int getStyle_index() {
        return style_index;
    }

    public void setStyle_index(int style_index) {
        this.style_index = style_index;
    }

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

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public boolean isXinvert() {
        return xinvert;
    }

    public void setXinvert(boolean xinvert) {
        this.xinvert = xinvert;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }
}
