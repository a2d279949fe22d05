package com.elnenor.beautymall.bean.beauty_mall;

/**
 * A mall server reply (CountDownBean), as Gson fills it from the JSON the server sends.
 */
public class CountDownBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int startCountdownMs;
        private int endCountdownMs;

        public int getStartCountdownMs() {
            return startCountdownMs;
        }

        public int getEndCountdownMs() {
            return endCountdownMs;
        }
    }
}
