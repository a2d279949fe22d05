/*
 * Carries the settings for one single-template list: a fixed type and mode, plus an optional
 * Integer extra, a selection listener, and checked and hidden flags that default to false. The
 * static create methods wrap the constructors, and mode 0 counts as default mode while any other
 * value is custom.
 */
package cn.garmevio.jane.page.templatelist.singletemplatelist;

import cn.garmevio.jane.page.templatelist.OnThumbItemViewListener;

/**
 * <p>
 *   数据传输.
 * </p>
 */

public class SingleTemplateListViewBundle {
    private final int type;
    private final int mode; // 0 默认模式；非 0 自定义模式
    private Integer extra;
    private OnThumbItemViewListener listener;

    /**
     * 默认项：checked 默认 false；hidden 默认 false.
     */

    private boolean checked;// 指定是否选中
    private boolean hidden; // 指定是否隐藏

    /**
     * Shortcut for mode 0, the default mode.
     */
    public static SingleTemplateListViewBundle create(int type) {
        return create(type, 0);
    }

    public static SingleTemplateListViewBundle create(int type, int mode) {
        return new SingleTemplateListViewBundle(type, mode);
    }

    public static SingleTemplateListViewBundle create(int type, int mode, OnThumbItemViewListener listener) {
        return new SingleTemplateListViewBundle(type, mode, listener);
    }


    public SingleTemplateListViewBundle(int type, int mode) {
        this.type = type;
        this.mode = mode;
    }

    public SingleTemplateListViewBundle(int type, int mode, OnThumbItemViewListener listener) {
        this.type = type;
        this.mode = mode;
        this.listener = listener;
    }

    public int getType() {
        return type;
    }

    public int getMode() {
        return mode;
    }

    public boolean isDefaultMode() {
        return mode == 0;
    }

    /**
     * True for every non-zero mode, negative values included.
     */
    public boolean isCustomMode() {
        return !isDefaultMode();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public Integer getExtra() {
        return extra;
    }

    public void setExtra(Integer extra) {
        this.extra = extra;
    }

    public OnThumbItemViewListener getListener() {
        return listener;
    }

    /**
     * Replaces the listener given to the three-argument constructor or factory; getListener
     * returns it.
     */
    public void setCallback(OnThumbItemViewListener listener) {
        this.listener = listener;
    }
}
