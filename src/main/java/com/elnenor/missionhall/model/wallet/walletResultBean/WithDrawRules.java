package com.elnenor.missionhall.model.wallet.walletResultBean;

import java.util.List;

/** Reply with the withdraw rules. */
public class WithDrawRules {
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
        private double maxValue;
        private double minValue;
        private int withdrawTimes;
        private int remainingTime;
        private List<Integer> withdrawDays;

        public double getMaxValue() {
            return maxValue;
        }

        public void setMaxValue(double maxValue) {
            this.maxValue = maxValue;
        }

        public double getMinValue() {
            return minValue;
        }

        public void setMinValue(double minValue) {
            this.minValue = minValue;
        }

        public int getWithdrawTimes() {
            return withdrawTimes;
        }

        public void setWithdrawTimes(int withdrawTimes) {
            this.withdrawTimes = withdrawTimes;
        }

        public int getRemainingTime() {
            return remainingTime;
        }

        public void setRemainingTime(int remainingTime) {
            this.remainingTime = remainingTime;
        }

        public List<Integer> getWithdrawDays() {
            return withdrawDays;
        }

        public void setWithdrawDays(List<Integer> withdrawDays) {
            this.withdrawDays = withdrawDays;
        }
    }
}
