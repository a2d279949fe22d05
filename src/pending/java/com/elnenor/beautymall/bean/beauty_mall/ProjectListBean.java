package com.elnenor.beautymall.bean.beauty_mall;

/**
 * A mall server reply (ProjectListBean), as Gson fills it from the JSON the server sends.
 */
public class ProjectListBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBeanX {
        private String data;

        public String getData() {
            return data;
        }

        public static class DataBean {
            private String imgurl;

            public String getImgurl() {
                return imgurl;
            }
        }
    }

    public static class DataBean {
        private String data;

        public String getData() {
            return data;
        }
    }
}
