package com.elnenor.missionhall.model.wallet;

import java.util.List;

/** Reply with one entry of the bill. */
public class BillListItemBean {
    private int code;
    private boolean success;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String traceType;
        private String status;
        private String amount;
        private String subject;
        private String desc;
        private String bizNo;
        private String tradeNo;
        private long createTime;
        private ExtendBean extend;

        public String getTraceType() {
            return traceType;
        }

        public void setTraceType(String traceType) {
            this.traceType = traceType;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getBizNo() {
            return bizNo;
        }

        public void setBizNo(String bizNo) {
            this.bizNo = bizNo;
        }

        public String getTradeNo() {
            return tradeNo;
        }

        public void setTradeNo(String tradeNo) {
            this.tradeNo = tradeNo;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public ExtendBean getExtend() {
            return extend;
        }

        public void setExtend(ExtendBean extend) {
            this.extend = extend;
        }

        public static class ExtendBean {
            private String withdrawType;
            private String withdrawAccount;
            private String awardSource;
            private String shopName;
            private List<String> goodsNameList;

            public String getWithdrawType() {
                return withdrawType;
            }

            public void setWithdrawType(String withdrawType) {
                this.withdrawType = withdrawType;
            }

            public String getWithdrawAccount() {
                return withdrawAccount;
            }

            public void setWithdrawAccount(String withdrawAccount) {
                this.withdrawAccount = withdrawAccount;
            }

            public String getAwardSource() {
                return awardSource;
            }

            public void setAwardSource(String awardSource) {
                this.awardSource = awardSource;
            }

            public String getShopName() {
                return shopName;
            }

            public void setShopName(String shopName) {
                this.shopName = shopName;
            }

            public List<String> getGoodsNameList() {
                return goodsNameList;
            }

            public void setGoodsNameList(List<String> goodsNameList) {
                this.goodsNameList = goodsNameList;
            }
        }
    }
}
