/*
 * Serializable bean for one colour entry: a colour string, a normal icon, a highlight icon and a
 * lock value, all stored as strings. Each setter stores its argument as given, with no parsing or
 * checks, so null or empty values reach readers unchanged.
 */
package cn.garmevio.puzzle.info;

import java.io.Serializable;

public class ColorRGBStringArrayInfo implements Serializable {


    private String colorRGBString;
    private String colorHgihlightIcon;
    private String lock;
    private String colorIcon;


    public String getColorRGBString() {
        return colorRGBString;
    }

    public void setColorRGBString(String colorRGBString) {
        this.colorRGBString = colorRGBString;
    }

    public String getColorHgihlightIcon() {
        return colorHgihlightIcon;
    }

    public void setColorHgihlightIcon(String colorHgihlightIcon) {
        this.colorHgihlightIcon = colorHgihlightIcon;
    }

    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public String getColorIcon() {
        return colorIcon;
    }

    public void setColorIcon(String colorIcon) {
        this.colorIcon = colorIcon;
    }
}
