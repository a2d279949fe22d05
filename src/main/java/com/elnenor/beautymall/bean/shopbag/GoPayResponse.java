package com.elnenor.beautymall.bean.shopbag;

import java.util.HashMap;
import java.util.List;

/**
 * A mall server reply (GoPayResponse), as Gson fills it from the JSON the server sends.
 */
public class GoPayResponse {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private DataBean.AddressBean address;
        private boolean haiTaoFlag;
        private List<DataBean.ItemListBean> itemList;
        private boolean walletFlag;
        private boolean creditFlag;
        private double realMoney;
        private CouponBean coupon;
        private boolean haveCouponFlag;
        private int userCredit;
        private double userWallet;
        private UserInfo userInfo;
        private double costWallet;
        private double costCredit;
        private double postageMoney;
        private double totalMoney;
        private HashMap<String, HashMap<String, String>> payTypes;
        private HashMap<String, HashMap<String, HashMap<String, String>>> newPayTypes;
        private HashMap<String, HashMap<String, HashMap<String, String>>> newFullPayTypes;

        public DataBean.AddressBean getAddress() {
            return address;
        }

        public boolean isHaiTaoFlag() {
            return haiTaoFlag;
        }

        public List<DataBean.ItemListBean> getItemList() {
            return itemList;
        }

        public boolean isWalletFlag() {
            return walletFlag;
        }

        public boolean isCreditFlag() {
            return creditFlag;
        }

        public double getRealMoney() {
            return realMoney;
        }

        public CouponBean getCoupon() {
            return coupon;
        }

        public boolean isHaveCouponFlag() {
            return haveCouponFlag;
        }

        public int getUserCredit() {
            return userCredit;
        }

        public double getUserWallet() {
            return userWallet;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public double getCostWallet() {
            return costWallet;
        }

        public double getCostCredit() {
            return costCredit;
        }

        public double getPostageMoney() {
            return postageMoney;
        }

        public double getTotalMoney() {
            return totalMoney;
        }

        public HashMap<String, HashMap<String, String>> getPayTypes() {
            return payTypes;
        }

        public HashMap<String, HashMap<String, HashMap<String, String>>> getNewPayTypes() {
            return newPayTypes;
        }

        public HashMap<String, HashMap<String, HashMap<String, String>>> getNewFullPayTypes() {
            return newFullPayTypes;
        }

        public static class AddressBean {
            private long id;
            private String contactUser;
            private String provinceName;
            private String cityName;
            private String districtName;
            private String contactPhone;
            private String address;
            private String label;

            public long getId() {
                return id;
            }

            public String getContactUser() {
                return contactUser;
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

            public String getContactPhone() {
                return contactPhone;
            }

            public String getAddress() {
                return address;
            }

            public String getLabel() {
                return label;
            }
        }

        public static class CouponBean {
            private long id;
            private int type;
            private double price;
            private String title;

            public long getId() {
                return id;
            }

            public int getType() {
                return type;
            }

            public double getPrice() {
                return price;
            }

            public String getTitle() {
                return title;
            }
        }

        public static class ItemListBean {
            private long skuId;
            private long goodsId;
            private String name;
            private String picUrl;
            private int num;
            private Double costMoney;
            private Double costCredit;
            private Double costOnlyMoney;
            private int price;
            private String skuName;
            private int credit;

            public long getSkuId() {
                return skuId;
            }

            public long getGoodsId() {
                return goodsId;
            }

            public String getName() {
                return name;
            }

            public String getPicUrl() {
                return picUrl;
            }

            public int getNum() {
                return num;
            }

            public Double getCostMoney() {
                return costMoney;
            }

            public Double getCostCredit() {
                return costCredit;
            }

            public Double getCostOnlyMoney() {
                return costOnlyMoney;
            }

            public int getPrice() {
                return price;
            }

            public String getSkuName() {
                return skuName;
            }

            public int getCredit() {
                return credit;
            }
        }

        public static class UserInfo {
            private String idCardNo;

            public String getIdCardNo() {
                return idCardNo;
            }
        }

        public static class PayTypesBean {
        }
    }
}
