package com.elnenor.beautymall.bean.myorder;

import java.util.List;

/**
 * A mall server reply (MyOrder), as Gson fills it from the JSON the server sends.
 */
public class MyOrder {
    private DataBean data;
    private int code;

    public DataBean getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public static class DataBean {
        private List<DataBean.RowsBean> rows;
        private int total;

        public List<DataBean.RowsBean> getRows() {
            return rows;
        }

        public int getTotal() {
            return total;
        }

        public static class RowsBean {
            private long id;
            private List<DataBean.RowsBean.PackageListBean> packageList;
            private List<OrderItemListBean> orderItemList;
            private int ordersNum;
            private long ordersId;
            private String statusName;
            private double totalMoney;
            private List<DataBean.RowsBean.BtnListBean> btnList;
            private int status;
            private double realMoney;

            public long getId() {
                return id;
            }

            public List<DataBean.RowsBean.PackageListBean> getPackageList() {
                return packageList;
            }

            public List<OrderItemListBean> getOrderItemList() {
                return orderItemList;
            }

            public int getOrdersNum() {
                return ordersNum;
            }

            public long getOrdersId() {
                return ordersId;
            }

            public String getStatusName() {
                return statusName;
            }

            public double getTotalMoney() {
                return totalMoney;
            }

            public List<DataBean.RowsBean.BtnListBean> getBtnList() {
                return btnList;
            }

            public int getStatus() {
                return status;
            }

            public double getRealMoney() {
                return realMoney;
            }

            public static class PackageListBean {
                private int id;
                private List<PackageItemListBean> itemList;
                private String name;
                private String statusName;
                private List<DataBean.RowsBean.BtnListBean> btnList;

                public int getId() {
                    return id;
                }

                public List<PackageItemListBean> getItemList() {
                    return itemList;
                }

                public String getName() {
                    return name;
                }

                public String getStatusName() {
                    return statusName;
                }

                public List<DataBean.RowsBean.BtnListBean> getBtnList() {
                    return btnList;
                }


                public static class PackageItemListBean {
                    private int num;
                    private double realCostMoney;
                    private String goodsName;
                    private String goodsSkuName;
                    private String pic;

                    public int getNum() {
                        return num;
                    }

                    public double getRealCostMoney() {
                        return realCostMoney;
                    }

                    public String getGoodsName() {
                        return goodsName;
                    }

                    public String getGoodsSkuName() {
                        return goodsSkuName;
                    }

                    public String getPic() {
                        return pic;
                    }
                }

            }

            public static class OrderItemListBean {
                private String pic;
                private String goodsName;
                private String goodsSkuName;
                private int buyQuantity;

                public String getPic() {
                    return pic;
                }

                public String getGoodsName() {
                    return goodsName;
                }

                public String getGoodsSkuName() {
                    return goodsSkuName;
                }

                public int getBuyQuantity() {
                    return buyQuantity;
                }
            }

            public static class BtnListBean {
                private String title;
                private String code;

                public String getTitle() {
                    return title;
                }

                public String getCode() {
                    return code;
                }
            }
        }
    }
}
