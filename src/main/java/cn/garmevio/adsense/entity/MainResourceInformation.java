package cn.garmevio.adsense.entity;

/**
 * One entry of the home page's resource gallery: a built-in asset (source 0), a fetched resource
 * (source 1) or an ad; resourceType 4 is a template, 5 a video; iconFlag holds PermissionAssist flags
 * for the badges shown on it.
 */
public class MainResourceInformation extends BaseMainInformation {
    private int source;
    private int resourceType;
    private int iconFlag;

    public MainResourceInformation() {
    }

    public MainResourceInformation(String id, String picturePath, int iconFlag) {
        setId(id);
        setPicturePath(picturePath);
        // the built-in entries are templates
        this.resourceType = 4;
        this.iconFlag = iconFlag;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public int getIconFlag() {
        return iconFlag;
    }

    public void setIconFlag(int iconFlag) {
        this.iconFlag = iconFlag;
    }
}
