package com.elnenor.beautymall.bean.myorder;

import java.util.HashMap;
import java.util.List;

/**
 * A mall server reply (OrderDetailUnpaid), as Gson fills it from the JSON the server sends.
 */
public class OrderDetailUnpaid {
    private DataBean data;
    private int code;

    public DataBean getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public static class DataBean {
        private int remainTime;
        private int status;
        private int realMoney;
        private AddressBean address;
        private long id;
        private double totalLogisticsFee;
        private HashMap<String, HashMap<String, HashMap<String, String>>> newFullPayTypes;
        private HashMap<String, HashMap<String, String>> payTypes;
        private List<OrderItemListBean> orderItemList;
        private long gmtCreated;
        private String statusName;
        private int costCredit;
        private int costWallet;
        private String totalGoodsPrice;
        private double discountPrice;
        private String orderSn;

        public int getRemainTime() {
            return remainTime;
        }

        public int getStatus() {
            return status;
        }

        public int getRealMoney() {
            return realMoney;
        }

        public AddressBean getAddress() {
            return address;
        }

        public long getId() {
            return id;
        }

        public double getTotalLogisticsFee() {
            return totalLogisticsFee;
        }

        public HashMap<String, HashMap<String, HashMap<String, String>>> getNewFullPayTypes() {
            return newFullPayTypes;
        }

        public HashMap<String, HashMap<String, String>> getPayTypes() {
            return payTypes;
        }

        public List<OrderItemListBean> getOrderItemList() {
            return orderItemList;
        }

        public void setOrderItemList(List<OrderItemListBean> orderItemList) {
            this.orderItemList = orderItemList;
        }

        public long getGmtCreated() {
            return gmtCreated;
        }

        public String getStatusName() {
            return statusName;
        }

        public int getCostCredit() {
            return costCredit;
        }

        public int getCostWallet() {
            return costWallet;
        }

        public String getTotalGoodsPrice() {
            return totalGoodsPrice;
        }

        public double getDiscountPrice() {
            return discountPrice;
        }

        public String getOrderSn() {
            return orderSn;
        }

        public static class AddressBean {
            private String contactUser;
            private String contactPhone;
            private String provinceName;
            private String cityName;
            private String districtName;
            private String address;
            private long id;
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

            public long getId() {
                return id;
            }

            public String getLabel() {
                return label;
            }
        }

        public static class OrderItemListBean {
            private String pic;
            private String goodsName;
            private String goodsSkuName;
            private double realCostMoney;
            private double realCostCredit;
            private int buyQuantity;
            private long goodsId;

            public String getPic() {
                return pic;
            }

            public String getGoodsName() {
                return goodsName;
            }

            public String getGoodsSkuName() {
                return goodsSkuName;
            }

            public double getRealCostMoney() {
                return realCostMoney;
            }

            public double getRealCostCredit() {
                return realCostCredit;
            }

            public int getBuyQuantity() {
                return buyQuantity;
            }

            public long getGoodsId() {
                return goodsId;
            }
        }
    }
}
