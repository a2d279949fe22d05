package cn.garmevio.business.home;

/**
 * One thumbnail of a business page's gallery: the image (a file path or a resource id) and the
 * tracking id of the template that a tap on it opens. Download state, link and tracking code are
 * taken for the gallery's advertisement items, which a business page does not have.
 */
public class PageImageData {
    private Object image;
    private String fileTrackingId;

    public PageImageData(Object image, String fileTrackingId, boolean needDownload, String link, String trackingCode) {
        this.image = image;
        this.fileTrackingId = fileTrackingId;
    }

    public Object getImage() {
        return image;
    }

    public String getFileTrackingId() {
        return fileTrackingId;
    }
}
