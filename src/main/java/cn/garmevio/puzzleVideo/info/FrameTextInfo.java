/*
 * Describes one text layer: its polygon box, default text, font and colour, alignment, layout and
 * edit sizes, line spacing, font size limits and margins. Only layerId can be changed through a
 * method; every other value is exposed read-only through getters.
 */
package cn.garmevio.puzzleVideo.info;

import android.graphics.PointF;

import java.io.Serializable;

public class FrameTextInfo implements Serializable {
    /**
     * An int here, while FrameInfo keeps its layer id as a long.
     */
    private int layerId;
    // The text layer of a video template, as read from its json: box, font and layout sizes.
    private PointF[] polygons;
    private String autoStr;
    private String FontColor;
    private String Font;
    private String alignment;
    private int LayoutWidth;
    private int LayoutHeight;
    private int EditHeight;
    private int lineSpace;
    /**
     * The font size limits are whole numbers, while DefaultSize below is a float.
     */
    private int MaxFontSize;
    private int MinFontSize;
    private float DefaultSize;
    private int topDistance;
    private int leftLineDistance;
    private boolean downFont;
    private boolean isSizeChenged;

    public PointF[] getPolygons() {
        return polygons;
    }

    public String getAutoStr() {
        return autoStr;
    }

    public String getFontColor() {
        return FontColor;
    }

    public String getFont() {
        return Font;
    }

    public String getAlignment() {
        return alignment;
    }

    public int getLayoutWidth() {
        return LayoutWidth;
    }

    public int getLayoutHeight() {
        return LayoutHeight;
    }

    public int getEditHeight() {
        return EditHeight;
    }

    /**
     * The getter is spelled getLinespace even though the field is lineSpace.
     */
    public int getLinespace() {
        return lineSpace;
    }

    public int getMaxFontSize() {
        return MaxFontSize;
    }

    public int getMinFontSize() {
        return MinFontSize;
    }

    public float getDefaultSize() {
        return DefaultSize;
    }

    public int getTopDistance() {
        return topDistance;
    }

    public int getLeftLineDistance() {
        return leftLineDistance;
    }

    /**
     * This boolean getter uses a get prefix rather than is.
     */
    public boolean getDownFont() {
        return downFont;
    }

    public boolean isSizeChenged() {
        return isSizeChenged;
    }

    public int getLayerId() {
        return layerId;
    }

    public void setLayerId(int layerId) {
        this.layerId = layerId;
    }
}
