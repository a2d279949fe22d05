package com.elnenor.beautymall.bean.myorder;

import java.util.List;

/**
 * A mall server reply (OrderDetailBean), as Gson fills it from the JSON the server sends.
 */
public class OrderDetailBean {
    private boolean success;
    private int code;
    private DataBean data;

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<OrderItemListBean> orderItemList;
        private List<PackageList> packageList;
        private String customerPhone;
        private OrderLogisticsBean orderLogistics;
        private HaiTaoAuditBean haiTaoAudit;
        private long id;
        private int status;
        private int orderType;
        private List<BtnListBean> btnList;
        private String totalGoodsPrice;
        private int totalLogisticsFee;
        private int costCredit;
        private int costWallet;
        private String realMoney;
        private long gmtCreated;
        private List<RefundHistoryListBean> refundHistoryList;
        private String orderSn;
        private String statusName;
        private AddressBean address;
        private int discountPrice;

        public List<OrderItemListBean> getOrderItemList() {
            return orderItemList;
        }

        public List<PackageList> getPackageList() {
            return packageList;
        }

        public String getCustomerPhone() {
            return customerPhone;
        }

        public OrderLogisticsBean getOrderLogistics() {
            return orderLogistics;
        }

        public HaiTaoAuditBean getHaiTaoAudit() {
            return haiTaoAudit;
        }

        public long getId() {
            return id;
        }

        public int getStatus() {
            return status;
        }

        public int getOrderType() {
            return orderType;
        }

        public List<BtnListBean> getBtnList() {
            return btnList;
        }

        public String getTotalGoodsPrice() {
            return totalGoodsPrice;
        }

        public int getTotalLogisticsFee() {
            return totalLogisticsFee;
        }

        public int getCostCredit() {
            return costCredit;
        }

        public int getCostWallet() {
            return costWallet;
        }

        public String getRealMoney() {
            return realMoney;
        }

        public long getGmtCreated() {
            return gmtCreated;
        }

        public List<RefundHistoryListBean> getRefundHistoryList() {
            return refundHistoryList;
        }

        public String getOrderSn() {
            return orderSn;
        }

        public String getStatusName() {
            return statusName;
        }

        public AddressBean getAddress() {
            return address;
        }

        public int getDiscountPrice() {
            return discountPrice;
        }

        public static class BtnListBean {
            private String code;
            private String title;

            public String getCode() {
                return code;
            }

            public String getTitle() {
                return title;
            }
        }

        public static class OrderItemListBean {
            private long goodsId;
            private String goodsName;
            private String goodsSkuName;
            private int buyQuantity;
            private int realCostMoney;
            private int realCostCredit;
            private int refundStatus;
            private String pic;

            public long getGoodsId() {
                return goodsId;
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

            public int getRealCostMoney() {
                return realCostMoney;
            }

            public int getRealCostCredit() {
                return realCostCredit;
            }

            public int getRefundStatus() {
                return refundStatus;
            }

            public String getPic() {
                return pic;
            }
        }


        public static class OrderLogisticsBean {
            private String number;
            private LastLogisticsInfoBean lastLogisticsInfo;

            public String getNumber() {
                return number;
            }

            public LastLogisticsInfoBean getLastLogisticsInfo() {
                return lastLogisticsInfo;
            }

            public static class LastLogisticsInfoBean {
                private String remark;
                private String time;

                public String getRemark() {
                    return remark;
                }

                public String getTime() {
                    return time;
                }
            }
        }

        public static class RefundHistoryListBean {
            private String statusName;
            private String priceDetail;
            private long time;

            public String getStatusName() {
                return statusName;
            }

            public String getPriceDetail() {
                return priceDetail;
            }

            public long getTime() {
                return time;
            }
        }

        public static class AddressBean {
            private String contactUser;
            private String contactPhone;
            private String provinceName;
            private String cityName;
            private String districtName;
            private String address;
            private String label;

            public String getContactUser() {
                return contactUser;
            }

            public String getContactPhone() {
                return contactPhone;
            }

            public String getProvinceName() {
                return provinceName;
            }

            public String getCityName() {
                return cityName;
            }

            public String getDistrictName() {
                return districtName;
            }

            public String getAddress() {
                return address;
            }

            public String getLabel() {
                return label;
            }
        }

        public static class PackageList {
            private List<PackageItemList> itemList;
            private long id;
            private String name;
            private String statusName;
            private List<DataBean.BtnListBean> btnList;

            public List<PackageItemList> getItemList() {
                return itemList;
            }

            public long getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getStatusName() {
                return statusName;
            }

            public List<DataBean.BtnListBean> getBtnList() {
                return btnList;
            }


            public static class PackageItemList {
                private String goodsName;
                private String goodsSkuName;
                private int num;
                private String realCostMoney;
                private String realCostCredit;
                private int refundStatus;
                private String pic;
                private long goodsId;
                private long id;

                public long getId() {
                    return id;
                }

                public String getGoodsName() {
                    return goodsName;
                }

                public String getGoodsSkuName() {
                    return goodsSkuName;
                }

                public int getNum() {
                    return num;
                }

                public String getRealCostMoney() {
                    return realCostMoney;
                }

                public String getRealCostCredit() {
                    return realCostCredit;
                }

                public int getRefundStatus() {
                    return refundStatus;
                }

                public String getPic() {
                    return pic;
                }

                public long getGoodsId() {
                    return goodsId;
                }
            }
        }

        public static class HaiTaoAuditBean {
            private LastAuditInfoBean lastAuditInfo;

            public LastAuditInfoBean getLastAuditInfo() {
                return lastAuditInfo;
            }

            public static class LastAuditInfoBean {
                private String remark;
                private String time;

                public String getRemark() {
                    return remark;
                }

                public String getTime() {
                    return time;
                }
            }
        }
    }
}
