package cn.garmevio.specialsubject.entity;

import java.util.List;

/**
 * The server's gallery of home-page pictures, each naming the resource it opens.
 */
public class GalleryPictureBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private String id;
        private String id21;
        private String coverThumbURL;
        private String restype;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getId21() {
            return id21;
        }

        public void setId21(String id21) {
            this.id21 = id21;
        }

        public String getCoverThumbURL() {
            return coverThumbURL;
        }

        public void setCoverThumbURL(String coverThumbURL) {
            this.coverThumbURL = coverThumbURL;
        }

        public String getRestype() {
            return restype;
        }

        public void setRestype(String restype) {
            this.restype = restype;
        }
    }
}
