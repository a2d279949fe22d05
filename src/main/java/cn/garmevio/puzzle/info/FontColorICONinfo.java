/*
 * Serializable bean for one font colour choice, with the same four string fields as
 * ColorRGBStringArrayInfo: colour string, icon, highlight icon for the pressed state, and lock.
 * The accessors only read and write the fields, so the format of each value is left to whoever
 * fills and reads them.
 */
package cn.garmevio.puzzle.info;

import java.io.Serializable;

public class FontColorICONinfo implements Serializable {
    /**
     *颜色字符串
     */
    private String colorRGBString;
    /**
     *颜色图标
     */
    private String colorIcon;

    /**
     * 颜色点击状态
     */
    private String colorHgihlightIcon;
    /**
     * 锁
     */
    private String lock;

    public String getColorRGBString() {
        return colorRGBString;
    }

    public void setColorRGBString(String colorRGBString) {
        this.colorRGBString = colorRGBString;
    }

    public String getColorIcon() {
        return colorIcon;
    }

    public void setColorIcon(String colorIcon) {
        this.colorIcon = colorIcon;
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

}
