package com.elnenor.beautymall.bean;

import java.util.List;

/**
 * A mall server reply (LogisticsDetail), as Gson fills it from the JSON the server sends: the
 * places a parcel has passed, each with its time.
 */
public class LogisticsDetail {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<TracesBean> traces;

        public List<TracesBean> getTraces() {
            return traces;
        }

        public static class TracesBean {
            private String context;
            private String time;

            public String getContext() {
                return context;
            }

            public String getTime() {
                return time;
            }
        }
    }
}
