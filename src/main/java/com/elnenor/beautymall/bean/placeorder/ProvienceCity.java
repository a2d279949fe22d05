package com.elnenor.beautymall.bean.placeorder;

import java.util.List;

/**
 * A mall server reply (ProvienceCity), as Gson fills it from the JSON the server sends.
 */
public class ProvienceCity {
    private String data;
    private int code;

    public String getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public static class DataBean {
        private String pickerViewText;
        private long id;
        private List<DataBean.ChildrenBeanX> children;

        public String getPickerViewText() {
            return pickerViewText;
        }

        public long getId() {
            return id;
        }

        public List<DataBean.ChildrenBeanX> getChildren() {
            return children;
        }

        public static class ChildrenBeanX {
            private long id;
            private List<ChildrenBean> children;
            private String name;

            public long getId() {
                return id;
            }

            public List<ChildrenBean> getChildren() {
                return children;
            }

            public String getName() {
                return name;
            }

            public static class ChildrenBean {
                private long id;
                private String name;

                public long getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }
            }
        }
    }
}
