package com.elnenor.beautymall.bean.beauty_mall;

import java.util.List;

/**
 * A mall server reply (ProjectListBean), as Gson fills it from the JSON the server sends.
 */
public class ProjectListBean {
    private int code;
    private DataBeanX data;

    public int getCode() {
        return code;
    }

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {
            private long id;
            private String imgurl;

            public long getId() {
                return id;
            }

            public String getImgurl() {
                return imgurl;
            }
        }
    }
}
