/*
 * Holds one set of background colour options as three lists: font colour strings, texture blend
 * mode strings and ColorRGBStringArrayInfo entries. It is a plain Serializable bean. Each setter
 * stores the reference it is given, and each getter returns that same reference, so callers share
 * and can edit the stored lists.
 */
package cn.garmevio.puzzle.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BgColorICONinfo implements Serializable {

    private List<String> colorFontColorArray;
    private List<String> colorTextureBlendModeArray;
    private ArrayList<ColorRGBStringArrayInfo> colorRGBStringArray;

    public List<String> getColorFontColorArray() {
        return colorFontColorArray;
    }

    public void setColorFontColorArray(List<String> colorFontColorArray) {
        this.colorFontColorArray = colorFontColorArray;
    }

    public List<String> getColorTextureBlendModeArray() {
        return colorTextureBlendModeArray;
    }

    public void setColorTextureBlendModeArray(List<String> colorTextureBlendModeArray) {
        this.colorTextureBlendModeArray = colorTextureBlendModeArray;
    }

    /**
     * The getter returns the list as a List, but the field and the setter accept only an
     * ArrayList.
     */
    public List<ColorRGBStringArrayInfo> getColorRGBStringArray() {
        return colorRGBStringArray;
    }

    public void setColorRGBStringArray(ArrayList<ColorRGBStringArrayInfo> colorRGBStringArray) {
        this.colorRGBStringArray = colorRGBStringArray;
    }
}
