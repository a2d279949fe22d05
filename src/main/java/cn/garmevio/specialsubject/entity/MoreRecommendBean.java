package cn.garmevio.specialsubject.entity;

import java.util.List;

/**
 * The server's list of recommended topics, each with the templates it shows.
 */
public class MoreRecommendBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private String title;
        private String content;
        private String art_id;
        private int stat_id;
        private String cover;
        private String previewLock;
        private PreviewDicBean previewDic;
        private List<GroupBean> group;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getArt_id() {
            return art_id;
        }

        public void setArt_id(String art_id) {
            this.art_id = art_id;
        }

        public int getStat_id() {
            return stat_id;
        }

        public void setStat_id(int stat_id) {
            this.stat_id = stat_id;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getPreviewLock() {
            return previewLock;
        }

        public void setPreviewLock(String previewLock) {
            this.previewLock = previewLock;
        }

        public PreviewDicBean getPreviewDic() {
            return previewDic;
        }

        public void setPreviewDic(PreviewDicBean previewDic) {
            this.previewDic = previewDic;
        }

        public List<GroupBean> getGroup() {
            return group;
        }

        public void setGroup(List<GroupBean> group) {
            this.group = group;
        }

        public static class PreviewDicBean {

            private String shareImage;
            private String sharelink;
            private String shareText;
            private String shareTitle;

            public String getShareImage() {
                return shareImage;
            }

            public void setShareImage(String shareImage) {
                this.shareImage = shareImage;
            }

            public String getSharelink() {
                return sharelink;
            }

            public void setSharelink(String sharelink) {
                this.sharelink = sharelink;
            }

            public String getShareText() {
                return shareText;
            }

            public void setShareText(String shareText) {
                this.shareText = shareText;
            }

            public String getShareTitle() {
                return shareTitle;
            }

            public void setShareTitle(String shareTitle) {
                this.shareTitle = shareTitle;
            }
        }

        public static class GroupBean {

            private String id;
            private String id21;
            private String img;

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

            public String getImg() {
                return img;
            }

            public void setImg(String img) {
                this.img = img;
            }
        }
    }
}
