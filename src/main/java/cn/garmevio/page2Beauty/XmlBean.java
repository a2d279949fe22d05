package cn.garmevio.page2Beauty;

/**
 * The pop frame's settings read from its xml: its date and its picture's address.
 */
public class XmlBean {
    public long date;
    public String pic;

    @Override
    public String toString() {
        return "XmlBean{date=" + date + ", pic=" + pic + "}";
    }
}
