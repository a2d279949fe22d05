/*
 * Holds one ad entry: click and display tracking URL lists, a click target, a background image, a
 * banner, a show flag kept as text and a hidePreItem switch. The fields are public and also
 * reachable through getters and setters, so both routes read and write the same state.
 */
package cn.garmevio.jsonBean;

import java.util.List;

public class AdData {

    //广告的统计链接集合
    public List<String> click_monitor;
    /**
     * Display-side tracking URLs, the counterpart to click_monitor; the setter stores the given
     * list reference itself.
     */
    public List<String> show_monitor;
    /**
     *   广告的点击链接
     */
    public String url;
    /**
     * 广告项的背景图
     */
    public String pic;
    /**
     * 广告的banner
     */
    public String adBanner;
    /**
     * 广告是否展示
     */
    public String adShow;

    /**
     * Stays false unless set.
     */
    public boolean hidePreItem;
    /**
     * Prints every field, lists through their own toString, and null fields as the text null.
     */
    @Override
    public String toString() {
        return "AdData{" +
                "url='" + url + '\'' +
                ", pic='" + pic + '\'' +
                ", adBanner='" + adBanner + '\'' +
                ", adShow='" + adShow + '\'' +
                ", hidePreItem=" + hidePreItem +
                ", click_monitor=" + click_monitor +
                ", show_monitor=" + show_monitor +
                '}';
    }

    public List<String> getClick_monitor() {
        return click_monitor;
    }

    public void setClick_monitor(List<String> click_monitor) {
        this.click_monitor = click_monitor;
    }

    public List<String> getShow_monitor() {
        return show_monitor;
    }

    public void setShow_monitor(List<String> show_monitor) {
        this.show_monitor = show_monitor;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getAdBanner() {
        return adBanner;
    }

    public void setAdBanner(String adBanner) {
        this.adBanner = adBanner;
    }

    public String getAdShow() {
        return adShow;
    }

    public void setAdShow(String adShow) {
        this.adShow = adShow;
    }

    public boolean isHidePreItem() {
        return hidePreItem;
    }

    public void setHidePreItem(boolean hidePreItem) {
        this.hidePreItem = hidePreItem;
    }
}
