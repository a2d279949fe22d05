package com.elnenor.beautymall.bean.beauty_mall;

/**
 * When the mall's topics last changed, with the texts of the red-point reminder.
 */
public class TopicUpdataTime {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private long time;
        private String bottomText;
        private String topRightCornerText;

        public long getTime() {
            return time;
        }

        public String getBottomText() {
            return bottomText;
        }

        public String getTopRightCornerText() {
            return topRightCornerText;
        }
    }
}
