package cn.garmevio.adsense.entity;

/**
 * A side-bar ad: a banner (picture) or a text ad (title, description), by position.
 */
public class SideBarAdInformation extends BaseMainInformation {
    private String position;
    private String title;
    private String desc;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
