package com.elnenor.beautymall.bean.placeorder;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/**
 * A mall server reply (ProvienceCity), as Gson fills it from the JSON the server sends.
 */
public class ProvienceCity {
    private List<DataBean> data;
    private int code;

    public List<DataBean> getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public static class DataBean implements IPickerViewData {
        private String name;
        private int id;
        private List<DataBean.ChildrenBeanX> children;

        public String getPickerViewText() {
            return name;
        }

        public int getId() {
            return id;
        }

        public List<DataBean.ChildrenBeanX> getChildren() {
            return children;
        }

        public static class ChildrenBeanX implements IPickerViewData {
            private int id;
            private List<ChildrenBean> children;
            private String name;

            public int getId() {
                return id;
            }

            public List<ChildrenBean> getChildren() {
                return children;
            }

            public String getName() {
                return name;
            }

            public String getPickerViewText() {
                return name;
            }

            public static class ChildrenBean implements IPickerViewData {
                private int id;
                private String name;

                public int getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public String getPickerViewText() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }
            }
        }
    }
}
