package com.elnenor.missionhall.model.wallet;

/** Reply with the user's withdraw account. */
public class FindWalletAccountBean {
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
        private String withdrawAccount;
        private String withdrawUserName;

        public String getWithdrawAccount() {
            return withdrawAccount;
        }

        public void setWithdrawAccount(String withdrawAccount) {
            this.withdrawAccount = withdrawAccount;
        }

        public String getWithdrawUserName() {
            return withdrawUserName;
        }

        public void setWithdrawUserName(String withdrawUserName) {
            this.withdrawUserName = withdrawUserName;
        }
    }
}
