package com.elnenor.beautymall.bean.myorder;

/**
 * A mall server reply (CreateNote), as Gson fills it from the JSON the server sends.
 */
public class CreateNote {
    private DataBean data;
    private int code;

    public DataBean getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public static class DataBean {
        private String awaraCredit;
        private int awardCreditAmount;

        public String getAwaraCredit() {
            return awaraCredit;
        }

        public int getAwardCreditAmount() {
            return awardCreditAmount;
        }
    }
}
