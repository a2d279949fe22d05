package com.elnenor.beautymall.bean.goods;

import java.util.List;

/**
 * A mall server reply (GoodsBeautyNote), as Gson fills it from the JSON the server sends.
 */
public class GoodsBeautyNote {
    private DataBean data;
    private int code;

    public DataBean getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public static class RowsBean {
        private String userProfilePhoto;
        private String text;
        private GoodsInfoBean goodsInfo;
        private int commentTime;
        private String userName;
        private List<String> imgs;
        private String replyText;
        private String replyUserName;

        public String getUserProfilePhoto() {
            return userProfilePhoto;
        }

        public String getText() {
            return text;
        }

        public GoodsInfoBean getGoodsInfo() {
            return goodsInfo;
        }

        public int getCommentTime() {
            return commentTime;
        }

        public String getUserName() {
            return userName;
        }

        public List<String> getImgs() {
            return imgs;
        }

        public String getReplyText() {
            return replyText;
        }

        public String getReplyUserName() {
            return replyUserName;
        }

        public static class GoodsInfoBean {
            private String sku;

            public String getSku() {
                return sku;
            }
        }
    }

    public static class DataBean {
        private List<RowsBean> rows;
        private int total;

        public List<RowsBean> getRows() {
            return rows;
        }

        public int getTotal() {
            return total;
        }
    }
}
